package com.bralevo.wongxd.me

import com.bralevo.wongxd.FgtTemp
import com.ntsshop.gouyouhui.R

/**
 * 设置: its content lies outside this code.
 */
class FgtSetting : FgtTemp() {
    override fun layoutRes(): Int = R.layout.fgt_setting
}
