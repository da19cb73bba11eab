/*
 * A coupon's usage limits, validity window and discount, held as mutable fields with no logic of
 * their own.
 */
package com.valtedor.app.common.models

import com.squareup.moshi.JsonClass

/**
 * A discount code. Read through CouponJsonAdapter, which starts from these defaults.
 */
@JsonClass(generateAdapter = true)
class Coupon {
    var id: Int = 0
    var code: String? = null
    var title: String? = null
    var description: String? = null
    var manyUsersCanUse: Int = 0
    var manyTimesUserCanUse: Int = 0
    var startTimestamp: Long = 0
    var expirationTimestamp: Long = 0
    var daysLeft: Int = 0
    var discountPercent: Int = 0
    var flatDiscount: Double = 0.0
    var isFirstTravelOnly: Boolean = false
    /**
     * This is the only flag that starts true, so a reply that omits it gives an enabled coupon.
     */
    var isEnabled: Boolean = true
}
