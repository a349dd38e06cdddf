/*
 * Receives the upload socket event and runs ChatUploadDataRunnable with its arguments on the UI
 * thread.
 */
package com.brirotra.connect.app.ux.activity

import io.socket.emitter.Emitter

class ChatUploadDataListener internal constructor(val activity: ChatActivity) : Emitter.Listener {

    override fun call(vararg args: Any) {
        activity.runOnUiThread(ChatUploadDataRunnable(this,args))
    }
}
