/*
 * Builds an HTTP request to driver/update_location that carries the JWT, a map position and the
 * inTravel flag.
 */
package com.valtedor.app.driver.networking.http

import com.google.android.gms.maps.model.LatLng
import com.valtedor.app.common.networking.http.interfaces.HTTPRequest

internal class LocationUpdate(jwtToken: String, location: LatLng, inTravel: Boolean) :
    HTTPRequest() {
    override val path: String = "driver/update_location"

    init {
        // Longitude goes under x and latitude under y, so LatLng(52.1, 4.3) is sent as x=4.3 and
        // y=52.1.
        params = (
            mapOf(
                "token" to jwtToken,
                "location" to mapOf("x" to location.longitude, "y" to location.latitude),
                "inTravel" to inTravel
            )
        )
    }
}
