/*
 * Converts Promotion objects to and from JSON through Moshi. fromJson matches each key against a
 * fixed name list, hands the value to a per-type adapter and records which nullable fields
 * appeared. It then fills a newly constructed Promotion, keeping its defaults for absent keys.
 * toJson writes all seven fields in a fixed order.
 */
package com.valtedor.app.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.unexpectedNull

class PromotionJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Promotion>() {
  /**
   * The position of each name is the index selectName returns, so this order must match the when
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("daysLeft",
      "description", "expirationTimestamp", "id", "media",
      "startTimestamp", "title")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "daysLeft")

  private val nullableStringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "description")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "expirationTimestamp")

  private val nullableMediaAdapter: JsonAdapter<Media> = moshi.adapter(Media::class.java,
      emptySet(), "media")

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("Promotion").append(')')
    }

  override fun fromJson(reader: JsonReader): Promotion = reader.run {
    var daysLeft: Int? = null
    var description: String? = null
    // These flags tell an absent key apart from an explicit JSON null: a null overwrites the
    // default, absence keeps it.
    var descriptionSet = false
    var expirationTimestamp: Long? = null
    var id: Int? = null
    var media: Media? = null
    var mediaSet = false
    var startTimestamp: Long? = null
    var title: String? = null
    var titleSet = false
    beginObject()
    while (hasNext()) {
      when (selectName(options)) {
        // Non-nullable fields reject an explicit null with a JsonDataException that names the
        // field.
        0 -> daysLeft = intAdapter.fromJson(this) ?: throw unexpectedNull("daysLeft", "daysLeft",
            this)
        1 -> {
          description = nullableStringAdapter.fromJson(this)
          descriptionSet = true
        }
        2 -> expirationTimestamp = longAdapter.fromJson(this) ?: throw
            unexpectedNull("expirationTimestamp", "expirationTimestamp", this)
        3 -> id = intAdapter.fromJson(this) ?: throw unexpectedNull("id", "id", this)
        4 -> {
          media = nullableMediaAdapter.fromJson(this)
          mediaSet = true
        }
        5 -> startTimestamp = longAdapter.fromJson(this) ?: throw
            unexpectedNull("startTimestamp", "startTimestamp", this)
        6 -> {
          title = nullableStringAdapter.fromJson(this)
          titleSet = true
        }
        -1 -> {
          skipName()
          skipValue()
        }
      }
    }
    endObject()
    // For example, {"id":5} yields id 5, while daysLeft, title and the rest keep the values
    // Promotion() starts with.
    return Promotion().apply {
        this.daysLeft = daysLeft ?: this.daysLeft
        this.description = if (descriptionSet) description else this.description
        this.expirationTimestamp = expirationTimestamp ?: this.expirationTimestamp
        this.id = id ?: this.id
        this.media = if (mediaSet) media else this.media
        this.startTimestamp = startTimestamp ?: this.startTimestamp
        this.title = if (titleSet) title else this.title
      }
  }

  override fun toJson(writer: JsonWriter, value: Promotion?): Unit = writer.run {
    // A null Promotion throws here, so callers must wrap the adapter with nullSafe() to write
    // nullable values.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }

    beginObject()
    writer.name("daysLeft")
    intAdapter.toJson(this, value.daysLeft)
    writer.name("description")
    nullableStringAdapter.toJson(this, value.description)
    writer.name("expirationTimestamp")
    longAdapter.toJson(this, value.expirationTimestamp)
    writer.name("id")
    intAdapter.toJson(this, value.id)
    writer.name("media")
    // A null media, description or title goes through the writer's nullValue, so the writer's
    // serializeNulls setting decides whether it is written as null or dropped.
    nullableMediaAdapter.toJson(this, value.media)
    writer.name("startTimestamp")
    longAdapter.toJson(this, value.startTimestamp)
    writer.name("title")
    nullableStringAdapter.toJson(this, value.title)
    endObject()
  }
}
