/*
 * Shows the phone's contacts split into people who have joined the service and people who can be
 * invited, and keeps that split in a local database. When the view is created, the list is first
 * filled from the database. Then, once READ_CONTACTS is granted, a CursorLoader reads the phone
 * numbers and sends them to the presenter as one comma-separated string. onSuccess matches the
 * server's answer against those numbers, queues one insert per contact on the worker thread and
 * then queues a reload, whose result is posted back through mUiHandler to refill the adapter. The
 * search field filters the adapter, and row actions open a chat or an SMS composer.
 */
package com.brirotra.connect.app.ux.fragment

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brirotra.connect.app.R
import com.brirotra.connect.app.adapter.ContactAdapter
import com.brirotra.connect.app.common.Constant
import com.brirotra.connect.app.common.Preference
import com.brirotra.connect.app.common.Utility
import com.brirotra.connect.app.db.ChatDataBase
import com.brirotra.connect.app.db.DbWorkerThread
import com.brirotra.connect.app.db.entities.ContactData
import com.brirotra.connect.app.interfaces.OnFragmentInteractionListener
import com.brirotra.connect.app.interfaces.SagEvent
import com.brirotra.connect.app.ux.activity.ChatActivity
import com.brirotra.connect.app.ux.custom.DividerItemDecoration
import com.brirotra.connect.app.ux.model.ChatUserModel
import com.brirotra.connect.app.ux.model.ContactModel
import com.brirotra.connect.app.ux.model.ContactResponseModel
import com.brirotra.connect.app.ux.presenter.SagPresenter
import com.brirotra.connect.app.ux.presenter.SagPresenterImpl
import com.brirotra.connect.app.ux.view.SagFragment

import java.io.Serializable

/**
 * LoaderManager drives the phone contacts query through the LoaderCallbacks methods below. The
 * presenter is given this fragment in init, and the overridden SagFragment methods (onSuccess,
 * showProgress, onFailure and the rest) take its results.
 */
class ContactFragment : SagFragment(), LoaderManager.LoaderCallbacks<Cursor> {
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ContactAdapter
    private lateinit var preference: Preference
    private lateinit var presenter: SagPresenter
    private var onFragmentInteractionListener: OnFragmentInteractionListener? = null

    /**
     * Phone contacts from the last loader result, already filtered and unique by number. onSuccess
     * compares server numbers against this list, so it is filled in onLoadFinished just before
     * fetchContact is sent.
     */
    private var localContact = ArrayList<ContactModel>()


    /**
     * Every DAO call goes through ?., so if this is null, reads and inserts are skipped silently.
     */
    private var mDb: ChatDataBase? = null
    /**
     * The inserts that onSuccess posts are queued ahead of the reload it posts at its end, so the
     * reload is posted after them.
     */
    private lateinit var mDbWorkerThread: DbWorkerThread
    /**
     * Handler() binds to the looper of the thread that builds the fragment. Database results are
     * posted back through it so that data changes on the thread where the adapter reads it.
     */
    private val mUiHandler = Handler()
    /**
     * This same list object is handed to ContactAdapter in init, so clearing it, refilling it and
     * calling notifyDataSetChanged redraws the list. It holds joined rows sorted by name, followed
     * by invited rows sorted by name.
     */
    private val data = ArrayList<Any>()
    /**
     * Each callback passes the whole current text of the field, not just the change, to the
     * adapter's filter.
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

    private lateinit var toolbar: Toolbar
    private lateinit var actionSearch: ImageButton
    private lateinit var searchView: View
    private lateinit var editSearch: EditText
    private lateinit var onSearchClose: ImageView

    /**
     * Given to ContactAdapter in init; a row's chat or invite action calls back into it with that
     * row's ContactData.
     */
    private val sagListener = object : SagEvent() {
        override fun doChat(user: ContactData, position: Int) {
            val intent = Intent(context, ChatActivity::class.java)
            val chatUserModel = ChatUserModel()
            // The user must have id, name and profilePic set, or the !! throws a
            // NullPointerException.
            chatUserModel.id = user.id!!
            chatUserModel.name = user.name!!
            chatUserModel.profilePic = user.profilePic!!
            // The receiving activity must read the model back with this same key string.
            intent.putExtra("CHAT-USER-MODEL", chatUserModel as Serializable)
            startActivity(intent)
        }

        override fun doInvite(contact: ContactData, position: Int) {
            val uri = Uri.parse("smsto:")
            val shareIntent = Intent(Intent.ACTION_VIEW, uri)
            shareIntent.type = "vnd.android-dir/mms-sms"
            // The contact's digits-only number goes in the "address" extra, and the message text
            // goes in "sms_body".
            shareIntent.putExtra("address", contact.number)
            shareIntent.putExtra("sms_body", "https://play.google.com/store/apps/details?id=com.brirotra.connect.app")
            // If no installed app handles the intent, only a toast is shown.
            try {
                startActivity(shareIntent)
            } catch (e: ActivityNotFoundException) {
                Utility.toast(context!!, "SMS failed, please try again later.")
            }
        }
    }

