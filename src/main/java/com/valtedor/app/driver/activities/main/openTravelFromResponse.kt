/*
 * Takes the body of a success response as a Request and rewraps it as a typed success. On that
 * success it opens TravelActivity for a result, and an error result shows its alert.
 */
package com.valtedor.app.driver.activities.main

import android.content.Intent
import com.valtedor.app.common.models.Request
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.driver.activities.travel.TravelActivity

fun MainActivity.openTravelFromResponse(response: RemoteResponse.Success<Any?, RemoteError>) {
    // This cast throws when the body is null or not a Request, so nothing is launched for such a
    // response.
    val body = response.body as Request
    when (val result: RemoteResponse<Request, RemoteError> = RemoteResponse.createSuccess(body)) {
        is RemoteResponse.Success -> {
            startActivityForResult(
                Intent(this, TravelActivity::class.java).apply {
                    // Stores the travel on the activity, not on the intent
                    travel = result.body
                }, 14
            )
        }
        is RemoteResponse.Error -> result.error.showAlert(this)
    }
}
