/*
 * Wraps the error into a RemoteResponse through createError, then renders the statistics screen
 * from it through the activity binding reached via outer. A Success with at least one dataset
 * entry shows the cards, scales and animates the chart, and fills the income, service and distance
 * texts. An empty dataset goes to emptyState instead. An Error shows an alert on the activity.
 */
package com.valtedor.app.driver.activities.statistics

import android.graphics.Color
import android.view.View
import com.db.williamchart.data.Scale
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.common.utils.DistanceFormatter
import com.valtedor.app.driver.networking.socket.StatisticsResult
import java.text.NumberFormat
import java.util.Currency

class RefreshStatsError(
    private val outer: RefreshStatsExecute,
    private val error: RemoteError?
) {
    fun execute() {
        // error!! throws NullPointerException if the constructor got null, and it does so before
        // any view changes.
        val response = RemoteResponse.createError<StatisticsResult, RemoteError>(error!!)
        // The date tabs are re-enabled ahead of every branch, so the user can pick another period
        // whatever the outcome.
        outer.activity.binding.tabDate.isEnabled = true
        if (response is RemoteResponse.Success) {
            if (response.body.dataset.size >= 1) {
                outer.activity.binding.emptyState.visibility = View.GONE
                outer.activity.binding.tabDate.visibility = View.VISIBLE
                outer.activity.binding.chartCard.visibility = View.VISIBLE
                outer.activity.binding.incomeCard.visibility = View.VISIBLE
                outer.activity.binding.ratingCard.visibility = View.VISIBLE
                outer.activity.binding.serviceCard.visibility = View.VISIBLE
                outer.activity.binding.buttonPaymentRequest.visibility = View.VISIBLE
                // LinkedHashMap keeps the dataset order, so chart points follow the server's
                // order. Entries with a repeated name collapse into one key holding the later
                // earning.
                val progressChartValues = response.body.dataset.map { it.name to it.earning }.toMap(LinkedHashMap())

                outer.activity.binding.chart.gradientFillColors = intArrayOf(
                    Color.parseColor("#81FFFFFF"),
                    Color.TRANSPARENT
                )
                outer.activity.binding.chart.animation.duration = 300L
                // The !! on maxBy and minBy cannot fail here because the size check above
                // guarantees at least one entry. The 10% margins pad the axis: earnings from 100
                // to 200 give a scale from 90 to 220.
                val topScale = response.body.dataset.maxBy { it.earning }!!.earning.toDouble() * 1.10
                val bottomScale = response.body.dataset.minBy { it.earning }!!.earning.toDouble() * 0.90
                outer.activity.binding.chart.scale = Scale(bottomScale.toFloat(), topScale.toFloat())
                outer.activity.binding.chart.postInvalidate()
                outer.activity.binding.chart.animate(progressChartValues)

                // The entry whose current equals its own name feeds the summary texts. If no entry
                // matches, those texts show dashes.
                val data = response.body.dataset.firstOrNull {
                    it.current == it.name
                }

                // Each axis label builds a currency formatter in the default locale using the
                // body's currency code. Currency.getInstance throws IllegalArgumentException for a
                // code it does not know.
                outer.activity.binding.chart.labelsFormatter = { value: Float ->
                    val formatter = NumberFormat.getCurrencyInstance()
                    formatter.currency = Currency.getInstance(response.body.currency)
                    formatter.format(value)
                }

                if (data != null) {
                    val formatter = NumberFormat.getCurrencyInstance()
                    formatter.currency = Currency.getInstance(response.body.currency)
                    outer.activity.binding.incomeText.text = formatter.format(data.earning)
                    outer.activity.binding.serviceText.text = data.count
                    // toInt truncates toward zero, so a distance of 12.9 is formatted as 12.
                    outer.activity.binding.distanceText.text = DistanceFormatter.format(data.distance.toInt())
                } else {
                    outer.activity.binding.incomeText.text = "-"
                    outer.activity.binding.serviceText.text = "-"
                    outer.activity.binding.distanceText.text = "-"
                }
            } else {
                outer.activity.binding.emptyState.invokeState(1)
            }
        } else if (response is RemoteResponse.Error) {
            response.error.showAlert(outer.activity)
        }
    }
}
