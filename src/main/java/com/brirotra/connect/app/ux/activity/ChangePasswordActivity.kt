/*
 * Password change screen. onCreate sets up the toolbar and then calls init, which checks the
 * session and builds the presenter. Only after that does initView wire the update button, so the
 * presenter exists before any click can use it. A click runs attemptChangePassword, which
 * validates the three fields, marks each faulty one, and sends a request only when all checks
 * pass. The presenter reports back through the SagActivity overrides for progress, network errors,
 * messages and the change-password response.
 */
package com.brirotra.connect.app.ux.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar

import com.brirotra.connect.app.R
import com.brirotra.connect.app.common.Preference
import com.brirotra.connect.app.common.Utility
import com.brirotra.connect.app.common.Valid
import com.brirotra.connect.app.interfaces.OnSingleClickListener
import com.brirotra.connect.app.ux.model.ChangePasswordResponseModel
import com.brirotra.connect.app.ux.presenter.SagPresenter
import com.brirotra.connect.app.ux.presenter.SagPresenterImpl
import com.brirotra.connect.app.ux.view.SagActivity

class ChangePasswordActivity : SagActivity() {
    /**
     * Assigned in init(), and reading it before then would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: SagPresenter



    private lateinit var preference: Preference
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        init()
        initView()
    }

    private fun init() {
        preference = Preference.build(this)
        // The session check runs before the presenter that sends the request is created.
        preference.checkSessionActive()
        presenter = SagPresenterImpl(this, this)
    }

    private fun initView() {

        val actionUpdate: AppCompatButton = findViewById<AppCompatButton>(R.id.action_update)
        actionUpdate.setOnClickListener(object : OnSingleClickListener(){
            override fun onSingleClick(view: View?) {
                attemptChangePassword()
            }

        })
    }

    private fun attemptChangePassword() {
        // Errors from the previous attempt are cleared first, so only problems found in this
        // attempt stay visible.
        findViewById<EditText>(R.id.edit_current_password).error =  null
        findViewById<EditText>(R.id.edit_new_password).error = null
        findViewById<EditText>(R.id.edit_confirm_password).error = null
        // isError collects results across all checks, so every faulty field is marked in one pass
        // instead of stopping at the first.
        var isError = false
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.edit_current_password).text.toString())) {
            findViewById<EditText>(R.id.edit_current_password).error =getString(R.string.error_required)
            isError = true
        } else {
            // As the first check, a plain assignment is enough, because every later check only
            // ever sets isError to true.
            isError = !Valid.isPassword(findViewById<EditText>(R.id.edit_current_password).text.toString())
            if (isError) {
                findViewById<EditText>(R.id.edit_current_password).error =getString(R.string.error_invalid_password)
            }
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.edit_new_password).text.toString())) {
            findViewById<EditText>(R.id.edit_new_password).error = getString(R.string.error_required)
            isError = true
        } else {
            if (!Valid.isPassword(findViewById<EditText>(R.id.edit_new_password).text.toString())) {
                findViewById<EditText>(R.id.edit_new_password).error = getString(R.string.error_invalid_password)
                isError = true
            }
        }

        if (TextUtils.isEmpty(findViewById<EditText>(R.id.edit_confirm_password).text.toString())) {
            findViewById<EditText>(R.id.edit_confirm_password).error = getString(R.string.error_required)
            isError = true
        } else {
            if (!Valid.isPassword(findViewById<EditText>(R.id.edit_confirm_password).text.toString())) {
                findViewById<EditText>(R.id.edit_confirm_password).error = getString(R.string.error_invalid_password)
                isError = true
            }
        }
        // Runs whatever the earlier checks found, and when it fails its message replaces any error
        // already set on the confirm field.
        if (!Valid.isPassword(findViewById<EditText>(R.id.edit_new_password).text.toString(), findViewById<EditText>(R.id.edit_confirm_password).text.toString())) {
            findViewById<EditText>(R.id.edit_confirm_password).error = getString(R.string.error_password_not_match)
            isError = true

        }
        // Any failed check ends the attempt here, so no request reaches the presenter.
        if (isError) {
            return
        }
        // Only current_password and new_password are sent, and the confirm value is used solely
        // for local validation.
        val input = HashMap<String, String>()
        input["current_password"] = findViewById<EditText>(R.id.edit_current_password).text.toString()
        input["new_password"] = findViewById<EditText>(R.id.edit_new_password).text.toString()

        presenter.doChangePassword(input)
    }

    /**
     * A non-null status other than "TRUE" clears all three fields for re-entry, while a status of
     * "TRUE" or null leaves them filled.
     */
    override fun onSuccess(response: ChangePasswordResponseModel) {
        Utility.d(TAG, response.toString())
        if (response.status != null) {
            if (response.status != "TRUE") {
                findViewById<EditText>(R.id.edit_current_password).setText("")
                findViewById<EditText>(R.id.edit_new_password).setText("")
                findViewById<EditText>(R.id.edit_confirm_password).setText("")
            }
        }

        // The server message is shown whether or not the change succeeded, and a null message
        // shows nothing.
        if (response.message != null) {
            Utility.toast(this, response.message!!)
        }
    }

    /**
     * These presenter hooks give all feedback through Utility's progress dialog and toasts.
     */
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


    companion object {
        /**
         * TAG is the class's simple name, used to label the response logged in onSuccess.
         */
        private val TAG = ChangePasswordActivity::class.java.simpleName
    }
}
