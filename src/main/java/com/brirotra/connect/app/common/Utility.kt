/*
 * Static helpers shared by every screen: logging and toasts, one app-wide progress dialog,
 * fragment navigation into R.id.container, opening documents, and date text. Nested groups cover
 * the device id, image loading and base64, the keyboard, dp conversion and UTC time. All state
 * lives in companion objects, so the single progressDialog and the single Picasso are shared by
 * every caller. showProgressDialog and dismissProgressDialog therefore act on whichever dialog was
 * shown last, from any screen.
 */
package com.brirotra.connect.app.common

import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.brirotra.connect.app.R
import com.brirotra.connect.app.ux.activity.TransitionActivity
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class Utility {

    companion object {

        /**
         * The one progress dialog on screen. It is dismissed from socket threads too, so reads
         * and writes must be seen by every thread.
         */
        @Volatile
        private var progressDialog: ProgressDialog? = null

        fun d(tag: String, msg: String) {
            Log.d(tag, msg)
        }

        fun e(tag: String, msg: String) {
            Log.e(tag, msg)
        }

        fun toast(context: Context, msg: String) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }

        @Suppress("DEPRECATION")
        fun isNetworkAvailable(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = manager.activeNetworkInfo
            // activeNetworkInfo is null when no network is active, and a network that is still
            // connecting counts as unavailable.
            return info != null && info.isConnected
        }

        fun showInternetNotConnect(context: Context) {
            toast(context, context.getString(R.string.error_no_network_connected))
        }

        /**
         * Replaces any dialog still showing, so at most one is kept in the field.
         */
        @Suppress("DEPRECATION")
        fun showProgressDialog(context: Context, cancelable: Boolean) {
            // Dismissing first keeps the field from dropping a dialog that is still on screen,
            // which could then never be dismissed.
            dismissProgressDialog()
            val dialog = ProgressDialog(context)
            dialog.setMessage("Please wait...")
            dialog.setCancelable(cancelable)
            // cancelable only governs the Back key; a touch outside never closes the dialog.
            dialog.setCanceledOnTouchOutside(false)
            progressDialog = dialog
            dialog.show()
        }

        /**
         * Safe from any thread: Dialog.dismiss posts to the dialog's own thread. A dialog whose
         * activity window is already gone throws IllegalArgumentException, which is ignored.
         */
        fun dismissProgressDialog() {
            val dialog = progressDialog ?: return
            // The field is cleared before dismissing, so a later call finds null and returns at
            // once instead of dismissing the same dialog again.
            progressDialog = null
            try {
                dialog.dismiss()
            } catch (e: IllegalArgumentException) {
                Log.e("Utility", "Progress dialog was not attached: " + e.message)
            }
        }

        /**
         * Shows fragment in R.id.container. Without addToBackStack the fragment starts the history
         * afresh: the back stack is cleared first, so Back no longer brings older screens over it.
         * Reordering lets the clearing and the replace run as one step, so the screens popped on
         * the way are not started in between (a started chat list would hook the socket again).
         */
        fun fragmentReplace(activity: AppCompatActivity, fragment: Fragment, addToBackStack: Boolean) {
            if (!addToBackStack) {
                // popBackStack is queued rather than run at once. The transaction below is queued
                // after it, so the pop and the replace execute in that order.
                activity.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
            val transaction = activity.supportFragmentManager.beginTransaction()
            transaction.setReorderingAllowed(true)
            transaction.replace(R.id.container, fragment)
            if (addToBackStack) {
                // Added with no name, so Back undoes only this one replace.
                transaction.addToBackStack(null)
            }
            // commit throws IllegalStateException if the activity has already saved its state.
            transaction.commit()
        }

        /**
         * Opens the full-screen viewer for an image with the default activity animation. view is
         * the tapped image; it is not animated into the viewer.
         */
        fun transition(activity: Activity, view: View, image: String, title: String, description: String, type: String) {
            val intent = Intent(activity, TransitionActivity::class.java)
            // The viewer receives the four values under the keys image, title, description and
            // type, and must read the same keys.
            intent.putExtra("image", image)
            intent.putExtra("title", title)
            intent.putExtra("description", description)
            intent.putExtra("type", type)
            activity.startActivity(intent)
        }

        fun openDocument(context: Context, url: String) {
            val extension = MimeTypeMap.getFileExtensionFromUrl(url).lowercase(Locale.US)
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*"
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(Uri.parse(url), mimeType)
            // The read grant only has an effect when the url is a content: uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                toast(context, "No application found to open this document")
            }
        }

        /**
         * Only hides the soft keyboard. It must not finish the activity or call its
         * onBackPressed, which needs the chat socket that does not exist yet.
         */
        fun onBackPress(activity: Activity) {
            // currentFocus is null when nothing has focus; the decor view still supplies the
            // window token the keyboard is hidden from.
            val view = activity.currentFocus ?: activity.window.decorView
            Utility.Keyboard.hideKeyboard(activity, view)
        }

        fun getStringFormatToDateUTC(value: String): Date? {
            // The text must carry milliseconds and a literal Z. A value without the ".SSS" part
            // fails to parse and gives null.
            return Time.parseUTC(value, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        }

        fun getTimeOfDay(date: Date): String {
            // Formats in the device's time zone and locale, on a 12-hour clock with an AM/PM
            // marker.
            return SimpleDateFormat("hh:mm a", Locale.getDefault()).format(date)
        }
    }

    class Device {
        companion object {
            fun getId(context: Context): String {
                // A null from Settings.Secure becomes an empty id.
                return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
            }

            fun getType(): String {
                return "android"
            }
        }
    }

    class Image {
        companion object {

            private var picasso: Picasso? = null

            /**
             * One Picasso for the whole app, built on first use. Picasso.get() is not used because
             * it needs Picasso's content provider to have run.
             */
            @Synchronized
            private fun picasso(context: Context): Picasso {
                // Building on the application context keeps the shared instance from holding the
                // first activity that asked for it.
                return picasso ?: Picasso.Builder(context.applicationContext).build().also { picasso = it }
            }

            /**
             * Profile pictures come from the server as bare file names, which get the profile
             * folder in front. A path starting with "/" is a local file. Empty gives null.
             */
            private fun request(imageView: ImageView, url: String?): RequestCreator? {
                if (url.isNullOrEmpty()) {
                    return null
                }
                val picasso = picasso(imageView.context)
                return when {
                    url.startsWith("/") -> picasso.load(File(url))
                    url.contains("://") -> picasso.load(url)
                    else -> picasso.load(Constant.Urls.Image.PROFILE + url)
                }
            }

            private fun hideWhenDone(progressView: View): Callback {
                // Both outcomes hide the progress view, so a failed load never leaves it showing;
                // the error itself is dropped.
                return object : Callback {
                    override fun onSuccess() {
                        progressView.visibility = View.GONE
                    }

                    override fun onError(e: Exception?) {
                        progressView.visibility = View.GONE
                    }
                }
            }

            fun loadImage(imageView: ImageView, url: String) {
                // A null or empty url leaves the view exactly as it was.
                request(imageView, url)?.into(imageView)
            }

            fun loadHomeImage(imageView: ImageView, url: String) {
                request(imageView, url)?.into(imageView)
            }

            fun loadImageCache(imageView: ImageView, url: String?, placeholderRes: Int) {
                val request = request(imageView, url)
                if (request == null) {
                    // Cancelling stops an older request for this view from finishing later and
                    // covering the placeholder, for example in a recycled list row.
                    picasso(imageView.context).cancelRequest(imageView)
                    imageView.setImageResource(placeholderRes)
                } else {
                    request.placeholder(placeholderRes).error(placeholderRes).into(imageView)
                }
            }

            fun loadImagePicasso(imageView: ImageView, url: String, progressView: View) {
                progressView.visibility = View.VISIBLE
                // Unlike request(), url is loaded exactly as given, with no profile folder put in
                // front.
                picasso(imageView.context).load(url).into(imageView, hideWhenDone(progressView))
            }

            fun loadImagePicassoFile(imageView: ImageView, path: String?, progressView: View) {
                if (path.isNullOrEmpty()) {
                    progressView.visibility = View.GONE
                    return
                }
                progressView.visibility = View.VISIBLE
                val picasso = picasso(imageView.context)
                // Anything not starting with "/", such as a content: uri string, is parsed as a
                // Uri.
                val request = if (path.startsWith("/")) picasso.load(File(path)) else picasso.load(Uri.parse(path))
                request.into(imageView, hideWhenDone(progressView))
            }

            fun convertBitmapToBase64(bitmap: Bitmap): String {
                val bytes = ByteArrayOutputStream()
                // JPEG at quality 90, so any transparency is lost. NO_WRAP keeps the base64 on one
                // line with no newlines.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
                return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
            }

            fun convertFileToBase64(file: File): String {
                // Reads the whole file into memory before encoding.
                return Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
            }

            /**
             * Accepts bare base64 or a data URI ("data:image/jpeg;base64,..."). Null when the text
             * is not base64.
             */
            private fun decodeBase64(value: String): ByteArray? {
                // Only the text after the first comma of a data URI is decoded; a value without
                // the "data:" prefix is decoded whole.
                val data = if (value.startsWith("data:")) value.substringAfter(",") else value
                return try {
                    // DEFAULT tolerates line breaks inside the base64.
                    Base64.decode(data, Base64.DEFAULT)
                } catch (e: IllegalArgumentException) {
                    null
                }
            }

            fun decodeBase64ToBitmap(value: String): Bitmap? {
                val bytes = decodeBase64(value) ?: return null
                // decodeByteArray returns null for bytes that are not an image, so both bad base64
                // and non-image data give null.
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            }

            fun saveImage(context: Context, base64: String): File? {
                return saveFile(context, base64, "jpg")
            }

            fun saveFile(context: Context, base64: String, extension: String): File? {
                val bytes = decodeBase64(base64) ?: return null
                // Named by the current time in milliseconds plus the given extension, inside the
                // cache folder.
                val file = File(context.cacheDir, "" + System.currentTimeMillis() + "." + extension)
                return try {
                    file.writeBytes(bytes)
                    file
                } catch (e: IOException) {
                    null
                }
            }

            fun getRealPathFromURI(context: Context, uri: Uri): String? {
                // Unlike FileUtils.getPath, there is no copy fallback: a provider without a data
                // column gives null.
                if (uri.scheme == ContentResolver.SCHEME_FILE) {
                    return uri.path
                }
                return try {
                    context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use { cursor ->
                        val index = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                        if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
                    }
                } catch (e: Exception) {
                    null
                }
            }

            fun getSizeMB(context: Context, uri: Uri?): Double {
                if (uri == null) {
                    return 0.0
                }
                // A uri with no scheme is treated as a plain filesystem path.
                val bytes: Long = if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) {
                    val path = uri.path ?: return 0.0
                    File(path).length()
                } else {
                    context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
                        val index = cursor.getColumnIndex(OpenableColumns.SIZE)
                        // Providers that do not know the length report a null SIZE, which counts
                        // as 0.
                        if (index >= 0 && cursor.moveToFirst() && !cursor.isNull(index)) cursor.getLong(index) else 0L
                    } ?: 0L
                }
                // Binary megabytes: 5,242,880 bytes gives 5.0.
                return bytes / (1024.0 * 1024.0)
            }
        }
    }

    class Keyboard {
        companion object {
            fun openKeyboard(activity: Activity, view: View) {
                val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }

            fun hideKeyboard(activity: Activity, view: View) {
                val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Only the view's window token is used, so any attached view of that window works.
                manager.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    class PxDp {
        companion object {
            fun dpToPx(context: Context, dp: Int): Int {
                // Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25 px, giving 26.
                return Math.round(dp * context.resources.displayMetrics.density)
            }
        }
    }

    class Time {
        companion object {
            private fun formatUTC(pattern: String): SimpleDateFormat {
                // Locale.US keeps digits and AM/PM text in ASCII whatever the device language. A
                // new format per call is used because SimpleDateFormat is not thread-safe.
                val format = SimpleDateFormat(pattern, Locale.US)
                format.timeZone = TimeZone.getTimeZone("UTC")
                return format
            }

            fun getTimeUTC(pattern: String): String {
                return formatUTC(pattern).format(Date())
            }

            /**
             * internal so that Utility.getStringFormatToDateUTC can share it.
             */
            internal fun parseUTC(value: String, pattern: String): Date? {
                return try {
                    formatUTC(pattern).parse(value)
                } catch (e: ParseException) {
                    null
                }
            }

            /**
             * Falls back to now when the value does not match the pattern, so callers can read
             * .time directly.
             */
            fun getDateUTC(value: String, pattern: String): Date {
                return parseUTC(value, pattern) ?: Date()
            }
        }
    }
}
