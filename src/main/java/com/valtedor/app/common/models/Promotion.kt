/*
 * An announcement's text, picture and validity window, held as mutable fields with no logic of
 * their own.
 */
package com.valtedor.app.common.models

import com.squareup.moshi.JsonClass

/**
 * An announcement shown to users. Read through PromotionJsonAdapter, which starts from these
 * defaults.
 */
@JsonClass(generateAdapter = true)
class Promotion {
    var id: Int = 0
    var title: String? = null
    var description: String? = null
    var media: Media? = null
    var startTimestamp: Long = 0
    var expirationTimestamp: Long = 0
    var daysLeft: Int = 0
}
