/*
 * Holds a response status, message and nullable list of contact entries; every field here and in
 * each entry starts null.
 */
package com.brirotra.connect.app.ux.model

import androidx.annotation.Keep

@Keep
class ContactResponseModel {

    var status: String? = null
    var message: String? = null
    var data: List<DataBean>? = null

    @Keep
    class DataBean {
        var id: String? = null
        var name: String? = null
        var mobile: String? = null
        var dob: String? = null
        var profile_pic: String? = null
        var notification: String? = null
        var about: String? = null
        /**
         * blocked is the only numeric field in the entry; as an Int? it stays null until set.
         */
        var blocked: Int? = null
    }
}
