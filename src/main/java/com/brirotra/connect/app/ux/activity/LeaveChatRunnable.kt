/*
 * Turns a leave event into the activity's online flag, then refreshes the status display on the UI
 * thread.
 */
package com.brirotra.connect.app.ux.activity

import android.util.Log
import org.json.JSONException
import org.json.JSONObject

class LeaveChatRunnable constructor(private val listener: LeaveChatListener, private val args: Array<out Any>) :
    Runnable {
    override fun run() {
        val data = args[0] as JSONObject
        try {
            Log.e(ChatActivity.TAG + "_leaveChat", "" + args.toString())
            // Without a "boolean" key the flag keeps its old value. Any value other than "true",
            // in any case, marks the receiver as online.
            if (data.has("boolean")) {
                // A "true" leave flag means the receiver is no longer online
                listener.activity.isOnline =
                    !data.getString("boolean").equals("true", ignoreCase = true)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // This runs even when parsing failed, so the view always shows the current flag.
        listener.activity.updateStatus()
    }
}
