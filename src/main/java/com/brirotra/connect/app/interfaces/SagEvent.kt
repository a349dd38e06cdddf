/*
 * Gives every SagListener callback an empty body, so a subclass overrides only the callbacks it
 * handles and the rest do nothing. Because the class is abstract, callers use it through an
 * anonymous or named subclass.
 */
package com.brirotra.connect.app.interfaces

import android.view.View

import com.brirotra.connect.app.db.entities.ContactData
import com.brirotra.connect.app.ux.model.ChatModel

abstract class SagEvent : SagListener {
    override fun onZoomImage(view: View, image_path: String, title: String, description: String, type: String) {}
    /**
     * The two doChat overloads are separate no-ops, so overriding the ContactData one leaves the
     * ChatModel one silent.
     */
    override fun doChat(data: ContactData, position: Int) {}
    override fun doChat(data: ChatModel, position: Int) {}
    override fun doInvite(data: ContactData, position: Int) {}
    override fun onOpenDocument(data: ChatModel, position: Int) {}
    override fun onOpenMap(data: ChatModel, position: Int) {}
    override fun onChatPing(data: ChatModel, position: Int) {}
    override fun onChatBlock(data: ChatModel, position: Int) {}
    override fun onChatDelete(data: ChatModel, position: Int) {}

}
