/*
 * Stores at most one ride per app type in the "travel" preferences, under the type's name, as
 * Moshi JSON. set replaces any earlier ride of that type, and get gives null when none was stored.
 */
package com.valtedor.app.common.utils

import android.content.Context
import com.valtedor.app.common.models.Request

/**
 * Keeps the current travel of each app in its preferences, so it outlives a restart.
 */
object TravelRepository {
    enum class AppType { DRIVER, RIDER }

    private fun preferences(context: Context) =
        context.getSharedPreferences("travel", Context.MODE_PRIVATE)

    fun get(context: Context, appType: AppType): Request? {
        val json = preferences(context).getString(appType.name, null) ?: return null
        return Adapters.moshi.adapter(Request::class.java).fromJson(json)
    }

    fun set(context: Context, appType: AppType, request: Request) {
        preferences(context).edit()
            .putString(appType.name, Adapters.moshi.adapter(Request::class.java).toJson(request))
            .apply()
    }
}
