/*
 * Converts a Service to and from a JSON object with Moshi. Reading fills one local per property in
 * whatever order keys arrive, then builds the Service with a single reflective call to a
 * constructor that takes a bitmask telling it which parameters to replace with their declared
 * defaults. Writing emits all 21 properties in a fixed order through the same per-type adapters.
 * The only state shared between calls is the cached constructor, so one adapter instance can serve
 * repeated reads.
 */
package com.valtedor.app.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

/**
 * Holds one delegate adapter per property type, fetched once from the given Moshi when the adapter
 * is built, and reuses them for every read and write.
 */
public class ServiceJsonAdapter(moshi: Moshi) : JsonAdapter<Service>() {
  /**
   * The position of each name here is the index that selectName returns in fromJson, so the when
   * branches must follow this exact order; inserting a name in the middle shifts every later
   * branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("serviceCategory", "media",
      "availableTimeFrom", "perHundredMeters", "availableTimeTo", "perMinuteDrive",
      "rangeMinusPercent", "rangePlusPercent", "baseFare", "id", "title", "perMinuteWait",
      "minimumFee", "cost", "canEnableVerificationCode", "distanceFeeMode", "feeEstimationMode",
      "paymentMethod", "paymentTime", "quantityMode", "bookingMode")

  private val nullableServiceCategoryAdapter: JsonAdapter<ServiceCategory?> =
      moshi.adapter(ServiceCategory::class.java, emptySet(), "serviceCategory")

  private val nullableMediaAdapter: JsonAdapter<Media?> = moshi.adapter(Media::class.java,
      emptySet(), "media")

  /**
   * Shared by availableTimeFrom, availableTimeTo and title; the name passed is just the label from
   * its first use.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "availableTimeFrom")

  /**
   * Shared by the five non-null Double properties; a null result from it is turned into an error
   * by fromJson rather than stored.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "perHundredMeters")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "rangeMinusPercent")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "minimumFee")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "canEnableVerificationCode")

  private val distanceFeeAdapter: JsonAdapter<Service.DistanceFee> =
      moshi.adapter(Service.DistanceFee::class.java, emptySet(), "distanceFeeMode")

  private val feeEstimationModeAdapter: JsonAdapter<Service.FeeEstimationMode> =
      moshi.adapter(Service.FeeEstimationMode::class.java, emptySet(), "feeEstimationMode")

  private val paymentMethodAdapter: JsonAdapter<Service.PaymentMethod> =
      moshi.adapter(Service.PaymentMethod::class.java, emptySet(), "paymentMethod")

  private val paymentTimeAdapter: JsonAdapter<Service.PaymentTime> =
      moshi.adapter(Service.PaymentTime::class.java, emptySet(), "paymentTime")

  private val quantityModeAdapter: JsonAdapter<Service.QuantityMode> =
      moshi.adapter(Service.QuantityMode::class.java, emptySet(), "quantityMode")

  private val bookingModeAdapter: JsonAdapter<Service.BookingMode> =
      moshi.adapter(Service.BookingMode::class.java, emptySet(), "bookingMode")

  /**
   * Written at most once per lookup and read without locking; if two threads race, both perform
   * the lookup and either result is kept, so the worst case is one redundant lookup.
   */
  @Volatile
  private var constructorRef: Constructor<Service>? = null

