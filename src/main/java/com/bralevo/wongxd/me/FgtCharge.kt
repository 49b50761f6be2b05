package com.bralevo.wongxd.me

import com.bralevo.wongxd.FgtTemp
import com.ntsshop.gouyouhui.R

/**
 * 充值中心: its content lies outside this code.
 */
class FgtCharge : FgtTemp() {
    override fun layoutRes(): Int = R.layout.fgt_charge
}
