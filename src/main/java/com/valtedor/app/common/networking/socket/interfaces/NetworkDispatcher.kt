/*
 * Sends one named event with optional params and hands back its reply.
 */
package com.valtedor.app.common.networking.socket.interfaces

interface NetworkDispatcher {
    fun dispatch(event: String, params: Array<Any>?, completionHandler: (RemoteResponse<Any, SocketClientError>) -> Unit)
}
