/*
 * Socket event handler that passes its arguments to DoAuthenticationRunnable, which runs on the
 * activity's UI thread.
 */
package com.brirotra.connect.app.ux.activity

import io.socket.emitter.Emitter

class DoAuthenticationListener  constructor(val activity: ChatActivity) : Emitter.Listener {

    override fun call(vararg args: Any) {

        activity.runOnUiThread(DoAuthenticationRunnable(this, args));
    }
}
