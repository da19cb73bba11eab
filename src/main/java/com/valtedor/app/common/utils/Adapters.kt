/*
 * One shared Moshi instance, with the location adapter added before the reflective Kotlin factory
 * so that LatLng always goes through LatLngAdapter.
 */
package com.valtedor.app.common.utils

import com.google.android.gms.maps.model.LatLng
import com.squareup.moshi.FromJson
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * The one Moshi of the app. Classes marked @JsonClass(generateAdapter = true) get their generated
 * XJsonAdapter where one is written; the others are read by reflection.
 */
object Adapters {
    /** A location travels as {"x": longitude, "y": latitude}, as the server stores it. */
    class LatLngAdapter {
        @ToJson
        fun toJson(location: LatLng): Map<String, Double> = mapOf("x" to location.longitude, "y" to location.latitude)

        @FromJson
        fun fromJson(point: Map<String, Double>): LatLng = LatLng(point.getValue("y"), point.getValue("x"))
    }

    val moshi: Moshi = Moshi.Builder()
        .add(LatLngAdapter())
        .add(KotlinJsonAdapterFactory())
        .build()
}
