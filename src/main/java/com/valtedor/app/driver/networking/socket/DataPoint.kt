/*
 * One decoded statistics row, where earning is the only Float and the other figures arrive as
 * strings.
 */
package com.valtedor.app.driver.networking.socket

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DataPoint(
    var name: String,
    var current: String,
    var earning: Float,
    var count: String,
    var distance: String,
    var time: String
)
