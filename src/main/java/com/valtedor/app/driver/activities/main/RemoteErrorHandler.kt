/*
 * Wraps the given RemoteError in an error response typed for CurrentRequestResult and matches on
 * it like the other main-activity handlers. The Error branch takes no action.
 */
package com.valtedor.app.driver.activities.main

import android.content.Intent
import com.valtedor.app.common.models.Request
import com.valtedor.app.common.networking.socket.CurrentRequestResult
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.driver.activities.travel.TravelActivity

internal suspend fun handleRemoteError(activity: MainActivity, e: RemoteError?) {
    // e must be non-null. A null value throws NullPointerException at e!! before any response is
    // built.
    RemoteResponse
        .createError<CurrentRequestResult, RemoteError>(e!!)
        .also { response ->
            when (response) {
                is RemoteResponse.Success -> {
                    if (response.body.request.status != Request.Status.WaitingForReview) {
                        val intent = Intent(activity, TravelActivity::class.java)
                        activity.travel = response.body.request
                        activity.startActivityForResult(
                            intent,
                            14
                        )
                    }
                }
                is RemoteResponse.Error -> {
                }
            }
        }
}
