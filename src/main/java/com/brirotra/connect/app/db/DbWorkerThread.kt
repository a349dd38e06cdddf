/*
 * Runs posted tasks one at a time, in order, on a single background HandlerThread; start() must be
 * called before postTask.
 */
package com.brirotra.connect.app.db

import android.os.Handler
import android.os.HandlerThread

class DbWorkerThread(threadName: String) : HandlerThread(threadName) {
    private var mWorkerHandler: Handler? = null
    override fun onLooperPrepared() {
        super.onLooperPrepared()
        mWorkerHandler = Handler(looper)
    }

    fun postTask(task: Runnable) {
        // Creates the handler here if postTask runs before onLooperPrepared has set it.
        if (mWorkerHandler == null)
            mWorkerHandler = Handler(looper)
        mWorkerHandler?.post(task)
    }
}
