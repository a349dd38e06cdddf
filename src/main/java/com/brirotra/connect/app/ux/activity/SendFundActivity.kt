/*
 * Shows the send fund screen. It inflates the layout, installs its toolbar as the action bar, and
 * sets the title and up arrow; nothing else happens here.
 */
package com.brirotra.connect.app.ux.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brirotra.connect.app.R
import kotlinx.android.synthetic.main.activity_send_fund.*

class SendFundActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_fund)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.title_send_fund)
    }
}
