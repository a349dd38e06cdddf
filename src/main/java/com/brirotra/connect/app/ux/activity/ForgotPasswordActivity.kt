/*
 * Screen for the forgot-password flow. onCreate sets the layout and toolbar with an up arrow, then
 * init creates the preference and the SagPresenterImpl. The progress, network-error, message and
 * failure callbacks from SagActivity are answered with a progress dialog or a toast.
 */
package com.brirotra.connect.app.ux.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.brirotra.connect.app.R
import com.brirotra.connect.app.common.Preference
import com.brirotra.connect.app.common.Utility
import com.brirotra.connect.app.ux.presenter.SagPresenter
import com.brirotra.connect.app.ux.presenter.SagPresenterImpl
import com.brirotra.connect.app.ux.view.SagActivity

class ForgotPasswordActivity : SagActivity(){

    companion object {
        private val TAG = ForgotPasswordActivity::class.java.simpleName
    }

    private lateinit var preference: Preference
    private lateinit var presenter: SagPresenter

    private fun init() {
        preference = Preference.build(this)
        // The activity is passed as both constructor arguments.
        presenter = SagPresenterImpl(this,this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Runs after setContentView and the toolbar setup, so the presenter is created once the
        // layout exists.
        init()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow acts like the back button and closes this screen.
                super.onBackPressed()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun showProgress() {
        // Passes true as the second argument each time the presenter asks for progress.
        Utility.showProgressDialog(this, true)
    }

    override fun hideProgress() {
        Utility.dismissProgressDialog()
    }

    override fun networkError() {
        // Uses a fixed string resource, whatever caused the error.
        Utility.toast(this,getString(R.string.error_no_network_connected))
    }

    override fun showMessage(message: String) {
        Utility.toast(this,message)
    }

    /**
     * Shows the failure text the same way as an ordinary message.
     */
    override fun onFailure(message: String) {
        Utility.toast(this,message)
    }
}