    companion object {
        val TAG: String = ContactFragment::class.java.simpleName
    }


    /**
     * Runs on every onViewCreated, so the presenter, worker thread and adapter are rebuilt for
     * each new view. The preference must exist before checkPermission reads it.
     */
    private fun init() {
        preference = Preference.build(context!!)
        preference.checkSessionActive()
        presenter = SagPresenterImpl(context!!, this)
        // A view made again, back from the back stack, ends the worker that the last one started.
        if (this::mDbWorkerThread.isInitialized) mDbWorkerThread.quitSafely()
        mDbWorkerThread = DbWorkerThread("dbWorkerThread")
        mDbWorkerThread.start()
        mDb = ChatDataBase.getInstance(activity!!)
        // This only asks for the permission when needed. Loading starts from fetchContactList in
        // onViewCreated or from the permission result callbacks.
        checkPermission()
        adapter = ContactAdapter(data, sagListener)
    }


    /**
     * Both DAO reads run on the worker thread, and only the finished lists are handed to the main
     * thread. For example, joined [Zed, Amy] and invited [Bob] become data [Amy, Zed, Bob].
     */
    private fun fetchContactDataFromDb() {
        val task = Runnable {
            //fetch joined users from the DB
            val join = mDb?.contactDataDao()?.getAll(true)
            //fetch invited users from the DB
            val invited = mDb?.contactDataDao()?.getAll(false)
            mUiHandler.post {
                // The list is replaced as a whole. If mDb is null, both reads are null and the
                // list ends up empty.
                data.clear()
                if (join != null)
                    data.addAll(join.sortedBy { it.name })
                if (invited != null)
                    data.addAll(invited.sortedBy { it.name })
                adapter.notifyDataSetChanged()
            }
        }
        mDbWorkerThread.postTask(task)
    }

    /**
     * Runs on the worker thread and does not reload the list; callers queue fetchContactDataFromDb
     * after their inserts.
     */
    private fun insertContactDataInDb(contactData: ContactData) {
        val runnable = Runnable {
            //Inserting the contact Data in local DB.
            mDb?.contactDataDao()?.insert(contactData)
        }
        mDbWorkerThread.postTask(runnable)
    }

