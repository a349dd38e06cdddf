/*
 * Answers the server's authentication event by emitting a "login" object built from the activity's
 * user name, user id and chat id. The event payload is only cast to a JSONObject and is not
 * otherwise read.
 */
package com.brirotra.connect.app.ux.activity

import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class DoAuthenticationRunnable constructor(private val listener: DoAuthenticationListener, private val args: Array<out Any>) :
    Runnable {
    override fun run() {
        val data = args[0] as JSONObject
        val obj = HashMap<Any, Any?>()
        try {
            // The "user" value is the name with the id appended; for example, name "ann" and id 7
            // give "ann7".
            obj.put("user", listener.activity.mUserName + listener.activity.mUserId.toString())
            obj.put("id", listener.activity.ChatId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The map is wrapped in a JSONObject so that the socket sends it as one JSON object.
        listener.activity.mSocket!!.emit("login", JSONObject(obj))
    }
}
