/*
 * Top-up payload that WalletTopUp serializes to JSON; pin, otp and transactionId may be null.
 */
package com.valtedor.app.common.networking.socket

data class TopUpDto(
    val gatewayId: Int,
    val amount: Double,
    val currency: String,
    val token: String,
    val pin: Int?,
    val otp: Int?,
    val transactionId: String?,
)
