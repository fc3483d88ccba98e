/*
 * Queues each runnable on the main looper, so it runs later on the UI thread even when posted from
 * that thread.
 */
package com.reticode.framework.executors

import android.os.Handler
import android.os.Looper

/**
 * Posts results to the main (UI) thread.
 */
class UIThread private constructor() : PostExecutionThread {

    override fun post(runnable: Runnable) {
        Handler(Looper.getMainLooper()).post(runnable)
    }

    companion object {
        private val instance = UIThread()

        @JvmStatic
        fun getInstance(): UIThread = instance
    }
}
