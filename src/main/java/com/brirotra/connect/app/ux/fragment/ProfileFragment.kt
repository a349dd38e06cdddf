/*
 * Shows the user's profile fields and picture, read from Preference, and opens the wallet,
 * edit-profile and settings screens from its buttons. onViewCreated first looks up the toolbar,
 * then init builds the Preference, checks the session, creates the presenter and registers a
 * broadcast receiver on the host activity, and finally initView fills the views and wires the
 * buttons. Profile-refresh broadcasts later redraw the text or the image from Preference, and
 * onDestroyView unregisters the receiver. onAttach requires the host to implement
 * OnFragmentInteractionListener.
 */
package com.brirotra.connect.app.ux.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.mikhaellopez.circularimageview.CircularImageView
import com.brirotra.connect.app.R
import com.brirotra.connect.app.common.Constant
import com.brirotra.connect.app.common.Preference
import com.brirotra.connect.app.common.Utility
import com.brirotra.connect.app.interfaces.OnFragmentInteractionListener
import com.brirotra.connect.app.interfaces.OnSingleClickListener
import com.brirotra.connect.app.ux.activity.EditProfileActivity
import com.brirotra.connect.app.ux.activity.SettingActivity
import com.brirotra.connect.app.ux.activity.WalletActivity
import com.brirotra.connect.app.ux.presenter.SagPresenter
import com.brirotra.connect.app.ux.presenter.SagPresenterImpl
import com.brirotra.connect.app.ux.view.SagFragment

class ProfileFragment : SagFragment() {
    /**
     * Set in init; setUiText and setUiImage read it, so neither may run before init.
     */
    private lateinit var preference: Preference
    private var onFragmentInteractionListener: OnFragmentInteractionListener? = null

    private var presenter: SagPresenter? = null

    companion object {
        private val TAG = ProfileFragment::class.java.simpleName
    }

    lateinit var toolbar : Toolbar
    lateinit var actionWallet: ImageButton

    /**
     * These view callbacks are no-ops, so messages, progress and failures reported to this
     * fragment are not shown.
     */
    override fun showMessage(message: String) {}
    override fun showProgress() {}
    override fun hideProgress() {}
    override fun onFailure(message: String) {}
    override fun networkError() {}
    private fun init() {
        preference = Preference.build(context!!)
        preference.checkSessionActive()

        presenter = SagPresenterImpl(context!!, this)

        val intentFilter = IntentFilter()
        intentFilter.addAction(Constant.Broadcast.PROFILE_REFRESH_TEXT)
        intentFilter.addAction(Constant.Broadcast.PROFILE_REFRESH_IMAGE)
        // Registered on the host activity, not the fragment; onDestroyView unregisters it with the
        // same activity, so the two calls must stay paired.
        activity!!.registerReceiver(broadcastReceiverUi, intentFilter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        toolbar = view.findViewById<Toolbar>(R.id.toolbar_main)
        actionWallet = toolbar.findViewById(R.id.action_add)
        // init must come before initView, whose setters read preference, and the toolbar lookups
        // above must come before initView wires actionWallet.
        init()
        initView()
    }

    private fun initView() {
        setUiImage()
        setUiText()

        actionWallet.setOnClickListener {
            val intent = Intent(activity, WalletActivity::class.java)
            activity?.startActivity(intent)
        }

        // requireView throws when no view exists; here it runs from onViewCreated, so the view is
        // present.
        requireView().findViewById<ImageButton>(R.id.action_edit).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(view: View?) {
                val intent = Intent(activity, EditProfileActivity::class.java)
                activity?.startActivity(intent)
            }
        })

        requireView().findViewById<ImageButton>(R.id.action_setting).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(view: View?) {
                val intent = Intent(activity, SettingActivity::class.java)
                activity?.startActivity(intent)
            }
        })
    }

    private fun setUiImage() {
        val profileImage = requireView().findViewById<CircularImageView>(R.id.profileImage)
        // A missing PROFILE_PIC entry yields the empty default, and the ic_profile_upload mipmap
        // is passed to loadImageCache alongside it.
        Utility.Image.loadImageCache(profileImage, preference.get(Constant.Pref.User.PROFILE_PIC, ""), R.mipmap.ic_profile_upload)
    }

    private fun setUiText() {
        // The second argument is the default for a missing key, and toString turns the returned
        // value into the label text.
        requireView().findViewById<TextView>(R.id.label_name).text = preference.get(Constant.Pref.User.NAME, "").toString()
        requireView().findViewById<TextView>(R.id.label_mobile).text = preference.get(Constant.Pref.User.MOBILE, "").toString()
        requireView().findViewById<TextView>(R.id.label_dob).text = preference.get(Constant.Pref.User.DATE_OF_BIRTH, "").toString()
        requireView().findViewById<TextView>(R.id.label_status).text = preference.get(Constant.Pref.User.ABOUT, "").toString()
        requireView().findViewById<TextView>(R.id.label_location).text = preference.get(Constant.Pref.User.COUNTRY_NAME, "").toString()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            onFragmentInteractionListener = context
        } else {
            // A host that lacks the listener fails here, at attach time, rather than later in
            // onResume.
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that the safe call in onResume does nothing once the host is gone.
        onFragmentInteractionListener = null
    }

    override fun onResume() {
        super.onResume()
        onFragmentInteractionListener?.let {
            // Runs on every resume, so the host is told again each time this fragment returns to
            // the foreground.
            it.onActiveMenu(2, true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears any progress dialog shown through Utility before the view goes away.
        Utility.dismissProgressDialog()
        activity!!.unregisterReceiver(broadcastReceiverUi)
    }

    // Refreshes the profile text or image when another screen broadcasts a change
    private val broadcastReceiverUi = object : BroadcastReceiver() {
        // Actions other than the two refresh actions are ignored. The receiver is a property
        // initialized at construction, so it already exists when init registers it.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action != null) {
                if (intent.action.equals(Constant.Broadcast.PROFILE_REFRESH_TEXT)) {
                    setUiText()
                } else if (intent.action.equals(Constant.Broadcast.PROFILE_REFRESH_IMAGE)) {
                    setUiImage()
                }
            }
        }
    }
}
