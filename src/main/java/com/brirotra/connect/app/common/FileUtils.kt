/*
 * Turns a picked document's uri into a filesystem path that callers can open as a File. getPath
 * tries the cheap answers first: the path of a file: uri, then the provider's data column read
 * through queryString. Only when both fail does it copy the bytes into the app's cache folder and
 * return the path of that copy. Every failure along the way comes back as null rather than an
 * exception.
 */
package com.brirotra.connect.app.common

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File
import java.io.IOException

class FileUtils {
    companion object {

        /**
         * A file path for a picked document. file: URIs give their path. content: URIs give the
         * provider's _data column when it has one; otherwise the content is copied into the cache
         * folder under the provider's display name. Null when the uri is null or unreadable.
         */
        fun getPath(context: Context, uri: Uri?): String? {
            if (uri == null) {
                return null
            }
            if (uri.scheme == ContentResolver.SCHEME_FILE) {
                return uri.path
            }
            if (uri.scheme != ContentResolver.SCHEME_CONTENT) {
                return null
            }
            val dataPath = queryString(context, uri, MediaStore.MediaColumns.DATA)
            // An empty data column is treated like a missing one, so the copy path below is taken.
            if (!dataPath.isNullOrEmpty()) {
                return dataPath
            }
            val name = queryString(context, uri, OpenableColumns.DISPLAY_NAME)
                ?: ("" + System.currentTimeMillis())
            // File(name).name keeps only the last path segment, so a display name such as
            // "a/b.pdf" is written as cacheDir/b.pdf. An existing cache file of that name is
            // overwritten by outputStream().
            val file = File(context.cacheDir, File(name).name)
            return try {
                // A provider that gives no stream ends with null before any file is created.
                val input = context.contentResolver.openInputStream(uri) ?: return null
                input.use { stream -> file.outputStream().use { stream.copyTo(it) } }
                file.path
            } catch (e: IOException) {
                null
            } catch (e: SecurityException) {
                null
            }
        }

        /**
         * One column of the uri's first row, or null when the provider lacks the column or the
         * row. Providers that reject an unknown column throw, which also gives null.
         */
        private fun queryString(context: Context, uri: Uri, column: String): String? {
            return try {
                context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
                    val index = cursor.getColumnIndex(column)
                    // getColumnIndex gives -1 for a column the cursor lacks, and moveToFirst is
                    // false for an empty result; either way the result is null.
                    if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
                }
            } catch (e: Exception) {
                null
            }
        }
    }
}
