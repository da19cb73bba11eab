package com.valtedor.app.common.models

import com.squareup.moshi.JsonClass

/**
 * One movement of the driver's wallet.
 */
@JsonClass(generateAdapter = true)
data class Transaction(
    val amount: Double,
    val currency: String,
    val documentNumber: String?,
    val transactionTime: Long,
    val details: String?,
    val id: Long,
    val transactionType: String
)
