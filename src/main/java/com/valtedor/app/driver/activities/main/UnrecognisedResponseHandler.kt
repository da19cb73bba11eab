/*
 * Wraps a FailedEncoding RemoteError in an error response typed for CurrentRequestResult, with the
 * same body as handleDecodeFailure. It is matched against the same Success and Error branches as
 * the sibling handlers, and the Error branch takes no action.
 */
package com.valtedor.app.driver.activities.main

import android.content.Intent
import com.valtedor.app.common.models.Request
import com.valtedor.app.common.networking.socket.CurrentRequestResult
import com.valtedor.app.common.networking.socket.interfaces.ErrorStatus
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.driver.activities.travel.TravelActivity

internal suspend fun handleUnrecognisedResponse(activity: MainActivity) {
    RemoteResponse
        .createError<CurrentRequestResult, RemoteError>(RemoteError(ErrorStatus.FailedEncoding))
        .also { response ->
            when (response) {
                is RemoteResponse.Success -> {
                    // Any status other than WaitingForReview stores the request in activity.travel
                    // and then starts TravelActivity with request code 14.
                    if (response.body.request.status != Request.Status.WaitingForReview) {
                        val intent = Intent(activity, TravelActivity::class.java)
                        activity.travel = response.body.request
                        activity.startActivityForResult(intent, 14)
                    }
                }
                is RemoteResponse.Error -> {
                }
            }
        }
}
