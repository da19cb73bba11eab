/*
 * Drives the Statistics screen from a statistics response held in a local value. On success with
 * at least one data point it shows the cards and feeds name-to-earning points into the chart over
 * a padded scale. It then fills the income, service and distance fields from the entry whose
 * current equals its name. An empty dataset switches the empty state instead, and an error shows
 * an alert. All output goes through the activity's binding.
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

/**
 * This class performs actual UI changes on the Statistics screen.
 * It updates data points, enables bottom widget cards.
 */
class RefreshStatsResultUpdate(private val activity: StatisticsActivity) {
    fun update() {
        val response: RemoteResponse<StatisticsResult, RemoteError> = RemoteResponse.createError(RemoteError(ErrorStatus.FailedEncoding))
        // Enabled before branching, so the date tab ends up enabled whichever branch runs.
        activity.binding.tabDate.isEnabled = true

        when (response) {
            is RemoteResponse.Success -> {
                if (response.body.dataset.count() >= 1) {
                    activity.binding.emptyState.visibility = View.GONE
                    activity.binding.tabDate.visibility = View.VISIBLE

                    activity.binding.chartCard.visibility = View.VISIBLE
                    activity.binding.incomeCard.visibility = View.VISIBLE
                    activity.binding.ratingCard.visibility = View.VISIBLE
                    activity.binding.serviceCard.visibility = View.VISIBLE
                    activity.binding.buttonPaymentRequest.visibility = View.VISIBLE

                    // toMap keeps the last earning for a repeated name, so duplicate names
                    // collapse into a single chart point.
                    val dataPoints = response.body.dataset.map { Pair(it.name, it.earning) }.toMap()
                    val sortedMap = LinkedHashMap(dataPoints) // Keeps the dataset's insertion order

                    activity.binding.chart.gradientFillColors = intArrayOf(Color.parseColor("#81FFFFFF"), Color.TRANSPARENT)
                    activity.binding.chart.animation.duration = 300
                    // The count check above guarantees an element, so minBy and maxBy return
                    // non-null here. The range is widened below the minimum and above the maximum,
                    // so earnings of 100 to 500 give a scale of 90 to 550.
                    activity.binding.chart.scale = Scale(
                        (response.body.dataset.minBy { it.earning }!!.earning.toDouble() * 0.9).toFloat(),
                        (response.body.dataset.maxBy { it.earning }!!.earning.toDouble() * 1.1).toFloat())

                    activity.binding.chart.postInvalidate()
                    // The chart is animated with the new points only after the scale and fill
                    // colours are set.
                    activity.binding.chart.animate(sortedMap)

//          Choose only current data point and use it to update other fields
//          In case there is no current data point, the fields show "-"

                    val current = response.body.dataset.firstOrNull { it.current == it.name }

                    // Axis labels use the same response currency as the income text below.
                    activity.binding.chart.labelsFormatter = RefreshStatsLabelFormatter(response)

                    if (current != null) {
                        val format: NumberFormat = NumberFormat.getCurrencyInstance()
                        format.currency = Currency.getInstance(response.body.currency)

                        activity.binding.incomeText.text = format.format(current.earning)
                        activity.binding.serviceText.text = current.count
                        // The distance is passed through toInt before DistanceFormatter formats
                        // it.
                        activity.binding.distanceText.text = DistanceFormatter.format(current.distance.toInt())
                    } else {
                        // With no current entry all three fields show a dash, while the chart
                        // still shows the whole dataset.
                        activity.binding.incomeText.text = "-"
                        activity.binding.serviceText.text = "-"
                        activity.binding.distanceText.text = "-"
                    }
                } else {
                    // Only the empty state changes here; the cards keep whatever visibility they
                    // already had.
                    activity.binding.emptyState.invokeState(1)
                }
            }
            is RemoteResponse.Error -> {
                // The error builds its own alert, with the activity passed in as the host.
                response.error.showAlert(activity)
            }
        }

    }
}
