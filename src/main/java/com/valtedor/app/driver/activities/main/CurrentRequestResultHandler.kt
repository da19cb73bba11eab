/*
 * Takes a socket reply that must already be a success and rewraps its body as a typed
 * CurrentRequestResult response. Unless the request is still waiting for review, it stores that
 * request on the activity and opens TravelActivity with request code 14.
 */
package com.valtedor.app.driver.activities.main

import android.content.Intent
import com.valtedor.app.common.models.Request
import com.valtedor.app.common.networking.socket.CurrentRequestResult
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.common.networking.socket.interfaces.SocketClientError
import com.valtedor.app.driver.activities.travel.TravelActivity

internal suspend fun handleCurrentRequestResult(
    activity: MainActivity,
    result: RemoteResponse<Any, SocketClientError>
) {
    // The caller must pass a Success whose body is a CurrentRequestResult. An Error result or any
    // other body type makes these casts throw ClassCastException.
    RemoteResponse
        .createSuccess<_, RemoteError>((result as RemoteResponse.Success<Any, SocketClientError>).body as CurrentRequestResult)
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
