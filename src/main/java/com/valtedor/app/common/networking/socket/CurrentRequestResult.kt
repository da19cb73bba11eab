/*
 * Holds a request with an optional driver location; Moshi parses it through the generated
 * CurrentRequestResultJsonAdapter.
 */
package com.valtedor.app.common.networking.socket

import com.google.android.gms.maps.model.LatLng
import com.squareup.moshi.JsonClass
import com.valtedor.app.common.models.Request

@JsonClass(generateAdapter = true)
data class CurrentRequestResult(
    val request: Request,
    val driverLocation: LatLng?,

)
