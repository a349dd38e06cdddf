/*
 * Runs on the UI thread with the start-chat event's arguments, sets the activity's online flag
 * from the payload and then refreshes its status display.
 */
package com.brirotra.connect.app.ux.activity

import android.util.Log
import org.json.JSONException
import org.json.JSONObject

class ChatStartChatRunnable(private val listener: ChatStartChatListener, private val args: Array<out Any>) : Runnable {
    override fun run() {
        val data = args[0] as JSONObject
        try {
            Log.e(ChatActivity.TAG + "_startChat", "" + args.toString())
            if (data.has("boolean")) {
                val online = data.getString("boolean")
                // The match ignores case, so "TRUE" sets true and any other text sets false; with
                // no "boolean" key the flag keeps its old value.
                listener.activity.isOnline = online.equals("true", true)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Sits outside the try, so the status refresh still happens when reading the payload
        // throws a JSONException.
        listener.activity.updateStatus()
    }
}
