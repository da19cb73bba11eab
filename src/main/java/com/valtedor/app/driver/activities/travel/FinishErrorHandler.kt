/*
 * Turns a given remote error into a response and routes it by kind. A success goes to
 * FinishErrorUpdate on the UI thread, and an error is shown as an alert on the activity.
 */
package com.valtedor.app.driver.activities.travel

import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.driver.networking.socket.FinishResult

class FinishErrorHandler(private val error: RemoteError?, private val activity: TravelActivity) {

    fun handle(){
        // The error must be non-null; a null one throws before any response is built.
        when (val finishResponse = RemoteResponse.createError<FinishResult, RemoteError>(error!!)) {
            is RemoteResponse.Success -> {
                activity.runOnUiThread(FinishErrorUpdate(finishResponse, activity))
            }
            is RemoteResponse.Error -> {
                finishResponse.error.showAlert(activity)
            }
        }
    }

}
