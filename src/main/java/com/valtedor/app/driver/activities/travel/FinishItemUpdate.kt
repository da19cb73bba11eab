/*
 * Marks the activity's trip Finished when the finish result's status is true and WaitingForPostPay
 * when it is false, then stores the trip and refreshes the page.
 */
package com.valtedor.app.driver.activities.travel

import com.valtedor.app.common.models.Request
import com.valtedor.app.common.networking.socket.interfaces.RemoteError
import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse
import com.valtedor.app.driver.networking.socket.FinishResult

class FinishItemUpdate(private val response: RemoteResponse<Any?, RemoteError>,private val activity: TravelActivity) : Runnable {

    override fun run() {
        val travel = activity.travel!!
        // This needs a Success response, and its body is read as a FinishResult. For example, a
        // status of false leaves the trip WaitingForPostPay.
        travel.status = if((response as RemoteResponse.Success<FinishResult, RemoteError>).body.status)
            Request.Status.Finished
        else Request.Status.WaitingForPostPay
        activity.travel = travel
        activity.refreshPage()
    }

}
