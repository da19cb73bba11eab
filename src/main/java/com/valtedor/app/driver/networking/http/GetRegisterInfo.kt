/*
 * Builds an HTTP request to the driver/get path, sending the JWT as the token parameter.
 */
package com.valtedor.app.driver.networking.http

import com.valtedor.app.common.networking.http.interfaces.HTTPRequest

internal class GetRegisterInfo(jwtToken: String) : HTTPRequest() {
    override val path: String = "driver/get"

    init {
        params = mapOf("token" to jwtToken)
    }
}
