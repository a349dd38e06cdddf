/*
 * Holds a status, message and one nested user entry. Every field, in the wrapper and in the entry,
 * is a nullable string starting at null.
 */
package com.brirotra.connect.app.ux.model

import androidx.annotation.Keep

@Keep
class LoginResponseModel {

    var status: String? = null
    var message: String? = null
    var data: DataBean? = null

    @Keep
    class DataBean {
        var id: String? = null
        var name: String? = null
        var mobile: String? = null
        var dob: String? = null
        var profile_pic: String? = null
        var country_id: String? = null
        var country_name: String? = null
        /**
         * notification is a nullable string here, like every other field in this entry.
         */
        var notification: String? = null
        var about: String? = null
    }
}
