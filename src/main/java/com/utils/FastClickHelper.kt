package com.utils

import android.content.Context
import android.os.SystemClock

object FastClickHelper {
    private const val MIN_CLICK_DELAY_TIME = 1000L
    private var lastClickTime = -MIN_CLICK_DELAY_TIME

    /**
     * True for a click within a second of the one before it.
     */
    fun isFastClick(context: Context?): Boolean {
        val now = SystemClock.elapsedRealtime()
        val fast = now - lastClickTime in 0 until MIN_CLICK_DELAY_TIME
        lastClickTime = now
        return fast
    }
}
