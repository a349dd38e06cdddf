/*
 * Keeps app settings and the user's session in one private SharedPreferences file, with typed get
 * and set operators so callers write pref[key] = value and read pref[key, default]. Each write
 * opens a fresh editor and commits it synchronously. The session helpers build on these operators:
 * a non-empty stored user ID means a session is active, sessionExpire removes the user keys, and
 * checkSessionActive combines the two to send the user to SplashActivity. Instances are created
 * only through build.
 */
package com.brirotra.connect.app.common

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import com.brirotra.connect.app.ux.activity.SplashActivity

import java.util.HashMap

class Preference private constructor(val context: Context) {

    operator fun set(key: String, `val`: Boolean) {
        val editor = editor.putBoolean(key, `val`)
        editor.commit()
    }

    operator fun get(key: String, defaultValue: Boolean): Boolean {
        return preferences.getBoolean(key, defaultValue)
    }

    operator fun set(key: String, `val`: Int) {
        val editor = editor.putInt(key, `val`)
        editor.commit()
    }

    operator fun get(key: String, defaultValue: Int): Int {
        return preferences.getInt(key, defaultValue)
    }

    operator fun set(key: String, `val`: String) {
        val editor = editor.putString(key, `val`)
        editor.commit()
    }

    operator fun get(key: String, defaultValue: String): String {
        // The !! holds because getString returns the non-null default when the key is missing, and
        // set never stores a null string.
        return preferences.getString(key, defaultValue)!!
    }

    operator fun set(key: String, `val`: Float) {
        val editor = editor.putFloat(key, `val`)
        editor.commit()
    }

    operator fun get(key: String, defaultValue: Float): Float {
        return preferences.getFloat(key, defaultValue)
    }

    operator fun set(key: String, `val`: Long) {
        val editor = editor.putLong(key, `val`)
        editor.commit()
    }

    operator fun get(key: String, defaultValue: Long): Long {
        return preferences.getLong(key, defaultValue)
    }

    fun removeAll() {
        preferences.edit().clear().commit()
    }

    fun remove(key: String) {
        preferences.edit().remove(key).commit()
    }

    /**
     * This is looked up again on every access rather than cached, so each call reads the file by
     * name through the context.
     */
    private val preferences: SharedPreferences
        get() = context.getSharedPreferences(PREFERENCES_NAME, MODE)

    private val editor: SharedPreferences.Editor
        get() = preferences.edit()

    fun sessionUpdate(key: String, value: String) {
        set(key, value)
    }

    fun sessionUpdate(data: HashMap<String, String>) {
        for ((key, value) in data) {
            // Entries with an empty key are skipped, but an empty value is still stored.
            if (key.isNotEmpty()) {
                set(key, value)
            }
        }
    }

    /**
     * Only these user keys are removed, so other values such as the permission flag survive a
     * logout.
     */
    fun sessionExpire() {
        remove(Constant.Pref.User.ID)
        remove(Constant.Pref.User.NAME)
        remove(Constant.Pref.User.MOBILE)
        remove(Constant.Pref.User.PROFILE_PIC)
        remove(Constant.Pref.User.DATE_OF_BIRTH)
        remove(Constant.Pref.User.NOTIFICATION)
    }

    /**
     * A missing ID reads back as "" through the default, so a missing ID and an empty ID both
     * count as no session.
     */
    val isSessionActive: Boolean
        get() {
            val userId = get(Constant.Pref.User.ID, "")
            return !userId.equals("")
        }

    /**
     * Leftover user keys are cleared before the redirect, so the splash screen never sees part of
     * an old session.
     */
    fun checkSessionActive() {
        if (!isSessionActive) {
            sessionExpire()
            val intent = Intent(context, SplashActivity::class.java)
            context.startActivity(intent)
        }
    }

    val isPermissionRequestShow: Boolean
        get() = get(Constant.Permission.PERMISSION_GRANT, false)

    fun setPermissionRequestShow(value: Boolean) {
        set(Constant.Permission.PERMISSION_GRANT, value)
    }

    companion object {
        private const val PREFERENCES_NAME = "com.brirotra.connect.app"
        private const val MODE = Context.MODE_PRIVATE

        fun build(context: Context): Preference {
            return Preference(context)
        }
    }
}
