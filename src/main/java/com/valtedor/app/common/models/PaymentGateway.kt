/*
 * Plain data holder describing one payment gateway and its type.
 */
package com.valtedor.app.common.models

data class PaymentGateway(
    var id: Int,
    var title: String?,
    var type: PaymentGatewayType,
    var publicKey: String? = null,
)
