/*
 * Converts CurrentRequestResult to and from a JSON object keyed by request and driverLocation.
 * Moshi supplies the nested adapters when this adapter is constructed. fromJson matches each key
 * against the precomputed options and passes its value to the matching adapter. A missing or null
 * request makes the read fail, while driverLocation may be absent or null.
 */
package com.valtedor.app.common.networking.socket

import com.google.android.gms.maps.model.LatLng
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.valtedor.app.common.models.Request

class CurrentRequestResultJsonAdapter(moshi: Moshi) : JsonAdapter<CurrentRequestResult>() {
    /**
     * The order here fixes what selectName returns: 0 for request, 1 for driverLocation, -1 for
     * any other key.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("request", "driverLocation")

    private val requestAdapter: JsonAdapter<Request> = moshi.adapter(Request::class.java,
            emptySet(), "request")

    private val nullableLatLngAdapter: JsonAdapter<LatLng?> = moshi.adapter(LatLng::class.java,
            emptySet(), "driverLocation")

    override fun toString(): String =
            buildString(42) {
                append("GeneratedJsonAdapter(").append("CurrentRequestResult").append(')') }

    override fun fromJson(reader: JsonReader): CurrentRequestResult {
        var request: Request? = null
        var driverLocation: LatLng? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for request is rejected at its key, before the missing-property
                // check after the loop.
                0 -> request = requestAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("request", "request", reader)
                1 -> driverLocation = nullableLatLngAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only request is required; a driverLocation key that never appeared leaves the field
        // null.
        return CurrentRequestResult(
                request = request ?: throw Util.missingProperty("request", "request", reader),
                driverLocation = driverLocation
        )
    }

    /**
     * Writes request first, then driverLocation; nullable results must go through this adapter
     * wrapped with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: CurrentRequestResult?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("request")
        requestAdapter.toJson(writer, value.request)
        writer.name("driverLocation")
        nullableLatLngAdapter.toJson(writer, value.driverLocation)
        writer.endObject()
    }
}
