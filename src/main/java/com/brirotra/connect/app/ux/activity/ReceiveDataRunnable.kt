package com.brirotra.connect.app.ux.activity

import android.util.Log
import com.brirotra.connect.app.common.Utility
import com.brirotra.connect.app.ux.model.ChatModel
import org.json.JSONException
import org.json.JSONObject

class ReceiveDataRunnable constructor(private val listener: ReceiveDataListener, private val args : Array<out Any>) :
    Runnable {
    override fun run() {
        Log.e(ChatActivity.TAG + "onReceiveData", args[0].toString())
        try {
            // Parsing from toString() accepts either a JSONObject or a JSON string.
            val data = JSONObject(args[0].toString())
            val receiver = ChatModel()
            if (data.has("msg")) {
                val msg = data.getString("msg")
                receiver.msg = msg
            }
            if (data.has("msg_is")) {
                val msg_is = data.getString("msg_is")
                receiver.msg_is = msg_is
            }
            // The ids are swapped when this user is the sender. With mUserId and senderId both 7
            // and receiverId 12, this gives sender_id 12 and receiver_id 7.
            if (listener.activity.senderId == listener.activity.mUserId) {
                // A null or non-numeric id throws NumberFormatException, which the JSONException
                // handler does not catch.
                receiver.sender_id =  Integer.parseInt(listener.activity.receiverId)
                receiver.receiver_id = Integer.parseInt(listener.activity.senderId!!)
            } else {
                receiver.sender_id = Integer.parseInt(listener.activity.senderId)
                receiver.receiver_id = Integer.parseInt(listener.activity.receiverId!!)
            }
            // The timestamp is taken locally in UTC rather than read from the payload.
            receiver.created_at = Utility.Time.getTimeUTC("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            receiver.setisLocal("0")
            listener.activity.onAddNewMessage(receiver)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
