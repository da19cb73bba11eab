/*
 * Wraps an arbitrary item as a successful remote response and opens TravelActivity for a result
 * with it as the travel; the error branch shows the alert.
 */
package com.valtedor.app.driver.activities.main

import android.content.Intent
import com.valtedor.app.common.models.Request
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.driver.activities.travel.TravelActivity

fun MainActivity.openTravelFromItem(item: Any?) {
    // The !! throws a NullPointerException on a null item before any response exists, and a
    // non-Request item fails the cast below.
    when (val response: RemoteResponse<Any, RemoteError> = RemoteResponse.createSuccess(item!!)) {
        is RemoteResponse.Success -> {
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