    /**
     * Request code READ_CONTACT is used both for the system permission dialog and for the return
     * from the app settings screen, so onRequestPermissionsResult and onActivityResult both resume
     * loading on it.
     */
    private fun checkPermission() {
        if (ContextCompat.checkSelfPermission(activity as AppCompatActivity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // True after one plain refusal, so the system dialog can still be shown again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity as AppCompatActivity, Manifest.permission.READ_CONTACTS)) {
                Utility.d(ContactFragment.TAG, "DENY")
                requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), Constant.Permission.READ_CONTACT)
                //trigger inbuilt permission dialog
            } else if (!preference.get("contacts_permission_asked", false)) {
                // The first time, the system asks; only a later refusal leads to the settings.
                preference["contacts_permission_asked"] = true
                requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), Constant.Permission.READ_CONTACT)
            } else {
                Utility.d(ContactFragment.TAG, "NEVER ASK")
                val builder = AlertDialog.Builder(context!!)
                builder.setCancelable(true)
                builder.setTitle("Permission necessary")
                builder.setMessage("Read contacts permission is necessary")
                builder.setPositiveButton(android.R.string.yes) { dialog, which ->
                    //Never Ask Again clicked
                    val intent = Intent()
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    intent.data = Uri.fromParts("package", "com.brirotra.connect.app", null)
                    startActivityForResult(intent, Constant.Permission.READ_CONTACT)
                }
                val dialog: AlertDialog = builder.create()
                dialog.show()
            }
        }
    }

    /**
     * Only one permission is requested, so only the first grant result is checked. On denial
     * nothing more is loaded, and the list keeps what the database already held.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            Constant.Permission.READ_CONTACT -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utility.d(ContactFragment.TAG, "PERMISSION GRANT")
                    //permission granted
                    fetchContactList()
                } else {
                    Utility.d(ContactFragment.TAG, "PERMISSION DENIED")
                    //permission denied
                }
            }

        }
    }

    /**
     * Returns quietly without permission. initLoader reuses loader 0 if it already exists and, if
     * that loader already has data, delivers it again, so repeated calls from onViewCreated and
     * the permission callbacks do not start duplicate queries.
     */
    private fun fetchContactList() {
        val status = ContextCompat.checkSelfPermission(activity as AppCompatActivity, Manifest.permission.READ_CONTACTS)

        if (status != PackageManager.PERMISSION_GRANTED) {
            return
        }
        LoaderManager.getInstance(this).initLoader(0, null, this)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_contact, container, false)
    }

    /**
     * init must run first because the adapter it builds is attached to the RecyclerView and used
     * by the search handlers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        init()
        /** Initialise Toolbar Views **/
        toolbar = view.findViewById(R.id.toolbar)
        actionSearch = toolbar.findViewById(R.id.action_search)
        // The lambda reads searchView and editSearch, which are assigned further down. It only
        // runs on a click, after onViewCreated has finished.
        actionSearch.setOnClickListener {
            if (searchView.visibility == View.GONE) {
                searchView.visibility = View.VISIBLE
                editSearch.requestFocus()
                // Posted so that the keyboard opens after this click handler returns, once the
                // field is shown and focused.
                Handler().post(Runnable {
                    Utility.Keyboard.openKeyboard(activity!!, editSearch)
                })
            }

        }

        searchView = toolbar.findViewById(R.id.search_view)
        onSearchClose = toolbar.findViewById(R.id.onSearchClose)
        onSearchClose.setOnClickListener {
            if (searchView.visibility == View.VISIBLE) {
                searchView.visibility = View.GONE
                editSearch.clearFocus()
                // An empty filter brings back the full, unfiltered list.
                adapter.filter?.filter("")
                Handler().post(Runnable// hide virtual keyboard
                {
                    Utility.Keyboard.hideKeyboard(activity!!, editSearch)
                })
            }
        }
        editSearch = toolbar.findViewById(R.id.edit_search)
        editSearch.addTextChangedListener(search)

        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                0,
                5,
                0,
                0,
                false
            )
        )
        recyclerView.adapter = adapter

        // The saved list shows at once; the contacts query and server check then refresh it.
        fetchContactDataFromDb()
        fetchContactList()
    }

    /**
     * Does nothing unless status is exactly "TRUE" and data is present. Example: local numbers
     * 5551234 (A) and 5559876 (B), server mobiles [5551234]. A is saved as joined with the
     * server's fields, B is saved as invited with empty server fields, and then the list is
     * reloaded.
     */
    override fun onSuccess(response: ContactResponseModel) {
        if (response.status != null && response.status!! == "TRUE") {
            val contacts = response.data

            if (contacts != null) {

                val contactsNumber = ArrayList<String>()
                contacts.forEach {
                    // Every server entry must carry a mobile, or the !! throws.
                    contactsNumber.add(it.mobile!!)
                }
                // Matching uses exact string equality with the digits-only local numbers, so a
                // server number that differs in any character, such as a country prefix, does not
                // match.
                val joined = localContact.filter { contactsNumber.contains(it.number) }

                contacts.forEach { joinContact ->
                    val joinedOne = joined.find { joinContact.mobile == it.number }
                    if (joinedOne != null) {
                        val contactData = ContactData(
                            joinedOne.id,
                            joinedOne.name,
                            joinedOne.number,
                            joinContact.id,
                            joinContact.dob,
                            joinContact.profile_pic,
                            joinContact.notification,
                            joinContact.about,
                            if (joinContact.blocked == null) "" else joinContact.blocked.toString(),
                            true, 1
                        )

                        insertContactDataInDb(contactData)
                    }

                    // Logs every server entry; when no local contact matched, the local fields
                    // print as null.
                    Utility.d(
                        TAG,
                        joinContact.mobile + "-" + joinedOne?.id + "->" + joinedOne?.number + ":" +
                                joinedOne?.name
                    )
                }

                // The complement of joined: local contacts whose number the server did not return.
                val invited = localContact.filter { !contactsNumber.contains(it.number) }

                invited.forEach { invite ->
                    val contactData = ContactData(
                        invite.id,
                        invite.name,
                        invite.number,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        false,
                        1
                    )
                    insertContactDataInDb(contactData)
                }

                // Queued behind all the inserts above, so the reload sees them.
                fetchContactDataFromDb()

            }

        }
    }


    /**
     * The dialog only appears while the list is empty, so an already saved list is not hidden
     * during the refresh.
     */
    override fun showProgress() {
        if (data.isEmpty()) {
            Utility.showProgressDialog(context!!, true)
        }
    }

    override fun hideProgress() {
        Utility.dismissProgressDialog()
    }

    override fun networkError() {
        Utility.toast(context!!, getString(R.string.error_no_network_connected))
    }

    override fun showMessage(message: String) {
        Utility.toast(context!!, message)
    }


    override fun onFailure(message: String) {
        Utility.toast(context!!, message)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host activity must implement the listener; any other host makes attaching fail with
        // a RuntimeException.
        if (context is OnFragmentInteractionListener) {
            onFragmentInteractionListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        onFragmentInteractionListener = null
    }

    override fun onResume() {
        super.onResume()
        // Tells the host which menu entry is active each time this screen resumes.
        onFragmentInteractionListener?.onActiveMenu(1, true)
    }

    /**
     * Releases the shared database instance and stops the worker thread, once its queued inserts
     * are done, before the fragment goes away. One restored without a view never started it.
     */
    override fun onDestroy() {
        ChatDataBase.destroyInstance()
        if (this::mDbWorkerThread.isInitialized) mDbWorkerThread.quitSafely()
        super.onDestroy()
    }

    /**
     * The result code from the settings screen is ignored; the permission is simply checked again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.Permission.READ_CONTACT) {
            val status = ContextCompat.checkSelfPermission(activity as AppCompatActivity, Manifest.permission.READ_CONTACTS)
            if (status != PackageManager.PERMISSION_GRANTED) {
                Utility.d(ContactFragment.TAG, "PERMISSION NOT GRANT")
            } else {
                Utility.d(ContactFragment.TAG, "PERMISSION GRANT")
                //permission granted
                fetchContactList()
            }
        }
    }

    /**
     * A null projection, selection and sort order returns every column of every phone-number row,
     * so a person with two numbers gives two rows. The application context keeps the loader from
     * holding the activity.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
        return CursorLoader(
            context!!.getApplicationContext(),
            uri,
            null,
            null,
            null,
            null
        )
    }

    /**
     * A CursorLoader watches the provider, so this can run again when contacts change, which sends
     * a new request each time. Example: numbers 5551234 and 5559876 are sent as "5551234,5559876".
     * With no contacts left, the empty string is sent.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        if (data != null) {
            localContact.clear()
            localContact.addAll(contactsFromCursor(data))

            val contactFetchKey = StringBuilder()
            localContact.forEach {
                if (contactFetchKey.isNotEmpty()) {
                    contactFetchKey.append(",")
                }
                contactFetchKey.append(it.number)
            }

            val contactParams = HashMap<String, String>()
            contactParams.put("contacts", contactFetchKey.toString())
            presenter.fetchContact(contactParams)
        }

    }

    override fun onLoaderReset(loader: Loader<Cursor>) {

    }

    /**
     * Strips every non-digit, so "+1 (555) 123-4567" becomes "15551234567". Only numbers longer
     * than four digits are kept, and numbers ending with the user's stored mobile are dropped.
     */
    private fun contactsFromCursor(cursor: Cursor): List<ContactModel> {
        val contactFetch = ArrayList<ContactModel>()
        val nonDigitRegex = Regex("[^0-9]")
        if (cursor.count > 0) {
            cursor.moveToFirst()
            do {
                val contactModel = ContactModel()
                val id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID))
                val name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                var number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                number = nonDigitRegex.replace(number, "")
                contactModel.id = id
                contactModel.name = name
                contactModel.number = number
                if (contactModel.number.length > 4) {
                    if (!number.endsWith(preference.get(Constant.Pref.User.MOBILE, ""))) {
                        contactFetch.add(contactModel)
                    }
                    println(number)
                }
            } while (cursor.moveToNext())
        }
        // When several rows share a number, the first one in cursor order is kept.
        return contactFetch.distinctBy {
            it.number
        }
    }
}
