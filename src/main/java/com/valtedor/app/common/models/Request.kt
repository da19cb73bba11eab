/*
 * A ride as it is stored and exchanged: its stops as addresses and map points, the best-estimate
 * distance, duration and cost, the driver, rider and service involved, and nullable timestamps.
 * Every field has a default, so a new Request starts as Requested, in USD, with no stops.
 * TravelRepository keeps it as JSON, where the points take the x/y form set out in Adapters.
 */
package com.valtedor.app.common.models

import com.google.android.gms.maps.model.LatLng

/**
 * A ride: where it goes, what it costs and how far it has come.
 */
data class Request(
    var id: Long = 0,
    var status: Status = Status.Requested,
    var addresses: List<String> = listOf(),
    var points: List<LatLng> = listOf(),
    var distanceBest: Int = 0,
    var durationBest: Int? = null,
    var costBest: Double = 0.0,
    var currency: String = "USD",
    var etaPickup: Long? = null,
    var startTimestamp: Long? = null,
    var finishTimestamp: Long? = null,
    var driver: Driver? = null,
    var rider: Rider? = null,
    var service: Service? = null
) {
    /** Moshi uses these constant names as the JSON values. */
    enum class Status {
        Requested,
        NotFound,
        NoCloseFound,
        Found,
        DriverAccepted,
        Arrived,
        Started,
        WaitingForPostPay,
        WaitingForReview,
        Finished,
        RiderCanceled,
        DriverCanceled,
        Expired
    }
}
