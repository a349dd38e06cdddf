/*
 * Holds a status, message and one nested entry pairing an id with a notification string, all
 * nullable and null until set.
 */
package com.brirotra.connect.app.ux.model

import androidx.annotation.Keep

@Keep
class SettingNotificationResponseModel {

    var status: String? = null
    var message: String? = null
    var data: DataBean? = null

    @Keep
    class DataBean {
        var id: String? = null
        var notification: String? = null
    }
}
