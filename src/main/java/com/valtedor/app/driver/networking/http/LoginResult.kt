/*
 * Decoded login reply with a token string and a Driver user, read through a generated Moshi
 * adapter.
 */
package com.valtedor.app.driver.networking.http

import com.squareup.moshi.JsonClass
import com.valtedor.app.common.models.Driver

@JsonClass(generateAdapter = true)
data class LoginResult(val token: String, val user: Driver)
