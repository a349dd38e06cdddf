/*
 * Drives the app's activities inside the test JVM by keeping its own back stack of Robolectric
 * controllers and running the main looper in short real-time steps. Every public action finds a
 * view, acts on it, then calls settle; each step advances the looper by the wall-clock time that
 * has passed, turns started intents into pushed screens or recorded external ones, then tears down
 * finishing screens and resumes the one revealed. Views are searched in shown dialogs before the
 * activity window. The companion starts the local server once per JVM, and PhoneBook serves
 * contact rows to the contact picker.
 */
package com.brirotra.connect.app

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.brirotra.connect.app.ux.activity.ChatActivity
import java.io.File
import java.net.Socket
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Runs the app as its user does, with Robolectric as the Android host: starts the activities that
 * the app starts, finds views by id name or by their text, types, taps, and runs the main looper
 * while the servers answer. Intents for other apps (SMS, map, viewer, pickers) are kept in
 * [external]; [answer], [location] and [voice] play the parts of the pickers, the phone's location
 * and its microphone.
 */
class AppHost {
    val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Bottom to top, holding only this app's activities, each built through setup so it is resumed
     * when pushed.
     */
    val stack = ArrayList<ActivityController<out Activity>>()
    /**
     * Kept in start order for tests to inspect; nothing here removes entries.
     */
    val external = ArrayList<Intent>()
    /**
     * The number of toasts shown at the last toast() call, so each call reports only newer ones.
     */
    private var toasts = 0
    /** The screen that started the last intent for another app, and that intent: what [answer] answers. */
    private var picker: Pair<Activity, Intent>? = null
    /**
     * The time the looper was last advanced to; each step idles it by the real time since then, so
     * delayed posts fire in step with elapsed time.
     */
    private var clock = System.currentTimeMillis()

    /**
     * Throws NoSuchElementException once every screen has closed.
     */
    val top: Activity get() = stack.last().get()

    init {
        // The phone's maps app, which geo: links open.
        val maps = ComponentName("com.example.maps", "com.example.maps.Map")
        // Registering the activity with a geo VIEW filter makes queries for a geo: handler resolve
        // to it.
        shadowOf(app.packageManager).addActivityIfNotPresent(maps)
        shadowOf(app.packageManager).addIntentFilterForActivity(maps,
            IntentFilter(Intent.ACTION_VIEW).also { it.addDataScheme("geo"); it.addCategory(Intent.CATEGORY_DEFAULT) })
    }

