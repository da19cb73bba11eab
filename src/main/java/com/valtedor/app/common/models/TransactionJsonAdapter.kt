/*
 * Converts Transaction objects to and from JSON objects with seven keys through Moshi. fromJson
 * reads keys in any order into local nullable variables, then builds the Transaction once the
 * object ends. Any of the five required fields that is missing or explicitly null causes an
 * exception, while documentNumber and details may be absent or null. toJson always writes the
 * seven keys in a fixed order. The String adapter serves both currency and transactionType, and
 * the Long adapter serves both transactionTime and id.
 */
package com.valtedor.app.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TransactionJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Transaction>() {
  /**
   * The position of each name here is the index that selectName returns, so it must match the
   * numbered branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("amount", "currency",
      "documentNumber", "transactionTime", "details", "id", "transactionType")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "amount")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "currency")

  /**
   * This resolves the same String type as stringAdapter, but typing the field as nullable lets a
   * JSON null pass through instead of throwing; details also uses it.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "documentNumber")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "transactionTime")

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("Transaction").append(')') }

  override fun fromJson(reader: JsonReader): Transaction {
    var amount: Double? = null
    var currency: String? = null
    var documentNumber: String? = null
    var transactionTime: Long? = null
    var details: String? = null
    var id: Long? = null
    var transactionType: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // If a key appears twice, the later value overwrites the earlier one.
      when (reader.selectName(options)) {
        // A required key present with a JSON null fails here via unexpectedNull, separately from
        // the missing-key check after the loop.
        0 -> amount = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amount",
            "amount", reader)
        1 -> currency = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("currency",
            "currency", reader)
        2 -> documentNumber = nullableStringAdapter.fromJson(reader)
        3 -> transactionTime = longAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("transactionTime", "transactionTime", reader)
        4 -> details = nullableStringAdapter.fromJson(reader)
        5 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        6 -> transactionType = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("transactionType", "transactionType", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A required key that never appeared is still null here and raises missingProperty, while the
    // two optional fields default to null.
    return Transaction(
        amount = amount ?: throw Util.missingProperty("amount", "amount", reader),
        currency = currency ?: throw Util.missingProperty("currency", "currency", reader),
        documentNumber = documentNumber,
        transactionTime = transactionTime ?: throw Util.missingProperty("transactionTime",
            "transactionTime", reader),
        details = details,
        id = id ?: throw Util.missingProperty("id", "id", reader),
        transactionType = transactionType ?: throw Util.missingProperty("transactionType",
            "transactionType", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: Transaction?) {
    // Callers that need to write null must wrap the adapter with nullSafe.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("amount")
    doubleAdapter.toJson(writer, value.amount)
    writer.name("currency")
    stringAdapter.toJson(writer, value.currency)
    writer.name("documentNumber")
    nullableStringAdapter.toJson(writer, value.documentNumber)
    writer.name("transactionTime")
    longAdapter.toJson(writer, value.transactionTime)
    writer.name("details")
    nullableStringAdapter.toJson(writer, value.details)
    writer.name("id")
    longAdapter.toJson(writer, value.id)
    writer.name("transactionType")
    stringAdapter.toJson(writer, value.transactionType)
    writer.endObject()
  }
}
