/*
 * Sets the activity's online flag from a receiver-status event and refreshes the status display.
 */
package com.brirotra.connect.app.ux.activity

import android.util.Log
import org.json.JSONException
import org.json.JSONObject

class LoadReceiverRunnable constructor(private val listener: LoadReceiverListener, private val args: Array<out Any>) :
    Runnable {
    override fun run() {
        val data = args[0] as JSONObject
        try {
            if (data.has("number")) {
                // Only "1" means online, so values such as "0" or "2" mean offline. A missing key
                // keeps the current flag.
                listener.activity.isOnline = data.getString("number").equals("1", ignoreCase = true)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // This runs even if reading the payload failed.
        listener.activity.updateStatus()
        Log.e(ChatActivity.TAG + "_onLoadReceiver", data.toString())
    }
}
