/*
 * Statistics periods, each with a wire string that equals its Moshi JSON name.
 */
package com.valtedor.app.driver.networking.socket

import com.squareup.moshi.Json

enum class QueryType(val value: String) {
    @Json(name = "daily")
    Daily("daily"),

    @Json(name = "weekly")
    Weekly("weekly"),

    @Json(name = "monthly")
    Monthly("monthly");

    companion object {
        /**
         * Searches the values by wire string, and any unknown code such as "yearly" falls back to
         * Daily instead of failing.
         */
        fun get(code: String): QueryType {
            values().forEach { if (it.value == code) return it }
            return Daily
        }
    }
}
