/*
 * Handles the result of a statistics refresh for the screen held by outer.activity. It re-enables
 * the date tab, then shows the alert on an error. On success it either switches to the empty state
 * or reveals the cards and chart. The success path plots earnings per entry name, fits the chart's
 * scale to the lowest and highest earnings, and formats labels in the response's currency. It
 * fills the income, service and distance texts from the entry whose current equals its name.
 */
package com.valtedor.app.driver.activities.statistics

import android.graphics.Color
import android.view.View
import com.db.williamchart.data.Scale
import com.valtedor.app.common.networking.socket.interfaces.ErrorStatus
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.common.utils.DistanceFormatter
import com.valtedor.app.driver.networking.socket.StatisticsResult
import java.text.NumberFormat
import java.util.Currency
import java.util.LinkedHashMap

internal class RefreshStatsHandler(val outer: RefreshStatsExecute) {
    fun execute() {

        val response =
            RemoteResponse.createError<StatisticsResult, _>(
                RemoteError(status = ErrorStatus.FailedEncoding)
            )

        // This runs before the branch, so the tab is usable again after either an error or a
        // success.
        outer.activity.binding.tabDate.isEnabled = true
        when (response) {
            is RemoteResponse.Error -> response.error.showAlert(context = outer.activity)
            is RemoteResponse.Success -> {
            if (response.body.dataset.size < 1) {
                // No data points: switch the list to its empty state
                outer.activity.binding.emptyState.invokeState(1)
                // Returning here leaves the cards as they were and skips the min and max lookups
                // below, whose !! would throw on an empty list.
                return
            }
            outer.activity.binding.emptyState.visibility = View.GONE
            outer.activity.binding.tabDate.visibility = View.VISIBLE
            outer.activity.binding.chartCard.visibility = View.VISIBLE
            outer.activity.binding.incomeCard.visibility = View.VISIBLE
            outer.activity.binding.ratingCard.visibility = View.VISIBLE
            outer.activity.binding.serviceCard.visibility = View.VISIBLE
            outer.activity.binding.buttonPaymentRequest.visibility = View.VISIBLE

            // If a name repeats, toMap keeps its last earning, and the LinkedHashMap keeps the
            // names in the order they first appear, so the chart points follow the dataset's
            // order.
            val map = LinkedHashMap(response.body.dataset.map { it.name to it.earning }.toMap())
            outer.activity.binding.chart.gradientFillColors = (
                intArrayOf(
                    Color.parseColor("#81FFFFFF"),
                    Color.TRANSPARENT
                )
            )
            outer.activity.binding.chart.animation.duration = 300
            // The axis is padded 10% below the lowest earning and 10% above the highest; earnings
            // from 200 to 500 give a scale of 180 to 550.
            outer.activity.binding.chart.scale = Scale(
                (response.body.dataset.minByOrNull { it.earning }!!.earning.toDouble() * 0.9).toFloat(),
                (response.body.dataset.maxByOrNull { it.earning }!!.earning.toDouble() * 1.1).toFloat()
            )
            outer.activity.binding.chart.postInvalidate()
            outer.activity.binding.chart.animate(
                map
            )

            // This takes the first entry whose current equals its name; with no match it is null
            // and the texts show dashes.
            val selected = response.body.dataset.find { it.current == it.name }
            // A new formatter is built on every label call, and Currency.getInstance throws
            // IllegalArgumentException for an unknown currency code.
            outer.activity.binding.chart.labelsFormatter = { value: Float ->
                val currencyFormatter: NumberFormat = NumberFormat.getCurrencyInstance()

                currencyFormatter.currency = Currency.getInstance(response.body.currency)
                currencyFormatter.format(value)
            }

            selected?.let {
                val currencyFormatter: NumberFormat = NumberFormat.getCurrencyInstance()
                currencyFormatter.currency = Currency.getInstance(response.body.currency)
                val income = currencyFormatter.format(it.earning)
                outer.activity.binding.incomeText.text = income
                outer.activity.binding.serviceText.text = it.count
                // toInt drops the fraction before formatting, so a distance of 12.9 is passed as
                // 12.
                outer.activity.binding.distanceText.text = DistanceFormatter.format(it.distance.toInt())
            } ?: run {
                outer.activity.binding.incomeText.text = "-"
                outer.activity.binding.serviceText.text = "-"
                outer.activity.binding.distanceText.text = "-"
            }
        }
        }
    }
}
