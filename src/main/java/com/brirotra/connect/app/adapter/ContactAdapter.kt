/*
 * Feeds a RecyclerView contact list with two row kinds: registered contacts, whose row opens a
 * chat, and unregistered ones, which show a phone number and an invite button. When nothing is
 * shown, a single placeholder row appears instead. The Filter builds a narrowed list from data by
 * name or number, and publishResults swaps it into dataSearch, which item counting, view typing
 * and binding all read. setProgress suppresses the placeholder while loading, and row clicks are
 * passed to SagListener.
 */
package com.brirotra.connect.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mikhaellopez.circularimageview.CircularImageView
import com.brirotra.connect.app.R
import com.brirotra.connect.app.common.Utility
import com.brirotra.connect.app.db.entities.ContactData
import com.brirotra.connect.app.interfaces.OnSingleClickListener
import com.brirotra.connect.app.interfaces.SagListener
import com.brirotra.connect.app.ux.model.EmptyViewHolder

/**
 * data is the full list, and the filter always searches it rather than the currently shown subset.
 */
class ContactAdapter(val data: ArrayList<Any>, private val sagListener: SagListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Only matters when dataSearch is empty: true gives zero rows instead of the placeholder.
     */
    private var isProgress = false
    /**
     * View type codes; onCreateViewHolder builds the placeholder for any code other than
     * CONTACT_ACTIVE or CONTACT_LOCAL.
     */
    private val EMPTY = 101
    private val CONTACT_ACTIVE = 102
    private val CONTACT_LOCAL = 103

    /**
     * Starts as the same list object as data, so the full list is shown until a filter publishes a
     * different list.
     */
    private var dataSearch: ArrayList<Any> = data

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            CONTACT_ACTIVE -> {
                return ContactActiveViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_contact_active, parent, false)
                )
            }
            CONTACT_LOCAL -> {
                return ContactLocalViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_contact_local, parent, false)
                )
            }
            else -> {
                // The placeholder layout depends on network availability at the moment the holder
                // is created, not when it is shown.
                return EmptyViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        if (Utility.isNetworkAvailable(parent.context)) R.layout.item_empty_contact
                        else R.layout.item_no_internet, parent, false
                    )
                )
            }
        }
    }

    // An empty list shows one placeholder row, unless loading is in progress
    override fun getItemCount(): Int {
        return if (dataSearch.size == 0) if (isProgress) 0 else 1 else dataSearch.size
    }

    /**
     * Redraws the whole list because the item count changes when dataSearch is empty.
     */
    fun setProgress(isProgress: Boolean) {
        this.isProgress = isProgress
        notifyDataSetChanged()
    }

    /**
     * With an empty dataSearch, position 0 is the placeholder; otherwise a ContactData with
     * isRegister true maps to 102 and one without maps to 103.
     */
    override fun getItemViewType(position: Int): Int {
        return if (dataSearch.size == 0) {
            EMPTY
        } else when (val obj = dataSearch[position]) {
            is ContactData -> if (obj.isRegister) CONTACT_ACTIVE else CONTACT_LOCAL
            else -> EMPTY
        }
    }

    override fun getFilter(): Filter? {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                // An empty or null query points dataSearch back at the same data list rather than
                // a copy. dataSearch itself is replaced on the UI thread, in publishResults.
                val found = if (charSequence == null || charSequence.isEmpty()) {
                    data
                } else {
                    // Case-insensitive substring match on name or number, so "ann" keeps "Joanna"
                    // and "55" keeps a number containing 55; items that are not ContactData are
                    // dropped.
                    data.filter {
                        if(it is ContactData) {
                            return@filter it.name.contains(charSequence!!,
                                true) || it.number!!.contains(charSequence!!, true)
                        }
                        false
                    } as ArrayList<Any>
                }
                val filterResults = FilterResults()
                filterResults.values = found
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?,
                                        filterResults: FilterResults?) {
                // Null results keep the current dataSearch, but the list is still refreshed.
                if (filterResults != null) {
                    dataSearch = filterResults.values as ArrayList<Any>
                }
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Placeholder holders need no binding, and the safe cast skips any item that is not a
     * ContactData.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ContactActiveViewHolder) {
            (dataSearch[position] as? ContactData)?.let {
                // position is the index in the filtered list, not in data.
                holder.bind(it, sagListener, position)
            }
        } else if (holder is ContactLocalViewHolder) {
            (dataSearch[position] as? ContactData)?.let {
                holder.bind(it, sagListener, position)
            }
        }
    }

    /**
     * Row for a registered contact: name, about text and a cached profile image with a default
     * fallback.
     */
    class ContactActiveViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val mainView = view.findViewById<View>(R.id.main_view)
        private val icon = view.findViewById<CircularImageView>(R.id.icon)
        private val name = view.findViewById<TextView>(R.id.name)
        private val status = view.findViewById<TextView>(R.id.status)

        fun bind(item: ContactData, listener: SagListener, position: Int) {
            name.text = item.name
            status.text = item.about
            Utility.Image.loadImageCache(icon, item.profilePic, R.mipmap.ic_user_default)

            // The listener is set again on each bind so that a recycled row reports its current
            // item.
            mainView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View?) {
                    listener.doChat(item, position)
                }
            })
        }
    }

    /**
     * Row for an unregistered contact; only the invite button reacts to clicks.
     */
    class ContactLocalViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name = view.findViewById<TextView>(R.id.name)
        private val status = view.findViewById<TextView>(R.id.status)
        private val actionInvite = view.findViewById<Button>(R.id.action_invite)

        fun bind(item: ContactData, listener: SagListener, position: Int) {
            name.text = item.name
            status.text = item.number

            actionInvite.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View?) {
                    listener.doInvite(item, position)
                }
            })
        }
    }

}
