/*
 * Builds a ChatModel from a live file-message payload and appends it to the activity. Unlike
 * ReceiveDataRunnable, it takes the chat id and the time from the payload and stores the file
 * value in msg. The sender and receiver ids still come from the activity.
 */
package com.brirotra.connect.app.ux.activity

import android.util.Log
import com.brirotra.connect.app.ux.model.ChatModel
import org.json.JSONException
import org.json.JSONObject

class ReceiveFileDataRunnable  constructor(private val listener: ReceiveFileDataListener, private val args : Array<out Any>) :
    Runnable {

    override fun run() {
        Log.e(ChatActivity.TAG + "onReceiveFileData", args[0].toString())
        try {
            val data = JSONObject(args[0].toString())
            val chatModel = ChatModel()
            // This uses the same id swap as ReceiveDataRunnable. A non-numeric id throws
            // NumberFormatException, which is not caught here.
            if (listener.activity.senderId == listener.activity.mUserId) {
                chatModel.sender_id = Integer.parseInt(listener.activity.receiverId)
                chatModel.receiver_id = Integer.parseInt(listener.activity.senderId)
            } else {
                chatModel.sender_id = Integer.parseInt(listener.activity.senderId)
                chatModel.receiver_id = Integer.parseInt(listener.activity.receiverId)
            }
            // The file value is kept in msg, and file_type is stored beside it. A missing key
            // leaves the default.
            if (data.has("file")) {
                chatModel.msg = data.getString("file")
            }
            if (data.has("file_type")) {
                chatModel.file_type = data.getString("file_type")
            }
            if (data.has("msg_is")) {
                chatModel.msg_is = data.getString("msg_is")
            }
            if (data.has("chat_id")) {
                chatModel.chat_id = data.getString("chat_id")
            }
            // One date sets both the created and the updated time. Without "date", both keep their
            // defaults.
            if (data.has("date")) {
                chatModel.created_at = data.getString("date")
                chatModel.updated_at = data.getString("date")
            }
            // The message is marked "0", like the other incoming and loaded messages.
            chatModel.setisLocal("0")
            listener.activity.onAddNewMessage(chatModel)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
