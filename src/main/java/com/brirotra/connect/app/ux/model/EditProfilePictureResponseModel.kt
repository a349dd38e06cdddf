/*
 * Holds a status, message and one nested entry pairing an id with a profile picture string; all
 * start null.
 */
package com.brirotra.connect.app.ux.model

import androidx.annotation.Keep

@Keep
class EditProfilePictureResponseModel {

    var status: String? = null
    var message: String? = null
    var data: DataBean? = null

    @Keep
    class DataBean {
        var id: String? = null
        var profile_pic: String? = null
    }
}
