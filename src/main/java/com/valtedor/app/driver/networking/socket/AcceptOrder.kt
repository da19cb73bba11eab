/*
 * Socket request whose single argument is the given requestId as a Long.
 */
package com.valtedor.app.driver.networking.socket

import com.valtedor.app.common.networking.socket.interfaces.SocketRequest

internal class AcceptOrder(requestId: Long) : SocketRequest() {
    init {
        params = arrayOf<Any>(requestId)
    }
}
