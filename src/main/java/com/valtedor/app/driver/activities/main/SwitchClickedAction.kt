/*
 * Reads the connection switch, wraps its checked state in an UpdateStatus request and sends that
 * request's event and params through the shared socket dispatcher.
 */
package com.valtedor.app.driver.activities.main

import com.valtedor.app.common.networking.socket.interfaces.SocketNetworkDispatcher
import com.valtedor.app.driver.networking.socket.UpdateStatus

internal fun switchClickedAction(activity: MainActivity){
    // The switch's checked state is the status being requested, so true asks to go online.
    val turnOnline = activity.binding.switchConnection.isChecked
    val socketRequest = UpdateStatus(turnOnline)
    // The reply goes to SwitchConnectionResponseHandler along with this activity.
    SocketNetworkDispatcher.instance.dispatch(socketRequest.event, socketRequest.params, SwitchConnectionResponseHandler(activity, activity.binding.switchConnection))
}
