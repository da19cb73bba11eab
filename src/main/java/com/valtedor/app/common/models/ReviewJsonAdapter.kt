/*
 * Converts a Review to and from a JSON object with the keys score, review and id, using Moshi's
 * Int and String adapters for the values. Reading stores each field in a nullable local, skips
 * unknown keys, and throws if a known key holds null or is still absent when the object closes.
 */
package com.valtedor.app.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ReviewJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Review>() {
  /**
   * selectName returns the index of a key in this list, so the when branches 0, 1 and 2 depend on
   * this exact order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("score", "review", "id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "score")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "review")

  public override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Review").append(')')
    }

  public override fun fromJson(reader: JsonReader): Review {
    var score: Int? = null
    var review: String? = null
    var id: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If a key appears twice, the later value overwrites the earlier one.
        0 -> score = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("score", "score",
            reader)
        1 -> review = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("review", "review",
            reader)
        2 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // These checks run only after endObject, so a missing key is reported once the whole object
    // has been read.
    return Review(
        score = score ?: throw Util.missingProperty("score", "score", reader),
        review = review ?: throw Util.missingProperty("review", "review", reader),
        id = id ?: throw Util.missingProperty("id", "id", reader)
    )
  }

  /**
   * Keys are always written in the fixed order score, review, id.
   */
  public override fun toJson(writer: JsonWriter, value: Review?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("score")
    intAdapter.toJson(writer, value.score)
    writer.name("review")
    stringAdapter.toJson(writer, value.review)
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.endObject()
  }
}
