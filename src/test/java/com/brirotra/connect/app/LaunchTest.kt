/*
 * Checks the launcher's routing: with no saved user id it shows the login screen, and once an id
 * is stored in preferences it shows home. The order inside the test matters, because the first
 * launch must happen before the id is written.
 */
package com.brirotra.connect.app

import com.brirotra.connect.app.common.Constant
import com.brirotra.connect.app.common.Preference
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Before
    fun server() = AppHost.startServer()

    @Test
    fun launcherOpensLoginWithoutSessionAndHomeWithOne() {
        assertEquals("LoginActivity", AppHost().launch().top.javaClass.simpleName)

        // The stored user id counts as a session; this write also persists, so anything that runs
        // later in this test sees it too.
        Preference.build(AppHost().app)[Constant.Pref.User.ID] = "1"
        assertEquals("HomeActivity", AppHost().launch().top.javaClass.simpleName)
    }
}
