/*
 * Mutable status and message holder for a password-change response, with @Keep so the code
 * shrinker neither removes nor renames it.
 */
package com.brirotra.connect.app.ux.model

import androidx.annotation.Keep

@Keep
class ChangePasswordResponseModel {

    var status : String? =null
    var message : String? =null
}
