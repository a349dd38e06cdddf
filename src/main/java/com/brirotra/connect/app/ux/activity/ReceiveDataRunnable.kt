/*
 * Builds a ChatModel from a live message payload and appends it to the activity. The text and
 * msg_is come from the payload, while the sender and receiver ids come from the activity. The time
 * is stamped locally in UTC.
 */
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
            // Parsing the string form of the first argument accepts both a JSONObject and a JSON
            // string.
            val data = JSONObject(args[0].toString())
            val chatModel = ChatModel()
            // A missing key leaves that field of the ChatModel at its default value.
            if (data.has("msg")) {
                chatModel.msg = data.getString("msg")
            }
            if (data.has("msg_is")) {
                chatModel.msg_is = data.getString("msg_is")
            }
            // When this device's user is the activity's sender, the ids are swapped. For example,
            // senderId "5", mUserId "5" and receiverId "9" give sender_id 9 and receiver_id 5.
            if (listener.activity.senderId == listener.activity.mUserId) {
                // A non-numeric id throws NumberFormatException, which the JSONException
                // handler does not catch.
                chatModel.sender_id =  Integer.parseInt(listener.activity.receiverId)
                chatModel.receiver_id = Integer.parseInt(listener.activity.senderId)
            } else {
                chatModel.sender_id = Integer.parseInt(listener.activity.senderId)
                chatModel.receiver_id = Integer.parseInt(listener.activity.receiverId)
            }
            // created_at is the moment of receipt; any time in the payload is not read.
            chatModel.created_at = Utility.Time.getTimeUTC("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            chatModel.setisLocal("0")
            listener.activity.onAddNewMessage(chatModel)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
