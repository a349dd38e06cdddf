/*
 * Feeds a RecyclerView of chat messages from a shared ArrayList of ChatModel and gives each row
 * one of twelve view-type codes. getItemViewType sorts each message into sent or received by
 * comparing its sender_id with the user ID stored in Preference, then by its msg_is type.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder passes the item to that
 * holder's bind and sends document and location taps to the SagListener. Two flags, set through
 * setProgress and setUploadStatus, change the row count: an empty list shows one placeholder row
 * or, while loading, none, and an upload adds a trailing progress row. The adapter keeps the
 * caller's list by reference, so callers that change it must notify the adapter themselves.
 */
package com.brirotra.connect.app.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.amulyakhare.textdrawable.TextDrawable
import com.brirotra.connect.app.R
import com.brirotra.connect.app.common.Constant
import com.brirotra.connect.app.common.Preference
import com.brirotra.connect.app.common.Utility
import com.brirotra.connect.app.interfaces.OnSingleClickListener
import com.brirotra.connect.app.interfaces.SagListener
import com.brirotra.connect.app.ux.model.ChatModel
import com.brirotra.connect.app.ux.model.EmptyViewHolder
import com.brirotra.connect.app.ux.model.ProgressBottomVH

import org.json.JSONObject

class ChatAdapter(val preference: Preference,
                  val list: ArrayList<ChatModel>,
                  private val listener: SagListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * When true, an empty list shows no rows at all instead of the placeholder row. It is set
     * through setProgress and read only by getItemCount.
     */
    private var isProgress: Boolean = false
    /**
     * When true and the list is not empty, one extra row after the last message shows a progress
     * indicator. It is set through setUploadStatus.
     */
    private var isUploadProgress: Boolean = false
    /**
     * These are the view-type codes that getItemViewType returns and onCreateViewHolder matches.
     * Each must be distinct, because any code that matches no branch falls through to the
     * empty-state row.
     */
    private val UPLOADING = 99
    private val EMPTY = 101
    private val SENT_TEXT = 102
    private val SENT_IMAGE = 103
    private val SENT_DOC = 104
    private val SENT_CONTACT = 105
    private val SENT_LOCATION = 106
    private val RECEIVED_TEXT = 107
    private val RECEIVED_IMAGE = 108
    private val RECEIVED_DOC = 109
    private val RECEIVED_CONTACT = 110
    private val RECEIVED_LOCATION = 111

    /**
     * Every branch inflates with attachToRoot set to false, because RecyclerView attaches the row
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == RECEIVED_TEXT) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_receive_text, parent, false)
            return ChatReceiveTextVH(view)
        }
        if (viewType == RECEIVED_IMAGE) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_receive_image, parent, false)
            return ChatReceiveImageVH(view)
        }
        if (viewType == RECEIVED_DOC) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_receive_doc, parent, false)
            return ChatReceiveDocVH(view)
        }
        if (viewType == RECEIVED_CONTACT) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_receive_contact, parent, false)
            return ChatReceiveContactVH(view)
        }
        if (viewType == RECEIVED_LOCATION) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_receive_location, parent, false)
            return ChatReceiveLocationVH(view)
        }
        if (viewType == SENT_TEXT) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_send_text, parent, false)
            return ChatSendTextVH(view)
        }
        if (viewType == SENT_IMAGE) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_send_image, parent, false)
            return ChatSendImageVH(view)
        }
        if (viewType == SENT_DOC) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_send_doc, parent, false)
            return ChatSendDocVH(view)
        }
        if (viewType == SENT_CONTACT) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_send_contact, parent, false)
            return ChatSendContactVH(view)
        }
        if (viewType == SENT_LOCATION) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_send_location, parent, false)
            return ChatSendLocationVH(view)
        }
        if (viewType == UPLOADING) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_bottom_progress, parent, false)
            return ProgressBottomVH(view)
        }
        // Any code not matched above lands here, which in practice is EMPTY. The layout is chosen
        // from the network state when the holder is created, not each time it is bound.
        val view = LayoutInflater.from(parent.context).inflate(if (Utility.isNetworkAvailable(parent.context)) R.layout.item_empty_chat else R.layout.item_no_internet, parent, false)
        return EmptyViewHolder(view)
    }

    /**
     * Example: with 3 messages and an upload running, the count is 4 and position 3 becomes the
     * UPLOADING row. With 0 messages the count is 1 for the placeholder, or 0 while isProgress is
     * set. isUploadProgress has no effect on an empty list.
     */
    override fun getItemCount(): Int {
        if (list.size == 0) {
            return if (isProgress) {
                0
            } else {
                1
            }
        }

        if (isUploadProgress) {
            return (list.size + 1)
        }
        return list.size
    }

    /**
     * Both setters redraw every row with notifyDataSetChanged, because either flag can add or
     * remove a row.
     */
    fun setProgress(isProgress: Boolean) {
        this.isProgress = isProgress
        notifyDataSetChanged()
    }

    fun setUploadStatus(isUpload: Boolean) {
        this.isUploadProgress = isUpload
        notifyDataSetChanged()
    }

    /**
     * This must agree with getItemCount. Position list.size is only reached when the upload row
     * was counted, and an empty list gives EMPTY for its single row.
     */
    override fun getItemViewType(position: Int): Int {
        if (list.size == 0) {
            return EMPTY
        }
        if (list.size == position) {
            return UPLOADING
        }

        val model = list[position]
        // The stored ID is parsed with toInt on every call, so it must be a numeric string. A
        // message whose sender_id equals it is drawn on the sent side.
        if (model.sender_id == preference.get(Constant.Pref.User.ID, "").toInt()) {
            // Type matching ignores case through toUpperCase, and msg_is must be non-null. Any
            // value other than the four listed is shown as a document.
            when (model.msg_is!!.toUpperCase()) {
                "TEXT" -> return SENT_TEXT
                "IMAGE" -> return SENT_IMAGE
                "LOCATION" -> return SENT_LOCATION
                "CONTACT" -> return SENT_CONTACT
                else -> return SENT_DOC
            }
        }

        // The same type mapping applies to messages from any other sender.
        when (model.msg_is!!.toUpperCase()) {
            "TEXT" -> return RECEIVED_TEXT
            "IMAGE" -> return RECEIVED_IMAGE
            "LOCATION" -> return RECEIVED_LOCATION
            "CONTACT" -> return RECEIVED_CONTACT
            else -> return RECEIVED_DOC
        }
    }


    /**
     * Holders are matched by class, so ProgressBottomVH and EmptyViewHolder fall through and
     * nothing is bound on them. Only document rows, through onOpenDocument, and location rows,
     * through onOpenMap, pass taps on to the listener.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ChatReceiveTextVH -> {
                holder.bind(list[position])
                holder.mainView.setOnClickListener {

                }
            }
            is ChatReceiveImageVH -> {
                holder.bind(list[position])
                holder.mainView.setOnClickListener {

                }
            }
            is ChatReceiveDocVH -> {
                holder.bind(list[position])
                // OnSingleClickListener wraps the tap. The item is read from list when the tap
                // happens, using the position passed to this bind.
                holder.mainView.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(view: View?) {
                        listener.onOpenDocument(list[position], position)
                    }
                })
            }
            is ChatReceiveContactVH -> {
                holder.bind(list[position])
                holder.mainView.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(view: View?) {

                    }
                })
            }
            is ChatReceiveLocationVH -> {
                holder.bind(list[position])
                holder.mainView.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(view: View?) {
                        // The location row passes its ChatModel to the listener; the coordinates
                        // themselves stay inside msg as JSON.
                        listener.onOpenMap(list[position], position)
                    }
                })
            }
            is ChatSendTextVH -> {
                holder.bind(list[position])
                holder.mainView.setOnClickListener {

                }
            }
            is ChatSendImageVH -> {
                holder.bind(list[position])
                holder.mainView.setOnClickListener {

                }
            }
            is ChatSendDocVH -> {
                holder.bind(list[position])
                holder.mainView.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(view: View?) {
                        listener.onOpenDocument(list[position], position)
                    }
                })
            }
            is ChatSendContactVH -> {
                holder.bind(list[position])
                holder.mainView.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(view: View?) {

                    }
                })
            }
            is ChatSendLocationVH -> {
                holder.bind(list[position])
                holder.mainView.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(view: View?) {
                        listener.onOpenMap(list[position], position)
                    }
                })
            }
        }
    }

    /**
     * Builds a rounded-rectangle letter icon from the text, upper-cased, or from "?" when the text
     * is null. The text is bold and white on a fixed background color, and 8 dp of font size and 2
     * dp of corner radius are converted to pixels for the image's display.
     */
    fun createTextIcon(image: ImageView, text: String?) {
        val drawable = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .useFont(Typeface.DEFAULT)
                .fontSize(Utility.PxDp.dpToPx(image.context, 8)) /* size in px */
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRoundRect(text?.toUpperCase() ?: "?", Color.parseColor("#A3A3A3"), Utility.PxDp.dpToPx(image.context, 2))
        image.setImageDrawable(drawable)
    }

    /**
     * Picks the image source from getisLocal. "1" loads msg as a local file, "0" appends msg as a
     * file name to the fixed server image path, and "2" decodes an inline Base64 data URI. Each
     * branch also sets a tap handler that opens the zoom view through onZoomImage with the
     * matching source tag, FILE or HTTP. Any other value sets neither the image nor a handler.
     */
    fun loadImage(image: ImageView, progressView: View, item: ChatModel) {
        if (item.getisLocal() == "1") {
            Utility.Image.loadImagePicassoFile(image, item.msg, progressView)
            image.setOnClickListener { view -> listener.onZoomImage(view, item.msg!!, "", "", "FILE") }
        } else if (item.getisLocal() == "0") {
            Utility.Image.loadImagePicasso(image, "https://media.example/demo/chatapp/chat-server/public/img/chats/" + item.msg, progressView)
            image.setOnClickListener { view -> listener.onZoomImage(view, "https://media.example/demo/chatapp/chat-server/public/img/chats/" + item.msg, "", "", "HTTP") }
        } else if (item.getisLocal() == "2") {
            // message holds a data URI; the part after the comma is the Base64 payload
            val data = item.msg!!.split(",");
            // Takes the second comma-separated piece, so "data:image/png;base64,xyz" gives "xyz".
            // The text needs at least one comma for data[1] to exist.
            val base64Data = data[1]
            image.setImageBitmap(Utility.Image.decodeBase64ToBitmap(base64Data))
            image.setOnClickListener { view ->
                val file = Utility.Image.saveImage(image.context, base64Data)
                if (file != null) {
                    listener.onZoomImage(view, "file://" + file.path, "", "", "FILE")
                }
            }
        }
    }

    /**
     * Every view lookup uses !!, so each layout must contain these ids or creating the holder
     * throws.
     */
    inner class ChatReceiveTextVH(view: View) : RecyclerView.ViewHolder(view) {
        val mainView = view.findViewById<RelativeLayout>(R.id.mainView)!!
        private val message = view.findViewById<TextView>(R.id.message)!!
        private val time = view.findViewById<TextView>(R.id.time)!!

        fun bind(item: ChatModel) {
            // created_at must be non-null and must parse as a UTC date string. The label shows the
            // time of day that Utility.getTimeOfDay formats from it.
            val date = Utility.getStringFormatToDateUTC(item.created_at!!)!!
            time.text = Utility.getTimeOfDay(date)
            message.text = item.msg
        }
    }

    inner class ChatReceiveImageVH(view: View) : RecyclerView.ViewHolder(view) {
        val mainView = view.findViewById<RelativeLayout>(R.id.mainView)!!
        private val image = view.findViewById<ImageView>(R.id.image)!!
        private val progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)!!
        private val time = view.findViewById<TextView>(R.id.time)!!

        fun bind(item: ChatModel) {
            val date = Utility.getStringFormatToDateUTC(item.created_at!!)!!
            time.text = Utility.getTimeOfDay(date)

            // The image source and its tap action come from the shared loadImage, the same as for
            // sent images.
            loadImage(image, progressBar, item)
        }
    }

    inner class ChatReceiveDocVH(view: View) : RecyclerView.ViewHolder(view) {
        val mainView = view.findViewById<RelativeLayout>(R.id.mainView)!!
        private val iconDoc = view.findViewById<ImageView>(R.id.icon_doc)!!
        private val message = view.findViewById<TextView>(R.id.message)!!
        private val extension = view.findViewById<TextView>(R.id.extension)!!
        private val time = view.findViewById<TextView>(R.id.time)!!

        fun bind(item: ChatModel) {
            val date = Utility.getStringFormatToDateUTC(item.created_at!!)!!
            time.text = Utility.getTimeOfDay(date)
            message.text = item.msg
            // The extension is everything after the last dot, so "report.pdf" gives "pdf". With no
            // dot, lastIndexOf returns -1 and the whole name is shown.
            val extension = item.msg?.let {
                it.substring(item.msg!!.lastIndexOf(".") + 1)
            }
            this.extension.text = extension
        }
    }

    /**
     * The contact row shows a name and a number taken from the JSON carried in msg.
     */
    inner class ChatReceiveContactVH(view: View) : RecyclerView.ViewHolder(view) {
        val mainView = view.findViewById<RelativeLayout>(R.id.mainView)!!
        private val iconDoc = view.findViewById<ImageView>(R.id.icon_doc)!!
        private val name = view.findViewById<TextView>(R.id.name)!!
        private val number = view.findViewById<TextView>(R.id.number)!!
        private val time = view.findViewById<TextView>(R.id.time)!!

        fun bind(item: ChatModel) {
            val date = Utility.getStringFormatToDateUTC(item.created_at!!)!!
            time.text = Utility.getTimeOfDay(date)
            // msg is expected to be a JSON object with optional "name" and "number" keys. Parse
            // failures are caught and logged, so the row still binds. A recycled row shows no
            // earlier message's name or number.
            name.text = ""
            number.text = ""
            try {
                val jsonObj = JSONObject(item.msg);
                if (jsonObj.has("name"))
                    name.text = jsonObj.getString("name")
                if (jsonObj.has("number"))
                    number.text = jsonObj.getString("number")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * The location row shows the coordinates taken from the JSON carried in msg.
     */
    inner class ChatReceiveLocationVH(view: View) : RecyclerView.ViewHolder(view) {
        val mainView = view.findViewById<RelativeLayout>(R.id.mainView)!!
        private val location = view.findViewById<TextView>(R.id.location)!!
        private val time = view.findViewById<TextView>(R.id.time)!!
        private val iconDoc = view.findViewById<ImageView>(R.id.icon_doc)!!

        fun bind(item: ChatModel) {
            // The label is cleared first, so a recycled row never shows an earlier location when
            // parsing fails.
            location.text = ""
            try {
                val jsonObj = JSONObject(item.msg);
                // Joins the values as latitude:longitude, so
                // {"latitude":"12.5","longitude":"77.1"} gives "12.5:77.1". The colon is added
                // only when a latitude came first, so a lone longitude appears without one.
                var str = StringBuffer()
                if (jsonObj.has("latitude"))
                    str.append(jsonObj.getString("latitude"))
                if (jsonObj.has("longitude")) {
                    if (str.length > 0) {
                        str.append(":")
                    }
                    str.append(jsonObj.getString("longitude"))
                }
                location.text = str.toString()
            } catch (e: Exception) {
                // A parse failure is only logged; the time is still set below, so the row binds
                // with an empty location.
                e.printStackTrace()
            }

            val date = Utility.getStringFormatToDateUTC(item.created_at!!)!!
            time.text = Utility.getTimeOfDay(date)
        }
    }

    /**
     * The sent text row shows msg as it is, with the time of day from created_at.
     */
    inner class ChatSendTextVH(view: View) : RecyclerView.ViewHolder(view) {
        val mainView = view.findViewById<RelativeLayout>(R.id.mainView)!!
        private val message = view.findViewById<TextView>(R.id.message)!!
        private val time = view.findViewById<TextView>(R.id.time)!!

        fun bind(item: ChatModel) {
            message.text = item.msg
            val date = Utility.getStringFormatToDateUTC(item.created_at!!)!!
            time.text = Utility.getTimeOfDay(date)
        }
    }

    /**
     * The sent image uses the same loadImage path, so a message still stored locally ("1" or "2")
     * can be shown before it is on the server.
     */
    inner class ChatSendImageVH(view: View) : RecyclerView.ViewHolder(view) {
        val mainView = view.findViewById<RelativeLayout>(R.id.mainView)!!
        private val time = view.findViewById<TextView>(R.id.time)!!
        private val image = view.findViewById<ImageView>(R.id.image)!!
        private val progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)!!

        fun bind(item: ChatModel) {
            val date = Utility.getStringFormatToDateUTC(item.created_at!!)!!
            time.text = Utility.getTimeOfDay(date)
            loadImage(image, progressBar, item)
        }
    }

    /**
     * The document row shows a file name and its extension; taps are wired in onBindViewHolder.
     */
    inner class ChatSendDocVH(view: View) : RecyclerView.ViewHolder(view) {
        val mainView = view.findViewById<RelativeLayout>(R.id.mainView)!!
        private val message = view.findViewById<TextView>(R.id.message)!!
        private val time = view.findViewById<TextView>(R.id.time)!!
        private val extension = view.findViewById<TextView>(R.id.extension)!!
        private val iconDoc = view.findViewById<ImageView>(R.id.icon_doc)!!

        fun bind(item: ChatModel) {
            // a local document holds a file path; show only the file name
            if (item.getisLocal()!! == "1") {
                item.msg?.let {
                    // Empty text is skipped. For example, "/sdcard/Docs/a.pdf" shows "a.pdf",
                    // because the text after the last slash is kept.
                    if (item.msg!!.length > 0)
                        message.text = item.msg!!.substring(item.msg!!.lastIndexOf("/") + 1)
                }
            } else {
                // getisLocal must be non-null here because of the !! above. Values other than "1"
                // show msg unchanged.
                message.text = item.msg
            }
            val date = Utility.getStringFormatToDateUTC(item.created_at!!)!!
            time.text = Utility.getTimeOfDay(date)

            // The extension comes from the full msg, not from the shortened name, so
            // "/sdcard/Docs/a.pdf" gives "pdf".
            val extension = item.msg?.let {
                it.substring(item.msg!!.lastIndexOf(".") + 1)
            }
            this.extension.text = extension
        }
    }


    /**
     * The sent contact row reads its name and number from msg with the same JSON rules as the
     * received contact row.
     */
    inner class ChatSendContactVH(view: View) : RecyclerView.ViewHolder(view) {
        val mainView = view.findViewById<RelativeLayout>(R.id.mainView)!!
        private val name = view.findViewById<TextView>(R.id.name)!!
        private val number = view.findViewById<TextView>(R.id.number)!!
        private val time = view.findViewById<TextView>(R.id.time)!!
        private val iconDoc = view.findViewById<ImageView>(R.id.icon_doc)!!

        fun bind(item: ChatModel) {
            // Both fields are cleared before parsing, so a missing key or bad JSON leaves them
            // blank rather than showing a recycled row's values.
            name.text = ""
            number.text = ""
            try {
                val jsonObj = JSONObject(item.msg);
                if (jsonObj.has("name"))
                    name.text = jsonObj.getString("name")
                if (jsonObj.has("number"))
                    number.text = jsonObj.getString("number")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val date = Utility.getStringFormatToDateUTC(item.created_at!!)!!
            time.text = Utility.getTimeOfDay(date)
        }
    }

    /**
     * The sent location row builds its label with the same latitude:longitude rules as the
     * received location row.
     */
    inner class ChatSendLocationVH(view: View) : RecyclerView.ViewHolder(view) {
        val mainView = view.findViewById<RelativeLayout>(R.id.mainView)!!
        private val location = view.findViewById<TextView>(R.id.location)!!
        private val time = view.findViewById<TextView>(R.id.time)!!
        private val iconDoc = view.findViewById<ImageView>(R.id.icon_doc)!!

        fun bind(item: ChatModel) {
            // The label is cleared before parsing for the same recycling reason as on the received
            // side.
            location.text = ""
            try {
                val jsonObj = JSONObject(item.msg);
                var str = StringBuffer()
                if (jsonObj.has("latitude"))
                    str.append(jsonObj.getString("latitude"))
                if (jsonObj.has("longitude")) {
                    if (str.length > 0) {
                        str.append(":")
                    }
                    str.append(jsonObj.getString("longitude"))
                }
                location.text = str.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The time is set after the try block, so a bad location payload never stops the time
            // label from updating.
            val date = Utility.getStringFormatToDateUTC(item.created_at!!)!!
            time.text = Utility.getTimeOfDay(date)
        }
    }
}
