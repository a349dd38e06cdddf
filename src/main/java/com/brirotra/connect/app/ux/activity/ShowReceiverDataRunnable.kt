/*
 * Logs the first event argument as JSON on whichever thread runs it. An argument that is not a
 * JSONObject throws ClassCastException.
 */
package com.brirotra.connect.app.ux.activity

import android.util.Log
import org.json.JSONObject

class ShowReceiverDataRunnable  constructor( private val args : Array<out Any>): Runnable {
    override fun run() {

        Log.e("onShowReceiverData", "" + (args[0] as JSONObject).toString())
    }
}
