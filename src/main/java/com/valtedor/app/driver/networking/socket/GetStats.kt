/*
 * Socket request whose single argument is the string of a QueryType, for example "weekly".
 */
package com.valtedor.app.driver.networking.socket

import com.valtedor.app.common.networking.socket.interfaces.SocketRequest

internal class GetStats(queryType: QueryType) : SocketRequest() {
    init {
        params = arrayOf<Any>(queryType.value)
    }
}
