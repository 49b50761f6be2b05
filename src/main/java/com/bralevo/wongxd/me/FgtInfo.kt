package com.bralevo.wongxd.me

import com.bralevo.wongxd.FgtTemp
import com.ntsshop.gouyouhui.R

/**
 * 个人信息: its content lies outside this code.
 */
class FgtInfo : FgtTemp() {
    override fun layoutRes(): Int = R.layout.fgt_info
}
