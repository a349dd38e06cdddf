/*
 * RecyclerView adapter for the chat home list. It shows either chat rows or one placeholder row;
 * the placeholder is the empty-chat or no-internet layout, depending on connectivity. Counting,
 * view types and binding all read dataSearch, which the search Filter swaps between the full data
 * list and a filtered copy. Row taps, and the actions in the long-press dialog, are passed to
 * SagListener with the row's ChatModel and position. setProgress suppresses the placeholder while
 * the list is still loading.
 */
package com.brirotra.connect.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.github.curioustechizen.ago.RelativeTimeTextView
import com.mikhaellopez.circularimageview.CircularImageView
import com.brirotra.connect.app.R
import com.brirotra.connect.app.common.Utility
import com.brirotra.connect.app.interfaces.SagListener
import com.brirotra.connect.app.ux.model.ChatModel
import com.brirotra.connect.app.ux.model.EmptyViewHolder

class ChatHomeAdapter(
    val data: ArrayList<ChatModel>,
    private val sagListener: SagListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * While true and the list is empty, the item count is 0, so no placeholder shows during
     * loading.
     */
    private var isProgress = false
    /**
     * EMPTY marks the single placeholder row; CHAT marks a conversation row.
     */
    private val EMPTY = 101
    private val CHAT = 102

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == CHAT) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_home, parent, false)
            return ChatViewHolder(view)
        }else{
            // The connectivity check runs only when a placeholder view is inflated, so that view
            // keeps the layout chosen at that moment.
            val view = LayoutInflater.from(parent.context).inflate(
                if (Utility.isNetworkAvailable(parent.context)) R.layout.item_empty_chat else R.layout.item_no_internet,
                parent, false
            )
            return EmptyViewHolder(view)
        }
    }

    /**
     * With an empty list that is not loading this gives 1, the placeholder. With 5 matching chats
     * it gives 5.
     */
    override fun getItemCount() = if (dataSearch!!.isEmpty()) {
        if (isProgress) 0 else 1
    } else dataSearch!!.size

    /**
     * Rebinds the whole list, so the placeholder appears or disappears at once.
     */
    fun setProgress(isProgress: Boolean) {
        this.isProgress = isProgress
        notifyDataSetChanged()
    }

    /**
     * The type depends only on whether the list is empty, never on position, so an empty list
     * yields exactly one EMPTY row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (dataSearch!!.isEmpty()) {
            EMPTY
        } else {
            CHAT
        }
    }

    /**
     * Starts as the same list object as data, not a copy, so rows added to data show here until a
     * filter result replaces it.
     */
    private var dataSearch: ArrayList<ChatModel>? = data

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {

                // Matches on the other user's name or the last message text. The list that the
                // rows read is replaced on the UI thread, in publishResults.
                val found = if (constraint == null || constraint.isEmpty()) {
                    // An empty or null query returns the full list object itself.
                    data
                } else {
                    val filtered = ArrayList<ChatModel>()
                    // Both fields are compared case-insensitively. For example, the query "an"
                    // matches the name "Anna". The continue stops a row that matches on both name
                    // and message from being added twice.
                    for (row in data) {
                        row.second_user_name?.let {
                            if (it.contains(constraint, true)) {
                                filtered.add(row)
                                continue
                            }
                        }
                        row.msg?.let {
                            if (it.contains(constraint, true)) {
                                filtered.add(row)
                            }
                        }
                    }
                    filtered
                }
                return FilterResults().apply { values = found }
            }

            override fun publishResults(
                charSequence: CharSequence?,
                filterResults: FilterResults?
            ) {
                // A null result leaves the current list in place, but the views are still
                // refreshed.
                filterResults?.values?.let {
                    dataSearch = it as ArrayList<ChatModel>
                }
                notifyDataSetChanged()
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ChatViewHolder)
            holder.apply {
                // The click handlers capture this bind-time position and look the row up in
                // dataSearch again when tapped.
                bind(dataSearch!![position])
                mainView.setOnClickListener {
                    sagListener.doChat(dataSearch!![position], position)
                }
                // A long press offers the chat's actions, which the listener carries out.
                mainView.setOnLongClickListener {
                    val chat = dataSearch!![position]
                    AlertDialog.Builder(it.context).setTitle(chat.second_user_name)
                        .setPositiveButton("Ping") { _, _ -> sagListener.onChatPing(chat, position) }
                        .setNeutralButton("Block") { _, _ -> sagListener.onChatBlock(chat, position) }
                        .setNegativeButton("Delete") { _, _ -> sagListener.onChatDelete(chat, position) }
                        .show()
                    // Returning true consumes the long press, so the normal click handler does not
                    // also fire.
                    true
                }
            }
    }

    /**
     * Looks up the row's views once per holder; bind fills them from a ChatModel on each reuse.
     */
    class ChatViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mainView: RelativeLayout = view.findViewById(R.id.mainView)
        private val icon: CircularImageView = view.findViewById(R.id.icon)
        private val name: TextView = view.findViewById(R.id.name)
        private val isType: ImageView = view.findViewById(R.id.is_type)
        private val message: TextView = view.findViewById(R.id.message)
        private val time: RelativeTimeTextView = view.findViewById(R.id.time)
        private val count: TextView = view.findViewById(R.id.count)
        fun bind(item: ChatModel) {
            name.text = item.second_user_name
            // profile_pic is appended to a fixed media base path. The default user icon resource
            // is passed alongside it.
            Utility.Image.loadImageCache(
                icon,
                "https://chat.example/demo/chatapp/media/user/" + item.profile_pic,
                R.mipmap.ic_user_default
            )
            // The badge shows only for positive counts: 3 shows "3", while 0 hides it.
            val unread = item.unread
            count.text = unread.toString()
            if (unread > 0) {
                count.visibility = View.VISIBLE
            } else {
                count.visibility = View.GONE
            }
            // created_at is parsed by Utility.Time.getDateUTC using an ISO-8601 pattern with
            // milliseconds and a literal Z. Its millisecond time becomes the reference for the
            // relative-time text.
            time.setReferenceTime(
                Utility.Time.getDateUTC(
                    item.created_at.toString(),
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
                ).time
            )

            // Reset on every bind because a recycled holder may have hidden the icon for an
            // earlier text row.
            isType.visibility = View.VISIBLE
            // Uppercasing lets "image" and "Image" both match. A null or unrecognised type falls
            // through to the document case.
            when (item.msg_is?.uppercase()) {
                "IMAGE" -> {
                    isType.setImageResource(R.drawable.is_image)
                    message.text = "Image"
                }

                "LOCATION" -> {
                    isType.setImageResource(R.drawable.is_location)
                    message.text = "Location"
                }


                "VIDEO" -> {
                    isType.setImageResource(R.drawable.is_video)
                    message.text = "Video"
                }


                "TEXT" -> {
                    isType.visibility = View.GONE
                    message.text = item.msg
                }


                "MP3" -> {
                    isType.setImageResource(R.drawable.is_audio)
                    message.text = "Audio"
                }


                "CONTACT" -> {
                    isType.setImageResource(R.drawable.is_contact)
                    message.text = "Contact"
                }

                else -> {
                    isType.setImageResource(R.drawable.is_document)
                    message.text = "Document"
                }
            }
        }
    }

}
