/*
 * Performs a blocking HTTP GET on the given URL and returns the whole response body as one string,
 * logging and rethrowing any failure. Because it blocks, it must run off Android's main thread.
 */
package com.brirotra.connect.app.api

import android.annotation.SuppressLint
import android.util.Log
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class HttpConnection {

    @SuppressLint("LongLogTag")
    @Throws(IOException::class)
    fun readUrl(mapsApiDirectionsUrl: String): String {
        var data = ""
        var inputStream: InputStream? = null
        var connection: HttpURLConnection? = null
        try {
            val url = URL(mapsApiDirectionsUrl)
            connection = url.openConnection() as HttpURLConnection

            connection.connect()

            inputStream = connection.inputStream
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            val stringBuilder = StringBuffer()
            var line: String? = null
            // readLine strips line terminators, so the lines are joined with no separator; a body
            // of "a\nb" comes back as "ab".
            while (bufferedReader.readLine().also { line = it } != null) {
                stringBuilder.append(line)
            }
            data = stringBuilder.toString()

            bufferedReader.close()
        } catch (e: Exception) {
            Log.d("Exception while reading url", e.toString())
            throw e
        } finally {
            // These run after success and after a rethrown error alike, so the stream and
            // connection are released either way.
            inputStream?.close()
            connection?.disconnect()
        }

        return data
    }
}
