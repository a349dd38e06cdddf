/*
 * Hosts the bottom-navigation screen. Each tab tap goes through onSelected, which swaps in the
 * chat, contact or profile fragment with Utility.fragmentReplace. Fragments report their tab back
 * through onActiveMenu, which only records the position. On creation it shows the permission
 * dialog unless the stored preference flag is set. A back press first unwinds the fragment back
 * stack and only then asks for a second press to leave.
 */
package com.brirotra.connect.app.ux.activity

import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.brirotra.connect.app.R
import com.brirotra.connect.app.common.Preference
import com.brirotra.connect.app.common.Utility
import com.brirotra.connect.app.interfaces.OnFragmentInteractionListener
import com.brirotra.connect.app.ux.dialog.PermissionDialogFragment
import com.brirotra.connect.app.ux.fragment.ChatFragment
import com.brirotra.connect.app.ux.fragment.ContactFragment
import com.brirotra.connect.app.ux.fragment.ProfileFragment
import com.brirotra.connect.app.ux.view.SagActivity

class HomeActivity : SagActivity(), BottomNavigationView.OnNavigationItemSelectedListener, OnFragmentInteractionListener {

    lateinit var navView: BottomNavigationView

    /**
     * Changed only by onActiveMenu; onCreate reads it to choose the first tab.
     */
    var activeMenu: Int = 0
    /**
     * Stays true for 2000 ms after the first back press on an empty back stack.
     */
    private var doubleBackToExitPressedOnce = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        navView = findViewById(R.id.nav_view)
        navView.setOnNavigationItemSelectedListener (this)
        navView.itemIconTintList = null // keep the icons' own colours

        // activeMenu is always 0 on a fresh instance, so the chat tab is shown first. A recreated
        // one keeps the tab that the system restored.
        if (savedInstanceState == null)
            onSelected(activeMenu)

        // Runs on every onCreate, including a recreation, so the preference flag alone decides
        // whether the dialog appears.
        showPermissionDialog()
    }

    private fun showPermissionDialog() {
        val preference = Preference.build(this)
        if (preference.isPermissionRequestShow)
            return
        val permissionDialogFragment = PermissionDialogFragment()
        permissionDialogFragment.show(supportFragmentManager, "PERMISSION")
    }

    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    /**
     * Positions 0, 1 and 2 map to chat, contact and profile, and any other value does nothing.
     * Chat passes false as the third argument of fragmentReplace, while the other two pass true.
     */
    private fun onSelected(position: Int) {
        when(position){
            0 -> Utility.fragmentReplace(this, ChatFragment(), false)
            1 -> Utility.fragmentReplace(this, ContactFragment(), true)
            2 -> Utility.fragmentReplace(this, ProfileFragment(), true)
        }
    }

    /**
     * Returning true tells BottomNavigationView to mark the tapped item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_nav_chat -> {

                onSelected(0)
                return true
            }
            R.id.action_nav_contact -> {

                onSelected(1)
                return true
            }
            R.id.action_nav_profile -> {

                onSelected(2)
                return true
            }
        }
        // Unknown item ids return false, so the selection is not changed.
        return false
    }

    override fun networkError() {

    }

    /**
     * For example, a press at 0 s shows the toast, and a second press at 1.5 s calls
     * System.exit(1). A second press at 2.5 s comes after the reset and shows the toast again.
     */
    override fun onBackPressed() {
        if(supportFragmentManager.backStackEntryCount > 0){
            supportFragmentManager.popBackStack()
        }else{
            if (doubleBackToExitPressedOnce) {
                System.exit(1)
            }else{
                this.doubleBackToExitPressedOnce = true
                Utility.toast(this, getString(R.string.message_exit_app))
                Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
            }
        }
    }

    override fun onFailure(message: String) {

    }

    override fun showMessage(message: String) {

    }

    /**
     * The isBottom argument is ignored; only the position is stored.
     */
    override fun onActiveMenu(position: Int, isBottom: Boolean) {
        activeMenu = position
    }

}
