/*
 * Rebuilds the activity's message list from a history payload. The first argument is parsed as a
 * JSON array, and Gson maps each element to a ChatModel. The messages are then sorted by id and
 * passed to the activity in one call. A payload that is not a JSON array is logged and leaves the
 * list untouched.
 */
package com.brirotra.connect.app.ux.activity

import android.util.Log
import com.google.gson.Gson
import com.brirotra.connect.app.common.Utility
import com.brirotra.connect.app.ux.model.ChatModel
import org.json.JSONArray
import org.json.JSONException
import java.util.Collections

class LoadChatMessagesRunnable constructor(private val listener : LoadChatMessagesListener, private val args: Array<out Any>?) : Runnable {
    override fun run() {
        // With no arguments there is nothing to load, so the current list is kept.
        if (args == null || args.size == 0) {
            return
        }

        val data: JSONArray
        try {
            data = JSONArray(args[0].toString())
            Log.e(ChatActivity.TAG + "onLoadChatMessages", "" + data.toString())

            // The list is cleared before the elements are read, so an empty array leaves the chat
            // empty.
            listener.activity.items.clear()
            val messages = ArrayList<ChatModel>()
            val gson = Gson()
            if (data.length() > 0) {
                for (i in 0 until data.length()) {
                    // Each element has its own try, so an element that is not a JSON object is
                    // skipped and the rest still load.
                    try {
                        val message = gson.fromJson(data.getJSONObject(i).toString(), ChatModel::class.java)
                        // Messages loaded from the server are marked "0", the same as those
                        // received live.
                        message.setisLocal("0")
                        messages.add(message)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                // For example, if ids 12, 3 and 7 arrive, the activity gets 3, 7 and 12.
                Collections.sort(messages, LoadChatMessagesComparator);

                Utility.dismissProgressDialog()
                listener.activity.onAddNewMessage(messages)

            }


        } catch (e: JSONException) {
            e.printStackTrace()
            Log.e(ChatActivity.TAG + "onLoadChatMessages", "" + e.localizedMessage)
        }
    }
}
