/*
 * Runnable that applies a finish result to the activity's trip, choosing Finished for a true
 * status and WaitingForPostPay for a false one, then saves the trip and redraws.
 */
package com.valtedor.app.driver.activities.travel

import com.valtedor.app.common.models.Request
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.driver.networking.socket.FinishResult

class FinishSuccessUpdate(private val response: RemoteResponse<Any?, RemoteError>,private val activity: TravelActivity) : Runnable {

    override fun run() {
        // The activity needs a trip here; a null one throws.
        val travel = activity.travel!!
        travel.status = if((response as RemoteResponse.Success<FinishResult, RemoteError>).body.status)
            Request.Status.Finished
        else Request.Status.WaitingForPostPay
        activity.travel = travel
        activity.refreshPage()
    }

}
