/*
 * Shows the signed-in user's chat list and keeps it in step with a socket server while the
 * fragment is in the foreground. onViewCreated calls init, which builds the adapter over the
 * shared data list, then wires the toolbar search bar and the RecyclerView. onResume connects the
 * app-wide socket and registers event listeners, and onPause and onDestroy disconnect it and
 * remove them. Each connect sends "load" with the stored user ID, and the "previousMessages" reply
 * replaces the contents of data and refreshes the adapter. Delete, block and ping actions from the
 * list rows emit their socket event and then "load" again, so the list is rebuilt from the
 * server's next reply.
 */
package com.brirotra.connect.app.ux.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.brirotra.connect.app.App
import com.brirotra.connect.app.R
import com.brirotra.connect.app.adapter.ChatHomeAdapter
import com.brirotra.connect.app.common.Constant
import com.brirotra.connect.app.common.Preference
import com.brirotra.connect.app.common.Utility
import com.brirotra.connect.app.interfaces.OnFragmentInteractionListener
import com.brirotra.connect.app.interfaces.SagEvent
import com.brirotra.connect.app.ux.activity.ChatActivity
import com.brirotra.connect.app.ux.custom.DividerItemDecoration
import com.brirotra.connect.app.ux.model.ChatModel
import com.brirotra.connect.app.ux.presenter.SagPresenter
import com.brirotra.connect.app.ux.presenter.SagPresenterImpl
import com.brirotra.connect.app.ux.view.SagFragment
import io.socket.client.Socket
import io.socket.emitter.Emitter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ChatFragment : SagFragment() {

    lateinit var adapter: ChatHomeAdapter
    private var presenter: SagPresenter? = null
    /**
     * Backs the adapter; onLoadPreviousChat clears and refills this same instance, so the adapter
     * is only notified, never replaced.
     */
    val data = arrayListOf<ChatModel>()
    lateinit var recyclerView: RecyclerView
    private var onFragmentInteractionListener: OnFragmentInteractionListener? = null
    private lateinit var actionSearch: ImageButton
    private lateinit var searchView: View
    private lateinit var onSearchClose: ImageView
    private lateinit var editSearch: EditText
    lateinit var toolbar: Toolbar

    /**
     * Supplies the user ID sent with every "load", "removechat", "addUserToBlock" and
     * "addUserToPing" emit; the default is an empty string when no ID is stored.
     */
    private lateinit var preference: Preference

    /**
     * Starts true, turns false on disconnect or connect error, and turns true again on the next
     * connect.
     */
    internal var isConnected = true
    internal var mSocket: Socket? = null

    companion object {
        internal val TAG = ChatFragment::class.java.simpleName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat, container, false)
    }

    /**
     * Must run before the views are wired, because the search listeners and the RecyclerView use
     * adapter.
     */
    private fun init() {
        preference = Preference.build(context!!)
        preference.checkSessionActive()
        presenter = SagPresenterImpl(context!!, this@ChatFragment)
        adapter = ChatHomeAdapter(data, sagListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Called first so that preference and adapter exist before any listener that reads them is
        // attached.
        init()

        toolbar = view.findViewById(R.id.toolbarMore)
        actionSearch = toolbar.findViewById(R.id.action_search)
        // The click lambdas read searchView and editSearch, which are assigned further down; this
        // works because they run only on a click, after onViewCreated has returned.
        actionSearch.setOnClickListener {
            if (searchView.visibility == View.GONE) {
                searchView.visibility = View.VISIBLE
                editSearch.requestFocus()
                val handler = Handler()
                // Posting puts the keyboard call on a later pass of the message loop, after the
                // view is visible and focused.
                handler.post {
                    Utility.Keyboard.openKeyboard(activity!!, editSearch)
                }
            }
        }
        searchView = toolbar.findViewById(R.id.search_view)
        onSearchClose = toolbar.findViewById(R.id.onSearchClose)
        onSearchClose.setOnClickListener {
            if (searchView.visibility == View.VISIBLE) {
                searchView.visibility = View.GONE
                editSearch.clearFocus()
                adapter.filter?.filter("")
                val handler = Handler()
                // Hiding the keyboard is likewise posted, so it runs after focus has been cleared.
                handler.post {
                    Utility.Keyboard.hideKeyboard(activity!!, editSearch)
                }
            }
        }

        editSearch = toolbar.findViewById(R.id.edit_search)
        // Typing in the search field forwards the full current text to the adapter's filter on
        // each change.
        editSearch.addTextChangedListener(search)
        recyclerView = view.findViewById(R.id.recycler_view)
        val linearLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.addItemDecoration(DividerItemDecoration(0, 5, 0, 0, false))
        recyclerView.adapter = adapter

    }

    override fun showProgress() {
        Utility.showProgressDialog(context!!, true)
    }

    override fun hideProgress() {
        Utility.dismissProgressDialog()
    }

    override fun networkError() {
        Utility.dismissProgressDialog()
    }

    override fun onFailure(message: String) {
        Utility.e(TAG, message)
        Utility.dismissProgressDialog()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            onFragmentInteractionListener = context
        } else {
            // The host activity must implement OnFragmentInteractionListener; attaching to any
            // other context fails at once.
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        onFragmentInteractionListener = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also called from onPause, so a destroy that follows a pause runs the same teardown a
        // second time.
        onSocketDestroy()
    }

    override fun onPause() {
        super.onPause()
        onSocketDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause, this keeps the socket listeners registered only while the fragment
        // is resumed.
        initSocket()
        onFragmentInteractionListener?.onActiveMenu(0, true)
    }

    /*
      * Load Chat Initial
      */
    internal val onLoadPreviousChat = Emitter.Listener { args ->
        Utility.dismissProgressDialog()
        (activity as AppCompatActivity).runOnUiThread {
            // Handles the "previousMessages" reply: args[0] is read as a JSON array with one chat
            // object per element.
            if (args != null) {
                if (args.size != 0) {
                    Log.e(TAG, args.toString())
                    var unread = 0
                    try {
                        // If the payload is not a JSON array, this throws before data.clear(), so
                        // the old list stays and the adapter is still notified below.
                        val array = JSONArray(args[0].toString())
                        Log.e(TAG, array.toString())
                        data.clear()
                        val gson = Gson()
                        if (array.length() > 0) {
                            for (i in 0 until array.length()) {
                                try {
                                    // Each element is taken as a string and mapped to a ChatModel
                                    // by Gson; for a reply with three objects, data ends up
                                    // holding three models in server order.
                                    data.add(gson.fromJson<ChatModel>(array.getString(i), ChatModel::class.java))
                                    if (data[i].unread != 0)
                                        unread += data[i].unread
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }

                            }
                        }
                        Log.e(TAG + "onLoadPreviousChat", "" + array.toString())
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // Runs on the UI thread, as RecyclerView requires, whether or not parsing
                    // succeeded.
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Called from onResume; it registers every listener except "previousMessages", which onConnect
     * adds once the connection is up.
     */
    private fun initSocket() {
        val app = context!!.applicationContext as App
        mSocket = app.socket
        // When the application has no socket, nothing is registered and no progress dialog is
        // shown.
        if (mSocket == null)
            return
        mSocket!!.connect()

        mSocket!!.on(Socket.EVENT_CONNECT, onConnect)
        mSocket!!.on(Socket.EVENT_DISCONNECT, onDisconnect)
        mSocket!!.on("peopleinchat", onLoadReceiver)
        mSocket!!.on("startChat", startChat)
        mSocket!!.on("leave", leaveChat)
        mSocket!!.on("pingStatus", onPingStatus)
        mSocket!!.on("blockStatus", onBlockStatus)
        mSocket!!.on("deletemsg", onDeleteStatus)
        mSocket!!.on(Socket.EVENT_CONNECT_ERROR, onConnectError)
        mSocket!!.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError)

        // The dialog stays up until onLoadPreviousChat or one of the failure callbacks dismisses
        // it.
        Utility.showProgressDialog(context!!, true)
    }

    /**
     * Undoes initSocket and also removes the "previousMessages" listener that onConnect added, so
     * a paused fragment receives no more list updates.
     */
    private fun onSocketDestroy() {
        if (mSocket == null)
            return
        mSocket!!.disconnect()
        mSocket!!.off(Socket.EVENT_CONNECT, onConnect)
        mSocket!!.off(Socket.EVENT_DISCONNECT, onDisconnect)
        mSocket!!.off("peopleinchat", onLoadReceiver)
        mSocket!!.off("startChat", startChat)
        mSocket!!.off("leave", leaveChat)
        mSocket!!.off("pingStatus", onPingStatus)
        mSocket!!.off("blockStatus", onBlockStatus)
        mSocket!!.off("deletemsg", onDeleteStatus)
        mSocket!!.off(Socket.EVENT_CONNECT_ERROR, onConnectError)
        mSocket!!.off("previousMessages", onLoadPreviousChat)
        mSocket!!.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError)
    }

    /**
     * Every connect sends the "load" request and registers the "previousMessages" listener once,
     * so a connect that follows onDisconnect or onConnectError loads the list again and closes
     * the dialog. Such a connect also sets the flag back to true.
     */
    private val onConnect = Emitter.Listener {
        (activity as AppCompatActivity).runOnUiThread {
            if (!isConnected) {
                Log.e(TAG, "connected")
                isConnected = true
            }
            mSocket!!.emit("load", preference.get(Constant.Pref.User.ID, ""))
            mSocket!!.off("previousMessages", onLoadPreviousChat)
            mSocket!!.on("previousMessages", onLoadPreviousChat)
        }
    }

    private val onDisconnect = Emitter.Listener {
        (activity as AppCompatActivity).runOnUiThread {
            Log.e("message fragment", "disconnected")
            isConnected = false
        }
    }

    private val onConnectError = Emitter.Listener {
        (activity as AppCompatActivity).runOnUiThread {
            isConnected = false
            Log.e(TAG, "Error connecting")
        }
    }

    /**
     * Shows the server's reply to a ping request as a short snackbar on the root view;
     * onBlockStatus and onDeleteStatus do the same for their events.
     */
    private val onPingStatus = Emitter.Listener { args ->
        (activity as AppCompatActivity).runOnUiThread {
            try {
                val message = args[0] as String
                val snackbar = Snackbar
                        .make(recyclerView.rootView, message, Snackbar.LENGTH_SHORT)
                snackbar.show()
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    private val onBlockStatus = Emitter.Listener { args ->
        (activity as AppCompatActivity).runOnUiThread {
            try {
                val message = args[0] as String
                val snackbar = Snackbar
                        .make(recyclerView.rootView, message, Snackbar.LENGTH_SHORT)
                snackbar.show()
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    private val onDeleteStatus = Emitter.Listener { args ->
        (activity as AppCompatActivity).runOnUiThread {
            try {
                val message = args[0] as String
                val snackbar = Snackbar
                        .make(recyclerView.rootView, message, Snackbar.LENGTH_SHORT)
                snackbar.show()
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Shows a string payload as a snackbar, in the same way as the status listeners above.
     */
    private val onShowOnline = Emitter.Listener { args ->
        (activity as AppCompatActivity).runOnUiThread {
            try {
                val message = args[0] as String
                val snackbar = Snackbar
                        .make(recyclerView.rootView, message, Snackbar.LENGTH_SHORT)
                snackbar.show()
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Registered for "leave"; it reads the payload as a JSON object and only logs it, without
     * changing the list.
     */
    private val leaveChat = Emitter.Listener { args ->
        (activity as AppCompatActivity).runOnUiThread {
            val data = args[0] as JSONObject
            try {
                data.has("boolean")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            Log.e(TAG + "leaveChat", data.toString())
        }
    }


    /**
     * Shows a string payload as a short toast.
     */
    private val onPeopleInChat = Emitter.Listener { args ->
        (activity as AppCompatActivity).runOnUiThread {
            try {
                val message = args[0] as String
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Registered for "startChat"; like leaveChat, it only logs the JSON object it receives.
     */
    private val startChat = Emitter.Listener { args ->
        (activity as AppCompatActivity).runOnUiThread {
            val data = args[0] as JSONObject
            try {
                data.has("boolean")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            Log.e(TAG + "startChat", data.toString())
        }
    }

    /**
     * Registered for "peopleinchat"; it logs the JSON object it receives and leaves the list
     * unchanged.
     */
    private val onLoadReceiver = Emitter.Listener { args ->
        (activity as AppCompatActivity).runOnUiThread {
            val data = args[0] as JSONObject
            try {
                data.has("number")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            Log.e(TAG + "onLoadReceiver", data.toString())
        }
    }

    /**
     * When adapter.filter is null, the safe call skips filtering and the list shows unfiltered.
     */
    private val search = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            adapter.filter?.filter(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            adapter.filter?.filter(s.toString())
        }

    }

    override fun showMessage(message: String) {

    }

    /**
     * Receives the row actions from the adapter; every action except doChat needs mSocket to be
     * set, and it is only set once onResume has run.
     */
    private val sagListener = object : SagEvent() {
        override fun onChatDelete(data: ChatModel, position: Int) {
            // Sends the chat ID and the user ID, then asks for the list again; the refreshed list
            // arrives through onLoadPreviousChat.
            mSocket!!.emit("removechat", data.chat_id, preference.get(Constant.Pref.User.ID, ""))
            mSocket!!.emit("load", preference.get(Constant.Pref.User.ID, ""))
        }

        override fun onChatBlock(data: ChatModel, position: Int) {
            // Picks the other party in the chat: if the stored ID, trimmed, equals sender_id, the
            // target is receiver_id. For example, with ID "12", sender_id 12 and receiver_id 40,
            // the emit carries ("12", 40, chat_id).
            if (preference.get(Constant.Pref.User.ID, "").trim() == data.sender_id.toString()) {
                mSocket!!.emit("addUserToBlock", preference.get(Constant.Pref.User.ID, ""), data.receiver_id, data.chat_id)
            } else {
                mSocket!!.emit("addUserToBlock", preference.get(Constant.Pref.User.ID, ""), data.sender_id, data.chat_id)
            }
            mSocket!!.emit("load", preference.get(Constant.Pref.User.ID, ""))
        }

        override fun onChatPing(data: ChatModel, position: Int) {
            // Chooses the target the same way as onChatBlock, then sends a ping request; the
            // server's answer comes back through onPingStatus.
            if (preference.get(Constant.Pref.User.ID, "").trim() == data.sender_id.toString()) {
                mSocket!!.emit("addUserToPing", preference.get(Constant.Pref.User.ID, ""), data.receiver_id, data.chat_id)
            } else {
                mSocket!!.emit("addUserToPing", preference.get(Constant.Pref.User.ID, ""), data.sender_id, data.chat_id)
            }
            mSocket!!.emit("load", preference.get(Constant.Pref.User.ID, ""))
        }

        override fun doChat(chatModel: ChatModel, position: Int) {
            val intent = Intent(context, ChatActivity::class.java)
            // The whole ChatModel is passed under the key "CHAT-MODEL", so ChatModel must be
            // Serializable or Parcelable for this putExtra call to compile.
            intent.putExtra("CHAT-MODEL", chatModel)
            startActivity(intent)
        }
    }
}
