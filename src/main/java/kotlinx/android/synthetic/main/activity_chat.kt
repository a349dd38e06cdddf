// Stands in for the Kotlin Android Extensions view accessors of layout activity_chat.
package kotlinx.android.synthetic.main.activity_chat

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.Chronometer
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.brirotra.connect.app.R

/**
 * Each accessor calls findViewById on every read and caches nothing, and the !! throws
 * NullPointerException when the activity's current content view has no view with that id, for
 * instance before setContentView.
 */
val Activity.toolbar: Toolbar get() = findViewById<Toolbar>(R.id.toolbar)!!
val Activity.recyclerView: RecyclerView get() = findViewById<RecyclerView>(R.id.recyclerView)!!
val Activity.edit_message: EditText get() = findViewById<EditText>(R.id.edit_message)!!
/**
 * The declared types must match the layout's views, because each read casts the found view to the
 * type named here.
 */
val Activity.actionSend: Button get() = findViewById<Button>(R.id.actionSend)!!
val Activity.actionMike: Button get() = findViewById<Button>(R.id.actionMike)!!
val Activity.actionAttach: Button get() = findViewById<Button>(R.id.actionAttach)!!
/**
 * revealView and layoutAttachment are separate tree searches on each read, so a caller that needs
 * one several times can keep the result.
 */
val Activity.revealView: View get() = findViewById<View>(R.id.revealView)!!
val Activity.layoutAttachment: LinearLayout get() = findViewById<LinearLayout>(R.id.layoutAttachment)!!
val Activity.actionGallery: Button get() = findViewById<Button>(R.id.actionGallery)!!
val Activity.actionCamera: Button get() = findViewById<Button>(R.id.actionCamera)!!
val Activity.actionDocument: Button get() = findViewById<Button>(R.id.actionDocument)!!
val Activity.actionContact: Button get() = findViewById<Button>(R.id.actionContact)!!
val Activity.actionLocation: Button get() = findViewById<Button>(R.id.actionLocation)!!
/**
 * These are extensions on any Activity, so they resolve against whatever layout that activity
 * shows, including another screen's layout with the same ids.
 */
val Activity.viewRecording: LinearLayout get() = findViewById<LinearLayout>(R.id.viewRecording)!!
val Activity.chronometer: Chronometer get() = findViewById<Chronometer>(R.id.chronometer)!!
