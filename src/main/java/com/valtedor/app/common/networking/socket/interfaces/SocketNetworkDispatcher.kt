/*
 * Holds one socket.io connection to the backend and sends events over it. connect must succeed
 * before dispatch is useful: only a connection that succeeds is stored in socket, and dispatch
 * answers NotConnected while there is none or once it has dropped. Every handler is called on the
 * main thread, since socket.io calls back on its own threads.
 */
package com.valtedor.app.common.networking.socket.interfaces

import com.valtedor.app.common.networking.BackendSettings
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Sends socket events to the backend. Each event carries its params and waits for the server's
 * acknowledgement, whose first argument is the reply.
 */
class SocketNetworkDispatcher : NetworkDispatcher {
    companion object {
        /**
         * Shared across the app; it is a var, so it can be swapped for another instance.
         */
        var instance: SocketNetworkDispatcher = SocketNetworkDispatcher()
    }

    /** Null until a connection with the driver's token has been made. */
    var socket: Socket? = null

    /** Connects with the driver's token; the handler learns on the main thread how it went. */
    fun connect(token: String, completionHandler: (RemoteResponse<EmptyClass, SocketClientError>) -> Unit) {
        val options = IO.Options().apply {
            auth = mapOf("token" to token)
            // With reconnection off, a dropped link stays down until connect is called again, and
            // forceNew gives every call its own connection.
            reconnection = false
            forceNew = true
        }
        val newSocket = IO.socket(BackendSettings.url, options)
        // once registers a one-shot listener, so each outcome reaches the handler at most once per
        // attempt.
        newSocket.once(Socket.EVENT_CONNECT) {
            socket = newSocket
            GlobalScope.launch(Dispatchers.Main) { completionHandler(RemoteResponse.createSuccess(EmptyClass())) }
        }
        newSocket.once(Socket.EVENT_CONNECT_ERROR) {
            newSocket.close()
            GlobalScope.launch(Dispatchers.Main) { completionHandler(RemoteResponse.createError(SocketClientError.NotConnected)) }
        }
        newSocket.connect()
    }

    override fun dispatch(event: String, params: Array<Any>?, completionHandler: (RemoteResponse<Any, SocketClientError>) -> Unit) {
        val connected = socket
        if (connected == null || !connected.connected()) {
            GlobalScope.launch(Dispatchers.Main) { completionHandler(RemoteResponse.createError(SocketClientError.NotConnected)) }
            return
        }
        // The params are spread as separate event arguments, and null sends none.
        connected.emit(event, *(params ?: arrayOf()), Ack { args ->
            // A JSONObject or JSONArray as it came; an acknowledgement without a reply is EmptyClass.
            val body: Any = args.firstOrNull() ?: EmptyClass()
            GlobalScope.launch(Dispatchers.Main) { completionHandler(RemoteResponse.createSuccess(body)) }
        })
    }
}
