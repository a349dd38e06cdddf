/*
 * Checks HttpConnection.readUrl against a file the app's own server serves. It starts the server,
 * signs up a fresh user and uploads a two-line text file as that user's profile picture. It then
 * reads the file back through the profile-image URL and asks for a name that was never uploaded.
 * Sign-up must come first, because the upload needs the user id it returns.
 */
package com.brirotra.connect.app

import com.brirotra.connect.app.api.Api
import com.brirotra.connect.app.api.ApiCall
import com.brirotra.connect.app.api.HttpConnection
import com.brirotra.connect.app.common.Constant
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.FileNotFoundException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpConnectionTest {
    @Test
    fun readUrlGivesTheBodyOfAServedFileAndFailsForAMissingOne() {
        AppHost.startServer()
        val api = Api.client.create(ApiCall::class.java)
        // Each run gets a different mobile number: nanoTime 123456789012 mod 100000000 is
        // 56789012, so the mobile is "756789012". The number is not zero-padded, so its length can
        // vary.
        val signUp = hashMapOf("name" to "Reader", "mobile" to "7${System.nanoTime() % 100000000}", "password" to "secret1",
            "dob" to "2000-01-01", "country" to "1")
        // The !! chain fails the test with a NullPointerException if sign-up returns no body, data
        // or id.
        val id = api.doSignUp(signUp).execute().body()!!.data!!.id!!
        val file = MultipartBody.Part.createFormData("file", "note.txt", RequestBody.create(MediaType.parse("text/plain"), "first\nsecond"))
        // The server's reply names the stored file, and that name is appended to the profile-image
        // base URL below.
        val name = api.doEditProfilePic(hashMapOf("user_id" to id), file).execute().body()!!.data!!.profile_pic!!

        // The expected text has no newline, so the test requires readUrl to return the file's
        // lines joined without their line breaks.
        assertEquals("firstsecond", HttpConnection().readUrl(Constant.Urls.Image.PROFILE + name))
        assertThrows(FileNotFoundException::class.java) { HttpConnection().readUrl(Constant.Urls.Image.PROFILE + "missing-$name") }
    }
}
