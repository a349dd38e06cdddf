/*
 * Orders chat messages by ascending id, so LoadChatMessagesRunnable hands the history over with
 * the lowest id first.
 */
package com.brirotra.connect.app.ux.activity

import com.brirotra.connect.app.ux.model.ChatModel
import java.util.Comparator

object LoadChatMessagesComparator : Comparator<ChatModel> {
    override fun compare(a: ChatModel, b: ChatModel): Int {
        // Equal ids compare as 0, and the stable sort keeps duplicates in the order they arrived.
        return if (a.id > b.id) 1 else if (a.id < b.id) -1 else 0
    }
}
