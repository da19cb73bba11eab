/*
 * Socket request that carries the message content as its only parameter.
 */
package com.valtedor.app.common.networking.socket

import com.valtedor.app.common.networking.socket.interfaces.SocketRequest

class SendMessage(content : String) : SocketRequest() {
    init {
        params = arrayOf(content)
    }
}
