/*
 * Decoded registration reply that holds the Driver record and its list of Service entries, read
 * through a generated Moshi adapter.
 */
package com.valtedor.app.driver.networking.http

import com.squareup.moshi.JsonClass
import com.valtedor.app.common.models.Driver
import com.valtedor.app.common.models.Service

@JsonClass(generateAdapter = true)
data class RegistrationInfo(val driver: Driver, val services: List<Service>)
