/*
 * Mutable chat-summary row of strings; count starts at "0" while the other fields start empty.
 */
package com.brirotra.connect.app.ux.model

import androidx.annotation.Keep

@Keep
class ChatHomeModel {
    var id: String = ""
    var name: String = ""
    var status: String = ""
    var icon: String = ""
    var message: String = ""
    var time: String = ""
    var count: String = "0"
}
