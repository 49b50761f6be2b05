package com.bralevo.wongxd.me

import com.bralevo.wongxd.FgtTemp
import com.ntsshop.gouyouhui.R

/**
 * 浏览记录: its content lies outside this code.
 */
class FgtLog : FgtTemp() {
    override fun layoutRes(): Int = R.layout.fgt_log
}
