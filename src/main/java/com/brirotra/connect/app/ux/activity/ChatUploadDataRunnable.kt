/*
 * Runs on the UI thread after an upload event. It clears the activity's uploading state, builds a
 * ChatModel from the event's first argument and hands the model to onAddNewMessage. Sender and
 * receiver ids come from the activity, ordered by which side the current user is on. Content, type
 * and timestamps come from the JSON.
 */
package com.brirotra.connect.app.ux.activity

import android.util.Log
import com.brirotra.connect.app.ux.model.ChatModel
import org.json.JSONException
import org.json.JSONObject

class ChatUploadDataRunnable(private val listener: ChatUploadDataListener, private val args: Array<out Any>) : Runnable {
    override fun run() {
        Log.e(ChatActivity.TAG + "onUploadData", args[0].toString())
        // Cleared before parsing, so the uploading state ends even when the payload is not valid
        // JSON.
        listener.activity.setUploadingStatus(false)
        val data = args[0].toString()
        try {
            val messageData = JSONObject(data)

            val chatModel = ChatModel()
            // When senderId equals mUserId, the ids keep their order: senderId "5", receiverId "9"
            // and mUserId "5" give sender 5 and receiver 9. Any other mUserId swaps them, giving
            // sender 9 and receiver 5.
            if (listener.activity.senderId == listener.activity.mUserId) {

                chatModel.sender_id = listener.activity.senderId.toInt()
                chatModel.receiver_id = listener.activity.receiverId.toInt()
            } else {
                chatModel.sender_id = listener.activity.receiverId.toInt()
                chatModel.receiver_id = listener.activity.senderId.toInt()
            }
            // Each field is copied only when its key is present, so a missing key leaves the
            // model's default value.
            if (messageData.has("file")) {
                chatModel.msg = messageData.getString("file")
            }
            if (messageData.has("file_type")) {
                chatModel.file_type = messageData.getString("file_type")
            }
            if (messageData.has("msg_is")) {
                chatModel.msg_is = messageData.getString("msg_is")
            }
            if (messageData.has("chat_id")) {
                chatModel.chat_id = messageData.getString("chat_id")
            }

            if (messageData.has("date")) {
                // The single "date" value fills both timestamps.
                chatModel.created_at = messageData.getString("date")
                chatModel.updated_at = messageData.getString("date")
            }
            chatModel.setisLocal("0")
            // A JSONException thrown before this point means no message is added.
            listener.activity.onAddNewMessage(chatModel)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }
}
