/*
 * Socket request that carries no arguments and assigns no params of its own.
 */
package com.valtedor.app.driver.networking.socket

import com.valtedor.app.common.networking.socket.interfaces.SocketRequest

internal class GetAvailableRequests : SocketRequest()
