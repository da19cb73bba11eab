/*
 * Handles the reply to a statistics refresh request and routes it into the statistics screen.
 * Successful replies are sorted by body type: a typed StatisticsResult goes straight to the
 * activity, a JSONObject is decoded with Moshi into either a RemoteError or a StatisticsResult and
 * handed to the matching RefreshStats handler, and any other body triggers a plain result update.
 * A failed request is turned into a RemoteError with the networking status. The date tab is then
 * re-enabled and the response is either drawn into the chart and cards or shown as an alert. The
 * success branches launch their work on the main dispatcher because it ends in the activity.
 */
package com.valtedor.app.driver.activities.statistics

import android.graphics.Color
import android.util.Log
import android.view.View
import com.db.williamchart.data.Scale
import com.valtedor.app.common.networking.socket.interfaces.ErrorStatus
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.common.networking.socket.interfaces.SocketClientError
import com.valtedor.app.common.utils.Adapters
import com.valtedor.app.common.utils.DistanceFormatter
import com.valtedor.app.driver.networking.socket.StatisticsResult
import java.text.NumberFormat
import java.util.Currency
import java.util.LinkedHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Being a function type lets this object be passed wherever a (RemoteResponse) -> Unit callback is
 * expected; it holds the activity whose binding it updates.
 */
class StatisticsRefreshCallback(private val activity: StatisticsActivity) :
    (RemoteResponse<Any, SocketClientError>) -> Unit {

    override fun invoke(result: RemoteResponse<Any, SocketClientError>) {
        when (result) {
            is RemoteResponse.Success -> when {
                result.body is StatisticsResult -> GlobalScope.launch(
                    Dispatchers.Main,
                    block = { activity.applyStatisticsResult(result) }
                )
                // A JSONObject body is rebuilt from its string form, and Moshi then reads that
                // same string.
                result.body is JSONObject -> try {
                    val json = JSONObject(result.body.toString())
                    // A body that has both a "message" key and a "status" key is treated as a
                    // server error; any other object is decoded as statistics.
                    if (json.has("message") && json.has("status")) GlobalScope.launch(
                        Dispatchers.Main,
                        block = { RefreshStatsError(RefreshStatsExecute(activity),
                            Adapters.moshi.adapter(RemoteError::class.java).fromJson(json.toString())
                        ).execute() }
                    )
                    else GlobalScope.launch(
                        Dispatchers.Main,
                        block = { RefreshStatsSuccess(RefreshStatsExecute(activity),
                            Adapters.moshi.adapter(StatisticsResult::class.java)
                                .fromJson(json.toString())
                        ).execute() }
                    )
                } catch (e: Exception) {
                    Log.e("Failed to decode object", e.message!!)
                    // When parsing or decoding throws, the generic handler runs instead of the
                    // success or error handler.
                    GlobalScope.launch(Dispatchers.Main, block = { RefreshStatsHandler(RefreshStatsExecute(activity)).execute() })
                }
                else -> GlobalScope.launch(Dispatchers.Main, block = { RefreshStatsResultUpdate(activity).update() })
            }
            is RemoteResponse.Error -> {
                // A failed request is always reported as a networking error
                val response: RemoteResponse<StatisticsResult, RemoteError> =
                    RemoteResponse.createError(RemoteError(ErrorStatus.Networking))
                // The date tab is re-enabled before the response is inspected, so it is enabled
                // whichever branch follows.
                activity.binding.tabDate.isEnabled = true
                when {
                    response is RemoteResponse.Success -> when {
                        // An empty dataset switches to the empty state, and none of the cards are
                        // made visible.
                        response.body.dataset.size < 1 -> activity.binding.emptyState.invokeState(1)
                        else -> {
                            activity.binding.emptyState.visibility = View.GONE
                            activity.binding.tabDate.visibility = View.VISIBLE
                            activity.binding.chartCard.visibility = View.VISIBLE
                            activity.binding.incomeCard.visibility = View.VISIBLE
                            activity.binding.ratingCard.visibility = View.VISIBLE
                            activity.binding.serviceCard.visibility = View.VISIBLE
                            activity.binding.buttonPaymentRequest.visibility = View.VISIBLE
                            // Keeps the dataset order for the chart's x-axis. Duplicate names
                            // collapse into one point that keeps the first position and the last
                            // earning.
                            val entries = LinkedHashMap(
                                response.body.dataset.map { item -> item.name to item.earning }.toMap()
                            )
                            activity.binding.chart.gradientFillColors = (
                                intArrayOf(
                                    Color.parseColor("#81FFFFFF"),
                                    Color.TRANSPARENT
                                )
                            )
                            activity.binding.chart.animation.duration = 300
                            // The dataset is non-empty here because the size check above sent
                            // empty sets to the empty state, so neither !! can fail.
                            val maxValue = response.body.dataset.maxByOrNull { item -> item.earning }!!.earning
                            val minValue = response.body.dataset.minByOrNull { item -> item.earning }!!.earning
                            // Pads the y-axis by 10% below the lowest earning and 10% above the
                            // highest: earnings of 100 and 500 give a scale from 90 to 550.
                            activity.binding.chart.scale = Scale((minValue * 0.9).toFloat(), (maxValue * 1.1).toFloat())
                            activity.binding.chart.postInvalidate()
                            activity.binding.chart.animate(entries)
                            // Selects the first entry whose current value equals its own name.
                            // Only that entry fills the income, service and distance texts.
                            val active = response.body.dataset.find { item -> item.current == item.name }
                            activity.binding.chart.labelsFormatter = RefreshStatsLabelFormatter(response)
                            when {
                                active != null -> {
                                    // Formats with the default locale's currency style but with
                                    // the currency code sent in the response.
                                    val formatter = NumberFormat.getCurrencyInstance().apply {
                                        currency = Currency.getInstance(response.body.currency)
                                    }
                                    activity.binding.incomeText.text = formatter.format(active.earning)
                                    activity.binding.serviceText.text = active.count
                                    activity.binding.distanceText.text = DistanceFormatter.format(active.distance.toInt())
                                }
                                else -> {
                                    // Without a matching entry, all three texts show a dash
                                    // instead of values left from an earlier result.
                                    activity.binding.incomeText.text = "-"
                                    activity.binding.serviceText.text = "-"
                                    activity.binding.distanceText.text = "-"
                                }
                            }
                        }
                    }
                    // An error response shows its own alert on the activity, and the charts and
                    // cards are left as they were.
                    response is RemoteResponse.Error -> response.error.showAlert(activity)
                }
            }
        }
    }
}
