/*
 * Follows a ride through TravelActivity. setUp signs in, goes online, has the backend create a
 * cash request costing 20, accepts it and stores the accepted request in TravelRepository, where
 * the activity finds it on creation. Tests press the screen's controls and wait on the main looper
 * until the activity's travel status or the backend's copy of the ride changes. They then check
 * visible buttons, alerts and whether the activity finishes. rideId is shared by setUp,
 * setUpPostPay and serverStatus.
 */
package com.valtedor.app.driver

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.valtedor.app.common.models.Request
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.common.utils.TravelRepository
import com.valtedor.app.driver.activities.travel.TravelActivity
import com.valtedor.app.driver.activities.travel.TravelActivityOnCreateTimerTask
import com.valtedor.app.driver.networking.socket.AcceptOrder
import com.valtedor.app.driver.networking.socket.UpdateStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The travel screen: a ride put into the stand-in and accepted, followed step by step. */
@RunWith(RobolectricTestRunner::class)
class TravelScreenTest {
    /**
     * Set inside the online callback and replaced by setUpPostPay, so serverStatus looks up
     * whichever ride is current.
     */
    private var rideId = 0L

    @Before
    fun setUp() {
        TestBackend.signIn()
        var accepted: Request? = null
        // Creating the request inside the online reply makes sure the driver is online first, and
        // accepting inside the same chain keeps that order.
        UpdateStatus(true).execute<Any> {
            rideId = TestBackend.input("request", "paymentMode" to "cash", "costBest" to 20).getLong("id")
            AcceptOrder(rideId).execute<Request> { accepted = (it as RemoteResponse.Success).body }
        }
        TestBackend.waitFor("accepted") { accepted != null }
        // The activity reads the ride from here, so this must happen before open.
        TravelRepository.set(RuntimeEnvironment.getApplication(), TravelRepository.AppType.DRIVER, accepted!!)
    }

    private fun open(): TravelActivity = Robolectric.buildActivity(TravelActivity::class.java).setup().get().also {
        // Cost text appears once the activity has shown its first reply, so every test starts from
        // a loaded screen.
        TestBackend.waitFor("cost") { it.binding.costText.text.isNotEmpty() }
    }

    /**
     * Fetches the backend state afresh for each index, so it sees the latest status; first throws
     * if the ride is gone.
     */
    private fun serverStatus() = (0 until TestBackend.rides().length()).map { TestBackend.rides().getJSONObject(it) }
        .first { it.getLong("id") == rideId }.getString("status")

    private fun alertText() = (ShadowDialog.getLatestDialog() as AlertDialog?)
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun TravelActivity.stepTo(status: Request.Status, button: View) {
        button.performClick()
        // Waits on the activity's own travel status, so the screen has processed the reply before
        // the test goes on.
        TestBackend.waitFor(status.name) { travel!!.status == status }
    }

    @Test
    fun showsTheRideAndItsCost() {
        val travel = open()
        assertEquals("Status: DriverAccepted", travel.binding.statusText.text.toString())
        assertEquals("$20.00", travel.binding.costText.text.toString())
        assertEquals(View.VISIBLE, travel.binding.slideArrived.visibility)
        assertEquals(View.GONE, travel.binding.buttonFinish.visibility)
        // The pattern accepts 04:00 through 05:59, leaving room for time that passes before the
        // check.
        assertTrue(travel.binding.etaText.text.matches(Regex("0[45]:[0-5][0-9]")))
    }

    @Test
    fun closesWhenTheServerHasNoRide() {
        // After the reset the repository still holds setUp's ride, but the server has none, and
        // the activity finishes itself.
        TestBackend.reset()
        TestBackend.signIn()
        val travel = Robolectric.buildActivity(TravelActivity::class.java).setup().get()
        TestBackend.waitFor("closed") { travel.isFinishing }
    }

