/*
 * Exercises the account screens end to end under Robolectric: most tests drive an AppHost through
 * the real activities while the local server answers, and a few check the validation and
 * Preference rules directly. Users are registered straight through the REST endpoint with a fresh
 * mobile number, so runs do not collide on an already registered number. The mobile field carries
 * that number from signedIn into the assertions that follow. Session state lives in the shared
 * Preference store, read through pref after each flow.
 */
package com.brirotra.connect.app

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brirotra.connect.app.api.Api
import com.brirotra.connect.app.common.Constant
import com.brirotra.connect.app.common.Constant.Pref.User
import com.brirotra.connect.app.common.Preference
import com.brirotra.connect.app.common.Valid
import com.brirotra.connect.app.ux.activity.ChangePasswordActivity
import com.brirotra.connect.app.ux.activity.EditProfileActivity
import com.brirotra.connect.app.ux.activity.ForgotPasswordActivity
import com.brirotra.connect.app.ux.activity.HomeActivity
import com.brirotra.connect.app.ux.activity.LoginActivity
import com.brirotra.connect.app.ux.activity.SettingActivity
import com.brirotra.connect.app.ux.activity.WalletActivity
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Jobs 2, 3, 4, 9-13 of SCOPE.md run through the screens against stubs/server, then their rules. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * A getter, so every read builds Preference for the current Robolectric application rather
     * than keeping one from an earlier test.
     */
    private val pref get() = Preference.build(RuntimeEnvironment.getApplication())
    /**
     * Set by the tests that register a user and read by assertions comparing stored or shown
     * values with the registered number.
     */
    private var mobile = ""

    /**
     * Runs before every test; startServer returns at once when the server is already up, so only
     * the first test waits for it to start.
     */
    @Before
    fun server() = AppHost.startServer()

    /**
     * A leading 9 followed by the last nine decimal digits of nanoTime, zero-padded: a nanoTime of
     * 5001234567 leaves 1234567, padded to 001234567, giving 9001234567.
     */
    private fun newMobile() = "9" + (System.nanoTime() % 1_000_000_000).toString().padStart(9, '0')

    /** The REST service called directly, as another device would; the JSON answer. */
    private fun api(mode: String, vararg fields: Pair<String, String>): String {
        // Fields are added in the order given, so a key repeated in the pairs is sent twice.
        val form = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        val url = "https://app.example/demo/chatapp/webservices/index.php/?mode=$mode"
        // Blocks on the test thread and returns the raw JSON text, which tests check by substring.
        return OkHttpClient().newCall(Request.Builder().url(url).post(form).build()).execute().body()!!.string()
    }

    /**
     * Every registration uses the same name, birth date, country 1 and password, which later
     * assertions and login steps expect back.
     */
    private fun register(mobile: String) =
        api("signup", "name" to "Ann", "mobile" to mobile, "dob" to "1990-01-01", "password" to "secret1", "country" to "1")

    /**
     * Fills the form through the Login screen, so the screen's own validation runs before any
     * request is made.
     */
    private fun login(host: AppHost, mobile: String, password: String) =
        host.type("edit_username", mobile).type("edit_password", password).tap("action_login")

    /** A new user, logged in through the Login screen, on Home's Profile tab. */
    private fun signedIn(): AppHost {
        // Kept in the field so the calling test can compare profile labels with the number.
        mobile = newMobile()
        register(mobile)
        val host = login(AppHost().launch(), mobile, "secret1")
        // Waits until Home is on top before tapping the Profile tab, because the login request
        // answers asynchronously.
        return host.waitFor("Home") { host.top is HomeActivity }.tap("action_nav_profile")
    }

    private fun AppHost.text(id: String) = (view(id) as TextView).text.toString()
    private fun AppHost.errors(vararg ids: String) = ids.map { (view(it) as EditText).error?.toString() }
    /**
     * The spinner holds more than one entry only once the country list has loaded, so forms are
     * filled after that load.
     */
    private fun AppHost.countries() = waitFor("countries") { (view("spinner_country") as Spinner).count > 1 }
    /**
     * toString on a null title gives the text null instead of throwing.
     */
    private val AppHost.title get() = (top as AppCompatActivity).supportActionBar?.title.toString()
    /**
     * Class names from bottom to top, so assertions check both which screens remain and their
     * order.
     */
    private val AppHost.screens get() = stack.map { it.get().javaClass.simpleName }

    @Test
    fun loginShowsServerRefusalThenReachesHomeAndStoresSession() {
        mobile = newMobile()
        register(mobile)
        val host = login(AppHost().launch(), mobile, "wrong12")
        // A wrong password must leave no session behind, which is checked before the correct
        // login.
        host.waitFor("refusal") { host.toast() == "Invalid mobile number or password" }
        assertFalse(pref.isSessionActive)
        login(host, mobile, "secret1").waitFor("Home") { host.top is HomeActivity }
        // Home alone remains, so Login is gone from the stack after a successful login.
        assertEquals(listOf("HomeActivity"), host.screens)
        // Country 1 is stored with the name the server returns for it, and a new user's
        // notification flag reads 1.
        assertEquals(listOf("Ann", mobile, "1990-01-01", "1", "India", "1"),
            listOf(User.NAME, User.MOBILE, User.DATE_OF_BIRTH, User.COUNTRY, User.COUNTRY_NAME, User.NOTIFICATION).map { pref[it, ""] })
    }

    @Test
    fun signUpWithPickedDateAndCountryReachesHome() {
        val taken = newMobile()
        register(taken)
        // Sign up is tapped by its text; countries() waits until the country spinner has loaded.
        val host = AppHost().launch().tap("Sign up").countries()
        host.type("edit_username", "Bea").type("edit_contact", taken).type("edit_password", "secret1").tap("label_dob")
        (ShadowDialog.getLatestDialog() as DatePickerDialog).datePicker.updateDate(1991, 1, 3)
        // OK closes the date dialog; spinner row 2 is stored as country 2.
        host.tap("OK").pick("spinner_country", 2).tap("action_sign_up")
        // The first attempt reuses a registered number to see the refusal before a fresh number
        // succeeds.
        host.waitFor("refusal") { host.toast() == "Mobile number already registered" }
        mobile = newMobile()
        host.type("edit_contact", mobile).tap("action_sign_up").waitFor("Home") { host.top is HomeActivity }
        assertEquals(listOf("Bea", mobile, "1991-02-03", "2", "United States"),
            listOf(User.NAME, User.MOBILE, User.DATE_OF_BIRTH, User.COUNTRY, User.COUNTRY_NAME).map { pref[it, ""] })
    }

    @Test
    fun forgotPasswordOpensAndItsUpArrowReturns() {
        // No id has this name, so tap matches the link by its visible text.
        val host = AppHost().launch().tap("Forgot password?")
        assertTrue(host.top is ForgotPasswordActivity)
        // The up arrow has no text and is matched by its content description.
        host.tap("Navigate up")
        // The Forgot password screen is gone and no second Login was pushed.
        assertEquals(listOf("LoginActivity"), host.screens)
    }

    @Test
    fun profileShowsStoredValuesAndItsButtonsOpenTheirScreens() {
        val host = signedIn()
        // The profile labels show the values stored at registration.
        assertEquals(listOf("Ann", mobile, "1990-01-01", "India"),
            listOf("label_name", "label_mobile", "label_dob", "label_location").map { host.text(it) })
        for ((button, screen) in listOf("Edit profile" to EditProfileActivity::class.java,
                "Settings" to SettingActivity::class.java, "Wallet" to WalletActivity::class.java)) {
            // Each button opens its screen on top; back returns to Home before the next button, so
            // every check starts from Profile.
            assertEquals(screen, host.tap(button).top.javaClass)
            host.back()
        }
        assertTrue(host.top is HomeActivity)
    }

    @Test
    fun editProfileSavesTextAndPictureAndProfileRefreshes() {
        // Profile shown twice keeps the first one on the back stack without its view.
        val host = signedIn().tap("action_nav_chat").tap("action_nav_profile").tap("Edit profile").countries()
        // The editor preselects the stored country by name.
        assertEquals("India", (host.view("spinner_country") as Spinner).selectedItem)
        // Row 3 is saved as the country that Profile then shows by name.
        host.type("edit_name", "Cy").type("edit_about", "Hi there").pick("spinner_country", 3).tap("action_update")
        host.waitFor("saved") { host.toast() == "Profile updated" }

        host.tap("Change profile picture")
        // single throws unless exactly one gallery pick intent went out.
        val pick = host.external.single { it.action == Intent.ACTION_PICK }
        val file = File(host.app.cacheDir, "me.png")
        // An 8x8 PNG is written so the picture shown later can be recognised by its width.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Delivers the pick result straight to the editor, as the gallery would.
        shadowOf(host.top).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        host.waitFor("upload") { host.toast() == "Profile picture updated" }
        // The server's copy, fetched by the stored file name, must match the uploaded bytes
        // exactly.
        assertArrayEquals(file.readBytes(), URL(Constant.Urls.Image.PROFILE + pref[User.PROFILE_PIC, ""]).readBytes())

        // Returning to Profile must refresh both the text and the picture without another login.
        host.back()
        assertEquals(listOf("Cy", "Hi there", "United Kingdom"), listOf("label_name", "label_status", "label_location").map { host.text(it) })
        // The picture loads asynchronously, so its width of 8 is polled.
        host.waitFor("new picture") { ((host.view("profileImage") as ImageView).drawable as? BitmapDrawable)?.bitmap?.width == 8 }
    }

    @Test
    fun settingsSwitchStoresNotificationAndLogoutLandsOnLogin() {
        val host = signedIn().tap("Settings")
        // Notifications start checked for a new user.
        assertTrue((host.view("action_notification") as CompoundButton).isChecked)
        // One tap turns it off; the stored flag becomes 0 once the change is saved.
        host.tap("action_notification").waitFor("setting saved") { pref[User.NOTIFICATION, ""] == "0" }
        // A fresh login straight through the endpoint shows the server kept the choice, not only
        // the device.
        assertTrue(api("login", "mobile" to mobile, "password" to "secret1").contains("\"notification\":\"0\""))
        host.tap("Logout")
        // Logout clears the task, leaving Login as the only screen.
        assertEquals(listOf("LoginActivity"), host.screens)
        assertFalse(pref.isSessionActive)
    }

    @Test
    fun changePasswordShowsTheServerMessage() {
        val host = signedIn().tap("Settings").tap("Change password")
        fun change(current: String) = host.type("edit_current_password", current)
            .type("edit_new_password", "secret2").type("edit_confirm_password", "secret2").tap("action_update")
        change("wrong12").waitFor("refusal") { host.toast() == "Current password is wrong" }
        // A refused change empties the current-password field.
        assertEquals("", host.text("edit_current_password"))
        change("secret1").waitFor("change") { host.toast() == "Password changed successfully" }
        // The new password must now log in; the answer must contain the quoted TRUE.
        assertTrue(api("login", "mobile" to mobile, "password" to "secret2").contains("\"TRUE\""))
    }

    @Test
    fun walletAndSendFundShowTheirTitles() {
        // Wallet is started directly instead of through Profile, so only the titles are checked.
        val host = AppHost().launch(Intent(RuntimeEnvironment.getApplication(), WalletActivity::class.java))
        assertEquals("Wallet", host.title)
        // Send fund is tapped by its text and opens on top of Wallet.
        assertEquals("Send fund", host.tap("Send fund").title)
    }

    @Test
    fun validChecksMobileNumbersAndPasswords() {
        // Accepted numbers run from 7 to 15 digits with an optional leading plus: 5550001 has 7
        // digits, 123456789012345 has 15.
        assertTrue(Valid.isMobile("5550001") && Valid.isMobile("+441234567890") && Valid.isMobile("123456789012345"))
        // Six digits, sixteen digits and a hyphen each fail.
        assertFalse(Valid.isMobile("555000") || Valid.isMobile("1234567890123456") || Valid.isMobile("555-0001"))
        // A password needs at least six characters; with two arguments they must also match.
        assertTrue(Valid.isPassword("secret") && Valid.isPassword("abc123", "abc123"))
        assertFalse(Valid.isPassword("short") || Valid.isPassword("abc123", "abc124"))
    }

    @Test
    fun formChecksShowTheirErrorsAndSendNothing() {
        val required = "This field is required"
        // An empty submit sets the required error on both fields.
        val host = AppHost().launch().tap("action_login")
        assertEquals(listOf(required, required), host.errors("edit_username", "edit_password"))
        // 555-01 fails the mobile rule and a five-character password fails the password rule.
        host.type("edit_username", "555-01").type("edit_password", "12345").tap("action_login")
        assertEquals(listOf("Invalid contact number", "Invalid password"), host.errors("edit_username", "edit_password"))
        // settle(1000) gives any request time to answer; no new toast means nothing was sent.
        assertNull(host.settle(1000).toast())

        // The date field is typed into directly instead of through the picker, and its null error
        // below shows a filled date passes.
        host.tap("Sign up").countries().type("edit_contact", "12ab").type("label_dob", "1990-01-01").type("edit_password", "123").tap("action_sign_up")
        assertEquals(listOf(required, "Invalid contact number", null, "Invalid password"),
            host.errors("edit_username", "edit_contact", "label_dob", "edit_password"))
        // A missing country is reported by toast, not by a field error.
        assertEquals("Please Select Country", host.settle(1000).toast())

        // Storing a user id gives the password screen a session to act for.
        pref[User.ID] = "1"
        // launch pushes on top of the current stack without clearing it.
        host.launch(Intent(host.app, ChangePasswordActivity::class.java))
        host.type("edit_new_password", "12345").type("edit_confirm_password", "123456").tap("action_update")
        assertEquals(listOf(required, "Invalid password", "Passwords do not match"),
            host.errors("edit_current_password", "edit_new_password", "edit_confirm_password"))
        assertNull(host.settle(1000).toast())

        // The editor also reports a missing country by toast and stays open.
        host.launch(Intent(host.app, EditProfileActivity::class.java)).countries().tap("action_update")
        assertEquals(listOf(required), host.errors("edit_name"))
        host.type("edit_name", "Ann").tap("action_update")
        assertEquals("Please Select Country", host.settle(1000).toast())
        assertTrue(host.top is EditProfileActivity)
    }

    @Test
    fun sessionIsStoredExpiredAndCheckedInPreference() {
        // Set before the session work to show that sessionExpire keeps this flag.
        pref.setPermissionRequestShow(true)
        pref.sessionUpdate(hashMapOf(User.ID to "7", User.NAME to "Ann", "" to "x"))
        assertTrue(pref.isSessionActive)
        assertEquals(listOf("Ann", "none"), listOf(pref[User.NAME, ""], pref["", "none"]))
        // Expiry removes the user values but keeps the permission-prompt flag.
        pref.sessionExpire()
        assertFalse(pref.isSessionActive)
        assertEquals("", pref[User.NAME, ""])
        assertTrue(pref.isPermissionRequestShow)
        pref.sessionUpdate(User.ID, "")
        assertFalse(pref.isSessionActive)
        // A screen that checks the session sends an expired one through the launcher to Login.
        val host = AppHost().launch(Intent(RuntimeEnvironment.getApplication(), SettingActivity::class.java))
        assertEquals(listOf("LoginActivity"), host.screens)
    }

    @Test
    fun interactorReportsNoNetworkAndServerErrors() {
        // A fresh number is enough here, since no login is expected to succeed.
        val host = AppHost().launch().type("edit_username", newMobile()).type("edit_password", "secret1")
        val connectivity = shadowOf(host.app.getSystemService(ConnectivityManager::class.java))
        val online = host.app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // With no active network the failure is reported before any request.
        connectivity.setActiveNetworkInfo(null)
        host.tap("action_login")
        // showedToast looks at every toast shown, not only the latest.
        assertTrue(ShadowToast.showedToast("No Network available"))
        // Restored so the server-failure cases below reach the network.
        connectivity.setActiveNetworkInfo(online)

        // Port 0 lets the system choose a free port, read back through address.port.
        val failing = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        failing.createContext("/") { it.sendResponseHeaders(500, -1); it.close() }
        failing.start()
        // Api's static retrofit field is replaced by reflection so that logins go to these
        // addresses.
        val retrofit = Api::class.java.getDeclaredField("retrofit").apply { isAccessible = true }
        try {
            // An error status, then a refused connection.
            for (url in listOf("http://127.0.0.1:${failing.address.port}/", "http://127.0.0.1:1/")) {
                retrofit.set(null, Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create()).build())
                // Both failures must produce the same toast text.
                host.tap("action_login").waitFor("failure") { host.toast() == "Server not response !!!" }
            }
        } finally {
            // Done in finally so a failed assertion does not leave the replaced instance for later
            // tests.
            retrofit.set(null, null)
            failing.stop(0)
        }
        // Failed logins leave the user on Login.
        assertTrue(host.top is LoginActivity)
    }
}
