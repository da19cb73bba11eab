package com.valtedor.app.common.networking.socket.interfaces

/**
 * The body of a reply that carries nothing.
 */
class EmptyClass
