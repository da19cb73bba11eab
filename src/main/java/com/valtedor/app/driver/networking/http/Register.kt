/*
 * Builds an HTTP request to driver/register that carries the JWT and the Driver turned into a JSON
 * value tree.
 */
package com.valtedor.app.driver.networking.http

import com.valtedor.app.common.models.Driver
import com.valtedor.app.common.networking.http.interfaces.HTTPRequest
import com.valtedor.app.common.utils.Adapters

internal class Register(jwtToken: String, driver: Driver) : HTTPRequest() {
    override val path: String = "driver/register"

    init {
        // toJsonValue yields maps, lists and primitives rather than a string, so the driver nests
        // as an object inside params; !! throws if the adapter returns null.
        val driverJson = Adapters.moshi.adapter(Driver::class.java).toJsonValue(driver)!!
        params = mapOf("token" to jwtToken, "driver" to driverJson)
    }
}
