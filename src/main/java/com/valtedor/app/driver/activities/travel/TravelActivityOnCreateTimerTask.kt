/*
 * Recomputes the countdown in the activity's ETA text each time the task runs, switching to the UI
 * thread because a TimerTask runs on its timer's own thread.
 */
package com.valtedor.app.driver.activities.travel

import com.valtedor.app.driver.R
import java.util.Date
import java.util.Locale
import java.util.TimerTask

class TravelActivityOnCreateTimerTask(private val activity: TravelActivity) : TimerTask() {
    override fun run() {
        activity.runOnUiThread {
            activity.run {
                val request = travel!!
                // Before the trip starts, the target is the pickup ETA. Afterwards it is the start
                // time plus durationBest seconds: a start of 1,000,000 ms with durationBest 120
                // gives 1,120,000 ms. Missing values count as 0.
                val targetTimestamp = if (request.startTimestamp == null) {
                    request.etaPickup ?: 0L
                } else {
                    (request.startTimestamp ?: 0L) + (request.durationBest ?: 0) * 1000
                }

                // Integer division truncates to whole seconds. For example, 125 s left prints
                // 02:05, and more than 99 minutes prints three minute digits because %02d only
                // sets a minimum width.
                val timeRemaining = (targetTimestamp - Date().time) / 1000
                if (timeRemaining <= 0) {
                    binding.etaText.setText(R.string.eta_soon)
                } else {
                    binding.etaText.text =
                        String.format(Locale.getDefault(), "%02d:%02d", timeRemaining / 60, timeRemaining % 60)
                }
            }
        }
    }
}
