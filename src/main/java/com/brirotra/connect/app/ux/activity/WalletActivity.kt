/*
 * Wallet screen that sets up a toolbar with an up arrow and a fixed title, and offers a button
 * that opens SendFundActivity.
 */
package com.brirotra.connect.app.ux.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import com.brirotra.connect.app.R
import com.brirotra.connect.app.ux.view.SagActivity

class WalletActivity : SagActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)
        // The toolbar must be installed as the action bar first. Otherwise supportActionBar is
        // null, and the two calls after it are silently skipped through ?.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.title_wallet)

        // Starts the send-fund screen with no extras and leaves the wallet screen on the back
        // stack.
        findViewById<Button>(R.id.action_fund_send).setOnClickListener {
            val intent = Intent(this, SendFundActivity::class.java)
            startActivity(intent)
        }
    }

    override fun showProgress() {
        TODO("not implemented")
    }

    override fun hideProgress() {
        TODO("not implemented")
    }

    override fun networkError() {
        TODO("not implemented")
    }

    override fun showMessage(message: String) {
        TODO("not implemented")
    }

    override fun onFailure(message: String) {
        TODO("not implemented")
    }
}
