/*
 * Wraps a received StatisticsResult into a RemoteResponse through createSuccess and draws the
 * statistics screen from it via outer.activity.binding. A non-empty dataset makes the cards
 * visible, sets the chart's scale, gradient and animation, and writes the summary of the current
 * period. An empty dataset switches emptyState. An Error response shows its alert on the activity.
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

class RefreshStatsSuccess(
    private val outer: RefreshStatsExecute,
    private val item: StatisticsResult?
) {
    fun execute() {
        // item!! throws NullPointerException on a null result before the tabs or any view are
        // updated.
        val response =
            RemoteResponse.createSuccess<StatisticsResult, RemoteError>(item!!)
        // Re-enabling the tabs before branching lets the user request another period after any
        // outcome, including the empty and error paths.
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
                // The map keeps insertion order through LinkedHashMap, so the chart's x axis
                // follows the dataset. A name that appears twice keeps only its last earning.
                val progressChartValues = response.body.dataset.map { it.name to it.earning }.toMap(LinkedHashMap())

                outer.activity.binding.chart.gradientFillColors = intArrayOf(
                    Color.parseColor("#81FFFFFF"),
                    Color.TRANSPARENT
                )
                outer.activity.binding.chart.animation.duration = 300L
                // The size check guarantees an entry, so maxBy never yields null here. A top
                // earning of 50 gives a scale top of 55.
                val topScale =
                    response.body.dataset.maxBy { it.earning }!!.earning.toDouble() * 1.10
                // A bottom earning of 40 gives a scale bottom of 36. A minimum earning of 0 pins
                // the bottom at 0.
                val bottomScale =
                    response.body.dataset.minBy { it.earning }!!.earning.toDouble() * 0.90
                outer.activity.binding.chart.scale = Scale(bottomScale.toFloat(), topScale.toFloat())
                outer.activity.binding.chart.postInvalidate()
                outer.activity.binding.chart.animate(progressChartValues)

                // The summary uses the first entry whose name equals its current value. If none
                // matches, data is null and dashes are shown.
                val data = response.body.dataset.firstOrNull {
                    it.current == it.name
                }

                // The formatter is rebuilt on every label call from the body's currency code. An
                // unknown code makes Currency.getInstance throw IllegalArgumentException.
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
                    // The distance is truncated to an Int before formatting, so 7.8 becomes 7.
                    outer.activity.binding.distanceText.text =
                        DistanceFormatter.format(data.distance.toInt())
                } else {
                    outer.activity.binding.incomeText.text = "-"
                    outer.activity.binding.serviceText.text = "-"
                    outer.activity.binding.distanceText.text = "-"
                }
            } else {
                // With no dataset entries, the cards keep their earlier visibility and only
                // emptyState changes.
                outer.activity.binding.emptyState.invokeState(1)
            }
        } else if (response is RemoteResponse.Error) {
            response.error.showAlert(outer.activity)
        }
    }
}
