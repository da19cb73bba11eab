package com.valtedor.app.driver.networking.socket

/**
 * Read from the "status" field of the reply, with the server's "reason" when it is false.
 */
data class FinishResult(val status: Boolean, val reason: String? = null)
