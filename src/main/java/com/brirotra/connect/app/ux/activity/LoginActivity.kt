/*
 * Handles sign-in. The login button validates the mobile and password fields, and only when both
 * pass does it send them, with the device type and id, to the presenter's doLogin. The presenter
 * reports back through the overridden callbacks. onSuccess saves the returned user fields into
 * Preference and opens the home screen. init must run before any click, because attemptLogin uses
 * the lateinit presenter.
 */
package com.brirotra.connect.app.ux.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.brirotra.connect.app.R
import com.brirotra.connect.app.common.Constant
import com.brirotra.connect.app.common.Preference
import com.brirotra.connect.app.common.Utility
import com.brirotra.connect.app.common.Valid
import com.brirotra.connect.app.interfaces.OnSingleClickListener
import com.brirotra.connect.app.ux.model.LoginResponseModel
import com.brirotra.connect.app.ux.presenter.SagPresenter
import com.brirotra.connect.app.ux.presenter.SagPresenterImpl
import com.brirotra.connect.app.ux.view.SagActivity
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : SagActivity() {

    companion object {
        private val TAG = LoginActivity::class.java.simpleName
    }

    private lateinit var presenter: SagPresenter
    private lateinit var preference: Preference

    // Preference is built first because the session check needs it. redirectToHome calls finish
    // but does not return from init, so presenter is still assigned and onCreate still wires the
    // buttons.
    private fun init() {
        preference = Preference.build(this)
        if (preference.isSessionActive) {
            redirectToHome()
        }
        presenter = SagPresenterImpl(this, this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        init()

        action_login.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(view: View?) {
                attemptLogin()
            }
        })

        action_sign_up.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(view: View?) {
                var intent = Intent(this@LoginActivity, SignUpActivity::class.java)
                startActivity(intent)
            }
        })

        action_forgot_password.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(view: View?) {
                var intent = Intent(this@LoginActivity, ForgotPasswordActivity::class.java)
                startActivity(intent)
            }
        })
    }

    // Errors from an earlier attempt are cleared first. Each field is then checked, and every
    // failure increments totalError. For example, an empty username plus a password rejected by
    // Valid.isPassword gives 2, and no request is sent. Both fields are always checked, so both
    // errors show at once.
    private fun attemptLogin() {
        edit_username.error = null
        edit_password.error = null

        var totalError = 0

        if (TextUtils.isEmpty(edit_username.text.toString())) {
            edit_username.error = getString(R.string.error_required)
            totalError = totalError.inc()
        } else {
            // A non-empty username must also pass Valid.isMobile, since it is sent as the mobile
            // parameter.
            if (Valid.isMobile(edit_username.text.toString())) {
            } else {
                edit_username.error = getString(R.string.error_invalid_contact_number)
                totalError = totalError.inc()
            }
        }

        if (TextUtils.isEmpty(edit_password.text.toString())) {
            edit_password.error = getString(R.string.error_required)
            totalError = totalError.inc()
        } else {
            if (!Valid.isPassword(edit_password.text.toString())) {
                edit_password.error = getString(R.string.error_invalid_password)
                totalError = totalError.inc()
            }
        }

        if (totalError > 0) {
            return
        }

        // Both fields are sent exactly as typed, without trimming.
        val params = HashMap<String, String>()
        params["mobile"] = edit_username.text.toString()
        params["password"] = edit_password.text.toString()
        params["device_type"] = Utility.Device.getType()
        params["device_id"] = Utility.Device.getId(this)
        presenter.doLogin(params)
    }

    override fun onSuccess(response: LoginResponseModel) {
        Utility.d(LoginActivity.TAG, response.toString())
        // Status is compared ignoring case, so "true" or "True" also count as success. A null
        // status skips everything, including the message toast.
        response.status?.let {
            if ("TRUE".equals(response.status, true)) {
                response.data?.let { responseData ->
                    val preference = Preference.build(this)
                    // Nothing is stored and no redirect happens unless the response carries both
                    // data and a user id.
                    responseData.id?.let {
                        val params = HashMap<String, String>()
                        params[Constant.Pref.User.ID] = it
                        // Each optional field is stored as a string, and a null value becomes an
                        // empty string, so the map never holds null.
                        params[Constant.Pref.User.NAME] = responseData.name?.toString()?.orEmpty() ?: ""
                        params[Constant.Pref.User.DATE_OF_BIRTH] = responseData.dob?.toString()?.orEmpty() ?: ""
                        params[Constant.Pref.User.MOBILE] = responseData.mobile?.toString()?.orEmpty() ?: ""
                        params[Constant.Pref.User.PROFILE_PIC] = responseData.profile_pic?.toString()?.orEmpty() ?: ""
                        params[Constant.Pref.User.COUNTRY_NAME] = responseData.country_name?.toString()?.orEmpty() ?: ""
                        params[Constant.Pref.User.COUNTRY] = responseData.country_id?.toString()?.orEmpty() ?: ""
                        params[Constant.Pref.User.ABOUT] = responseData.about?.toString()?.orEmpty() ?: ""
                        params[Constant.Pref.User.NOTIFICATION] = responseData.notification?.toString()?.orEmpty() ?: ""
                        preference.sessionUpdate(params)
                        redirectToHome()
                    }
                }
            }
            // The server message is shown for any non-null status. A failed login still shows its
            // reason, and a successful one shows it while home opens.
            response.message?.let {
                Utility.toast(this, it)
            }
        }
    }

    // CLEAR_TOP removes any activities above an existing HomeActivity in the task. finish drops
    // this screen, so Back does not return to the login form.
    private fun redirectToHome() {
        val intent = Intent(this@LoginActivity, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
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
