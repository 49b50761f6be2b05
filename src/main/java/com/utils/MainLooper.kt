package com.utils

import android.os.Handler
import android.os.Looper

open class MainLooper
/**
 * Creates a MainLooper including the ability to post to the UI Thread.
 */
protected constructor(looper: Looper) : Handler(looper) {

    companion object {

        /**
         * Singleton instance of MainLooper
         */
        val instance = MainLooper(Looper.getMainLooper())

        /**
         * Runs a runnable on the UI Thread.
         *
         * @param runnable the runnable
         */
        fun runOnUiThread(runnable: () -> Unit) {
            // On the main thread the runnable runs at once; otherwise it is queued and runs later.
            if (Looper.getMainLooper() == Looper.myLooper())
                runnable()
            else
                instance.post { runnable() }
        }
    }
}
