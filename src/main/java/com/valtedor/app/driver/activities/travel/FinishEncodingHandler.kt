/*
 * Wraps a FailedEncoding error in a remote response and routes it by kind. A success is posted to
 * the UI thread as a FinishEncodingUpdate, and an error is shown to the user as an alert on the
 * activity.
 */
package com.valtedor.app.driver.activities.travel

import com.valtedor.app.common.networking.socket.interfaces.ErrorStatus
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.driver.networking.socket.FinishResult

class FinishEncodingHandler(private val activity: TravelActivity) {

    fun handle(){
        when (val finishResponse = RemoteResponse.createError<FinishResult?, RemoteError>(RemoteError(ErrorStatus.FailedEncoding))) {
            is RemoteResponse.Success -> {
                activity.runOnUiThread(FinishEncodingUpdate(finishResponse, activity))
            }
            is RemoteResponse.Error -> {
                // The alert is shown directly from the calling thread rather than posted through
                // runOnUiThread.
                finishResponse.error.showAlert(activity)
            }
        }
    }

}