    /**
     * The default is the package's launch intent.
     */
    fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): AppHost {
        push(intent)
        return settle()
    }

    /** Runs the main looper for [ms], starting what the app asks for and closing finished screens. */
    fun settle(ms: Long = 500): AppHost {
        // At least one step runs even when ms is 0.
        val end = System.currentTimeMillis() + ms
        do step() while (System.currentTimeMillis() < end)
        return this
    }

    /**
     * The condition is checked before each step; on timeout the error carries the current screen
     * dump, and after success a short settle lets follow-up work finish.
     */
    fun waitFor(what: String, ms: Long = 15000, done: () -> Boolean): AppHost {
        val end = System.currentTimeMillis() + ms
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what on\n" + screen())
            step()
        }
        return settle(200)
    }

    private fun step() {
        // The short sleep lets background threads, such as network callbacks, make progress
        // between looper runs.
        Thread.sleep(20)
        val now = System.currentTimeMillis()
        // Idles by exactly the elapsed time, so a 500 ms settle advances the looper's clock by
        // about 500 ms across its steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock))
        clock = now
        while (true) {
            // Drains every started intent, including ones started by a screen pushed earlier in
            // this same loop.
            val intent = shadowOf(app).nextStartedActivity ?: break
            // An intent with no component has a null package, so implicit intents count as
            // external.
            if (intent.component?.packageName == app.packageName) push(intent) else {
                external.add(intent)
                // Only the latest external intent can be answered; a pending earlier one is
                // replaced.
                picker = top to intent
            }
        }
        // filter copies the list first, so removing from stack inside the loop is allowed.
        for (controller in stack.filter { it.get().isFinishing }) {
            val wasTop = controller == stack.last()
            // Only the top screen is resumed, so only it is paused and stopped; screens below were
            // stopped when they were covered.
            if (wasTop) controller.pause().stop()
            controller.destroy()
            stack.remove(controller)
            // The screen that becomes top is restarted and resumed, as Android does when the one
            // above it finishes.
            if (wasTop && stack.isNotEmpty()) stack.last().restart().resume()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun push(intent: Intent) {
        // Current screens are only marked finishing here; a later step destroys them once the new
        // screen is on top.
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.forEach { it.get().finish() }
        // The covered screen is paused and stopped unless it is already finishing, in which case
        // step tears it down.
        stack.lastOrNull()?.takeIf { !it.get().isFinishing }?.pause()?.stop()
        // The component's class must be on the test classpath; the unchecked cast takes it to be
        // an Activity.
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        stack.add(Robolectric.buildActivity(type, intent).setup())
    }

    /** The shown windows, the latest dialog first. */
    private fun windows(): List<View> =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.reversed().map { it.window!!.decorView } + top.window.decorView

    fun view(key: String): View {
        // getIdentifier returns 0 when no id has this name; the key is then matched against
        // visible text or content description.
        val id = app.resources.getIdentifier(key, "id", app.packageName)
        for (root in windows()) {
            // The first shown match wins, searching the newest dialog first and the activity last.
            val found = if (id != 0) root.findViewById<View>(id) else find(root) { label(it) == key }
            // findViewById can return a hidden view, so visibility is checked again.
            if (found != null && found.isShown) return found
        }
        throw AssertionError("no view '$key' on\n" + screen())
    }

    private fun find(view: View, match: (View) -> Boolean): View? {
        // A hidden view hides its whole subtree, so the search stops there.
        if (!view.isShown) return null
        if (match(view)) return view
        // Depth-first, returning the first match in child order.
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    /**
     * Blank text falls back to the content description, which is how icon-only controls such as
     * the up arrow are found.
     */
    private fun label(view: View): String? =
        (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() } ?: view.contentDescription?.toString()

    fun type(key: String, text: String): AppHost {
        (view(key) as EditText).setText(text)
        // setText fires text watchers at once; the short settle lets their effects run.
        return settle(50)
    }

    /** Clicks the view, or the nearest parent that listens for clicks (a list row, a tab). */
    fun tap(key: String): AppHost {
        var target: View? = view(key)
        // Climbs to the first view with a click listener or any CompoundButton, which toggles on
        // performClick without a listener; with no such ancestor the found view itself is clicked.
        while (target != null && !target.hasOnClickListeners() && target !is CompoundButton) target = target.parent as? View
        // A second tap within 800 ms is dropped by OnSingleClickListener, as a user's double tap is.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        (target ?: view(key)).performClick()
        return settle()
    }

    /** Long-presses the view, or the nearest parent that listens for long presses (a list row). */
    fun hold(key: String): AppHost {
        var target: View? = view(key)
        // Any long-clickable ancestor counts, with no check for a listener; with none the found
        // view itself is long-pressed.
        while (target != null && !target.isLongClickable) target = target.parent as? View
        (target ?: view(key)).performLongClick()
        return settle()
    }

    fun pick(key: String, row: Int): AppHost {
        (view(key) as Spinner).setSelection(row)
        return settle(50)
    }

    /**
     * Answers the last picker with RESULT_OK and what it gives on a phone: for the camera, the
     * picture of file [what] as the "data" bitmap; for the contact picker, the URI of the phone's
     * contact named [what]; for the others, the URI of file [what].
     */
    fun answer(what: String): AppHost {
        // The activity that started the picker is the one that receives the result.
        val (activity, request) = picker ?: throw AssertionError("no picker is open")
        // A request whose data is the phone contacts URI is treated as the contact picker.
        val data = if (request.data == ContactsContract.CommonDataKinds.Phone.CONTENT_URI) {
            val row = PhoneBook.rows.firstOrNull { it[1] == what } ?: throw AssertionError("no contact '$what'")
            // The row id is appended as the last path segment, which PhoneBook.query reads back to
            // return that single row.
            Intent().setData(ContentUris.withAppendedId(request.data!!, row[0] as Long))
        } else {
            if (!File(what).isFile) throw AssertionError("no file '$what'")
            // The camera result carries a decoded bitmap in the data extra instead of a URI.
            if (request.action == MediaStore.ACTION_IMAGE_CAPTURE) Intent().putExtra("data", BitmapFactory.decodeFile(what))
            else Intent().setData(Uri.fromFile(File(what)))
        }
        // Cleared before delivery so that an intent started while the result is handled becomes
        // the new picker.
        picker = null
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data)
        return settle()
    }

    /** The phone's fix: location switched on, GPS enabled, and a GPS fix at the coordinates. */
    fun location(latitude: Double, longitude: Double): AppHost {
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        // Location and the GPS provider are enabled before the fix is delivered, so listeners
        // registered for GPS receive it.
        manager.setLocationEnabled(true)
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        manager.simulateLocation(Location(LocationManager.GPS_PROVIDER).also { it.latitude = latitude; it.longitude = longitude })
        return settle()
    }

    /**
     * Holds Mic while the microphone records file [path]'s bytes into the recorder's output file
     * (MediaRecorder writes none under Robolectric), then lets go.
     */
    fun voice(path: String): AppHost {
        val bytes = File(path).readBytes()
        val mic = view("actionMike")
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // The recorder's output path is read after the down event has been handled, and the bytes
        // must be in place before the up event.
        File(shadowOf((top as ChatActivity).mediaRecorder).outputPath).writeBytes(bytes)
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        return settle()
    }

    /** Closes every screen and starts the launcher again, with the app's stored data kept. */
    fun restart(): AppHost {
        // Screens are only marked finishing; the settle destroys them.
        stack.forEach { it.get().finish() }
        settle(200)
        // A picker from the closed screens can no longer be answered.
        picker = null
        return launch()
    }

    fun back(): AppHost {
        // Goes through the activity's own back handling, which may finish the screen or do
        // something else.
        top.onBackPressed()
        return settle()
    }

    /** The latest toast's text, or null when none was shown since the last call. */
    fun toast(): String? {
        // Counts are compared, not texts, so two equal toasts in a row are both noticed.
        val shown = shadowOf(app).shownToasts.size
        val text = if (shown > toasts) ShadowToast.getTextOfLatestToast() else null
        toasts = shown
        return text
    }

    /**
     * The top screen: the activity's name, then each visible text, field with its error, switch
     * with its state, control (by its text, else its id), and picture with its size.
     */
    fun screen(): String {
        val out = StringBuilder("== ${top.javaClass.simpleName} ==\n")
        fun walk(view: View) {
            if (!view.isShown) return
            // Only ids whose top byte is 0x7f get their entry name; others print as null.
            val name = if (view.id > 0 && view.id ushr 24 == 0x7f) app.resources.getResourceEntryName(view.id) else null
            val label = label(view)
            when {
                // An empty field shows its hint in parentheses, and an error follows after the
                // exclamation mark.
                view is EditText -> out.append("  [$name] ${view.text.ifEmpty { "(${view.hint ?: ""})" }}${view.error?.let { " ! $it" } ?: ""}\n")
                view is CompoundButton -> out.append("  <${label ?: name}: ${if (view.isChecked) "on" else "off"}>\n")
                // The order of the branches matters: fields and switches are caught before the
                // click check, and clickable views before plain text.
                view.hasOnClickListeners() -> (label ?: name)?.let { out.append("  <$it>\n") }
                view is TextView -> label?.let { out.append("  $it\n") }
            }
            ((view as? ImageView)?.drawable as? BitmapDrawable)?.bitmap?.let { out.append("  ($name ${it.width}x${it.height})\n") }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        // Reversed so the activity comes first and the newest dialog last.
        windows().reversed().forEach { walk(it) }
        return out.toString()
    }

    companion object {
        private var server: Process? = null

        init {
            // Retrofit answers on the main thread only on Android's VM, which it knows by this name.
            System.setProperty("java.vm.name", "Dalvik")
        }

        /** Starts stubs/server unless something already answers on port 443; it stops with the JVM. */
        fun startServer() {
            // Returns early when already started in this JVM or when a connection to local port
            // 443 succeeds.
            if (server != null || runCatching { Socket("127.0.0.1", 443).close() }.isSuccess) return
            val process = ProcessBuilder("node", "stubs/server/server.js").redirectErrorStream(true).start()
            Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
            val output = process.inputStream.bufferedReader()
            while (true) {
                // End of output before the ready line means the process exited, and the start
                // fails.
                val line = output.readLine() ?: throw IllegalStateException("stubs/server did not start")
                if (line.contains("ready")) break
            }
            // Keeps reading the output so the server cannot block on a full pipe.
            Thread { output.forEachLine { } }.start()
            server = process
        }
    }
}

/** The phone's contacts as the Contacts provider gives them: the rows that the test or run adds. */
class PhoneBook : ContentProvider() {
    companion object {
        /**
         * Each row is id, name and number; the list is static, so rows persist across tests in one
         * JVM unless cleared.
         */
        val rows = ArrayList<Array<Any>>()

        fun add(name: String, number: String) {
            // rows.size + 1L gives the first contact id 1 and the second id 2, as Long values.
            rows.add(arrayOf(rows.size + 1L, name, number))
        }
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val cursor = MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER))
        // A numeric last path segment selects the row with that id; any other URI returns every
        // row.
        val id = uri.lastPathSegment?.toLongOrNull()
        rows.filter { id == null || it[0] == id }.forEach { cursor.addRow(it) }
        return cursor
    }

    /**
     * Writes change nothing: insert gives null, and delete and update report zero rows.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
