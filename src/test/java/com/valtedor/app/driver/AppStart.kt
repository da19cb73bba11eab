/*
 * Runs SplashActivity under Robolectric against TestBackend and checks where each start ends. The
 * main path follows sign-in, the socket connect and the jump to MainActivity, then builds
 * MainActivity from that intent and prints what it shows. The other tests make sign-in or the
 * network fail and check that the splash stays with an alert and keeps nothing. setUp resets the
 * backend and SignInService.token before every test, since both are shared between tests.
 */
package com.valtedor.app.driver

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.valtedor.app.common.networking.BackendSettings
import com.valtedor.app.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.valtedor.app.common.utils.Preferences
import com.valtedor.app.driver.activities.main.MainActivity
import com.valtedor.app.driver.activities.splash.SplashActivity
import com.valtedor.app.driver.signin.SignInService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The start: the launcher activity signs in, connects and opens the main screen. Run alone it
 * is the app's start command, and prints the screen it reached and what that screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    /**
     * Read when the test instance is built, before any test changes BackendSettings.url, so the
     * finally block can restore the usual address.
     */
    private val url = BackendSettings.url

    @Before
    fun setUp() {
        TestBackend.reset()
        SignInService.token = null
    }

    @Test
    fun signsInConnectsAndOpensTheMainScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so the intent is kept in next as soon
        // as it appears; a second call would give null.
        TestBackend.waitFor("the main screen") { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertNotNull(SocketNetworkDispatcher.instance.socket)
        val preferences = Preferences(splash)
        assertNotNull(preferences.token)
        // Checks that the driver from the Login reply was kept, not only the token.
        assertEquals(15550100L, preferences.driver!!.mobileNumber)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        TestBackend.settle()
        println("Reached ${main.javaClass.simpleName}: switch '${main.binding.switchConnection.text}', " +
            "${main.requestCardsAdapter?.count ?: 0} requests waiting, signed in as ${preferences.driver!!.name}")
    }

    @Test
    fun refusedSignInShowsTheAlertAndStays() {
        // The backend refuses this token, so Login fails, nothing is kept and no socket opens.
        SignInService.token = "not-a-sign-in-token"
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        TestBackend.waitFor("the alert") { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Sign-in was refused", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(splash.isFinishing)
        assertNull(Preferences(splash).token)
        assertNull(SocketNetworkDispatcher.instance.socket)
    }

    @Test
    fun unreachableServerShowsTheAlertAndStays() {
        // Points Login at an address it cannot reach, so the request fails before any reply.
        BackendSettings.url = "http://127.0.0.1:1/"
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            TestBackend.waitFor("the alert") { ShadowDialog.getLatestDialog() != null }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("Unknown error", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            assertFalse(splash.isFinishing)
        } finally {
            // Restored in finally so that a failed assertion does not leave later tests on the
            // unreachable address.
            BackendSettings.url = url
        }
    }

    @Test
    fun driverScreenWithoutSocketGoesBackToTheStart() {
        // Built without going through the splash, so no socket is connected. The screen sends the
        // driver back to SplashActivity and finishes.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(SplashActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }
}
