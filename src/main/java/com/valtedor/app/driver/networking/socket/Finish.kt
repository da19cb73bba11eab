/*
 * Socket request that sends one JSON object holding the confirmation code, the distance and the
 * log.
 */
package com.valtedor.app.driver.networking.socket

import com.valtedor.app.common.networking.socket.interfaces.SocketRequest
import com.valtedor.app.common.utils.Adapters

import org.json.JSONObject

internal class Finish(confirmationCode: Int?, distance: Int, log: String) : SocketRequest() {
    init {
        // A null confirmationCode is sent as 0, so the field is a number in every case.
        val dto = FinishDto(confirmationCode ?: 0, distance, log)
        // Moshi writes a JSON string, which is parsed into a JSONObject so that the socket gets an
        // object argument rather than text.
        val dtoJson = JSONObject(Adapters.moshi.adapter(FinishDto::class.java).toJson(dto))
        params = arrayOf<Any>(dtoJson)
    }
}
