/*
 * Pairs the payment gateways with the wallet items; both lists are required, and Moshi parses the
 * result through the generated adapter.
 */
package com.valtedor.app.common.networking.socket

import com.squareup.moshi.JsonClass
import com.valtedor.app.common.models.PaymentGateway
import com.valtedor.app.common.models.WalletItem

@JsonClass(generateAdapter = true)
data class WalletInfoResult(
    val gateways: List<PaymentGateway>,
    val wallet:List<WalletItem>
)
