package com.bralevo.wongxd.me

import com.bralevo.wongxd.FgtTemp
import com.ntsshop.gouyouhui.R

/**
 * 我的收藏: its content lies outside this code.
 */
class FgtFavorit : FgtTemp() {
    override fun layoutRes(): Int = R.layout.fgt_favorit
}
