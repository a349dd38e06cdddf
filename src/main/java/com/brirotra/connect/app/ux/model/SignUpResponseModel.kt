/*
 * Holds a status, message and one nested account entry whose nine nullable string fields match the
 * login entry's fields, declared in a different order.
 */
package com.brirotra.connect.app.ux.model

import androidx.annotation.Keep

@Keep
class SignUpResponseModel {

    var status: String? = null
    var message: String? = null
    var data: DataBean? = null

    @Keep
    class DataBean {
        var id: String? = null
        var name: String? = null
        var mobile: String? = null
        var country_id: String? = null
        var country_name: String? = null
        var dob: String? = null
        var profile_pic: String? = null
        var notification: String? = null
        var about: String? = null
    }
}
