/*
 * Builds a top-up socket request. It packs its arguments into a TopUpDto and stores that,
 * serialized through Moshi, as its single parameter.
 */
package com.valtedor.app.common.networking.socket

import com.valtedor.app.common.networking.socket.interfaces.SocketRequest
import com.valtedor.app.common.utils.Adapters
import org.json.JSONObject

class WalletTopUp(
    gatewayId: Int,
    currency: String,
    token: String,
    amount: Double,
    pin: Int? = null,
    otp: Int? = null,
    transactionId: String? = null
) : SocketRequest() {
    init {
        val topUpDto = TopUpDto(gatewayId, amount, currency, token, pin, otp, transactionId)
        // The Moshi JSON string is parsed back into a JSONObject, so params holds an object rather
        // than a plain string.
        params = arrayOf(JSONObject(
            Adapters.moshi.adapter<TopUpDto>(TopUpDto::class.java).toJson(topUpDto)))
    }
}
