/*
 * Exercises MainActivity under Robolectric against a signed-in TestBackend. It covers rides
 * already accepted, the online switch, request cards and accepting them, location fixes and the
 * menu. Tests set up server state with TestBackend.input or by sending socket and HTTP requests
 * themselves, open the screen, then use TestBackend.waitFor until the screen or the backend's
 * driver record changes. Fixes come from the shadow LocationManager: locationOn grants the
 * permission and enables GPS, and simulateLocation delivers a fix to the screen's listener.
 */
package com.valtedor.app.driver

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.maps.model.LatLng
import com.valtedor.app.common.activities.chargeAccount.ChargeAccountActivity
import com.valtedor.app.common.activities.transactions.TransactionsActivity
import com.valtedor.app.common.models.Request
import com.valtedor.app.common.networking.http.interfaces.HTTPNetworkDispatcher
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.valtedor.app.common.utils.CommonUtils
import com.valtedor.app.common.utils.Preferences
import com.valtedor.app.common.utils.TravelRepository
import com.valtedor.app.driver.activities.main.LocationState
import com.valtedor.app.driver.activities.main.MainActivity
import com.valtedor.app.driver.activities.main.MainActivityOnCreateResponseHandler
import com.valtedor.app.driver.activities.statistics.StatisticsActivity
import com.valtedor.app.driver.activities.travel.TravelActivity
import com.valtedor.app.driver.networking.http.LocationUpdate
import com.valtedor.app.driver.networking.socket.AcceptOrder
import com.valtedor.app.driver.networking.socket.UpdateStatus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

