/*
 * Settings screen for a signed-in user: it toggles notifications on the server, opens the change
 * password screen and logs out. onCreate calls init before initView, because initView reads the
 * lateinit preference for the stored notification flag, and the logout listener uses it too. A
 * toggle is sent through the presenter's doSettingNotification. On a "TRUE" reply, onSuccess
 * writes the server's value back to Preference, so the switch starts in that state next time.
 */
package com.brirotra.connect.app.ux.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.brirotra.connect.app.R
import com.brirotra.connect.app.common.Constant
import com.brirotra.connect.app.common.Preference
import com.brirotra.connect.app.common.Utility
import com.brirotra.connect.app.interfaces.OnSingleClickListener
import com.brirotra.connect.app.ux.model.SettingNotificationResponseModel
import com.brirotra.connect.app.ux.presenter.SagPresenter
import com.brirotra.connect.app.ux.presenter.SagPresenterImpl
import com.brirotra.connect.app.ux.view.SagActivity
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : SagActivity() {

    companion object {
        private val TAG = SettingActivity::class.java.simpleName
    }

    private lateinit var presenter: SagPresenter
    private lateinit var preference: Preference

    private fun init() {
        preference = Preference.build(this)
        preference.checkSessionActive()
        presenter = SagPresenterImpl(this, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        init()
        initView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar up arrow behaves like the Back button.
                super.onBackPressed()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    private fun initView() {

        action_notification.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(view: View?) {
                doSettingNotification()
            }
        })

        action_change_password.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(view: View?) {
                val intent = Intent(this@SettingActivity, ChangePasswordActivity::class.java)
                startActivity(intent)
            }
        })

        action_logout.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(view: View?) {
                // checkSessionActive runs after sessionExpire, so it sees the expired session. It
                // is the same check init makes when the screen opens.
                preference.sessionExpire()
                preference.checkSessionActive()
            }
        })

        // With no stored value, the default "1" leaves the switch on. Any other stored value, such
        // as "0", turns it off.
        val notification = preference.get(Constant.Pref.User.NOTIFICATION, "1")
        action_notification.isChecked = notification == "1"
    }


    private fun doSettingNotification() {
        val params = HashMap<String, String>()
        // The switch has already flipped when its click listener runs, so this sends the new
        // state: turning it on sends "1".
        params["notification"] = if (action_notification.isChecked) "1" else "0"
        presenter.doSettingNotification(params)
    }


    // Only the exact upper-case status "TRUE" is handled, unlike the case-insensitive check at
    // login. On any other status, or on a failure, the switch keeps its flipped state while the
    // stored value stays as it was.
    override fun onSuccess(response: SettingNotificationResponseModel) {
        Utility.d(TAG, response.toString())
        response.status?.let {
            when (it) {
                "TRUE" -> {
                    response.data?.let {
                        preference.sessionUpdate(Constant.Pref.User.NOTIFICATION, it.notification!!)
                    }
                    Utility.d(TAG, "${response.data?.id!!} : ${response.data?.notification!!}")
                }
            }
        }
    }

    override fun showProgress() {
        Utility.showProgressDialog(this, true)
    }

    override fun hideProgress() {
        Utility.dismissProgressDialog()
    }

    override fun networkError() {
        Utility.toast(this, getString(R.string.error_no_network_connected))
    }

    override fun showMessage(message: String) {
        Utility.toast(this, message)
    }

    override fun onFailure(message: String) {
        Utility.toast(this, message)
    }

}
