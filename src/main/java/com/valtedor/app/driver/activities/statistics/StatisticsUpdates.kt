/*
 * Fills the statistics screen from a statistics result: it shows the cards and button, draws the
 * earnings chart, and fills today's income, service count and distance. An empty dataset shows the
 * empty state instead.
 */
package com.valtedor.app.driver.activities.statistics

import android.graphics.Color
import android.view.View
import com.db.williamchart.data.Scale
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.common.networking.socket.interfaces.SocketClientError
import com.valtedor.app.common.utils.DistanceFormatter
import com.valtedor.app.driver.networking.socket.StatisticsResult
import java.text.NumberFormat
import java.util.Currency

internal fun StatisticsActivity.applyStatisticsResult(result: RemoteResponse<Any, SocketClientError>) {
    // The incoming result must already be a Success with a StatisticsResult body, because it is
    // cast before being wrapped again.
    val response = RemoteResponse.createSuccess<_, RemoteError>((result as RemoteResponse.Success).body as StatisticsResult)

    // The date tab is re-enabled whatever the outcome, including the empty-dataset case.
    binding.tabDate.isEnabled = true

    if (response is RemoteResponse.Success) {
        val data = response.body
        if (data.dataset.isEmpty().not()) {
            binding.emptyState.visibility = View.GONE
            binding.tabDate.visibility = View.VISIBLE
            binding.chartCard.visibility = View.VISIBLE
            binding.incomeCard.visibility = View.VISIBLE
            binding.ratingCard.visibility = View.VISIBLE
            binding.serviceCard.visibility = View.VISIBLE
            binding.buttonPaymentRequest.visibility = View.VISIBLE

            val chartData = data.dataset.map { Pair(it.name, it.earning) }

            // The LinkedHashMap keeps dataset order for the x axis; a repeated name keeps its
            // first position but takes the later earning.
            val chartDataMap: LinkedHashMap<String, Float> = chartData.toMap(LinkedHashMap())

            binding.chart.gradientFillColors = intArrayOf(Color.parseColor("#81FFFFFF"), Color.TRANSPARENT)
            binding.chart.animation.duration = 300L

            // The !! holds because the dataset was checked as non-empty above.
            val maxDataPoint = data.dataset.maxByOrNull { it.earning }!!
            val maxY = maxDataPoint.earning * 1.1

            val minDataPoint = data.dataset.minByOrNull { it.earning }!!
            // The y scale is padded by ten percent on each side; earnings from 50 to 100 give a
            // scale of 45 to 110.
            val minY = minDataPoint.earning * 0.9

            binding.chart.scale = Scale(minY.toFloat(), maxY.toFloat())
            binding.chart.postInvalidate()
            binding.chart.animate(chartDataMap)

            // Today's entry is the first whose current field equals its name; if none matches, the
            // text fields show dashes.
            val todayChartData = data.dataset.firstOrNull { it.current == it.name }

            // Axis labels are formatted in the result's currency, and Currency.getInstance throws
            // if that code is not a valid ISO 4217 code.
            binding.chart.labelsFormatter = {
                val format = NumberFormat.getCurrencyInstance()
                format.currency = Currency.getInstance(data.currency)

                format.format(it)
            }

            if (todayChartData != null) {
                val currencyFormat = NumberFormat.getCurrencyInstance()
                currencyFormat.currency = Currency.getInstance(data.currency)
                binding.incomeText.text = currencyFormat.format(todayChartData.earning)

                binding.serviceText.text = todayChartData.count
                binding.distanceText.text = DistanceFormatter.format(todayChartData.distance.toInt())
            } else {
                binding.incomeText.text = "-"
                binding.serviceText.text = "-"
                binding.distanceText.text = "-"
            }
        } else {
            binding.emptyState.invokeState(1)
        }
    } else if (response is RemoteResponse.Error) {
        response.error.showAlert(this)
    }
}
