package com.valtedor.app.driver.networking.socket

/**
 * A single boolean, read from the "status" field of the reply.
 */
data class FinishResult(val status: Boolean)
