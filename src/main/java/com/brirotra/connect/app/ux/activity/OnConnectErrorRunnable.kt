/*
 * Clears the activity's connected flag on the UI thread, so that the next connect sets it again
 * and logs it.
 */
package com.brirotra.connect.app.ux.activity

import android.util.Log

class OnConnectErrorRunnable constructor(private val listener: OnConnectErrorListener) : Runnable {
    override fun run() {
        listener.activity.isConnected = false
        Log.e(ChatActivity.TAG + "onConnectError", "Error connecting")
    }
}
