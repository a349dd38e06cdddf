/*
 * Application subclass that creates one Socket.IO client socket when the instance is constructed,
 * before onCreate runs, and exposes it to the rest of the app as a read-only property.
 */
package com.brirotra.connect.app

import android.app.Application
import android.util.Log
import com.brirotra.connect.app.common.Utility
import io.socket.client.IO
import io.socket.client.Socket
import java.net.URISyntaxException
import java.util.UUID

class App : Application() {
    companion object {
        var TAG = App::class.java.simpleName
    }
    var socket: Socket? = null
        private set


    init {

        Log.e("UUID",UUID.randomUUID().toString())
        try {
            // If the address is rejected, the error is logged and socket stays null.
            socket = IO.socket("https://chat.example:8080/")
        } catch (e: URISyntaxException) {
            Utility.e(TAG, e.message.toString())

        }
    }

    override fun onCreate() {
        super.onCreate()
    }

}
