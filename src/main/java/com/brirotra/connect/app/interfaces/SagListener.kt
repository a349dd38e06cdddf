/*
 * Declares the actions a screen can take on a contact or chat item. Each callback receives the
 * item and its position, except onZoomImage, which gets the view and image details. SagEvent
 * supplies empty defaults for every callback.
 */
package com.brirotra.connect.app.interfaces

import android.view.View

import com.brirotra.connect.app.db.entities.ContactData
import com.brirotra.connect.app.ux.model.ChatModel

interface SagListener {


    /*Image Zoom*/
    fun onZoomImage(view: View, image_path: String, title: String, description: String, type: String)

    /**
     * Overloaded with the ChatModel variant below, and Kotlin picks between them by the argument's
     * static type.
     */
    fun doChat(data: ContactData, position: Int)

    fun doChat(data: ChatModel, position: Int)

    fun doInvite(data: ContactData, position: Int)

    fun onOpenDocument(data: ChatModel, position: Int)

    fun onOpenMap(data: ChatModel, position: Int)

    fun onChatPing(data: ChatModel, position: Int)

    fun onChatBlock(data: ChatModel, position: Int)

    fun onChatDelete(data: ChatModel, position: Int)

}
