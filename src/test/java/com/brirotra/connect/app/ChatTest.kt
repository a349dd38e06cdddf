/*
 * Tests the chat list and the conversation screen end to end. Ann is a session stored in
 * Preference and driven through AppHost by view id or visible text. Each other user is a Peer with
 * its own socket, emitting the app's events and recording every event that reaches it. Users come
 * from the server's sign-up form, so their ids and room names are real. Tests wait on screen text
 * or on peer events, then check ChatActivity's items, adapter and socket listener counts. A few
 * tests call listeners, the adapter or its filter directly with hand-built models.
 */
package com.brirotra.connect.app

import android.Manifest
import android.content.Intent
import android.location.LocationManager
import android.provider.ContactsContract
import android.provider.Settings
import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brirotra.connect.app.adapter.ChatHomeAdapter
import com.brirotra.connect.app.common.Constant
import com.brirotra.connect.app.common.Preference
import com.brirotra.connect.app.interfaces.SagEvent
import com.brirotra.connect.app.ux.activity.ChatActivity
import com.brirotra.connect.app.ux.activity.ChatUploadDataListener
import com.brirotra.connect.app.ux.activity.ReceiveDataListener
import com.brirotra.connect.app.ux.activity.ReceiveFileDataListener
import com.brirotra.connect.app.ux.model.ChatModel
import com.brirotra.connect.app.ux.model.ChatUserModel
import io.socket.client.IO
import java.awt.image.BufferedImage
import java.io.File
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import java.util.Collections
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Ann chats in the app; her peers chat from their own sockets, speaking the app's events. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * Built on first use, which happens in setUp when host.app is read.
     */
    private val host by lazy { AppHost() }

    @Before
    fun setUp() {
        AppHost.startServer()
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        // The user allows what the chat screen asks for.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /** A new user, signed up over HTTP as the sign-up screen does. */
    private fun signup(name: String): JSONObject {
        // Posts the same form the sign-up screen sends and returns the "data" object, which holds
        // at least the new user's id and name.
        val http = URL("https://app.example/demo/chatapp/webservices/index.php/?mode=signup").openConnection() as HttpURLConnection
        http.doOutput = true
        // The mobile is "7" plus nanoTime modulo one billion, so each sign-up in a run gets a
        // different number.
        http.outputStream.use { it.write("name=$name&mobile=7${System.nanoTime() % 1_000_000_000}&password=secret1&country=1".toByteArray()) }
        return JSONObject(http.inputStream.bufferedReader().readText()).getJSONObject("data")
    }

    /** Another user's phone: its own socket in the chat with [other]; what reaches it is kept. */
    class Peer(user: JSONObject, private val other: String) {
        val id: String = user.getString("id")
        val name: String = user.getString("name")
        /**
         * The room name puts the numerically smaller id first: ids 12 and 7 give "7_12". A test
         * below checks that ChatActivity builds the same name.
         */
        private val room = if (id.toInt() < other.toInt()) "${id}_$other" else "${other}_$id"
        /**
         * Socket callbacks add on socket threads while the test thread reads, so the list is
         * synchronized.
         */
        private val got = Collections.synchronizedList(ArrayList<Pair<String, String>>())
        /**
         * forceNew gives each peer its own connection, so two peers never share one.
         */
        val socket = IO.socket("https://chat.example:8080", IO.Options().apply { forceNew = true })!!

        init {
            // Only the first argument of each event is kept, as a string paired with the event's
            // name.
            for (event in listOf("receive", "receiveFile", "pingStatus", "loadChatMessages"))
                socket.on(event) { got.add(event to it[0].toString()) }
            socket.connect()
        }

        private fun ids() = mapOf("user" to name, "senderid" to id, "receiverid" to other, "chat_Id" to room)

        fun join() {
            // Announces this user for the chat with other and then joins the room. Tests use this
            // to make the peer show as Online.
            socket.emit("authConnection", JSONObject(mapOf("identity" to "chat", "senderid" to id, "receiverid" to other)))
            socket.emit("joinroom", JSONObject(ids()))
        }

        /**
         * Each message carries the peer's name, both ids and the room, as the app's own messages
         * do.
         */
        fun say(text: String) = socket.emit("msg", JSONObject(ids() + mapOf("msg" to text, "msg_is" to "TEXT", "flag" to "1")))

        /**
         * The bytes travel as Base64, and file_type is the text after the last dot: "cat.jpg"
         * gives "jpg".
         */
        fun sendFile(fileName: String, kind: String, bytes: ByteArray) = socket.emit("sendFile", JSONObject(ids() + mapOf("fileName" to fileName,
            "file" to Base64.getEncoder().encodeToString(bytes), "file_type" to fileName.substringAfterLast('.'), "msg_is" to kind, "flag" to "1")))

        /** Waits until the server has handled what this peer sent before. */
        fun sync() {
            // Counts the answers received so far, asks once more, and polls every 20 ms until a
            // new answer arrives. After 10 seconds it returns without failing.
            val answers = all("loadChatMessages").size
            socket.emit("loadChatMessages", JSONObject(ids()))
            val end = System.currentTimeMillis() + 10000
            while (all("loadChatMessages").size == answers && System.currentTimeMillis() < end) Thread.sleep(20)
        }

        /**
         * Copies under the list's lock, because iterating a synchronized list needs it.
         */
        fun all(event: String) = synchronized(got) { got.filter { it.first == event }.map { it.second } }
        /**
         * Returns "" when nothing has arrived, so contains checks fail instead of throwing.
         */
        fun last(event: String) = all(event).lastOrNull() ?: ""
    }

    /** Ann's session as Login stores it, the permission page accepted before. */
    private fun login(user: JSONObject) {
        // Only the id and name are stored. Accepting the permission page here keeps Home from
        // showing it.
        val preference = Preference.build(host.app)
        preference[Constant.Pref.User.ID] = user.getString("id")
        preference[Constant.Pref.User.NAME] = user.getString("name")
        preference.setPermissionRequestShow(true)
    }

    /** The conversation with [id], opened as a tap on a joined contact opens it. */
    private fun openChat(id: String): ChatActivity {
        // The model carries only the id and a display name, the least a tap on a contact passes.
        host.launch(Intent(host.app, ChatActivity::class.java).putExtra("CHAT-USER-MODEL", ChatUserModel().also { it.id = id; it.name = "Bob" }))
        return host.top as ChatActivity
    }

    /** Opens the attachment panel, taps [button] and answers the picker it starts with [what]. */
    private fun attach(button: String, what: String) {
        // The 800 ms settle lets the attachment panel appear before its button is tapped.
        host.tap("actionAttach").settle(800).tap(button).answer(what)
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    private fun text(id: String) = (host.view(id) as TextView).text.toString()

    @Test
    fun chatListShowsChatsSearchesOpensAndOffersPingBlockDelete() {
        val ann = signup("Ann")
        val bob = Peer(signup("Bob"), ann.getString("id"))
        val cy = Peer(signup("Cy"), ann.getString("id"))
        bob.join()
        bob.say("hello Ann")
        bob.say("are you there?")
        bob.sync()
        cy.join()
        cy.sendFile("cat.jpg", "IMAGE", byteArrayOf(1, 2, 3))
        cy.sync()
        login(ann)
        // Waits for Cy because Cy's chat is the newest and is listed first.
        host.launch().waitFor("the chats") { host.screen().contains("Cy") }
        // Newest first: the time, the other user's name, the unread count, the last message or its kind.
        assertTrue(host.screen(), host.screen().contains("Just Now\n  Cy\n  1\n  (is_type 48x48)\n  Image\n  <mainView>\n  (icon 48x48)\n  Just Now\n  Bob\n  2\n  are you there?\n"))

        // The query "bo" keeps Bob and hides Cy.
        host.tap("action_search").type("edit_search", "bo").waitFor("the search") { !host.screen().contains("Cy") }
        assertTrue(host.screen().contains("Bob"))
        host.tap("onSearchClose").tap("Bob")
        host.waitFor("the conversation") { host.screen().contains("are you there?") }
        assertEquals("Bob", text("user_name"))

        host.back().waitFor("the list again") { host.screen().contains("Cy") }
        // A dropped connection, then the app left and resumed: the list loads again.
        (host.app as App).socket!!.disconnect()
        bob.say("still there?")
        bob.sync()
        host.settle(300).stack.last().pause().resume()
        // The list counts as reloaded only once "Please wait" is gone too.
        host.waitFor("the list reloaded") { host.screen().contains("still there?") && !host.screen().contains("Please wait") }
        // The connection dropped and made again while the list shows: the list loads again.
        (host.app as App).socket!!.disconnect()
        host.settle(300)
        bob.say("back again")
        bob.sync()
        (host.app as App).socket!!.connect()
        host.waitFor("the list after the reconnect") { host.screen().contains("back again") }
        // After several reloads exactly one previousMessages listener is left, so reloads do not
        // stack handlers.
        assertEquals(1, (host.app as App).socket!!.listeners("previousMessages").size)
        // A long press opens the row's menu. The ping reaches Bob as a pingStatus event with Ann's
        // name.
        host.hold("Bob").tap("Ping").waitFor("the ping") { bob.last("pingStatus") == "Ann pinged you" }
        host.hold("Cy").tap("Delete").waitFor("Cy's chat gone") { !host.screen().contains("Cy") }
        // A blocked chat stays in the list and shows "User blocked".
        host.hold("Bob").tap("Block").waitFor("the block") { host.screen().contains("User blocked") }
    }

    @Test
    fun conversationCarriesTextAndFilesBothWaysKeepsHistoryAndFollowsThePeer() {
        val ann = signup("Ann")
        val bob = Peer(signup("Bob"), ann.getString("id"))
        bob.join()
        bob.say("one")
        bob.say("two")
        bob.sync()
        login(ann)
        val chat = openChat(bob.id)
        // The two earlier messages load as history, and Bob's join shows him as Online.
        host.waitFor("the history, Bob online") { host.screen().contains("two") && text("user_status") == "Online" }

        host.type("edit_message", "three").tap("actionSend")
        host.waitFor("Bob's text") { bob.last("receive").contains("three") }
        // The text Bob receives names Ann's id as its sender.
        assertTrue(bob.last("receive").contains("\"sender_id\":\"${ann.getString("id")}\""))
        bob.sendFile("notes.txt", "DOCUMENT", "my notes".toByteArray())
        host.waitFor("Bob's file") { chat.items.last().msg_is == "DOCUMENT" }
        // A document's msg is its stored file name, and the file name is what the row shows.
        assertTrue(host.screen().contains(chat.items.last().msg!!))

        // A reconnect reloads the history in id order, once, with what came meanwhile.
        chat.mSocket!!.disconnect()
        host.settle(300)
        bob.say("four")
        bob.sync()
        chat.mSocket!!.connect()
        host.waitFor("the reload") { host.screen().contains("four") }
        // After the reconnect the items are the full history in id order. Text rows are compared
        // by text and the others by kind.
        assertEquals(listOf("one", "two", "three", "DOCUMENT", "four"), chat.items.map { if (it.msg_is == "TEXT") it.msg else it.msg_is })
        assertEquals(chat.items.map { it.id }.sorted(), chat.items.map { it.id })
        // One listener each after the reconnect shows the handlers were not added twice.
        assertEquals(listOf(1, 1), listOf("authConnection", "loadChatMessages").map { chat.mSocket!!.listeners(it).size })

        bob.socket.disconnect()
        // Bob's status follows his socket, and joining again brings him back to Online.
        host.waitFor("Bob gone") { text("user_status") == "Offline" }
        bob.socket.connect()
        bob.join()
        host.waitFor("Bob back") { text("user_status") == "Online" }
        // Turned, the screen is made again; the old one leaves no handler on the shared socket.
        host.stack.last().recreate()
        // Recreating the screen leaves one receive handler on the socket it shares with the old
        // instance.
        assertEquals(1, chat.mSocket!!.listeners("receive").size)
    }

    @Test
    fun attachmentsAreSentAndOpened() {
        val ann = signup("Ann")
        val bob = Peer(signup("Bob"), ann.getString("id"))
        bob.join()
        login(ann)
        val chat = openChat(bob.id)
        bob.say("send me your things")
        host.waitFor("Bob's first message") { host.screen().contains("send me your things") }
        PhoneBook.add("Cy", "5551234")
        // Picks Cy from the phone's contacts. The contact message Bob gets carries Cy's number.
        attach("actionContact", "Cy")
        host.waitFor("the contact") { bob.last("receive").contains("5551234") }

        // A real 40x30 JPEG written with ImageIO is used for both the gallery and the camera
        // answer.
        val photo = File.createTempFile("photo", ".jpg").also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        attach("actionGallery", photo.path)
        host.waitFor("the photo") { bob.all("receiveFile").size == 1 }
        attach("actionCamera", photo.path)
        // The gallery photo and the camera snapshot each arrive as a separate receiveFile event.
        host.waitFor("the snapshot") { bob.all("receiveFile").size == 2 }
        attach("actionDocument", File.createTempFile("notes", ".txt").also { it.writeText("my notes") }.path)
        host.waitFor("the document") { bob.all("receiveFile").size == 3 }
        // setLength makes an 11 MiB file (11 shl 20 = 11,534,336 bytes), over the 10 MB limit.
        // Picking it only raises the toast, and nothing is sent.
        val big = File.createTempFile("big", ".pdf").also { RandomAccessFile(it, "rw").use { f -> f.setLength(11L shl 20) } }
        attach("actionDocument", big.path)
        assertEquals("The document size exceeds the allowable limit less then 10MB.", host.toast())

        // 64 bytes valued 0 to 63 stand for a recorded note. It goes out with file_type "mp3".
        host.voice(File.createTempFile("note", ".amr").also { it.writeBytes(ByteArray(64) { b -> b.toByte() }) }.path)
        host.waitFor("the voice note") { bob.last("receiveFile").contains("\"file_type\":\"mp3\"") }
        // The oversized document is absent, and the voice note is listed as a DOCUMENT after the
        // text document.
        assertEquals(listOf("TEXT", "CONTACT", "IMAGE", "IMAGE", "DOCUMENT", "DOCUMENT"), chat.items.map { it.msg_is })
        val document = chat.items[4].msg!!
        // Downloads the uploaded document from the media server to show its bytes arrived intact.
        val served = URL("https://media.example/demo/chatapp/chat-server/public/img/chats/$document").readText()
        assertEquals("my notes", served)

        (host.view("recyclerView") as RecyclerView).scrollToPosition(4)
        host.settle(200).tap(document)
        // Tapping a document opens an outside viewer on the file's server path.
        assertTrue(host.external.last().dataString!!.endsWith("/chats/$document"))
        (host.view("recyclerView") as RecyclerView).scrollToPosition(2)
        host.settle(200).tap("image")
        // Tapping an image opens TransitionActivity inside the app, with the image path as an
        // extra.
        assertEquals("TransitionActivity", host.top.javaClass.simpleName)
        assertTrue(host.top.intent.getStringExtra("image")!!.endsWith(chat.items[2].msg!!))
    }

    @Test
    fun locationNeedsPermissionAndSwitchThenStoresTheFixSendsItAndOpensTheMap() {
        val ann = signup("Ann")
        val bob = Peer(signup("Bob"), ann.getString("id"))
        bob.join()
        login(ann)
        val locations = shadowOf(host.app.getSystemService(LocationManager::class.java))
        // With location denied and switched off, opening a chat asks for the permission and also
        // sends the user to the location settings.
        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        locations.setLocationEnabled(false)
        val asked = openChat(bob.id)
        assertTrue(shadowOf(asked).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        assertTrue(host.external.any { it.action == Settings.ACTION_LOCATION_SOURCE_SETTINGS })
        host.back()

        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        locations.setLocationEnabled(true)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        openChat(bob.id)
        // The reported fix is stored in Preference, and the longitude is read back as a float.
        host.location(12.5, 77.25)
        assertEquals(77.25f, Preference.build(host.app).get(Constant.Pref.Location.LONGITUDE, 0f))
        host.tap("actionAttach").settle(800).tap("actionLocation")
        // The location message Bob receives carries both coordinates.
        host.waitFor("the location") { bob.last("receive").let { it.contains("LOCATION") && it.contains("12.5") && it.contains("77.25") } }

        // The row shows the fix as "lat:lon", and tapping it opens a geo: URI for a map app.
        host.tap("12.5:77.25")
        assertEquals("geo:12.5,77.25", host.external.last().dataString)
    }

    @Test
    fun receivedAndUploadedMessagesSitOnTheirSenderSideInChatsOpenedEitherWay() {
        // Ids no user has, so the server gives these rooms no history.
        val me = "1000000000"
        val peer = "999999999"
        login(JSONObject(mapOf("id" to me, "name" to "Ann")))
        // Opened from the chat list, the model names the peer as sender. The second intent, opened
        // from contacts, gives only the peer's id.
        val fromList = ChatModel().also { it.sender_id = peer.toInt(); it.receiver_id = me.toInt(); it.chat_id = "${peer}_$me" }
        for (intent in listOf(Intent(host.app, ChatActivity::class.java).putExtra("CHAT-MODEL", fromList),
            Intent(host.app, ChatActivity::class.java).putExtra("CHAT-USER-MODEL", ChatUserModel().also { it.id = peer }))) {
            val chat = host.launch(intent).top as ChatActivity
            // Numerically smaller first: as text "1000000000" would sort before "999999999".
            assertEquals("${peer}_$me", chat.ChatId)
            host.settle(1000)
            // The listeners are called directly. Received text and files are stored as from the
            // peer, and the upload is stored as from Ann.
            ReceiveDataListener(chat).call(JSONObject(mapOf("msg" to "hi", "msg_is" to "TEXT")))
            ReceiveFileDataListener(chat).call(JSONObject(mapOf("file" to "a.jpg", "msg_is" to "IMAGE", "date" to "2020-01-01T10:00:00.000Z")))
            ChatUploadDataListener(chat).call(JSONObject(mapOf("file" to "b.pdf", "msg_is" to "DOCUMENT", "date" to "2020-01-01T10:01:00.000Z")))
            // The uploading status adds a progress row after the three messages, so the adapter
            // has four view types to check.
            chat.setUploadingStatus(true)
            assertEquals(listOf("$peer>$me", "$peer>$me", "$me>$peer"), chat.items.map { "${it.sender_id}>${it.receiver_id}" })
            // Builds a holder for each position's view type, without binding, to read which row
            // class each type maps to.
            val rows = (0..3).map { chat.adapter.onCreateViewHolder(FrameLayout(chat), chat.adapter.getItemViewType(it)).javaClass.simpleName }
            assertEquals(listOf("ChatReceiveTextVH", "ChatReceiveImageVH", "ChatSendDocVH", "ProgressBottomVH"), rows)
            host.back()
        }
    }

    @Test
    fun chatListSearchMatchesNameOrLastMessageInAnyCase() {
        val rows = arrayListOf(ChatModel().also { it.second_user_name = "Bob"; it.msg = "see you" },
            ChatModel().also { it.second_user_name = "Cy"; it.msg = "Bob's party" }, ChatModel().also { it.second_user_name = "Di" })
        // An empty SagEvent, since the filter test taps nothing.
        val adapter = ChatHomeAdapter(rows, object : SagEvent() {})
        val parent = FrameLayout(ContextThemeWrapper(host.app, R.style.AppTheme))
        fun shown(query: String): List<String> {
            adapter.filter.filter(query)
            // The filter publishes its result asynchronously, so the looper must run before
            // itemCount is read.
            host.settle(300)
            return (0 until adapter.itemCount).map { position ->
                val row = adapter.createViewHolder(parent, adapter.getItemViewType(position))
                adapter.bindViewHolder(row, position)
                // A row without a name view, such as the placeholder shown for no match, is
                // recorded as "(none)".
                row.itemView.findViewById<TextView>(R.id.name)?.text?.toString() ?: "(none)"
            }
        }
        // "BOB" matches Bob's name and Cy's last message "Bob's party", with case ignored.
        assertEquals(listOf("Bob", "Cy"), shown("BOB"))
        assertEquals(listOf("Bob"), shown("see"))
        // No match leaves one placeholder row rather than none.
        assertEquals(listOf("(none)"), shown("zed"))
        // An empty query brings back every row.
        assertEquals(listOf("Bob", "Cy", "Di"), shown(""))
    }

    @Test
    fun aRecycledContactRowShowsOnlyItsOwnMessage() {
        login(JSONObject(mapOf("id" to "1000000000", "name" to "Ann")))
        val chat = openChat("999999999")
        host.settle(1000)
        // Runs once for a received contact and once for a sent one, since they use different row
        // types.
        for (sender in listOf(999999999, 1000000000)) {
            chat.items.clear()
            // The second contact has no fields. Binding it onto the holder that showed Zoe checks
            // that old text is cleared.
            for (msg in listOf("{\"name\":\"Zoe\",\"number\":\"555\"}", "{}"))
                chat.items.add(ChatModel().also { it.sender_id = sender; it.msg = msg; it.msg_is = "CONTACT"; it.created_at = "2020-01-01T10:00:00.000Z" })
            val row = chat.adapter.onCreateViewHolder(FrameLayout(chat), chat.adapter.getItemViewType(0))
            chat.adapter.onBindViewHolder(row, 0)
            chat.adapter.onBindViewHolder(row, 1)
            assertEquals(listOf("", ""), listOf(R.id.name, R.id.number).map { row.itemView.findViewById<TextView>(it).text.toString() })
        }
    }
}
