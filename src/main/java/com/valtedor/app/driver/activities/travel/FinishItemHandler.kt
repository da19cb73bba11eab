/*
 * Wraps an arbitrary item as a successful remote response and routes it. A success is posted to
 * FinishItemUpdate on the UI thread, and an error is shown as an alert.
 */
package com.valtedor.app.driver.activities.travel

import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse

class FinishItemHandler(private val item: Any?, private val activity: TravelActivity) {

    fun handle(){
        // The item must be non-null. The type parameter is inferred from it, while
        // FinishItemUpdate later reads the body as a FinishResult.
        when (val finishResponse = RemoteResponse.createSuccess<_, RemoteError>(item!!)) {
            is RemoteResponse.Success -> {
                activity.runOnUiThread(FinishItemUpdate(finishResponse, activity))
            }
            is RemoteResponse.Error -> {
                finishResponse.error.showAlert(activity)
            }
        }
    }
}