    @Test
    fun arrivedStartAndFinishFollowTheRide() {
        val travel = open()
        // Dragging the slider to its maximum is how arrival is signalled.
        travel.binding.slideArrived.progress = travel.binding.slideArrived.max
        TestBackend.waitFor("arrived") { travel.travel!!.status == Request.Status.Arrived }
        assertEquals(View.VISIBLE, travel.binding.buttonStart.visibility)
        travel.stepTo(Request.Status.Started, travel.binding.buttonStart)
        assertEquals("Started", serverStatus())
        // For a cash ride, finishing closes the screen with a plain alert, and the backend marks
        // the ride Finished.
        travel.binding.buttonFinish.performClick()
        TestBackend.waitFor("closed") { travel.isFinishing }
        assertEquals("Ride finished", alertText())
        assertEquals("Finished", serverStatus())
    }

    @Test
    fun unpaidFinishShowsTheReasonAndFollowsTheServer() {
        // Starts over so the only ride is the postpay one that setUpPostPay creates.
        TestBackend.reset()
        TestBackend.signIn()
        setUpPostPay()
        val travel = open()
        travel.binding.slideArrived.progress = travel.binding.slideArrived.max
        TestBackend.waitFor("arrived") { travel.travel!!.status == Request.Status.Arrived }
        travel.stepTo(Request.Status.Started, travel.binding.buttonStart)
        travel.binding.buttonFinish.performClick()
        TestBackend.waitFor("waiting for payment") { travel.travel!!.status == Request.Status.WaitingForPostPay }
        assertEquals("Ride finished. Waiting for the rider to pay", alertText())
        // The screen stays open while the ride waits for the rider's payment.
        assertFalse(travel.isFinishing)
    }

    private fun setUpPostPay() {
        var accepted: Request? = null
        UpdateStatus(true).execute<Any> {
            rideId = TestBackend.input("request", "paymentMode" to "postpay").getLong("id")
            AcceptOrder(rideId).execute<Request> { accepted = (it as RemoteResponse.Success).body }
        }
        TestBackend.waitFor("accepted") { accepted != null }
        TravelRepository.set(RuntimeEnvironment.getApplication(), TravelRepository.AppType.DRIVER, accepted!!)
    }

    @Test
    fun cancelLeavesTheScreen() {
        val travel = open()
        travel.binding.buttonCancel.performClick()
        TestBackend.waitFor("closed") { travel.isFinishing }
        assertEquals(Request.Status.DriverCanceled, travel.travel!!.status)
        assertEquals("DriverCanceled", serverStatus())
    }

    @Test
    fun refusedStepShowsTheErrorAndKeepsTheTravel() {
        val travel = open()
        // Arms the backend to refuse the next Arrived event with this status and message.
        TestBackend.input("fail", "event" to "Arrived", "status" to "Unknown", "message" to "Not there yet")
        travel.binding.slideArrived.progress = travel.binding.slideArrived.max
        TestBackend.waitFor("alert") { alertText() == "Not there yet" }
        // A refused step leaves the local status at DriverAccepted.
        assertEquals(Request.Status.DriverAccepted, travel.travel!!.status)
    }

    @Test
    fun locationDuringTheRideIsSentAsInTravel() {
        val app = RuntimeEnvironment.getApplication()
        // Permission and an enabled GPS provider must be in place before open, so the activity's
        // location updates get delivered.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        open()
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 1.5; longitude = 2.5 })
        TestBackend.waitFor("location") { TestBackend.driver().optBoolean("inTravel") }
        // Latitude is sent as y, and inTravel being true shows the update went out as an in-travel
        // location.
        assertEquals(1.5, TestBackend.driver().getJSONObject("location").getDouble("y"), 1e-9)
    }

    @Test
    fun etaCountsDownThenShowsSoon() {
        val travel = open()
        // 125.5 s ahead is shown as 02:05, in whole seconds with two-digit minutes and seconds.
        // Running the timer task directly avoids waiting for its schedule.
        travel.travel = travel.travel!!.apply { etaPickup = System.currentTimeMillis() + 125_500 }
        TravelActivityOnCreateTimerTask(travel).run()
        assertEquals("02:05", travel.binding.etaText.text.toString())
        // A pickup time already in the past shows Soon instead of a negative count.
        travel.travel = travel.travel!!.apply { etaPickup = System.currentTimeMillis() - 1000 }
        TravelActivityOnCreateTimerTask(travel).run()
        assertEquals("Soon", travel.binding.etaText.text.toString())
    }
}
