/*
 * Handles the reply to a location update. On every path, the only visible action is moving the map
 * camera back to CommonUtils.currentLocation. An EmptyClass body is checked directly. Other bodies
 * are turned into JSON text and decoded into EmptyClass; decode failures are logged and then
 * checked through an error response on the main dispatcher. Before each camera move, the code
 * rebuilds a RemoteResponse and requires it to be a Success. mMap is asserted non-null at each
 * move.
 */
package com.valtedor.app.driver.activities.main

import android.util.Log
import com.google.android.gms.maps.CameraUpdateFactory
import com.valtedor.app.common.networking.http.interfaces.HTTPStatusCode
import com.valtedor.app.common.networking.socket.interfaces.EmptyClass
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.common.utils.Adapters
import com.valtedor.app.common.utils.CommonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * A callback whose error type is HTTPStatusCode; it needs MainActivity only for its map.
 */
class MainActivityOnLocationChangedResponseHandler(private val activity: MainActivity) :
    (RemoteResponse<Any, HTTPStatusCode>) -> Unit {
    override fun invoke(response: RemoteResponse<Any, HTTPStatusCode>) {
        when (response) {
            is RemoteResponse.Success -> {
                when (response.body) {
                    is EmptyClass -> {
                        // Wraps the body in a new success response and moves the camera only if
                        // that wrapper is a Success.
                        if (RemoteResponse.createSuccess<_, HTTPStatusCode>(response.body as EmptyClass) is RemoteResponse.Success) {
                            // Keeps the current zoom when it is above 5 and otherwise uses 16:
                            // zoom 3 becomes 16, while zoom 12 stays 12. The mMap!! assertion
                            // throws if the map is not yet set.
                            activity.mMap!!.animateCamera(
                                CameraUpdateFactory.newLatLngZoom(
                                    CommonUtils.currentLocation,
                                    if (activity.mMap!!.cameraPosition.zoom > 5) activity.mMap!!.cameraPosition.zoom else 16f
                                )
                            )
                        }
                    }
                    else -> {
                        try {
                            // A bare "OK" is mapped to "{}" so Moshi gets a valid empty object;
                            // any other text must parse as a JSONObject, or the exception goes to
                            // the catch below.
                            val responseString =
                                if (response.body.toString() == "OK") "{}" else JSONObject(response.body.toString()).toString()
                            if (RemoteResponse.createSuccess<_, HTTPStatusCode>(
                                    Adapters.moshi.adapter(EmptyClass::class.java).fromJson(
                                        responseString
                                    )!!
                                ) is RemoteResponse.Success
                            ) {
                                activity.mMap!!.animateCamera(
                                    CameraUpdateFactory.newLatLngZoom(
                                        CommonUtils.currentLocation,
                                        if (activity.mMap!!.cameraPosition.zoom > 5) activity.mMap!!.cameraPosition.zoom else 16f
                                    )
                                )
                            }
                        } catch (e: Exception) {
                            // Log.e takes its first argument as the tag, so "Failed to decode" is
                            // the tag and the exception message is the text.
                            Log.e("Failed to decode", e.message!!)
                            // The check and any camera move after a decode failure run in a
                            // coroutine on the main thread.
                            GlobalScope.launch(Dispatchers.Main) {
                                if (RemoteResponse.createError<Any, _>(HTTPStatusCode.FailedToDecode) is RemoteResponse.Success) {
                                    activity.mMap!!.animateCamera(
                                        CameraUpdateFactory.newLatLngZoom(
                                            CommonUtils.currentLocation,
                                            if (activity.mMap!!.cameraPosition.zoom > 5) activity.mMap!!.cameraPosition.zoom else 16f
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
            is RemoteResponse.Error -> {
                // Passes the incoming error status through createError before the same camera
                // check.
                if (RemoteResponse.createError<Any, _>(response.error) is RemoteResponse.Success) {
                    activity.mMap!!.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            CommonUtils.currentLocation,
                            if (activity.mMap!!.cameraPosition.zoom > 5) activity.mMap!!.cameraPosition.zoom else 16f
                        )
                    )
                }
            }
        }
    }
}
