/*
 * Holds a status, message and one nested profile entry carrying id, name, mobile, country,
 * picture, about and date-of-birth strings, all null until set.
 */
package com.brirotra.connect.app.ux.model

import androidx.annotation.Keep

@Keep
class EditProfileResponseModel {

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
        var profile_pic: String? = null
        var about: String? = null
        var dob: String? = null
    }
}
