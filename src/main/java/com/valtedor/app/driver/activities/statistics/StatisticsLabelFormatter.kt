/*
 * Formats chart axis values as money in the currency named by a successful StatisticsResult,
 * creating a fresh currency formatter for each value.
 */
package com.valtedor.app.driver.activities.statistics

import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.driver.networking.socket.StatisticsResult
import java.text.NumberFormat
import java.util.Currency

// Formats chart labels in the currency of the statistics result.
internal class StatisticsLabelFormatter(private val response: RemoteResponse<Any?, Any?>) : (Float) -> String {
    override fun invoke(value: Float): String {
        val format = NumberFormat.getCurrencyInstance()
        // Casts on every call, so the response must be a Success holding a StatisticsResult with a
        // valid currency code.
        format.currency = Currency.getInstance(
            ((response as RemoteResponse.Success).body as StatisticsResult).currency
        )

        return format.format(value)
    }
}
