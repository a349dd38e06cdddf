package com.brirotra.connect.app.ux.activity

import android.util.Log
import com.brirotra.connect.app.common.Utility

class OnConnectRunnable constructor (private val listener : OnConnectListener) : Runnable {
    override fun run() {
        // The first connect only sets the flag. A later connect, after the flag has been set,
        // requests the data and registers the handlers.
        if (!listener.activity.isConnected!!) {
            Log.e(ChatActivity.TAG + "Connected", "connected")
            listener.activity.isConnected = true
        } else {
            Utility.showProgressDialog(listener.activity, true)
            listener.activity.mSocket!!.emit("load", listener.activity.mUserId)
            Log.e(ChatActivity.TAG + "_Connected", "Connected User")
            listener.activity.mSocket!!.emit(
                "loadoldmsg",
                listener.activity.ChatId, listener.activity.mUserId
                            )
            listener.activity.mSocket!!.emit("loadreceiver", listener.activity.receiverId)
            // Handlers are registered only in this branch, never on the first connect.
            listener.activity.mSocket!!.on("loadChatMessages", listener.activity.onLoadChatMessages)
            listener.activity.mSocket!!.on("authConnection", listener.activity.doAuthentication)
        }
    }
}