  /**
   * Describes only the adapter, never the contents of any Service.
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Service").append(')')
        }

  /**
   * Reads the object in one pass, keeping null in a local to mean "not seen yet". Required values
   * are checked twice: an explicit JSON null fails at once with unexpectedNull, while a key that
   * never appears fails later with missingProperty. If a key repeats, the later value overwrites
   * the earlier one.
   */
  override fun fromJson(reader: JsonReader): Service {
    var serviceCategory: ServiceCategory? = null
    var media: Media? = null
    var availableTimeFrom: String? = null
    var perHundredMeters: Double? = null
    var availableTimeTo: String? = null
    var perMinuteDrive: Double? = null
    var rangeMinusPercent: Int? = null
    var rangePlusPercent: Int? = null
    var baseFare: Double? = null
    // id is the only primitive local, so it cannot signal absence with null; the 0L placeholder is
    // passed when the key is absent, and the mask bit, not this value, tells the constructor to
    // use Service's own default instead.
    var id: Long = 0L
    var title: String? = null
    var perMinuteWait: Double? = null
    var minimumFee: Double? = null
    var cost: Double? = null
    var canEnableVerificationCode: Boolean? = null
    var distanceFeeMode: Service.DistanceFee? = null
    var feeEstimationMode: Service.FeeEstimationMode? = null
    var paymentMethod: Service.PaymentMethod? = null
    var paymentTime: Service.PaymentTime? = null
    var quantityMode: Service.QuantityMode? = null
    var bookingMode: Service.BookingMode? = null
    // Starts with every bit set; only the id branch clears a bit. For example, a body without "id"
    // leaves mask0 at -1, while one with "id" leaves it at 0xFFFFFDFF.
    var mask0: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Returns the index of the name in options, or -1 for a name that is not listed, which the
      // last branch handles.
      when (reader.selectName(options)) {
        0 -> serviceCategory = nullableServiceCategoryAdapter.fromJson(reader)
        1 -> media = nullableMediaAdapter.fromJson(reader)
        2 -> availableTimeFrom = nullableStringAdapter.fromJson(reader)
        // Rejects an explicit null for a required value at its own key, so the error points at the
        // offending token rather than at the end of the object.
        3 -> perHundredMeters = doubleAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("perHundredMeters", "perHundredMeters", reader)
        4 -> availableTimeTo = nullableStringAdapter.fromJson(reader)
        5 -> perMinuteDrive = doubleAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("perMinuteDrive", "perMinuteDrive", reader)
        6 -> rangeMinusPercent = nullableIntAdapter.fromJson(reader)
        7 -> rangePlusPercent = nullableIntAdapter.fromJson(reader)
        8 -> baseFare = doubleAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("baseFare", "baseFare", reader)
        9 -> {
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          // Mark the id parameter as present for the default-arguments constructor.
          mask0 = mask0 and 0xFFFFFDFF.toInt()
        }
        10 -> title = nullableStringAdapter.fromJson(reader)
        11 -> perMinuteWait = doubleAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("perMinuteWait", "perMinuteWait", reader)
        12 -> minimumFee = nullableDoubleAdapter.fromJson(reader)
        13 -> cost = nullableDoubleAdapter.fromJson(reader)
        14 -> canEnableVerificationCode = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("canEnableVerificationCode", "canEnableVerificationCode",
                reader)
        15 -> {
          distanceFeeMode = distanceFeeAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("distanceFeeMode", "distanceFeeMode", reader)
        }
        16 -> {
          feeEstimationMode = feeEstimationModeAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("feeEstimationMode", "feeEstimationMode", reader)
        }
        17 -> {
          paymentMethod = paymentMethodAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("paymentMethod", "paymentMethod", reader)
        }
        18 -> {
          paymentTime = paymentTimeAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("paymentTime", "paymentTime", reader)
        }
        19 -> {
          quantityMode = quantityModeAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("quantityMode", "quantityMode", reader)
        }
        20 -> {
          bookingMode = bookingModeAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("bookingMode", "bookingMode", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName alone would leave the reader positioned on the value; skipValue also discards
          // nested arrays and objects so the loop resumes at the next name.
          reader.skipValue()
        }
      }
    }
    // Must run before construction so that a malformed or unclosed object fails here rather than
    // producing a Service.
    reader.endObject()
    // Copies the volatile field into a local so the null check and the later use see the same
    // reference.
    var localConstructor: Constructor<Service>? = constructorRef
    if (localConstructor == null) {
      // Look up the synthetic default-arguments constructor once and cache it.
      localConstructor = Service::class.java.getDeclaredConstructor(
          ServiceCategory::class.java,
          Media::class.java,
          String::class.java,
          Double::class.javaPrimitiveType,
          String::class.java,
          Double::class.javaPrimitiveType,
          Int::class.javaObjectType,
          Int::class.javaObjectType,
          Double::class.javaPrimitiveType,
          Long::class.javaPrimitiveType,
          String::class.java,
          Double::class.javaPrimitiveType,
          Double::class.javaObjectType,
          Double::class.javaObjectType,
          Boolean::class.javaPrimitiveType,
          Service.DistanceFee::class.java,
          Service.FeeEstimationMode::class.java,
          Service.PaymentMethod::class.java,
          Service.PaymentTime::class.java,
          Service.QuantityMode::class.java,
          Service.BookingMode::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER
      )
      constructorRef = localConstructor
    }
    // Arguments are evaluated left to right, so when several required keys are absent only the
    // first in this list is reported; for a body missing both baseFare and bookingMode, the error
    // names baseFare. The trailing null fills the marker parameter, and mask0 selects which
    // defaults apply.
    val result = localConstructor.newInstance(
        serviceCategory,
        media,
        availableTimeFrom,
        perHundredMeters ?: throw Util.missingProperty("perHundredMeters", "perHundredMeters",
            reader),
        availableTimeTo,
        perMinuteDrive ?: throw Util.missingProperty("perMinuteDrive", "perMinuteDrive", reader),
        rangeMinusPercent,
        rangePlusPercent,
        baseFare ?: throw Util.missingProperty("baseFare", "baseFare", reader),
        id,
        title,
        perMinuteWait ?: throw Util.missingProperty("perMinuteWait", "perMinuteWait", reader),
        minimumFee,
        cost,
        canEnableVerificationCode ?: throw Util.missingProperty("canEnableVerificationCode",
            "canEnableVerificationCode", reader),
        distanceFeeMode ?: throw Util.missingProperty("distanceFeeMode", "distanceFeeMode",
            reader),
        feeEstimationMode ?: throw Util.missingProperty("feeEstimationMode", "feeEstimationMode",
            reader),
        paymentMethod ?: throw Util.missingProperty("paymentMethod", "paymentMethod", reader),
        paymentTime ?: throw Util.missingProperty("paymentTime", "paymentTime", reader),
        quantityMode ?: throw Util.missingProperty("quantityMode", "quantityMode", reader),
        bookingMode ?: throw Util.missingProperty("bookingMode", "bookingMode", reader),
        mask0,
        null
    )
    // Any exception thrown by the constructor call itself propagates to the caller; nothing is
    // caught here.
    return result
  }

