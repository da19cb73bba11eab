/*
 * Socket request that carries the given request id as its only parameter.
 */
package com.valtedor.app.common.networking.socket

import com.valtedor.app.common.networking.socket.interfaces.SocketRequest

class HideHistoryItem(requestId: Long) : SocketRequest() {
    init {
        params = arrayOf(requestId)
    }
}
