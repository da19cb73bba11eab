/*
 * Socket request that sends the turnOnline flag as its single Boolean argument.
 */
package com.valtedor.app.driver.networking.socket

import com.valtedor.app.common.networking.socket.interfaces.SocketRequest

internal class UpdateStatus(turnOnline: Boolean) : SocketRequest() {
    init {
        params = arrayOf<Any>(turnOnline)
    }
}