/** The main screen against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Before
    fun setUp() {
        TestBackend.signIn()
        // CommonUtils.currentLocation is shared across tests. Clearing it keeps an earlier test's
        // fix from enabling the switch before this test's own fix.
        CommonUtils.currentLocation = null
    }

    /** Grants the location permission and turns GPS on, as the user would. */
    private fun locationOn(): LocationManager {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        return (app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .also { shadowOf(it).setProviderEnabled(LocationManager.GPS_PROVIDER, true) }
    }

    /**
     * setup runs create, start and resume; settle then lets the screen's startup requests finish
     * before the test continues.
     */
    private fun open(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { TestBackend.settle() }

    private fun goOnline() {
        var done = false
        // Goes online straight through the socket, without the screen. Any reply, success or
        // error, ends the wait.
        UpdateStatus(true).execute<Any> { done = true }
        TestBackend.waitFor("online") { done }
    }

    /** The TravelActivity the screen opened for its result, passing over the permission request. */
    private fun travelOpened(main: MainActivity) = generateSequence { shadowOf(main).nextStartedActivityForResult }
        .firstOrNull { it.intent.component?.className == TravelActivity::class.java.name }

    /**
     * Message of the newest dialog, or null when no dialog has been shown.
     */
    private fun alertText() = (ShadowDialog.getLatestDialog() as AlertDialog?)
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun rideInProgressOpensTheTravelScreen() {
        goOnline()
        val ride = TestBackend.input("request")
        var accepted = false
        // The ride is accepted before the screen opens, so the screen must find the ride at
        // startup on its own.
        AcceptOrder(ride.getLong("id")).execute<Request> { accepted = it is RemoteResponse.Success }
        TestBackend.waitFor("accept") { accepted }
        val main = open()
        var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // travelOpened drains the queue of intents started for a result, so the match is kept in
        // started; a second call would not find it.
        TestBackend.waitFor("travel screen") { travelOpened(main)?.also { started = it } != null }
        assertEquals(14, started!!.requestCode)
        assertEquals(ride.getLong("id"), main.travel!!.id)
        assertEquals(Request.Status.DriverAccepted, main.travel!!.status)
    }

    @Test
    fun rideWaitingForReviewStaysOnTheMainScreen() {
        val main = open()
        val request = JSONObject().put("id", 9).put("status", "WaitingForReview")
        // The handler is called directly with a success body whose ride is WaitingForReview, and
        // that ride must not open the travel screen.
        MainActivityOnCreateResponseHandler(main)(RemoteResponse.createSuccess(JSONObject().put("request", request)))
        TestBackend.settle()
        assertNull(travelOpened(main))
    }

    @Test
    fun onlineSwitchWaitsForAFixThenGoesOnlineAndShowsTheRequests() {
        TestBackend.input("request")
        val manager = locationOn()
        val main = open()
        // The online switch stays disabled until a fix arrives.
        assertFalse(main.binding.switchConnection.isEnabled)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.52; longitude = 13.40 })
        TestBackend.waitFor("the fix") { main.binding.switchConnection.isEnabled }
        main.binding.switchConnection.performClick()
        TestBackend.waitFor("cards") { main.requestCardsAdapter != null }
        assertEquals(1, main.requestCardsAdapter!!.count)
        val driver = TestBackend.driver()
        assertTrue(driver.getBoolean("online"))
        // The backend's location x is 13.40, the fix's longitude.
        assertEquals(13.40, driver.getJSONObject("location").getDouble("x"), 1e-9)
        assertTrue(main.binding.switchConnection.isChecked)
        // The switch is enabled again only after the status exchange, hence the wait.
        TestBackend.waitFor("switch enabled again") { main.binding.switchConnection.isEnabled }
    }

    @Test
    fun refusedStatusChangeRevertsTheSwitch() {
        val main = open()
        // Queued before the click, so the next UpdateStatus fails with this status and message.
        TestBackend.input("fail", "event" to "UpdateStatus", "status" to "Unknown", "message" to "no")
        main.binding.switchConnection.performClick()
        TestBackend.waitFor("switch enabled again") { main.binding.switchConnection.isEnabled }
        assertFalse(main.binding.switchConnection.isChecked)
    }

    @Test
    fun availableRequestsFillTheCards() {
        goOnline()
        // The first request gets known addresses and cost so its card can be checked; the second
        // only adds to the count.
        TestBackend.input("request", "costBest" to 12.5, "addresses" to listOf("Alexanderplatz", "Zoo"))
        TestBackend.input("request")
        val main = open()
        TestBackend.waitFor("cards") { main.requestCardsAdapter != null }
        assertEquals(2, main.requestCardsAdapter!!.count)
        assertTrue(main.binding.switchConnection.isChecked)
        val card = main.requestCardsAdapter!!.getItem(0).let { fragment ->
            main.supportFragmentManager.beginTransaction().add(fragment, "card").commitNow(); fragment.requireView()
        }
        assertEquals("Alexanderplatz\nZoo", card.findViewById<TextView>(R.id.addressesText).text.toString())
        assertEquals("$12.50", card.findViewById<TextView>(R.id.costText).text.toString())
    }

    @Test
    fun refusedRequestListUnchecksTheSwitch() {
        val main = open()
        // Checked by hand without going online first, unlike availableRequestsFillTheCards. The
        // refused request list then unchecks the switch and no adapter is made.
        main.binding.switchConnection.isChecked = true
        main.refreshRequests()
        TestBackend.waitFor("switch unchecked") { !main.binding.switchConnection.isChecked }
        assertNull(main.requestCardsAdapter)
    }

    private fun acceptFirstCard(main: MainActivity) {
        TestBackend.waitFor("cards") { main.requestCardsAdapter != null }
        // getItem(0) makes a new card for the first request rather than using the pager's page.
        // Committing it gives it a view with an accept button to click.
        val fragment = main.requestCardsAdapter!!.getItem(0)
        main.supportFragmentManager.beginTransaction().add(fragment, "card").commitNow()
        fragment.requireView().findViewById<android.view.View>(R.id.buttonAccept).performClick()
    }

    @Test
    fun acceptingACardOpensTheTravelScreen() {
        goOnline()
        val ride = TestBackend.input("request")
        val main = open()
        acceptFirstCard(main)
        TestBackend.waitFor("travel screen") { travelOpened(main) != null }
        // The accepted ride is kept in TravelRepository under the driver app type.
        assertEquals(ride.getLong("id"), TravelRepository.get(main, TravelRepository.AppType.DRIVER)!!.id)
    }

    @Test
    fun refusedAcceptShowsTheErrorAndOpensNothing() {
        goOnline()
        TestBackend.input("request")
        val main = open()
        // Queued after the screen has loaded and just before the click, so it fails the
        // AcceptOrder the card sends, and its message becomes the alert text.
        TestBackend.input("fail", "event" to "AcceptOrder", "status" to "OrderAlreadyTaken", "message" to "Taken by another driver")
        acceptFirstCard(main)
        TestBackend.waitFor("alert") { alertText() == "Taken by another driver" }
        assertNull(travelOpened(main))
    }

    @Test
    fun locationFixIsSentAndMovesTheMap() {
        val manager = locationOn()
        val main = open()
        // With the permission granted and GPS on, the state is OK before any fix arrives.
        assertEquals(LocationState.OK, main.binding.locationState)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.85; longitude = 2.35 })
        // The fix moves the map camera to itself at zoom 16 and is sent to the backend, whose
        // location x becomes 2.35, the longitude.
        TestBackend.waitFor("camera moved") { main.mMap!!.cameraPosition.target.latitude == 48.85 }
        assertEquals(LatLng(48.85, 2.35), CommonUtils.currentLocation)
        assertEquals(16f, main.mMap!!.cameraPosition.zoom)
        assertEquals(2.35, TestBackend.driver().getJSONObject("location").getDouble("x"), 1e-9)
    }

    @Test
    fun coveredMainScreenSendsNoLocationUntilItResumes() {
        val manager = locationOn()
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().also { TestBackend.settle() }
        fun fix(longitude: Double) = shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 1.0; this.longitude = longitude })
        // Pausing and stopping covers the screen, as another activity on top would.
        screen.pause().stop()
        val ride = LocationUpdate(screen.get().preferences.token!!, LatLng(1.0, 5.0), true)
        // Sent with inTravel true, so the backend holds longitude 5.0 and inTravel.
        HTTPNetworkDispatcher.instance.dispatch(ride.path, ride.params) { }
        TestBackend.waitFor("the ride screen's fix") { TestBackend.driver().optBoolean("inTravel") }
        // A fix while the screen is stopped must not reach the backend: location stays 5.0 and
        // inTravel stays true.
        fix(6.0)
        TestBackend.settle()
        assertEquals(5.0, TestBackend.driver().getJSONObject("location").getDouble("x"), 1e-9)
        assertTrue(TestBackend.driver().getBoolean("inTravel"))
        screen.restart().resume()
        fix(7.0)
        // After resuming, the fix at 7.0 reaches the backend again and turns inTravel false.
        TestBackend.waitFor("the fix after resuming") { TestBackend.driver().getJSONObject("location").getDouble("x") == 7.0 }
        assertFalse(TestBackend.driver().getBoolean("inTravel"))
    }

    @Test
    fun deniedLocationPermissionGivesPermissionDeniedAndNoSwitch() {
        // Marks the permission as already asked without granting it, so the screen reports
        // PermissionDenied, not PermissionNotAsked.
        Preferences(org.robolectric.RuntimeEnvironment.getApplication()).locationPermissionAsked = true
        val main = open()
        assertEquals(LocationState.PermissionDenied, main.binding.locationState)
        assertFalse(main.binding.switchConnection.isEnabled)
    }

    @Test
    fun menuReachesStatisticsTransactionsAndChargeAccount() {
        val main = open()
        for ((item, screen) in listOf(R.id.nav_statistics to StatisticsActivity::class.java,
                R.id.nav_transactions to TransactionsActivity::class.java,
                R.id.nav_charge_account to ChargeAccountActivity::class.java)) {
            main.onOptionsItemSelected(RoboMenuItem(item))
            // nextStartedActivity removes each intent it returns, so every menu item is checked
            // against the activity it just started.
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }
}
