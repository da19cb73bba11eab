/*
 * Re-wraps the body of an incoming success response as a typed FinishResult success and routes it.
 * A success is posted to FinishSuccessUpdate on the UI thread, and an error is shown as an alert.
 */
package com.valtedor.app.driver.activities.travel

import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.driver.networking.socket.FinishResult

class FinishSuccessHandler(private val response: RemoteResponse<Any?, RemoteError>, private val activity: TravelActivity) {

    fun handle(){
        // Both casts throw if the response is not a Success or if its body is not a FinishResult.
        when (val finishResponse = RemoteResponse.createSuccess<FinishResult, RemoteError>((response as RemoteResponse.Success<*, *>).body as FinishResult)) {
            is RemoteResponse.Success -> {
                activity.runOnUiThread(FinishSuccessUpdate(finishResponse, activity))
            }
            is RemoteResponse.Error -> {
                finishResponse.error.showAlert(activity)
            }
        }
    }

}
