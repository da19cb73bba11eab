/*
 * The driver's main screen, which ties location, going online and the waiting requests together.
 * onCreate binds the layout, wires the online switch, takes the map once it is ready and asks the
 * socket for the current ride. onResume refreshes the requests and starts location updates, and
 * onPause stops them. Every fix is stored in the shared CommonUtils.currentLocation and sent over
 * HTTP with the session token, and having a location is what enables the switch.
 */
package com.valtedor.app.driver.activities.main

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.databinding.DataBindingUtil
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.valtedor.app.common.activities.chargeAccount.ChargeAccountActivity
import com.valtedor.app.common.activities.transactions.TransactionsActivity
import com.valtedor.app.common.networking.http.interfaces.HTTPNetworkDispatcher
import com.valtedor.app.common.networking.socket.GetCurrentRequestInfo
import com.valtedor.app.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.valtedor.app.common.utils.CommonUtils
import com.valtedor.app.common.utils.Preferences
import com.valtedor.app.driver.BR
import com.valtedor.app.driver.R
import com.valtedor.app.driver.activities.main.adapters.RequestsFragmentPagerAdapter
import com.valtedor.app.driver.activities.statistics.StatisticsActivity
import com.valtedor.app.driver.databinding.ActivityMainBinding
import com.valtedor.app.driver.networking.http.LocationUpdate
import com.valtedor.app.driver.networking.socket.GetAvailableRequests
import com.valtedor.app.driver.ui.DriverBaseActivity

/**
 * The main screen: the online switch, the map with the driver's position and the requests that
 * wait for a driver.
 */
class MainActivity : DriverBaseActivity(), LocationListener {
    lateinit var binding: ActivityMainBinding
    /**
     * Lazy, because Preferences needs a context, which exists only once the activity is attached.
     */
    val preferences by lazy { Preferences(this) }
    var mMap: GoogleMap? = null
    var requestCardsAdapter: RequestsFragmentPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If finish() was called during super.onCreate, the layout is never bound; onResume checks
        // the same flag, since touching binding then would throw.
        if (isFinishing) return
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        setSupportActionBar(binding.toolbar)
        // Going online sends the location, so the switch waits until one is known.
        binding.switchConnection.isEnabled = CommonUtils.currentLocation != null
        binding.switchConnection.setOnClickListener {
            // Turned off before the change starts, so a quick second tap is not taken.
            binding.switchConnection.isEnabled = false
            switchClickedAction(this)
            refreshRequests()
        }
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { mMap = it }
        val request = GetCurrentRequestInfo()
        // With no socket connection, the handler gets NotConnected instead of the current ride.
        SocketNetworkDispatcher.instance.dispatch(request.event, request.params, MainActivityOnCreateResponseHandler(this))
    }

    override fun onResume() {
        super.onResume()
        if (isFinishing) return
        refreshRequests()
        // Location updates run only while this screen is in front; the ride screen sends its own.
        startLocation()
    }

    override fun onPause() {
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        super.onPause()
    }

    fun refreshRequests() {
        val request = GetAvailableRequests()
        SocketNetworkDispatcher.instance.dispatch(request.event, request.params, RequestRefreshCallback(this))
    }

    /**
     * The permission is checked before GPS: without the permission the answer is
     * PermissionNotAsked the first time, then PermissionDenied once the asked flag is stored,
     * whatever the GPS setting.
     */
    private fun locationState(): LocationState {
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return when {
            checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ->
                if (preferences.locationPermissionAsked) LocationState.PermissionDenied else LocationState.PermissionNotAsked
            !manager.isProviderEnabled(LocationManager.GPS_PROVIDER) -> LocationState.LocationDisabled
            else -> LocationState.OK
        }
    }

    @SuppressLint("MissingPermission")
    private fun startLocation() {
        val state = locationState()
        binding.setVariable(BR.locationState, state)
        if (state == LocationState.PermissionNotAsked) {
            // The flag is stored before asking, so the permission is requested only once. Trace:
            // the first run asks; a denial runs startLocation again, which now sees
            // PermissionDenied and stops; a grant gives OK and starts the updates.
            preferences.locationPermissionAsked = true
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST)
        }
        // This also ends the call right after the permission request, and
        // onRequestPermissionsResult resumes it.
        if (state != LocationState.OK) return
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Uses GPS only, delivering at most one fix every 5000 ms, and only after a move of 10
        // metres, to onLocationChanged.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 10f, this)
        // Sends the last fix at once instead of waiting for the first update; when there is none,
        // the switch waits for onLocationChanged.
        manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let { last ->
            CommonUtils.currentLocation = LatLng(last.latitude, last.longitude)
            binding.switchConnection.isEnabled = true
            // Needs a stored session token, since the !! throws without one.
            val update = LocationUpdate(preferences.token!!, CommonUtils.currentLocation!!, false)
            HTTPNetworkDispatcher.instance.dispatch(update.path, update.params, LastKnownLocationCallback())
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The grant results are not read, because startLocation checks the permission again
        // itself; other request codes are ignored.
        if (requestCode == LOCATION_PERMISSION_REQUEST) startLocation()
    }

    override fun onLocationChanged(location: Location) {
        // Checked before the fix is stored, so only a fix arriving while no location is known
        // turns the switch on; later fixes leave it as a click left it.
        if (CommonUtils.currentLocation == null) binding.switchConnection.isEnabled = true
        CommonUtils.currentLocation = LatLng(location.latitude, location.longitude)
        val update = LocationUpdate(preferences.token!!, CommonUtils.currentLocation!!, false)
        HTTPNetworkDispatcher.instance.dispatch(update.path, update.params, MainActivityOnLocationChangedResponseHandler(this))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Unknown items return super's answer straight out of the function, while the three known
        // ones start their screen.
        val screen = when (item.itemId) {
            R.id.nav_statistics -> StatisticsActivity::class.java
            R.id.nav_transactions -> TransactionsActivity::class.java
            R.id.nav_charge_account -> ChargeAccountActivity::class.java
            else -> return super.onOptionsItemSelected(item)
        }
        startActivity(Intent(this, screen))
        return true
    }

    private companion object {
        /**
         * Identifies this screen's location permission request when its result comes back.
         */
        const val LOCATION_PERMISSION_REQUEST = 7
    }
}
