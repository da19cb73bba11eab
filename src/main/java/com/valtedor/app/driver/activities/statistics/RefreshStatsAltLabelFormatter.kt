/*
 * Turns a chart value into a currency string for the default locale, taking the currency code from
 * the statistics response body.
 */
package com.valtedor.app.driver.activities.statistics

import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.driver.networking.socket.StatisticsResult

import java.text.NumberFormat
import java.util.Currency

class RefreshStatsAltLabelFormatter(private val response: RemoteResponse<StatisticsResult, RemoteError>) : (Float) -> String  {
  override fun invoke(value: Float): String {
    val format: NumberFormat = NumberFormat.getCurrencyInstance()
    // Precondition: the response must be a Success, or this cast throws ClassCastException.
    format.currency = Currency.getInstance((response as RemoteResponse.Success<StatisticsResult, RemoteError>).body.currency)

    return format.format(value)
  }
}
