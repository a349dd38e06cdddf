/*
 * Socket event handler that posts LeaveChatRunnable, with the event arguments, onto the activity's
 * UI thread.
 */
package com.brirotra.connect.app.ux.activity

import io.socket.emitter.Emitter

class LeaveChatListener  constructor (val activity: ChatActivity) : Emitter.Listener {
    override fun call(vararg args: Any) {

        activity.runOnUiThread(LeaveChatRunnable(this, args));
    }
}
