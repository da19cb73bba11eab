/*
 * Transport failures of the socket, as distinct from error replies sent by the server.
 */
package com.valtedor.app.common.networking.socket.interfaces

/**
 * Why the socket could not deliver a request or its reply.
 */
enum class SocketClientError {
    NotConnected,
    Timeout
}
