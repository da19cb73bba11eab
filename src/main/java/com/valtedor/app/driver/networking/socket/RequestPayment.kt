/*
 * Socket request that takes no arguments and adds nothing beyond its SocketRequest type.
 */
package com.valtedor.app.driver.networking.socket

import com.valtedor.app.common.networking.socket.interfaces.SocketRequest

internal class RequestPayment : SocketRequest()
