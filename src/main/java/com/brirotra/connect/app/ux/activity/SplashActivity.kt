/*
 * Routes every app launch to one screen chosen from the stored session, then removes itself so
 * nothing sits below that screen.
 */
package com.brirotra.connect.app.ux.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brirotra.connect.app.common.Preference

/**
 * The launcher: opens Home when a session is stored, else Login. Preference.checkSessionActive
 * sends an expired session here, so the task is cleared and Back does not return to a signed-in
 * screen.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Preference is read on each creation, so a session stored or expired elsewhere decides
        // the next launch.
        val next = if (Preference.build(this).isSessionActive) HomeActivity::class.java else LoginActivity::class.java
        val intent = Intent(this, next)
        // Together these flags start the target as the root of a fresh task and finish every
        // activity already in it.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }
}
