/*
 * Tests Home's tabs and the Contacts tab. A session of a freshly signed-up user is stored in
 * Preference, and the phone's contacts come from PhoneBook. The server matches numbers to users,
 * and the Room DAO stores the matched and unmatched contacts. setUp drops the database singleton
 * and the phone book, so each test starts with no rows. Tests drive AppHost and read the fragment
 * in R.id.container. They check screen text or the DAO, and some call ContactFragment.onSuccess or
 * the DAO directly with hand-built rows.
 */
package com.brirotra.connect.app

import android.Manifest
import android.provider.ContactsContract
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.brirotra.connect.app.common.Constant
import com.brirotra.connect.app.common.Preference
import com.brirotra.connect.app.db.ChatDataBase
import com.brirotra.connect.app.db.entities.ContactData
import com.brirotra.connect.app.ux.activity.ChatActivity
import com.brirotra.connect.app.ux.fragment.ChatFragment
import com.brirotra.connect.app.ux.fragment.ContactFragment
import com.brirotra.connect.app.ux.fragment.ProfileFragment
import com.brirotra.connect.app.ux.model.ChatUserModel
import com.brirotra.connect.app.ux.model.ContactResponseModel
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.Permission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeContactsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val pref = Preference.build(app)
    /**
     * The getter fetches the instance on every use, because setUp destroys it between tests.
     */
    private val dao get() = ChatDataBase.getInstance(app)!!.contactDataDao()

    @Before
    fun setUp() {
        AppHost.startServer()
        ChatDataBase.destroyInstance() // a static: the last test's instance would hold its rows
        PhoneBook.rows.clear()
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
    }

    /**
     * "7" plus the last nine digits of nanoTime, a ten-digit number: a time ending in 123456789
     * gives "7123456789".
     */
    private fun unique() = "7" + System.nanoTime().toString().takeLast(9)

    /** Signs [name] up on the stub server; returns the new user's id. */
    private fun signUp(name: String, mobile: String): String {
        // The name is URL-encoded so spaces and symbols survive the form body.
        val body = "name=${URLEncoder.encode(name, "UTF-8")}&mobile=$mobile&password=secret1&dob=1990-01-01&country=1"
        val http = URL("https://app.example/demo/chatapp/webservices/index.php/?mode=signup").openConnection() as HttpURLConnection
        http.doOutput = true
        http.outputStream.use { it.write(body.toByteArray()) }
        return JsonParser.parseString(http.inputStream.reader().readText()).asJsonObject["data"].asJsonObject["id"].asString
    }

    /** A stored session of a freshly signed-up user, as login leaves it. */
    private fun session(mobile: String = unique()) {
        pref[Constant.Pref.User.ID] = signUp("Me", mobile)
        pref[Constant.Pref.User.MOBILE] = mobile
    }

    /** Home on the Contacts tab, READ_CONTACTS granted and the permission page accepted before. */
    private fun contactsTab(): Pair<AppHost, ContactFragment> {
        // Accepts the permission page and grants READ_CONTACTS before launch, so the tab loads
        // contacts at once.
        pref.setPermissionRequestShow(true)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val host = AppHost().launch().tap("Contacts")
        return host to shown(host) as ContactFragment
    }

    private fun shown(host: AppHost) = (host.top as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.container)

    @Test
    fun homeShowsPermissionPageUntilAcceptSwapsTabsAndBackTwiceExits() {
        session()
        val host = AppHost().launch()
        // Without the page accepted, Home loads the permission page from raw resources into its
        // WebView.
        assertEquals("file:///android_res/raw/permission.html", shadowOf(host.view("webView") as WebView).lastLoadedUrl)
        host.tap("Accept")
        assertFalse("Accept" in host.screen())
        // A fresh Home no longer shows Accept, so the acceptance is stored, not kept in the
        // activity.
        val fresh = AppHost().launch()
        assertFalse("Accept" in fresh.screen())
        fresh.stack.last().pause().stop().destroy() // one Home at a time, as on a phone

        // Contacts is visited twice to check that returning to a tab shows it again.
        for ((tab, fragment) in listOf("Contacts" to ContactFragment::class, "Profile" to ProfileFragment::class,
                "Contacts" to ContactFragment::class, "Chat" to ChatFragment::class)) {
            host.tap(tab)
            assertTrue(tab, fragment.isInstance(shown(host)))
        }
        // The tabs cleared on the way are not started: only the shown chat list listens for its rows.
        host.waitFor("the chat list") { "Please wait" !in host.screen() }
        assertEquals(1, (host.app as App).socket!!.listeners("previousMessages").size)
        // The Chat tab starts the history afresh: Back asks to exit, with the chat list alone.
        host.back()
        assertEquals("Press back again to exit", host.toast())
        // Only the chat list is left in the container after the tab swaps.
        assertEquals(1, (host.view("container") as ViewGroup).childCount)
        // The second Back calls System.exit(1): trapped here so that the test JVM lives on.
        System.setSecurityManager(object : SecurityManager() {
            // Every other permission check passes, so only exits are trapped.
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) { throw SecurityException("exit $status") }
        })
        try {
            host.settle(2100).back() // too late: warns again
            assertEquals("Press back again to exit", host.toast())
            // Within the two-second window a second Back exits, reported here through checkExit's
            // message.
            assertEquals("exit 1", assertThrows(SecurityException::class.java) { host.top.onBackPressed() }.message)
        } finally {
            // Runs even if an assertion fails, so later tests run without the trap.
            System.setSecurityManager(null)
        }
    }

    @Test
    fun aTurnedHomeKeepsItsTabAndLeavesTheTabsBehindItCleanly() {
        session()
        val (host) = contactsTab()
        // The screen is recreated while Contacts shows, after a stop on Profile.
        host.tap("Profile").tap("Contacts").stack.last().recreate()
        host.settle()
        assertTrue(shown(host) is ContactFragment)
        // The bottom bar's selection is restored together with the fragment.
        assertEquals(R.id.action_nav_contact, (host.view("nav_view") as BottomNavigationView).selectedItemId)
        // The profile behind it, restored without its view, goes without a receiver to unregister.
        host.tap("Chat")
        assertTrue(shown(host) is ChatFragment)
    }

    @Test
    fun contactsAskForThePermissionFirstThenSendToTheSettings() {
        session()
        pref.setPermissionRequestShow(true)
        val host = AppHost().launch().tap("Contacts")
        // The first visit asks only for READ_CONTACTS and shows no message yet.
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), shadowOf(host.top).lastRequestedPermission.requestedPermissions.toList())
        assertFalse("Permission necessary" in host.screen())
        host.tap("Chat").tap("Contacts")
        // After the request, a later visit shows "Permission necessary", which sends the user to
        // the settings.
        assertTrue("Permission necessary" in host.screen())
    }

    @Test
    fun contactsSyncListJoinedFirstSearchInviteAndChat() {
        val zed = unique()
        val zedId = signUp("Zed", zed)
        val carol = unique()
        session()
        // Zed's number is saved formatted, e.g. "+71 23456789", yet still matches his account.
        PhoneBook.add("Zed", "+${zed.take(2)} ${zed.drop(2)}")
        PhoneBook.add("Carol", carol)
        val (host) = contactsTab()
        host.waitFor("the contacts") { "Carol" in host.screen() && "Zed" in host.screen() }
        // Joined contacts are listed above the ones to invite.
        assertTrue(host.screen().indexOf("Zed") < host.screen().indexOf("Carol"))
        // Joined rows keep the server's user id, and invited rows keep only the number.
        assertEquals(listOf(zedId), dao.getAll(true).map { it.id })
        assertEquals(listOf(carol), dao.getAll(false).map { it.number })

        // The name search ignores case, and the number search below matches part of the digits.
        host.tap("action_search").type("edit_search", "cAR")
        host.waitFor("a search by name") { "Zed" !in host.screen() && "Carol" in host.screen() }
        host.type("edit_search", zed.drop(3))
        host.waitFor("a search by number") { "Carol" !in host.screen() && "Zed" in host.screen() }
        host.tap("onSearchClose")
        host.waitFor("the whole list") { "Carol" in host.screen() && "Zed" in host.screen() }

        host.tap("Invite")
        // Invite opens an SMS composer addressed to the contact's number.
        assertEquals("vnd.android-dir/mms-sms", host.external.last().type)
        assertEquals(carol, host.external.last().getStringExtra("address"))

        host.tap("Zed")
        // Tapping a joined contact opens ChatActivity with that user's id.
        val chat = host.stack.map { it.get() }.single { it is ChatActivity }
        assertEquals(zedId, (chat.intent.getSerializableExtra("CHAT-USER-MODEL") as ChatUserModel).id)
    }

    @Test
    fun phoneNumbersKeepDigitsOnlyAndDropShortRepeatedAndOwnOnes() {
        val own = unique()
        val other = unique()
        session(own)
        // Formatted as "+71 (234) 56789", this number reduces to the digits of other. "Ann again"
        // repeats the same digits and is dropped.
        PhoneBook.add("Ann", "+${other.take(2)} (${other.substring(2, 5)}) ${other.drop(5)}")
        PhoneBook.add("Ann again", "${other.take(5)}-${other.drop(5)}")
        // The four-digit number is dropped, while "1-2345" is kept as "12345". Own number with a
        // country prefix is dropped too.
        PhoneBook.add("Four", "12-34")
        PhoneBook.add("Five", "1-2345")
        PhoneBook.add("Me", "+44 $own")
        val (host) = contactsTab()
        host.waitFor("the phone's numbers stored") { dao.getAll().size >= 2 }
        assertEquals(setOf("Ann" to other, "Five" to "12345"), dao.getAll().map { it!!.name to it.number }.toSet())
    }

    @Test
    fun onSuccessStoresExactlyMatchedUsersAsJoinedAndOtherNumbersAsInvited() {
        session()
        val (n1, n2, n3) = List(3) { unique() }
        PhoneBook.add("P1", n1)
        // The leading "1" keeps P2's number from matching the server's mobile exactly.
        PhoneBook.add("P2", "1$n2")
        PhoneBook.add("P3", n3)
        val (host, fragment) = contactsTab()
        host.waitFor("the first sync") { dao.getAll(false).size == 3 }
        // Clears the first sync's rows, so only the onSuccess calls below write.
        dao.deleteAll()

        fun user(mobile: String, blocked: Int?) = ContactResponseModel.DataBean().also {
            it.id = "id$mobile"; it.mobile = mobile; it.profile_pic = "p.jpg"; it.about = "hi"; it.blocked = blocked
        }
        fun answer(status: String) = ContactResponseModel().also {
            // The fourth user matches no phone contact. The blocked values 1, null, null and 0
            // test how null is stored.
            it.status = status; it.data = listOf(user(n1, 1), user(n2, null), user(n3, null), user(unique(), 0))
        }
        // A status other than "TRUE" stores nothing.
        fragment.onSuccess(answer("FALSE"))
        host.settle(300)
        assertTrue(dao.getAll().isEmpty())

        fragment.onSuccess(answer("TRUE"))
        host.waitFor("the stored rows") { dao.getAll().size == 3 }
        // Exact matches become joined rows with the server's id, picture, about text and blocked
        // value, where a null shows as empty. P2 stays invited with its own number.
        assertEquals(listOf("P1|$n1|id$n1|p.jpg|hi|1", "P3|$n3|id$n3|p.jpg|hi|"),
            dao.getAll(true).sortedBy { it.name }.map { listOf(it.name, it.number, it.id, it.profilePic, it.about, it.blocked).joinToString("|") })
        assertEquals(listOf("P2|1$n2|null|null"), dao.getAll(false).map { listOf(it.name, it.number, it.id, it.blocked).joinToString("|") })
    }

    @Test
    fun daoSplitsByJoinedSearchesWithLikeReplacesByLocalIdAndDeletesAll() {
        // Joined rows get an id of "u" plus the local id, and invited rows get null.
        fun row(idLocal: String, name: String, joined: Boolean) =
            ContactData(idLocal, name, "555010$idLocal", if (joined) "u$idLocal" else null, null, null, null, null, null, joined, 1)
        dao.insert(row("1", "Carol", false))
        dao.insert(row("2", "Bob", true))
        dao.insert(row("3", "Dan", false))
        assertEquals(listOf("Bob"), dao.getAll(true).map { it.name })
        assertEquals(setOf("Carol", "Dan"), dao.getAll(false).map { it.name }.toSet())

        fun search(term: String, joined: Boolean) = dao.getSearch(term, joined).map { it!!.name }
        // LIKE here ignores case, and "%0103" matches Dan's number ending 0103. A term without
        // wildcards must match the whole name.
        assertEquals(listOf("Carol"), search("%cAr%", false))
        assertEquals(listOf("Dan"), search("%0103", false))
        assertEquals(listOf<String>(), search("Car", false))
        assertEquals(listOf<String>(), search("%Bob%", false))
        // The joined flag limits results, so Bob is found only among joined rows.
        assertEquals(listOf("Bob"), search("%Bob%", true))

        // Inserting the same local id replaces Carol's row, so the count stays at 3.
        dao.insert(row("1", "Carol B", true))
        assertEquals(3, dao.getAll().size)
        assertEquals(listOf("Bob", "Carol B"), dao.getAll(true).map { it.name }.sorted())
        dao.deleteAll()
        assertTrue(dao.getAll().isEmpty())
    }
}
