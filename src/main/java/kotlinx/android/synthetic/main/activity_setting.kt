// Stands in for the Kotlin Android Extensions view accessors of layout activity_setting.
package kotlinx.android.synthetic.main.activity_setting

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.brirotra.connect.app.R

/**
 * Each layout package declares its own toolbar accessor; the import a caller picks decides which
 * one it gets, though each resolves the same id.
 */
val Activity.toolbar: Toolbar get() = findViewById<Toolbar>(R.id.toolbar)!!
/**
 * The notification control is a SwitchCompat, so callers can read and set its checked state.
 */
val Activity.action_notification: SwitchCompat get() = findViewById<SwitchCompat>(R.id.action_notification)!!
val Activity.action_change_password: TextView get() = findViewById<TextView>(R.id.action_change_password)!!
val Activity.action_logout: TextView get() = findViewById<TextView>(R.id.action_logout)!!
