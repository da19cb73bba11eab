/*
 * Each property reads or writes the private "session" preferences file on every access, with no
 * caching, and writes use apply, so they return before reaching disk. The driver is stored as
 * Moshi JSON. Writing null for the driver or the token stores null, which clears that key.
 */
package com.valtedor.app.common.utils

import android.content.Context
import com.valtedor.app.common.models.Driver

/**
 * The signed-in driver's session: the server's token and the driver it belongs to.
 */
class Preferences(context: Context) {
    private val store = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    var token: String?
        get() = store.getString("token", null)
        set(value) = store.edit().putString("token", value).apply()

    var locationPermissionAsked: Boolean
        get() = store.getBoolean("locationPermissionAsked", false)
        set(value) = store.edit().putBoolean("locationPermissionAsked", value).apply()

    var driver: Driver?
        get() = store.getString("driver", null)?.let { Adapters.moshi.adapter(Driver::class.java).fromJson(it) }
        set(value) = store.edit()
            .putString("driver", value?.let { Adapters.moshi.adapter(Driver::class.java).toJson(it) })
            .apply()
}
