/*
 * Wraps the given RemoteError in a response typed for Request bodies and branches on it, opening
 * TravelActivity for a result on success or showing the error's alert otherwise.
 */
package com.valtedor.app.driver.activities.main

import android.content.Intent
import com.valtedor.app.common.models.Request
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.driver.activities.travel.TravelActivity

fun MainActivity.openTravelFromError(error: RemoteError) {
    // Typing the response with Request bodies lets the success branch assign the body without a
    // cast.
    when (val response: RemoteResponse<Request, RemoteError> = RemoteResponse.createError(error)) {
        is RemoteResponse.Success -> {
            startActivityForResult(
                Intent(this, TravelActivity::class.java).apply {
                    // Stores the travel on the activity, not on the intent
                    travel = response.body
                }, 14
            )
        }
        is RemoteResponse.Error -> response.error.showAlert(this)
    }
}
