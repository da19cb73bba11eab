/*
 * Accepts an already decoded item and wraps it as a success. It then opens TravelActivity for the
 * item's request, unless that request is waiting for review.
 */
package com.valtedor.app.driver.activities.main

import android.content.Intent
import com.valtedor.app.common.models.Request
import com.valtedor.app.common.networking.socket.CurrentRequestResult
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.driver.activities.travel.TravelActivity

internal suspend fun handleDecodedRequest(activity: MainActivity, item: Any?) {
    // item must be non-null and a CurrentRequestResult. A null throws NullPointerException at
    // item!!, and any other type throws ClassCastException at the casts below.
    RemoteResponse
        .createSuccess<_, RemoteError>(item!!)
        .also { response ->
            when (response) {
                is RemoteResponse.Success -> {
                    if ((response.body as CurrentRequestResult).request.status != Request.Status.WaitingForReview) {
                        val intent = Intent(activity, TravelActivity::class.java)
                        activity.travel = (response.body as CurrentRequestResult).request

                        activity.startActivityForResult(intent, 14)
                    }
                }
                is RemoteResponse.Error -> {
                }
            }
        }
}
