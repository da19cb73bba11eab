/*
 * Converts Media to and from a JSON object with Moshi, delegating each field to an adapter taken
 * from the Moshi instance at construction. Reading accepts keys in any order, skips unknown ones,
 * and rejects nulls for address, pathType and id. It then builds Media from the two required
 * fields and copies the rest onto it. Writing emits the five fields in a fixed order.
 */
package com.valtedor.app.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MediaJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Media>() {
    /**
     * selectName returns an index into this list, so its order must match the branches 0 to 4 in
     * fromJson; an unlisted name gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("address", "pathType", "id",
        "privacyLevel", "title")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "address")

    private val pathTypeAdapter: JsonAdapter<Media.PathType> =
        moshi.adapter(Media.PathType::class.java, emptySet(), "pathType")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    /**
     * This one nullable adapter reads and writes both privacyLevel and title.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "privacyLevel")

    override fun toString(): String = buildString(27) {
            append("GeneratedJsonAdapter(").append("Media").append(')') }

    override fun fromJson(reader: JsonReader): Media {
        var address: String? = null
        var pathType: Media.PathType? = null
        var id: Int? = null
        var privacyLevel: String? = null
        var title: String? = null
        // These flags tell an explicit JSON null apart from an absent key: a present null sets the
        // field to null, while an absent key keeps the default.
        var privacyLevelSet = false
        var titleSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    address = stringAdapter.fromJson(reader)
                    if (address == null) {
                        throw Util.unexpectedNull("address", "address", reader)
                    }
                }
                1 -> {
                    pathType = pathTypeAdapter.fromJson(reader)
                    if (pathType == null) {
                        throw Util.unexpectedNull("pathType", "pathType", reader)
                    }
                }
                // id is nullable here only to mark absence; a JSON null for it still throws.
                2 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                3 -> {
                    privacyLevel = nullableStringAdapter.fromJson(reader)
                    privacyLevelSet = true
                }
                4 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    titleSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the unknown name and its value are discarded, so the loop resumes at
                    // the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This runs after the loop because keys may arrive in any order; a missing key fails here,
        // while an explicit null already failed inside the loop.
        if (address == null) {
            throw Util.missingProperty("address", "address", reader)
        }
        if (pathType == null) {
            throw Util.missingProperty("pathType", "pathType", reader)
        }
        val result = Media(
            address,
            pathType
        )
        // For example, {"address":"a","pathType":"relative"} yields id 0 and null privacyLevel and
        // title.
        result.id = id ?: result.id
        result.privacyLevel = if (privacyLevelSet) privacyLevel else result.privacyLevel
        result.title = if (titleSet) title else result.title
        return result
    }

    override fun toJson(writer: JsonWriter, value: Media?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The required fields come first, then id as a number and the two optional strings, which
        // may be null.
        writer.beginObject()
        writer.name("address")
        stringAdapter.toJson(writer, value.address)
        writer.name("pathType")
        pathTypeAdapter.toJson(writer, value.pathType)
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("privacyLevel")
        nullableStringAdapter.toJson(writer, value.privacyLevel)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.endObject()
    }
}
