/*
 * Socket request that sends the request id, subject and content as three parameters, in that
 * order.
 */
package com.valtedor.app.common.networking.socket

import com.valtedor.app.common.networking.socket.interfaces.SocketRequest

class WriteComplaint(requestId: Long, subject: String, content: String) : SocketRequest() {
    init {
        params = arrayOf(requestId, subject, content)
    }
}
