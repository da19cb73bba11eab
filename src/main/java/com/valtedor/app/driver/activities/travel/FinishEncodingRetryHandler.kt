/*
 * Builds a remote response from a FailedEncoding error and dispatches on its kind. A success goes
 * to FinishEncodingRetryUpdate on the UI thread, and an error is shown as an alert on the
 * activity.
 */
package com.valtedor.app.driver.activities.travel

import com.valtedor.app.common.networking.socket.interfaces.ErrorStatus
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.driver.networking.socket.FinishResult

class FinishEncodingRetryHandler(private val activity: TravelActivity) {

    fun handle(){
        when (val finishResponse = RemoteResponse.createError<FinishResult?, RemoteError>(RemoteError(ErrorStatus.FailedEncoding))) {
            is RemoteResponse.Success -> {
                // runOnUiThread defers the status change, so the trip and page are changed on the
                // main thread.
                activity.runOnUiThread(FinishEncodingRetryUpdate(finishResponse, activity))
            }
            is RemoteResponse.Error -> {
                finishResponse.error.showAlert(activity)
            }
        }
    }

}
