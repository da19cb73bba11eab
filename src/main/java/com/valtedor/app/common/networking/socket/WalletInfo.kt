/*
 * Declares a socket request that assigns no params of its own.
 */
package com.valtedor.app.common.networking.socket

import com.valtedor.app.common.networking.socket.interfaces.SocketRequest

class WalletInfo : SocketRequest()
