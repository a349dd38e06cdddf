/*
 * Runs one chat conversation over the application's shared Socket.IO socket and shows it in a
 * RecyclerView. It works out the user ids and room id from the launching intent, registers socket
 * handlers, and connects. On connect it sends authConnection; a positive reply joins the room and
 * requests the history, which is parsed with Gson and appended to items. Text, contact and
 * location messages go out as "msg" events and are added to the list at once with isLocal "1".
 * Images, documents and voice clips go out as base64 "sendFile" events, and "uploadeddata" clears
 * the upload state. Attachments return through onActivityResult by request code, and both
 * onBackPressed and onDestroy take the socket handlers off again.
 */
package com.brirotra.connect.app.ux.activity

import android.Manifest
import android.animation.Animator
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaRecorder
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.provider.ContactsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.PermissionRequestErrorListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.makeramen.roundedimageview.RoundedImageView
import com.nexenio.bleindoorpositioning.location.Location
import com.nexenio.bleindoorpositioning.location.LocationListener
import com.nexenio.bleindoorpositioning.location.provider.LocationProvider
import com.brirotra.connect.app.App
import com.brirotra.connect.app.R
import com.brirotra.connect.app.adapter.ChatAdapter
import com.brirotra.connect.app.common.Constant
import com.brirotra.connect.app.common.FileUtils
import com.brirotra.connect.app.common.Preference
import com.brirotra.connect.app.common.Utility
import com.brirotra.connect.app.interfaces.OnSingleClickListener
import com.brirotra.connect.app.interfaces.SagEvent
import com.brirotra.connect.app.services.AndroidLocationProvider
import com.brirotra.connect.app.ux.model.ChatModel
import com.brirotra.connect.app.ux.model.ChatUserModel
import com.brirotra.connect.app.ux.presenter.SagPresenter
import com.brirotra.connect.app.ux.presenter.SagPresenterImpl
import com.brirotra.connect.app.ux.view.SagActivity

import id.zelory.compressor.Compressor

import io.socket.client.Socket
import io.socket.emitter.Emitter

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_chat.*

import org.json.JSONArray
import org.json.JSONObject

class ChatActivity : SagActivity() {

    /**
     * Built in init over the same items list, so every change to items must be followed by a
     * notify call on this adapter before the list is drawn again.
     */
    lateinit var adapter: ChatAdapter
    val items = ArrayList<ChatModel>()
    private lateinit var presenter: SagPresenter

    /**
     * Only one of userChat and userMessage is filled, depending on which extra started the screen;
     * the other stays null.
     */
    private var userChat: ChatModel? = null
    private var userMessage: ChatUserModel? = null

    private lateinit var preference: Preference

    private lateinit var userName: TextView
    private lateinit var userStatus: TextView
    private lateinit var profilePic: RoundedImageView

    /**
     * Taken from the App instance in doConnectSocketServer, so other screens hold the same socket.
     * The many !! uses rely on onCreate having run doConnectSocketServer first.
     */
    internal var mSocket: Socket? = null
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to pick
     * the branch that handles the result.
     */
    private val GALLERY = 101
    private val CAMERA = 102
    private val DOCUMENT = 103
    private val CONTACT = 104
    private val LOCATION = 105

    /**
     * The logged-in user's id and name from preferences. mUserId is compared with senderId on
     * every send to decide which stored id is really the sender.
     */
    internal var mUserId: String = ""
    internal var mUserName: String = ""
    /**
     * Set true on connect and false on disconnect, connect error or failed authentication.
     */
    internal var isConnected: Boolean? = true
    /**
     * These two hold the ids in the order the launching model gave them, which need not put this
     * user first. Senders swap them when needed, e.g. sender_id 7, receiver_id 3 and mUserId "3"
     * go out as senderid "3" and receiverid "7".
     */
    internal var senderId: String = ""
    internal var receiverId: String = ""
    /**
     * The room id: copied from a ChatModel, or built in init from both user ids with the smaller
     * id first.
     */
    internal var ChatId: String = ""

    /**
     * The other user's presence from "peopleinchat"; it is shown in the toolbar and sent with each
     * message as flag "1" or "0".
     */
    internal var isOnline: Boolean = false

    private var UserImage_url: String = ""
    private var UserName: String = ""

    /**
     * Screen density and the fade used when the attachment panel appears; both are filled in
     * revealAnimation.
     */
    var pixelDensity: Float = 0f
    var alphaAnimation: Animation? = null
    /**
     * A new recorder is made on each press of the mike button. fileNameRecorded holds the path
     * being recorded and is emptied when stopping fails.
     */
    var mediaRecorder: MediaRecorder? = null
    var fileNameRecorded:String=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        setSupportActionBar(toolbar)

