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
            val receiver = ChatModel()
            // This uses the same id swap as ReceiveDataRunnable. A null or non-numeric id throws
            // NumberFormatException, which is not caught here.
            if (listener.activity.senderId == listener.activity.mUserId) {
                receiver.sender_id = Integer.parseInt(listener.activity.receiverId)
                receiver.receiver_id = Integer.parseInt(listener.activity.senderId!!)
            } else {
                receiver.sender_id = Integer.parseInt(listener.activity.senderId)
                receiver.receiver_id = Integer.parseInt(listener.activity.receiverId!!)
            }
            // Missing keys leave the matching fields unset. The file reference is stored in msg.
            if (data.has("file")) {
                val msg = data.getString("file")
                receiver.msg = msg
            }
            if (data.has("file_type")) {
                val msg = data.getString("file_type")
                receiver.file_type = msg
            }
            if (data.has("msg_is")) {
                val msg_is = data.getString("msg_is")
                receiver.msg_is = msg_is
            }
            if (data.has("chat_id")) {
                val id = data.getString("chat_id")
                receiver.chat_id = id
            }
            // Both timestamps come from "date". Without it, neither one is set here.
            if (data.has("date")) {
                val time = data.getString("date")
                receiver.created_at = time
                receiver.updated_at = data.getString("date")
            }
            receiver.setisLocal("0")
            listener.activity.onAddNewMessage(receiver)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
