/*
 * Java-serializable holder for a chat user's id, name and profile picture string.
 */
package com.brirotra.connect.app.ux.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class ChatUserModel: Serializable {
    var id: String = ""
    var name: String = ""
    var profilePic: String = ""
}