  /**
   * Writes every property on each call. Whether the nullable ones appear as JSON null or are
   * dropped depends on the writer's serializeNulls setting, not on this adapter.
   */
  override fun toJson(writer: JsonWriter, value: Service?) {
    // A null top-level value is rejected outright; callers that need to allow it must use
    // nullSafe(), as the message says.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Key order follows the options list, but fromJson matches names rather than positions, so
    // reordering these writes does not affect reading back.
    writer.name("serviceCategory")
    nullableServiceCategoryAdapter.toJson(writer, value.serviceCategory)
    writer.name("media")
    nullableMediaAdapter.toJson(writer, value.media)
    writer.name("availableTimeFrom")
    nullableStringAdapter.toJson(writer, value.availableTimeFrom)
    writer.name("perHundredMeters")
    // The non-null Double properties go through the same doubleAdapter used for reading, so the
    // number format stays consistent between a write and a later read.
    doubleAdapter.toJson(writer, value.perHundredMeters)
    writer.name("availableTimeTo")
    nullableStringAdapter.toJson(writer, value.availableTimeTo)
    writer.name("perMinuteDrive")
    doubleAdapter.toJson(writer, value.perMinuteDrive)
    writer.name("rangeMinusPercent")
    nullableIntAdapter.toJson(writer, value.rangeMinusPercent)
    writer.name("rangePlusPercent")
    nullableIntAdapter.toJson(writer, value.rangePlusPercent)
    writer.name("baseFare")
    doubleAdapter.toJson(writer, value.baseFare)
    writer.name("id")
    longAdapter.toJson(writer, value.id)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.name("perMinuteWait")
    doubleAdapter.toJson(writer, value.perMinuteWait)
    writer.name("minimumFee")
    nullableDoubleAdapter.toJson(writer, value.minimumFee)
    writer.name("cost")
    nullableDoubleAdapter.toJson(writer, value.cost)
    writer.name("canEnableVerificationCode")
    booleanAdapter.toJson(writer, value.canEnableVerificationCode)
    writer.name("distanceFeeMode")
    // The six mode values are never null here, because fromJson refuses to build a Service without
    // them.
    distanceFeeAdapter.toJson(writer, value.distanceFeeMode)
    writer.name("feeEstimationMode")
    feeEstimationModeAdapter.toJson(writer, value.feeEstimationMode)
    writer.name("paymentMethod")
    paymentMethodAdapter.toJson(writer, value.paymentMethod)
    writer.name("paymentTime")
    paymentTimeAdapter.toJson(writer, value.paymentTime)
    writer.name("quantityMode")
    quantityModeAdapter.toJson(writer, value.quantityMode)
    writer.name("bookingMode")
    bookingModeAdapter.toJson(writer, value.bookingMode)
    // Closes the object opened at the start; if any delegate throws, the object is left unclosed
    // and the writer should be discarded.
    writer.endObject()
  }
}
