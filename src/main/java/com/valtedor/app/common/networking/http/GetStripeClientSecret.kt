/*
 * Builds a POST to "stripe_client_secret" whose params carry gatewayId as a string and amount and
 * currency unchanged.
 */
package com.valtedor.app.common.networking.http

import com.valtedor.app.common.networking.http.interfaces.HTTPRequest

class GetStripeClientSecret(gatewayId:Int, amount:Int, currency:String): HTTPRequest() {
    override val path: String = "stripe_client_secret"

    init {
        params = mapOf("gatewayId" to gatewayId.toString(),
            "amount" to amount,
            "currency" to currency)
    }
}
