/*
 * Receives the socket event and hands its arguments to ChatStartChatRunnable on the activity's UI
 * thread.
 */
package com.brirotra.connect.app.ux.activity

import io.socket.emitter.Emitter

class ChatStartChatListener internal constructor(val activity: ChatActivity) : Emitter.Listener {

    override fun call(vararg args: Any) {

        activity.runOnUiThread(ChatStartChatRunnable(this,args))
    }
}
