/*
 * Clears the connected flag on the UI thread, so that OnConnectRunnable sets it and logs it again
 * on reconnect.
 */
package com.brirotra.connect.app.ux.activity

import android.util.Log

class OnDisconnectRunnable( private val listener : OnDisconnectListener) : Runnable {
    override fun run() {
        Log.e(ChatActivity.TAG + "onDisconnect", "disconnected")
        listener.activity.isConnected = false
    }
}
