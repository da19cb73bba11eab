/*
 * A ride service with its fares and the modes that govern fees, payment, quantity and booking,
 * held as an immutable value. Only id has a default, so the generated Moshi adapter fails to read
 * a reply that lacks any other non-null property, while the nullable ones may be missing.
 */
package com.valtedor.app.common.models

import com.squareup.moshi.JsonClass

/**
 * A kind of ride the driver can serve, with its fares. Read through ServiceJsonAdapter.
 */
@JsonClass(generateAdapter = true)
data class Service(
    val serviceCategory: ServiceCategory?,
    val media: Media?,
    val availableTimeFrom: String?,
    val perHundredMeters: Double,
    val availableTimeTo: String?,
    val perMinuteDrive: Double,
    val rangeMinusPercent: Int?,
    val rangePlusPercent: Int?,
    val baseFare: Double,
    val id: Long = 0,
    val title: String?,
    val perMinuteWait: Double,
    val minimumFee: Double?,
    val cost: Double?,
    val canEnableVerificationCode: Boolean,
    val distanceFeeMode: DistanceFee,
    val feeEstimationMode: FeeEstimationMode,
    val paymentMethod: PaymentMethod,
    val paymentTime: PaymentTime,
    val quantityMode: QuantityMode,
    val bookingMode: BookingMode
) {
    /**
     * The nested enums are read by their constant names, like the app's other enums.
     */
    enum class DistanceFee { None, PickupToDestination }
    enum class FeeEstimationMode { Static, Dynamic, Ranged, RangedStrict, Disabled }
    enum class PaymentMethod { CashCredit, OnlyCredit, OnlyCash }
    enum class PaymentTime { PrePay, PostPay }
    enum class QuantityMode { Singular, Multiple }
    enum class BookingMode { OnlyNow, Time, DateTime }
}
