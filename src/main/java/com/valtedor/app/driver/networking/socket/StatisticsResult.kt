/*
 * Decoded statistics reply made of a currency string and the list of DataPoint rows.
 */
package com.valtedor.app.driver.networking.socket

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StatisticsResult(var currency: String, var dataset: List<DataPoint>)
