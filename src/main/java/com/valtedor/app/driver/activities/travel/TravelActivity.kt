/*
 * Takes one accepted ride through its steps and reports the driver's position while the screen is
 * open. refreshPage reads travel and either closes the screen for an ended ride or shows only the
 * control for the next step. Each control sends its socket request through send with its own
 * handler. After the first check, onCreate starts a one-second timer task, asks for the current
 * ride and starts GPS updates; onDestroy stops the timer and the updates. While the ride is
 * Started, each fix is added to rideLocations, which gives Finish its distance and route.
 */
package com.valtedor.app.driver.activities.travel

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import com.google.android.gms.maps.model.LatLng
import com.squareup.moshi.Types
import com.valtedor.app.common.models.Request
import com.valtedor.app.common.networking.http.interfaces.HTTPNetworkDispatcher
import com.valtedor.app.common.networking.socket.Cancel
import com.valtedor.app.common.networking.socket.GetCurrentRequestInfo
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.common.networking.socket.interfaces.SocketClientError
import com.valtedor.app.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.valtedor.app.common.networking.socket.interfaces.SocketRequest
import com.valtedor.app.common.utils.Adapters
import com.valtedor.app.common.utils.CommonUtils
import com.valtedor.app.common.utils.Preferences
import com.valtedor.app.driver.R
import com.valtedor.app.driver.databinding.ActivityTravelBinding
import com.valtedor.app.driver.networking.http.LocationUpdate
import com.valtedor.app.driver.networking.socket.Finish
import com.valtedor.app.driver.networking.socket.Start
import com.valtedor.app.driver.ui.DriverBaseActivity
import java.util.Timer

/**
 * The ride in progress: what it is, how long until pickup or arrival, and the step the driver takes
 * next. A ride that has ended leaves the screen.
 */
class TravelActivity : DriverBaseActivity(), LocationListener {
    lateinit var binding: ActivityTravelBinding
    val preferences by lazy { Preferences(this) }
    private val timer = Timer()

    /** The locations seen while the ride was under way, for its distance and log. */
    val rideLocations = arrayListOf<LatLng>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // super.onCreate may already have finished the activity, in which case binding is never
        // set.
        if (isFinishing) return
        binding = DataBindingUtil.setContentView(this, R.layout.activity_travel)
        binding.slideArrived.setOnSlideCompleteListener(ArrivedSlideListener(this))
        binding.buttonStart.setOnClickListener { send(Start(), StartTravelResponseHandler(this)) }
        binding.buttonFinish.setOnClickListener {
            // The distance sums Location.distanceBetween over consecutive points: points 100.4 m
            // and 50.9 m apart give 151.3, cut to 151, and fewer than two points give 0. Moshi
            // needs the parameterized List<LatLng> type because the element type is erased at
            // runtime.
            send(Finish(null, rideDistance(), Adapters.moshi.adapter<List<LatLng>>(
                Types.newParameterizedType(List::class.java, LatLng::class.java)).toJson(rideLocations)), CallFinishResponseHandler(this))
        }
        binding.buttonCancel.setOnClickListener { send(Cancel(), TravelActivityCancelHandler(this)) }
        refreshPage()
        // A missing or ended ride has already called finish in refreshPage, so no timer, refresh
        // or location updates start for it.
        if (isFinishing) return
        timer.schedule(TravelActivityOnCreateTimerTask(this), 0, 1000)
        afterSendingRide()
        startLocation()
    }

    private fun send(request: SocketRequest, handler: (RemoteResponse<Any, SocketClientError>) -> Unit) {
        SocketNetworkDispatcher.instance.dispatch(request.event, request.params, handler)
    }

    /** Metres between the locations seen during the ride, one after another. */
    fun rideDistance(): Int = rideLocations.zipWithNext().sumOf { (from, to) ->
        FloatArray(1).also { Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, it) }[0].toDouble()
    }.toInt()

    /** Shows the ride as travel holds it; a ride that has ended closes the screen with its status. */
    fun refreshPage() {
        val request = travel
        // No ride, or a ride in any ENDED status such as Expired, returns RESULT_OK to the caller
        // and closes the screen.
        if (request == null || request.status in ENDED) {
            setResult(RESULT_OK)
            finish()
            return
        }
        binding.statusText.text = getString(R.string.travel_status, request.status.name)
        // A ride without a rider shows the label with an empty name.
        binding.riderText.text = getString(R.string.travel_rider, request.rider?.name ?: "")
        binding.addressesText.text = request.addresses.joinToString("\n")
        // At most one step control shows per status: DriverAccepted shows the arrival slider,
        // Arrived the start button, and Started the finish button. Cancel shows only before the
        // start, in DriverAccepted or Arrived.
        binding.slideArrived.visibility = visibleWhen(request.status == Request.Status.DriverAccepted)
        binding.slideArrivedText.visibility = binding.slideArrived.visibility
        binding.buttonStart.visibility = visibleWhen(request.status == Request.Status.Arrived)
        binding.buttonFinish.visibility = visibleWhen(request.status == Request.Status.Started)
        binding.buttonCancel.visibility =
            visibleWhen(request.status == Request.Status.DriverAccepted || request.status == Request.Status.Arrived)
    }

    private fun visibleWhen(shown: Boolean) = if (shown) View.VISIBLE else View.GONE

    fun displaySimpleAlert(message: String) {
        AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.alert_ok, null).show()
    }

    /** Asks the server for the ride again, so the page follows it or closes. */
    fun afterSendingRide() {
        // The reply goes to TravelActivityRequestRefreshResponseHandler, which is given this
        // activity.
        send(GetCurrentRequestInfo(), TravelActivityRequestRefreshResponseHandler(this))
    }

    @SuppressLint("MissingPermission")
    private fun startLocation() {
        // Without fine location permission no updates are asked for, rideLocations stays empty,
        // and Finish reports 0 m.
        if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider is used, so with GPS off no fixes arrive. Fixes come at most every
        // 5000 ms and after at least 10 m of movement.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 10f, this)
        }
    }

    override fun onLocationChanged(location: Location) {
        // Set on every fix, before the status check, so the shared location also follows the
        // driver before the ride starts.
        CommonUtils.currentLocation = LatLng(location.latitude, location.longitude)
        // Only fixes taken while the status is Started count toward the route and distance.
        if (travel?.status == Request.Status.Started) rideLocations.add(CommonUtils.currentLocation!!)
        // The final true marks the driver as in travel on the server. The send needs a kept token.
        val update = LocationUpdate(preferences.token!!, CommonUtils.currentLocation!!, true)
        HTTPNetworkDispatcher.instance.dispatch(update.path, update.params, TravelActivityLocationHandler())
    }

    override fun onDestroy() {
        // Stops the timer task and GPS fixes so that neither reaches a destroyed activity.
        timer.cancel()
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        super.onDestroy()
    }

    private companion object {
        /**
         * The statuses for which refreshPage closes the screen.
         */
        val ENDED = setOf(
            Request.Status.Finished, Request.Status.WaitingForReview, Request.Status.DriverCanceled,
            Request.Status.RiderCanceled, Request.Status.Expired
        )
    }
}
