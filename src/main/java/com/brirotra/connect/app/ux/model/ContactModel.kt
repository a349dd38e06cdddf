/*
 * Mutable holder for one contact's id, name and number, all non-null strings.
 */
package com.brirotra.connect.app.ux.model

import androidx.annotation.Keep

@Keep
class ContactModel {
    var id: String = ""
    var name: String = ""
    var number: String = ""
}
