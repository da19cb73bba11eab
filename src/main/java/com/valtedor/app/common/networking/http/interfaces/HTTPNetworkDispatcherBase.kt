/*
 * Contract for sending a path and params and reporting the outcome through a callback.
 */
package com.valtedor.app.common.networking.http.interfaces

import com.valtedor.app.common.networking.socket.interfaces.RemoteResponse

interface HTTPNetworkDispatcherBase {
    fun dispatch(path: String,
                 params: Map<String, Any>?,
                 completionHandler: (result: RemoteResponse<Any,HTTPStatusCode>) -> Unit)
}
