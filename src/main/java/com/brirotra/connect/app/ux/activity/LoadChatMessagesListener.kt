/*
 * Handles the history event: it dismisses the progress dialog that OnConnectRunnable shows, then
 * parses the messages on the UI thread.
 */
package com.brirotra.connect.app.ux.activity

import com.brirotra.connect.app.common.Utility
import io.socket.emitter.Emitter

class LoadChatMessagesListener constructor(val activity: ChatActivity) : Emitter.Listener {
    override fun call(vararg args: Any) {
        // The dialog is dismissed here and again in the runnable once messages are present.
        Utility.dismissProgressDialog()
        activity.runOnUiThread(LoadChatMessagesRunnable(this, args))
    }
}