        profilePic = toolbar.findViewById(R.id.profile_pic)
        userName = toolbar.findViewById(R.id.user_name)
        userStatus = toolbar.findViewById(R.id.user_status)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // init must run before the adapter is attached below, because it is where the lateinit
        // adapter is assigned.
        init()
        requestMultiplePermissions()
        revealAnimation()

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        actionAttach.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                toggleView()
            }
        })

        // These views close an open attachment panel on touch and then pass the touch on to the
        // view's own handling.
        recyclerView.setOnTouchListener(onTouchListener)
        actionSend.setOnTouchListener(onTouchListener)
        actionSend.setOnClickListener(doSendMessage)
        actionMike.setOnTouchListener(onTouchListener)
        edit_message.setOnTouchListener(onTouchListener)

        doConnectSocketServer()


        actionGallery.setOnClickListener(onActionGallery)
        actionCamera.setOnClickListener(onActionCamera)
        actionDocument.setOnClickListener(onActionDocument)
        actionContact.setOnClickListener(onActionContact)
        actionLocation.setOnClickListener(onActionLocation)
        // A view keeps only one touch listener, so this replaces the one set on actionMike above
        // with the press-and-hold recorder.
        actionMike.setOnTouchListener(onLongPress)


        // isOnline starts false, so the toolbar reads "Offline" until a "peopleinchat" event says
        // otherwise.
        updateStatus()

    }

    /**
     * Only loads the density and the fade animation; nothing is played until toggleView opens the
     * panel.
     */
    private fun revealAnimation() {
        pixelDensity = resources.getDisplayMetrics().density
        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_animation)
    }

    internal fun updateStatus() {
        userStatus.text = if (isOnline) "Online" else "Offline"
    }

    /**
     * Reads the picked contact row and sends it as a CONTACT message whose msg is a JSON string
     * such as {"name":"Ann","number":"555"}. Sending needs a connected socket; the cursor is
     * closed in finally whatever happens.
     */
    private fun sendContact(uri: Uri) {

        val projection = arrayOf(
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
        )

        // The query asks for all columns; projection only supplies the two column names looked up
        // below.
        val cursor = contentResolver.query(uri, null, null, null, null)


        cursor?.apply {
            try {
                // An empty cursor sends nothing and shows nothing.
                if (moveToFirst()) {
                    val name =
                        getString(getColumnIndex(projection[0]))
                    val number =
                        getString(getColumnIndex(projection[1]))

                    val hashSet: HashSet<String> = HashSet<String>()
                    hashSet.add(number)

                    val map = HashMap<String, String>()
                    map["name"] = name
                    // The number goes through a one-element set whose text form is bracketed: the
                    // set [555] prints as "[555]", and stripping the brackets leaves "555".
                    map["number"] = hashSet.toString().replace("[", "").replace("]", "")

                    val jsonObject = JSONObject(map)

                    val model = ChatModel()
                    val messageMap = HashMap<String, String>()
                    // Puts this user in the sender slot of both the local model and the outgoing
                    // map, whichever order the stored ids are in.
                    if (senderId == mUserId) {
                        model.sender_id = senderId.toInt()
                        model.receiver_id = receiverId.toInt()
                        messageMap.put("senderid", "" + senderId)
                        messageMap.put("receiverid", "" + receiverId)
                    } else {
                        model.sender_id = receiverId.toInt()
                        model.receiver_id = senderId.toInt()
                        messageMap.put("senderid", "" + receiverId)
                        messageMap.put("receiverid", "" + senderId)
                    }
                    if (isOnline)
                        messageMap["flag"] = "1"
                    else
                        messageMap["flag"] = "0"

                    model.msg_is = "CONTACT"
                    // The local copy is stamped with the device's current UTC time in ISO-8601
                    // form with milliseconds.
                    model.created_at = Utility.Time.getTimeUTC("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    model.setisLocal("1")
                    model.msg = jsonObject.toString()
                    messageMap.put("msg_is", "CONTACT")
                    messageMap.put("msg", jsonObject.toString())
                    messageMap.put("user", mUserName)
                    messageMap.put("chat_Id", "" + ChatId)

                    // When the socket is down the contact is neither emitted nor added to the
                    // list, so nothing is kept to send later.
                    if (!mSocket!!.connected()) {
                        Utility.toast(this@ChatActivity.baseContext, "Please connect server")
                    } else {
                        mSocket!!.emit("msg", JSONObject(messageMap))
                        edit_message.setText("")

                        items.add(model)
                        adapter.notifyDataSetChanged()
                        recyclerView.scrollToPosition(adapter.itemCount - 1)

                    }
                }
            } catch (ex: Exception) {
                // Only exceptions that carry a message are logged; the rest are dropped without a
                // trace.
                if (ex.message != null) {
                    Utility.e(TAG, ex.message!!)

                }
            } finally {
                close()
            }
        }


    }

    /**
     * Sends the last location saved by locationListener as {"latitude":"…","longitude":"…"}, which
     * onOpenMap parses back. Stored floats print as strings, e.g. 12.5f becomes "12.5".
     */
    private fun sendLocation() {
        val map = HashMap<String, String>()
        map["latitude"] = preference.get(Constant.Pref.Location.LATITUDE, 0.0f).toString()
        map["longitude"] = preference.get(Constant.Pref.Location.LONGITUDE, 0.0f).toString()

        val jsonObject = JSONObject(map)

        val model = ChatModel()
        val messageMap = HashMap<String, String>()
        if (senderId == mUserId) {
            model.sender_id = senderId.toInt()
            model.receiver_id = receiverId.toInt()
            messageMap.put("senderid", "" + senderId)
            messageMap.put("receiverid", "" + receiverId)
        } else {
            model.sender_id = receiverId.toInt()
            model.receiver_id = senderId.toInt()
            messageMap.put("senderid", "" + receiverId)
            messageMap.put("receiverid", "" + senderId)
        }
        if (isOnline)
            messageMap["flag"] = "1"
        else
            messageMap["flag"] = "0"

        model.msg_is = "LOCATION"
        model.created_at = Utility.Time.getTimeUTC("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        model.setisLocal("1")
        model.msg = jsonObject.toString()
        messageMap.put("msg_is", "LOCATION")
        messageMap.put("msg", jsonObject.toString())
        messageMap.put("user", mUserName)
        messageMap.put("chat_Id", "" + ChatId)

        if (!mSocket!!.connected()) {
            Utility.toast(this@ChatActivity.baseContext, "Please connect server")
        } else {
            mSocket!!.emit("msg", JSONObject(messageMap))

            items.add(model)
            adapter.notifyDataSetChanged()
            recyclerView.scrollToPosition(adapter.itemCount - 1)

        }

    }

    /**
     * Uploads an image as a "sendFile" event: the bitmap is base64 JPEG behind a data-URI prefix,
     * and name and type come from the path. The local senderId and receiverId shadow the fields
     * and hold the pair already swapped so this user is the sender.
     */
    private fun sendMessageImage(bitmap: Bitmap, url: Uri) {

        var senderId: String = ""
        var receiverId: String = ""
        if (this.senderId == mUserId) {
            senderId = this.senderId
            receiverId = this.receiverId
        } else {
            senderId = this.receiverId
            receiverId = this.senderId
        }

        val map = HashMap<String, String>()
        map["file"] = "data:image/jpeg;base64," + Utility.Image.convertBitmapToBase64(bitmap)

        // Name is the text after the last "/" and type the text after the last ".", e.g.
        // "/sdcard/chat/1700.jpg" gives "1700.jpg" and "jpg". A name with no dot gives index -1 +
        // 1 = 0, so the type is the whole name.
        val fileName: String = url.path!!.substring(
            url.path!!
                .lastIndexOf("/") + 1
        )
        val extension = fileName.substring(
            fileName
                .lastIndexOf(".") + 1
        )

        map["fileName"] = fileName
        map["file_type"] = extension

        map["user"] = mUserName
        map["senderid"] = senderId
        map["receiverid"] = receiverId
        map["chat_Id"] = "" + ChatId
        map["msg_is"] = "IMAGE"

        if (isOnline)
            map["flag"] = "1"
        else
            map["flag"] = "0"


        if (!mSocket!!.connected()) {
            Toast.makeText(this@ChatActivity.baseContext, "Please connect server", Toast.LENGTH_SHORT).show()
        } else {
            mSocket!!.emit("sendFile", JSONObject(map))
            // Marks the upload as running and scrolls to the end; the "uploadeddata" event turns
            // the mark off again.
            setUploadingStatus(true)

            val model = ChatModel()
            model.setisLocal("1")
            model.msg = url.toString()
            model.sender_id = senderId.toInt()
            model.receiver_id = receiverId.toInt()
            model.msg_is = "IMAGE"
            model.created_at = Utility.Time.getTimeUTC("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

        }

    }

    /**
     * Uploads a recorded clip as a "sendFile" event with msg_is "DOCUMENT", the file read from
     * disk into base64. A path such as ".../audios/1700000000000.mp3" gives the name
     * "1700000000000.mp3" and the type "mp3".
     */
    private fun sendMessageMP3(file: String) {
        var senderId: String = ""
        var receiverId: String = ""
        if (this.senderId == mUserId) {
            senderId = this.senderId
            receiverId = this.receiverId
        } else {
            senderId = this.receiverId
            receiverId = this.senderId
        }

        val map = HashMap<String, String>()

        map["file"] = Utility.Image.convertFileToBase64(File(file))

        val name: String = file.substring(file.lastIndexOf("/") + 1)
        val extension = name.substring(name.lastIndexOf(".") + 1)

        map["file_type"] = extension
        map["fileName"] = name

        map["user"] = mUserName
        map["senderid"] = senderId
        map["receiverid"] = receiverId
        map["chat_Id"] = "" + ChatId
        map["msg_is"] = "DOCUMENT"

        if (isOnline)
            map["flag"] = "1"
        else
            map["flag"] = "0"

        if (!mSocket!!.connected()) {
            Toast.makeText(this@ChatActivity.baseContext, "Please connect server", Toast.LENGTH_SHORT).show()
        } else {
            mSocket!!.emit("sendFile", JSONObject(map))
            // Unlike setUploadingStatus, this sets the adapter's upload flag without scrolling the
            // list.
            adapter.setUploadStatus(true)

        }

    }

    /**
     * Uploads a picked document the same way as a clip. onActivityResult only calls it after
     * checking the connection and the 10 MB size limit.
     */
    private fun sendMessageDocument(file: String, uri: Uri) {
        var senderId: String = ""
        var receiverId: String = ""
        if (this.senderId == mUserId) {
            senderId = this.senderId
            receiverId = this.receiverId
        } else {
            senderId = this.receiverId
            receiverId = this.senderId
        }

        val map = HashMap<String, String>()

        map["file"] = Utility.Image.convertFileToBase64(File(file))

        val name: String = file.substring(file.lastIndexOf("/") + 1)
        val extension = name.substring(name.lastIndexOf(".") + 1)

        map["fileName"] = name
        map["file_type"] = extension

        map["user"] = mUserName
        map["senderid"] = senderId
        map["receiverid"] = receiverId
        map["chat_Id"] = "" + ChatId
        map["msg_is"] = "DOCUMENT"

        if (isOnline)
            map["flag"] = "1"
        else
            map["flag"] = "0"

        if (!mSocket!!.connected()) {
            Toast.makeText(this@ChatActivity.baseContext, "Please connect server", Toast.LENGTH_SHORT).show()
        } else {
            mSocket!!.emit("sendFile", JSONObject(map))
            adapter.setUploadStatus(true)

            val model = ChatModel()
            model.setisLocal("1")
            model.msg = uri.toString()
            model.sender_id = senderId.toInt()
            model.receiver_id = receiverId.toInt()
            model.msg_is = extension.toUpperCase()
            model.created_at = Utility.Time.getTimeUTC("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")


        }

    }

    /**
     * Opens or closes the attachment panel with a circular reveal centred on revealView's
     * bottom-right corner. The radius is the view's diagonal so the circle reaches the far corner:
     * 300 by 400 pixels gives hypot = 500. The panel counts as closed until the opening animation
     * ends, because only then is layoutAttachment made visible.
     */
    private fun toggleView() {
        val x = revealView.right.toFloat()
        val y = revealView.bottom.toFloat()

        val hypotenuse = Math.hypot(
            revealView.width.toDouble(),
            revealView.height.toDouble()
        ).toFloat()

        if (layoutAttachment.visibility == View.GONE) {

            // Opening grows from 0 to the full radius over 700 ms, and the panel fades in after
            // the circle is complete.
            val anim = ViewAnimationUtils.createCircularReveal(revealView, x.toInt(), y.toInt(), 0f, hypotenuse)
            anim.duration = 700

            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    layoutAttachment.visibility = View.VISIBLE
                    layoutAttachment.startAnimation(alphaAnimation)
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {

                }

            })

            // revealView must be visible before the animation starts, or the reveal would have
            // nothing to draw.
            revealView.visibility = View.VISIBLE
            anim.start()
        } else {
            // Closing shrinks the circle over 400 ms and hides both views only when it ends, so
            // the panel stays on screen while it shrinks.
            val anim = ViewAnimationUtils.createCircularReveal(revealView, x.toInt(), y.toInt(), hypotenuse, 0f)
            anim.duration = 400

            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    revealView.visibility = View.GONE
                    layoutAttachment.visibility = View.GONE
                }

                override fun onAnimationCancel(animator: Animator?) {

                }

                override fun onAnimationStart(animator: Animator?) {

                }

            })

            anim.start()
        }

    }

    /**
     * Checks the session, loads the user, and sets the ids from whichever model started the
     * screen. With neither extra the screen goes back and finishes, but the method still runs to
     * the end, so userName, the image and the adapter are still set up.
     */
    private fun init() {
        preference = Preference.build(this)
        preference.checkSessionActive()
        presenter = SagPresenterImpl(this, this)

        mUserId = preference.get(Constant.Pref.User.ID, "")
        mUserName = preference.get(Constant.Pref.User.NAME, "")

        if (intent.hasExtra("CHAT-MODEL")) {
            // A ChatModel already carries the room id and both user ids, so they are copied as
            // given.
            userChat = intent.getSerializableExtra("CHAT-MODEL") as ChatModel
            senderId = "" + userChat!!.sender_id
            receiverId = "" + userChat!!.receiver_id
            ChatId = "" + userChat!!.chat_id
            UserImage_url = "https://chatserver.example/demo/chatapp/media/user/" + userChat!!.profile_pic
            UserName = userChat!!.second_user_name.toString()
        } else if (intent.hasExtra("CHAT-USER-MODEL")) {
            userMessage = intent.getSerializableExtra("CHAT-USER-MODEL") as ChatUserModel
            senderId = "" + mUserId
            receiverId = "" + userMessage!!.id
            // The ids are compared as numbers, and the smaller one comes first: mUserId 12 with id
            // 5 gives "5_12", and 4 with 9 gives "4_9". Comparing as text would put "12" before
            // "5". Both ids must parse as Int, or toInt throws here.
            if (mUserId.toInt() > userMessage!!.id!!.toInt())
                ChatId = "" + userMessage!!.id + "_" + mUserId
            else
                ChatId = "" + mUserId + "_" + userMessage!!.id

            UserImage_url = "" + userMessage!!.profilePic
            UserName = userMessage!!.name.toString()
        } else {
            Utility.onBackPress(this)
            this.finish()
        }

        userName.text = UserName
        Utility.Image.loadImage(profilePic, UserImage_url)

        // The adapter shares the activity's items list rather than a copy, and sagListener
        // receives the row taps for images, maps and documents.
        adapter = ChatAdapter(preference, items, sagListener)

        //GPS
        AndroidLocationProvider.initialize(this)

    }

    /**
     * Any touch on these views first closes an open attachment panel. The event is then handed to
     * the view's own onTouchEvent, so scrolling, typing and clicks still work; with no view it
     * reports the touch as handled.
     */
    private val onTouchListener = object : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            if (layoutAttachment.visibility == View.VISIBLE)
                toggleView()

            return v?.onTouchEvent(event) ?: true
        }

    }

    /**
     * Records while the mike button is held: DOWN starts recording and UP stops it and sends the
     * file. A second finger is swallowed without effect. Returning true claims the gesture, which
     * the view needs in order to get the later UP.
     */
    private val onLongPress = object : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {

            if (event == null)
                return false

            val pointerCount = event.pointerCount

            if (pointerCount > 1) {
                return true
            }
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    viewRecording.visibility = View.VISIBLE
                    startRecording()
                }

                MotionEvent.ACTION_UP -> {
                    viewRecording.visibility = View.GONE
                    stopRecording()

                    // A failed prepare/start makes stop throw, which clears the name. Only a name
                    // with the expected suffix is sent.
                    if (fileNameRecorded.isNotEmpty() && fileNameRecorded.toUpperCase().endsWith("MP3")) {
                        sendMessageMP3(fileNameRecorded)
                    }
                }

            }

            return true
        }

    }

    /**
     * All handlers are registered before connect() so the CONNECT event and any early events find
     * a receiver.
     */
    private fun doConnectSocketServer() {
        val app: App = application as App
        mSocket = app.socket
        mSocket!!.on(Socket.EVENT_CONNECT, onConnect)
        mSocket!!.on(Socket.EVENT_DISCONNECT, onDisconnect)
        mSocket!!.on(Socket.EVENT_CONNECT_ERROR, onConnectError)
        mSocket!!.on("receive", onReceiveData)
        mSocket!!.on("receiveFile", onReceiveFileData)
        mSocket!!.on("uploadeddata", onUploadData)
        mSocket!!.on("peopleinchat", onLoadReceiver)
        mSocket!!.on("startChat", startChat)

        mSocket!!.on("leave", leaveChat)

        mSocket!!.connect()

    }

    private val startChat: Emitter.Listener = ChatStartChatListener(this)

    private class StartChatListener constructor(private val activity: ChatActivity) : Emitter.Listener {
        override fun call(vararg args: Any?) {
        }

    }

    private val leaveChat: Emitter.Listener = com.brirotra.connect.app.ux.activity.LeaveChatListener(this)

    private class LeaveChatListener constructor(private val activity: ChatActivity) : Emitter.Listener {
        override fun call(vararg args: Any?) {
        }

    }

    /**
     * Socket events arrive on the socket's own thread, so each listener below only posts a
     * Runnable with its arguments to the UI thread, where fields and views are changed.
     */
    private val onConnect: Emitter.Listener = ConnectListener(this)

    private class ConnectListener constructor(private val activity: ChatActivity) : Emitter.Listener {
        override fun call(vararg args: Any?) {
            activity.runOnUiThread(
                ConnectRunnable(
                    activity
                )
            )
        }

    }

    /**
     * Sends the authConnection handshake with this chat's ids. The handler is removed before it is
     * added again because a reconnect runs this once more, and plain on() would stack one more
     * doAuthentication each time.
     */
    private class ConnectRunnable constructor(var activity: ChatActivity) : Runnable {
        override fun run() {
            activity.isConnected = true

            val map = HashMap<String, String>()
            map["identity"] = "chat"
            map["senderid"] = "" + activity.senderId
            map["receiverid"] = "" + activity.receiverId

            activity.mSocket!!.emit("authConnection", JSONObject(map))
            activity.mSocket!!.off("authConnection", activity.doAuthentication)
            activity.mSocket!!.on("authConnection", activity.doAuthentication)
        }

    }

    private val onDisconnect: Emitter.Listener = DisconnectListener(this)

    private class DisconnectListener constructor(private val activity: ChatActivity) : Emitter.Listener {
        override fun call(vararg args: Any?) {
            activity.runOnUiThread(
                DisconnectRunnable(
                    activity
                )
            )
        }

    }

    private class DisconnectRunnable constructor(var activity: ChatActivity) : Runnable {
        override fun run() {
            activity.isConnected = false
        }

    }

    private val onConnectError: Emitter.Listener = ConnectErrorListener(this)

    private class ConnectErrorListener constructor(private val activity: ChatActivity) : Emitter.Listener {
        override fun call(vararg args: Any?) {
            activity.runOnUiThread(
                ConnectErrorRunnable(
                    activity
                )
            )
        }

    }

    private class ConnectErrorRunnable constructor(private val activity: ChatActivity) : Runnable {
        override fun run() {
            activity.isConnected = false
        }

    }

    internal val doAuthentication: Emitter.Listener = DoAuthenticationListener(this)

    private class DoAuthenticationListener constructor(private val activity: ChatActivity) : Emitter.Listener {
        override fun call(vararg args: Any?) {
            activity.runOnUiThread(
                DoAuthenticationRunnable(
                    activity,
                    args
                )
            )
        }

    }

    /**
     * Expects args[0] to be a JSONObject with a boolean "connStatus". The cast sits outside the
     * try, so a payload of another type is not caught here; a missing key throws inside it and
     * only prints a stack trace.
     */
    private class DoAuthenticationRunnable constructor(
        private val activity: ChatActivity,
        private val args: Array<out Any?>
    ) : Runnable {
        override fun run() {
            val data = args[0] as JSONObject
            try {
                val isSuccess = data.getBoolean("connStatus")
                if (isSuccess) {

                    val map = HashMap<String, String>()
                    map["user"] = activity.mUserName
                    map["senderid"] = activity.senderId
                    map["receiverid"] = activity.receiverId
                    map["chat_Id"] = "" + activity.ChatId

                    // The room is joined before history is requested. The loadChatMessages handler
                    // is attached, once, before the request is emitted so the reply has a receiver.
                    activity.mSocket!!.emit("joinroom", JSONObject(map))
                    activity.mSocket!!.off("loadChatMessages", activity.onLoadChatMessages)
                    activity.mSocket!!.on("loadChatMessages", activity.onLoadChatMessages)
                    activity.mSocket!!.emit("loadChatMessages", JSONObject(map))
                } else {
                    // A rejected handshake leaves the room unjoined, so no history loads and no
                    // messages arrive.
                    activity.isConnected = false
                    Utility.toast(activity.baseContext, "Authentication failed, Please try again.")
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }

    }

    internal val onLoadChatMessages: Emitter.Listener = com.brirotra.connect.app.ux.activity.LoadChatMessagesListener(this)

    private class LoadChatMessagesListener constructor(private val activity: ChatActivity) : Emitter.Listener {
        override fun call(vararg args: Any?) {
            activity.runOnUiThread(
                LoadChatMessagesRunnable(
                    activity,
                    args
                )
            )
        }

    }

    /**
     * Expects args[0] to be a JSON array of message objects. Each is parsed with Gson and marked
     * isLocal "0", which makes onOpenDocument look the file up on the server. Items are handed
     * over only after the loop, so one bad element drops the whole batch.
     */
    private class LoadChatMessagesRunnable constructor(
        private val activity: ChatActivity,
        private val args: Array<out Any?>
    ) : Runnable {
        override fun run() {
            val models = ArrayList<ChatModel>()

            val data = args[0] as JSONArray
            try {
                for (i in 0 until data.length()) {
                    val item = data.getJSONObject(i)
                    val chat = Gson().fromJson(item.toString(), ChatModel::class.java)
                    chat.setisLocal("0")
                    models.add(chat)
                }

                activity.onAddNewMessage(models)

            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }

    }

    private val onLoadReceiver: Emitter.Listener = LoadReceiverListener(this)

    private class LoadReceiverListener constructor(private val activity: ChatActivity) : Emitter.Listener {
        override fun call(vararg args: Any?) {
            activity.runOnUiThread(
                LoadReceiverRunnable(
                    activity,
                    args
                )
            )
        }

    }

    /**
     * Reads "peopleinchat" and shows the other user's presence. A false flag means offline; a true
     * flag needs all four keys, e.g. first_user "3" equal to mUserId with second_status "online"
     * gives Online. If mUserId matches neither user, isOnline keeps its old value and the label is
     * redrawn unchanged.
     */
    private class LoadReceiverRunnable constructor(
        private val activity: ChatActivity,
        private val args: Array<out Any?>
    ) : Runnable {
        override fun run() {

            val data = args[0] as JSONObject
            try {
                if (data.has("peopleinchat")) {
                    if (data.getBoolean("peopleinchat")) {
                        if (data.has("first_user") && data.has("second_user") && data.has("first_status") && data.has("second_status")) {
                            // The status used is the other user's: the one in the slot that is
                            // not mUserId's.
                            if (activity.mUserId == data.getString("first_user")) {
                                if (data.getString("second_status") == "online")
                                    activity.isOnline = true
                                else
                                    activity.isOnline = false
                            } else if (activity.mUserId == data.getString("second_user")) {
                                if (data.getString("first_status") == "online")
                                    activity.isOnline = true
                                else
                                    activity.isOnline = false
                            }

                            activity.updateStatus()
                        }
                    } else {
                        activity.isOnline = false
                        activity.updateStatus()
                    }
                }

            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }

    }

    private val onReceiveData: Emitter.Listener = com.brirotra.connect.app.ux.activity.ReceiveDataListener(this)

    private class ReceiveDataListener constructor(private val activity: ChatActivity) : Emitter.Listener {
        override fun call(vararg args: Any?) {
            activity.runOnUiThread(
                ReceiveDataRunnable(
                    activity,
                    args
                )
            )
        }

    }

    /**
     * Handles one incoming text message. Its created_at is replaced with the local time of
     * arrival, so the time shown is the time of receipt, not the server's.
     */
    private class ReceiveDataRunnable constructor(
        private val activity: ChatActivity,
        private val args: Array<out Any?>
    ) : Runnable {
        override fun run() {

            val models = ArrayList<ChatModel>()
            val data = args[0] as JSONObject
            try {
                val chat = Gson().fromJson(data.toString(), ChatModel::class.java)
                chat.created_at = Utility.Time.getTimeUTC("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                models.add(chat)

                activity.onAddNewMessage(models)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }

    }

    private val onReceiveFileData: Emitter.Listener = com.brirotra.connect.app.ux.activity.ReceiveFileDataListener(this)

    private class ReceiveFileDataListener constructor(private val activity: ChatActivity) : Emitter.Listener {
        override fun call(vararg args: Any?) {
            activity.runOnUiThread(
                ReceiveFileDataRunnable(
                    activity,
                    args
                )
            )
        }

    }

    /**
     * Handles one incoming file message the same way as a text message, including the local
     * arrival time.
     */
    private class ReceiveFileDataRunnable(private val activity: ChatActivity, private val args: Array<out Any?>) :
        Runnable {
        override fun run() {

            val models = ArrayList<ChatModel>()
            val data = args[0] as JSONObject
            try {
                val chat = Gson().fromJson(data.toString(), ChatModel::class.java)
                chat.created_at = Utility.Time.getTimeUTC("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                models.add(chat)

                activity.onAddNewMessage(models)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }

    }

    private val onUploadData: Emitter.Listener = ChatUploadDataListener(this)

    private class UploadDataListener constructor(private val activity: ChatActivity) : Emitter.Listener {
        override fun call(vararg args: Any?) {
            activity.runOnUiThread(
                UploadDataRunnable(
                    activity,
                    args
                )
            )
        }

    }

    /**
     * The server confirms an upload; this only clears the upload flag and does not scroll.
     */
    private class UploadDataRunnable constructor(
        private val activity: ChatActivity,
        private val args: Array<out Any?>
    ) : Runnable {
        override fun run() {

            activity.setUploadingStatus(false)
        }

    }

    private val onShowReceiverData = object : Emitter.Listener {
        override fun call(vararg args: Any?) {

            runOnUiThread(
                OnShowReceiverDataRunnable(
                    args
                )
            )
        }

    }

    private class OnShowReceiverDataRunnable constructor(private val args: Array<out Any?>) : Runnable {
        override fun run() {

        }

    }

    /**
     * Passes the upload flag to the adapter and scrolls to the last row when an upload starts.
     */
    internal fun setUploadingStatus(status: Boolean) {
        adapter.setUploadStatus(status)

        if (status)
            recyclerView.scrollToPosition(adapter.itemCount - 1)

    }

    /**
     * Appends a batch at the end. Into a non-empty list only the new range is announced: 5 items
     * plus 3 new gives notifyItemRangeInserted(5, 3). An empty batch into an empty list still
     * refreshes the whole list.
     */
    internal fun onAddNewMessage(chatModels: List<ChatModel>) {
        if (items.size == 0) {
            items.addAll(chatModels)

            // The messages take the place of the empty-chat row, so the whole list is refreshed.
            adapter.notifyDataSetChanged()
            recyclerView.scrollToPosition(adapter.itemCount - 1)
        } else {
            val size = items.size
            items.addAll(chatModels)
            adapter.notifyItemRangeInserted(size, chatModels.size)
            recyclerView.scrollToPosition(adapter.itemCount - 1)
        }
    }

    /**
     * Appends one message and shows it at the end of the list. The first one takes the place of
     * the empty-chat row, so the whole list is refreshed rather than one row inserted.
     */
    internal fun onAddNewMessage(chatModel: ChatModel) {

        items.add(chatModel)
        adapter.notifyDataSetChanged()
        recyclerView.scrollToPosition(adapter.itemCount - 1)
    }

    /**
     * Sends the typed text as a TEXT message and shows it at once as a local row. Blank input does
     * nothing. When the socket is down the text stays in the box, since it is cleared only after a
     * successful emit.
     */
    private val doSendMessage = object : OnSingleClickListener() {
        override fun onSingleClick(view: View?) {
            if (TextUtils.isEmpty(edit_message.text))
                return

            val model = ChatModel()
            var map = HashMap<String, String>()
            model.msg = edit_message.text.toString()
            if (senderId == mUserId) {
                model.sender_id = senderId.toInt()
                model.receiver_id = receiverId.toInt()
                map.put("senderid", "" + senderId)
                map.put("receiverid", "" + receiverId)
            } else {
                model.sender_id = receiverId.toInt()
                model.receiver_id = senderId.toInt()
                map.put("senderid", "" + receiverId)
                map.put("receiverid", "" + senderId)
            }
            if (isOnline)
                map["flag"] = "1"
            else
                map["flag"] = "0"

            model.msg_is = "TEXT"
            model.created_at = Utility.Time.getTimeUTC("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            model.setisLocal("1")
            map["msg_is"] = "TEXT"
            map["msg"] = edit_message.text.toString()
            map["user"] = mUserName
            map["chat_Id"] = "" + ChatId

            if (!mSocket!!.connected()) {
                Utility.toast(this@ChatActivity.baseContext, "Please connect server")
            } else {
                mSocket!!.emit("msg", JSONObject(map))
                edit_message.setText("")

                items.add(model)
                adapter.notifyDataSetChanged()
                recyclerView.scrollToPosition(adapter.itemCount - 1)
            }


        }

    }

    private val sagListener = object : SagEvent() {
        override fun onZoomImage(view: View, image_path: String, title: String, description: String, type: String) {
            Utility.transition(this@ChatActivity, view, image_path, title, description, type)
        }

        override fun onOpenMap(data: ChatModel, position: Int) {
            try {
                // msg must be the JSON written by sendLocation.
                // {"latitude":"1.5","longitude":"2.5"} gives "geo:1.5,2.5". The comma is
                // added only when a latitude came first.
                val jsonObject = JSONObject(data.msg)
                val uri = StringBuffer()
                if (jsonObject.has("latitude"))
                    uri.append(jsonObject.getString("latitude"))
                if (jsonObject.has("longitude")) {
                    if (uri.isNotEmpty())
                        uri.append(",")
                    uri.append(jsonObject.getString("longitude"))
                }

                // encodedOpaquePart keeps the comma unescaped, so the URI reads "geo:1.5,2.5". If
                // no installed app handles geo URIs, nothing happens.
                val builder = Uri.Builder().scheme("geo").encodedOpaquePart(uri.toString())
                val openLocation = Intent(Intent.ACTION_VIEW, builder.build())
                if (openLocation.resolveActivity(packageManager) != null) {
                    startActivity(openLocation)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        override fun onOpenDocument(item: ChatModel, position: Int) {

            if (item.getisLocal() == "0") {
                if (item.msg.isNullOrEmpty())
                    return

                Utility.openDocument(this@ChatActivity, "https://chatserver.example/demo/chatapp/chat-server/public/img/chats/" + item.msg!!)
            } else if (item.getisLocal() == "1") {
                if (item.msg.isNullOrEmpty())
                    return

                Utility.openDocument(this@ChatActivity, item.msg!!)
            } else if (item.getisLocal() == "2") {
                if (!item.msg.isNullOrEmpty() && !item.msg_type.isNullOrEmpty()) {

                    val file = Utility.Image.saveFile(this@ChatActivity, item.msg!!, item.msg_type!!)
                    if (file != null) {
                        Utility.openDocument(this@ChatActivity, "file://" + file.path)
                    }
                }

            }
        }


    }

    /**
     * The toolbar up arrow goes through onBackPressed so it runs the same socket cleanup as the
     * Back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Takes off every handler this screen added, including the authConnection and loadChatMessages
     * ones added during the handshake, and then disconnects the shared socket before the screen
     * closes.
     */
    override fun onBackPressed() {
        mSocket!!.off(Socket.EVENT_CONNECT, onConnect)
        mSocket!!.off(Socket.EVENT_DISCONNECT, onDisconnect)
        mSocket!!.off(Socket.EVENT_CONNECT_ERROR, onConnectError)
        mSocket!!.off("receive", onReceiveData)
        mSocket!!.off("receiveFile", onReceiveFileData)
        mSocket!!.off("uploadeddata", onUploadData)
        mSocket!!.off("peopleinchat", onLoadReceiver)
        mSocket!!.off("startChat", startChat)
        mSocket!!.off("leave", leaveChat)

        mSocket!!.off("loadChatMessages", onLoadChatMessages)
        mSocket!!.off("authConnection", doAuthentication)
        mSocket!!.disconnect()

        Utility.dismissProgressDialog()

        super.onBackPressed()
    }

    override fun onDestroy() {
        // A screen closed without Back, as on rotation, still takes its handlers off the shared
        // socket, so that no later event reaches its views.
        mSocket?.off(Socket.EVENT_CONNECT, onConnect)
        mSocket?.off(Socket.EVENT_DISCONNECT, onDisconnect)
        mSocket?.off(Socket.EVENT_CONNECT_ERROR, onConnectError)
        mSocket?.off("receive", onReceiveData)
        mSocket?.off("receiveFile", onReceiveFileData)
        mSocket?.off("uploadeddata", onUploadData)
        mSocket?.off("peopleinchat", onLoadReceiver)
        mSocket?.off("startChat", startChat)
        mSocket?.off("leave", leaveChat)
        mSocket?.off("loadChatMessages", onLoadChatMessages)
        mSocket?.off("authConnection", doAuthentication)
        super.onDestroy()
    }

    /**
     * The view callbacks SagActivity requires; this screen shows nothing for them.
     */
    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    override fun networkError() {
    }

    override fun onFailure(message: String) {
    }

    override fun showMessage(message: String) {
    }

    /**
     * Routes picker results by request code. A cancelled pick or a result other than RESULT_OK
     * does nothing. Gallery, camera and document picks are sent as uploads, and a picked contact
     * is sent as a CONTACT message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_CANCELED)
            return

        if (resultCode ==RESULT_OK) {
            if(requestCode ==GALLERY){
                if(data ==null)
                    return

                // The gallery URI is turned into a file path; the connection is checked before the
                // image is compressed, so no work is done while offline.
                val photoFile = Utility.Image.getRealPathFromURI(this, data.data!!)

                if(photoFile !=null) {
                    if (!mSocket!!.connected()) {
                        Toast.makeText(this@ChatActivity.baseContext, "Please connect server", Toast.LENGTH_SHORT).show()
                    } else {
                        val compressImage = Compressor(this).compressToBitmap(File(photoFile))
                        val lUri = Uri.parse(photoFile)
                        sendMessageImage(compressImage, lUri)
                    }
                }
            } else if (requestCode ==CAMERA) {
                if(data ==null)
                    return

                // Without an output URI the camera app returns only a small bitmap in the "data"
                // extra. It is saved to disk first so Compressor has a file to read.
                val thumbnail: Bitmap = data.extras!!.get("data") as Bitmap

                val path = saveImage(thumbnail)
                val compressImage = Compressor(this).compressToBitmap(File(path))
                val lUri = Uri.parse(path)
                sendMessageImage(compressImage, lUri)
            } else if (requestCode == DOCUMENT) {
                if(data ==null)
                    return

                val path = FileUtils.getPath(this,data.data)
                if (path == null)
                    return
                if (!mSocket!!.connected()) {
                    Toast.makeText(this@ChatActivity.baseContext, "Please connect server", Toast.LENGTH_SHORT).show()
                } else {
                    // A size of at most 10 is accepted: a 10 MB file is sent, while 10.5 MB shows
                    // the limit message.
                    if (Utility.Image.getSizeMB(this, data.data) <= 10)
                        sendMessageDocument(path, data.data!!)
                    else
                        Utility.toast(this, "The document size exceeds the allowable limit less then 10MB.")

                }
            } else if (requestCode == CONTACT) {
                if(data ==null)
                    return
                if(data.data ==null)
                    return

                sendContact(data.data!!)
            }
        }

    }

    /**
     * Writes the bitmap as a JPEG at quality 90 to <external storage>/chat/<millis>.jpg and tells
     * the media scanner about it. It returns the absolute path, or "" if writing throws an
     * IOException.
     */
    private fun saveImage(bitmap: Bitmap): String {
        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        val directory = File(Environment.getExternalStorageDirectory().toString() + "/chat")
        // have the object build the directory structure, if needed.
        if (!directory.exists()) {
            directory.mkdirs()
        }

        try {
            val calendar = Calendar.getInstance()

            // The current time in milliseconds names the file, so two shots in the same
            // millisecond would share a name.
            val fileName = "" + calendar.timeInMillis + ".jpg"
            val file = File(directory, fileName)
            file.createNewFile()
            val outputStream = FileOutputStream(file)
            outputStream.write(bytes.toByteArray())
            MediaScannerConnection.scanFile(this, arrayOf(file.path), arrayOf("image/jpeg"), null)
            outputStream.close()
            Log.d("TAG", "File Saved::---&gt;" + file.absolutePath)
            return file.absolutePath
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return ""
    }

    private val onActionGallery = object : OnSingleClickListener() {

        override fun onSingleClick(view: View?) {
            if (layoutAttachment.visibility == View.VISIBLE)
                toggleView()

            // Opens the system image picker; the result comes back to onActivityResult with the
            // GALLERY code.
            val intent = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            startActivityForResult(intent, GALLERY)
        }
    }

    private val onActionCamera = object : OnSingleClickListener() {

        override fun onSingleClick(view: View?) {
            if (layoutAttachment.visibility == View.VISIBLE)
                toggleView()

            // Opens the camera with no output URI, so the result carries only a thumbnail bitmap.
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(intent, CAMERA)
        }
    }

    private val onActionDocument = object : OnSingleClickListener() {

        override fun onSingleClick(view: View?) {


            // Word, PowerPoint, Excel, plain text and PDF files may be picked.
            val mimeTypes = arrayOf(
                "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .doc & .docx
                "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .ppt & .pptx
                "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xls & .xlsx
                "text/plain", "application/pdf"
            )

            if (layoutAttachment.visibility == View.VISIBLE)
                toggleView()


            val intent = Intent(Intent.ACTION_GET_CONTENT)

            // Joins the types with "|", e.g. "application/msword|…|application/pdf", and sets this
            // as the type. The full list is also passed as EXTRA_MIME_TYPES.
            val mimeTypesStr = StringBuffer()
            for (s in mimeTypes) {
                if (mimeTypesStr.isNotEmpty()) {
                    mimeTypesStr.append("|")
                }
                mimeTypesStr.append(s)
            }

            intent.type = mimeTypesStr.toString()

            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            startActivityForResult(intent, DOCUMENT)
        }
    }

    private val onActionContact = object : OnSingleClickListener() {

        override fun onSingleClick(view: View?) {
            if (layoutAttachment.visibility == View.VISIBLE)
                toggleView()

            // Picking from the phone table returns a URI to one phone row, which has the
            // DISPLAY_NAME and NUMBER columns that sendContact reads.
            val intent = Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
            startActivityForResult(intent, CONTACT)
        }
    }

    private val onActionLocation = object : OnSingleClickListener() {

        override fun onSingleClick(view: View?) {
            if (layoutAttachment.visibility == View.VISIBLE)
                toggleView()

            val saveLon = preference.get(Constant.Pref.Location.LONGITUDE, 0.0f)
            val saveLat = preference.get(Constant.Pref.Location.LATITUDE, 0.0f)
            // 0.0f is the default for a location not saved yet, so a coordinate of exactly 0 also
            // stops sending. Tapping without a saved location only closes the panel.
            if (!saveLat.equals(0.0f) && !saveLon.equals(0.0f))
                sendLocation()

        }
    }

    /**
     * Asks for camera, storage and microphone access at start-up. The outcome is not looked at;
     * without a grant, recording or saving fails later inside its own try blocks.
     */
    private fun requestMultiplePermissions() {
        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
            ).withListener(RequestMultiplePermissionsListener())
            .withErrorListener(object : PermissionRequestErrorListener {
                override fun onError(error: DexterError?) {
                    Toast.makeText(applicationContext, "Some Error! ", Toast.LENGTH_SHORT).show()
                }

            })
            .onSameThread()
            .check()
    }

    private class RequestMultiplePermissionsListener : MultiplePermissionsListener {
        override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
        }

        override fun onPermissionRationaleShouldBeShown(
            permissions: MutableList<PermissionRequest>?,
            token: PermissionToken?
        ) {
            // Goes on with the system permission dialog without showing the user an explanation
            // first.
            token!!.continuePermissionRequest()
        }
    }

    /**
     * Sets up a fresh MediaRecorder in the order it needs: audio source, then output format, then
     * output file and encoder, then prepare before start. The path ends in ".mp3" because
     * onLongPress only sends names with that ending. A failed prepare or start is only printed,
     * and the chronometer still starts.
     */
    private fun startRecording() {
        mediaRecorder = MediaRecorder()
        mediaRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder?.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)

        val dir = Environment.getExternalStorageDirectory()

        val directoryPath = dir.absolutePath + "/chatapp/audios"

        val rootDirectory = File(directoryPath)
        if (!rootDirectory.exists()) rootDirectory.mkdirs()

        // Files are named by the current time in milliseconds under <external
        // storage>/chatapp/audios, created above if missing.
        fileNameRecorded = dir.absolutePath + "/chatapp/audios/" + System.currentTimeMillis() + ".mp3"

        mediaRecorder?.setOutputFile(fileNameRecorded)

        mediaRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)

        try {
            mediaRecorder?.prepare()
            mediaRecorder?.start()
        } catch (e: Exception) {
            e.printStackTrace()

        }

        chronometer.base = SystemClock.elapsedRealtime()
        chronometer.start()
    }

    /**
     * Stops and releases the current recorder and resets the chronometer to zero. stop() throws
     * when nothing was recorded, for example after a very short press, and then the name is
     * emptied so onLongPress sends nothing.
     */
    private fun stopRecording() {
        if (mediaRecorder == null)
            return

        try {
            mediaRecorder?.stop()
        } catch (e: Exception) {
            e.printStackTrace()
            // Nothing usable was recorded, so nothing is sent.
            fileNameRecorded = ""
        }
        mediaRecorder?.release()

        chronometer.stop()
        chronometer.base = SystemClock.elapsedRealtime()
    }

    /**
     * Asks for location permission and for location to be turned on if needed. Updates are only
     * started when both already hold, so a grant given now takes effect on the next resume.
     */
    override fun onResume() {

        val hasPermission = AndroidLocationProvider.hasLocationPermission(this)
        val isEnabled = AndroidLocationProvider.isLocationEnabled(this)

        if (!hasPermission) {
            AndroidLocationProvider.requestLocationPermission(this)
        }

        if (!isEnabled) {
            AndroidLocationProvider.requestLocationEnabling(this)
        }

        if (hasPermission && isEnabled) {
            AndroidLocationProvider.registerLocationListener(locationListener)
            AndroidLocationProvider.startRequestingLocationUpdates()
            AndroidLocationProvider.requestLastKnownLocation()
        }

        super.onResume()
    }

    /**
     * Removes the listener registered in onResume so no updates arrive while the screen is in the
     * background.
     */
    override fun onPause() {
        AndroidLocationProvider.unregisterLocationListener(locationListener)
        AndroidLocationProvider.stopRequestingLocationUpdates()
        super.onPause()
    }

    /**
     * Saves each non-null fix to preferences for sendLocation. Doubles are narrowed to floats,
     * which keep about seven significant digits: 12.3456789 is stored as about 12.345679.
     */
    private val locationListener = object : LocationListener {
        override fun onLocationUpdated(locationProvider: LocationProvider?, location: Location?) {
            if (location == null)
                return

            preference.set(Constant.Pref.Location.LATITUDE, location.latitude.toFloat())
            preference.set(Constant.Pref.Location.LONGITUDE, location.longitude.toFloat())
        }
    }

    companion object {
        /**
         * Log tag used by sendContact when it logs an exception.
         */
        var TAG: String = ChatActivity::class.java.simpleName
    }

}
