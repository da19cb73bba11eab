/*
 * Creates a remote response from a FailedEncoding RemoteError and acts on its variant: it starts
 * TravelActivity for a result on success, or lets the error show its alert against this activity.
 */
package com.valtedor.app.driver.activities.main

import android.content.Intent
import com.valtedor.app.common.models.Request
import com.valtedor.app.common.networking.socket.interfaces.ErrorStatus
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.driver.activities.travel.TravelActivity

fun MainActivity.openTravelAfterFailedEncodingAgain() {
    when (val response: RemoteResponse<Any, RemoteError> = RemoteResponse.createError(
        RemoteError(ErrorStatus.FailedEncoding)
    )) {
        is RemoteResponse.Success -> {
            // A body that is not a Request makes the cast throw before the launch; 14 is the
            // request code handed back on completion.
            startActivityForResult(
                Intent(this, TravelActivity::class.java).apply {
                    // Stores the travel on the activity, not on the intent
                    travel = response.body as Request
                }, 14
            )
        }
        is RemoteResponse.Error -> response.error.showAlert(this)
    }
}
