/*
 * Runs on every connect. It marks the activity connected, shows a progress dialog, and requests
 * the user's data, the chat's old messages and the receiver's status. It then registers the
 * history and authentication handlers. LoadChatMessagesListener dismisses the dialog when the
 * history arrives.
 */
package com.brirotra.connect.app.ux.activity

import android.util.Log
import com.brirotra.connect.app.common.Utility

class OnConnectRunnable constructor (private val listener : OnConnectListener) : Runnable {
    override fun run() {
        // A connect after a disconnect or an error sets the flag again. Every connect requests the
        // data and registers the handlers, each once.
        if (!listener.activity.isConnected!!) {
            Log.e(ChatActivity.TAG + "Connected", "connected")
            listener.activity.isConnected = true
        }
        // The dialog is shown before the requests, so it covers the wait for "loadChatMessages".
        Utility.showProgressDialog(listener.activity, true)
        listener.activity.mSocket!!.emit("load", listener.activity.mUserId)
        Log.e(ChatActivity.TAG + "_Connected", "Connected User")
        // The chat id and the user id are sent as two separate arguments, in that order.
        listener.activity.mSocket!!.emit(
            "loadoldmsg",
            listener.activity.ChatId, listener.activity.mUserId
                        )
        listener.activity.mSocket!!.emit("loadreceiver", listener.activity.receiverId)
        // Without this off, each reconnect would add another copy of the handler, and history
        // messages would be delivered more than once.
        listener.activity.mSocket!!.off("loadChatMessages", listener.activity.onLoadChatMessages)
        listener.activity.mSocket!!.on("loadChatMessages", listener.activity.onLoadChatMessages)
        listener.activity.mSocket!!.off("authConnection", listener.activity.doAuthentication)
        listener.activity.mSocket!!.on("authConnection", listener.activity.doAuthentication)
    }
}
