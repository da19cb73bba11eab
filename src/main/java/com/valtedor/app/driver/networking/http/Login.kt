/*
 * Builds an HTTP request to driver/login, sending the fireBaseToken value as the token parameter.
 */
package com.valtedor.app.driver.networking.http

import com.valtedor.app.common.networking.http.interfaces.HTTPRequest

internal class Login(fireBaseToken: String) : HTTPRequest() {
    override val path: String = "driver/login"

    init {
        params = mapOf("token" to fireBaseToken)
    }
}
