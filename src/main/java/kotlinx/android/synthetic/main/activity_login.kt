// Stands in for the Kotlin Android Extensions view accessors of layout activity_login.
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.brirotra.connect.app.R

/**
 * Each read searches the activity's current content view again; a missing id throws from the !!
 * instead of giving null.
 */
val Activity.edit_username: EditText get() = findViewById<EditText>(R.id.edit_username)!!
val Activity.edit_password: EditText get() = findViewById<EditText>(R.id.edit_password)!!
val Activity.action_login: Button get() = findViewById<Button>(R.id.action_login)!!
/**
 * The sign-up and forgot-password links are typed as TextView, not Button, so callers get only
 * text-view behaviour through them.
 */
val Activity.action_sign_up: TextView get() = findViewById<TextView>(R.id.action_sign_up)!!
val Activity.action_forgot_password: TextView get() = findViewById<TextView>(R.id.action_forgot_password)!!
