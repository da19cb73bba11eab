/*
 * Converts ChatMessage to and from JSON with Moshi, handing each property to a per-type adapter
 * that is built once in the constructor. Reading walks the object's keys by option index and
 * records in a bit mask which properties were present. It then passes the values and the mask to
 * ChatMessage's defaults-aware constructor, which is looked up by reflection once and then cached.
 * Writing names all six properties in a fixed order.
 */
package com.valtedor.app.common.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ChatMessageJsonAdapter(moshi: Moshi) : JsonAdapter<ChatMessage>() {
    /**
     * The order fixes the indices that selectName returns, from id at 0 to content at 5.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("id", "sentBy", "sentAt", "state", "request", "content")

    private val longAdapter: JsonAdapter<Long> =
            moshi.adapter(java.lang.Long.TYPE, emptySet(), "id")

    /**
     * Shared by sentBy and state.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "sentBy")

    private val nullableLongAdapter: JsonAdapter<Long?> =
            moshi.adapter(java.lang.Long::class.java, emptySet(), "sentAt")

    private val nullableRequestAdapter: JsonAdapter<Request?> =
            moshi.adapter(Request::class.java, emptySet(), "request")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "content")

    /**
     * Volatile so that a constructor cached by one thread is seen by others; a race only repeats
     * the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ChatMessage>? = null

    override fun fromJson(reader: JsonReader): ChatMessage {
        var id: Long = 0
        var sentBy: String? = null
        var sentAt: Long? = null
        var state: String? = null
        var request: Request? = null
        var content: String? = null
        // All bits set means every property takes its default, and each key read clears its bit.
        // For example, reading only sentBy and content gives -1 and 2.inv() = -3, so the given
        // sentBy is kept and the other defaulted properties use their defaults.
        var mask0: Int = -1
        reader.beginObject()
        
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for id is an error, not a default.
                    id = longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("id", "id", reader)
                            mask0 = mask0 and 1.inv()
                }
                1 -> {
                    sentBy = nullableStringAdapter.fromJson(reader)
                            mask0 = mask0 and 2.inv()
                }
                2 -> {
                    sentAt = nullableLongAdapter.fromJson(reader)
                            mask0 = mask0 and 4.inv()
                }
                3 -> {
                    state = nullableStringAdapter.fromJson(reader)
                            mask0 = mask0 and 8.inv()
                }
                4 -> {
                    request = nullableRequestAdapter.fromJson(reader)
                            mask0 = mask0 and 16.inv()
                }
                5 -> {
                    // content has no default, so it clears no bit; a null value throws here and an
                    // absent key throws below.
                    content = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("content", "content", reader)
                }
            }
        }
        
        reader.endObject()
        // Reflectively invoke the synthetic defaults constructor marked with DefaultConstructorMarker
        @Suppress("UNCHECKED_CAST")
        var localConstructor: Constructor<ChatMessage>? = this.constructorRef
        if (localConstructor == null) {
            // Signature: the six properties, then the mask Int and the marker type.
            localConstructor = ChatMessage::class.java.getDeclaredConstructor(
                Long::class.javaPrimitiveType,
                String::class.java,
                java.lang.Long::class.java,
                String::class.java,
                Request::class.java,
                String::class.java,
                Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            this.constructorRef = localConstructor
        }
        // content is checked only here, so a missing key fails after the whole object is consumed;
        // the trailing null fills the marker parameter.
        return localConstructor.newInstance(
            id,
            sentBy,
            sentAt,
            state,
            request,
            content ?: throw Util.missingProperty("content", "content", reader),
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: ChatMessage?) {
        value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        
        // Each property is named in turn; whether null values appear depends on the writer's
        // serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value.id)
        
        writer.name("sentBy")
        nullableStringAdapter.toJson(writer, value.sentBy)
        
        writer.name("sentAt")
        nullableLongAdapter.toJson(writer, value.sentAt)
        
        writer.name("state")
        nullableStringAdapter.toJson(writer, value.state)
        
        writer.name("request")
        nullableRequestAdapter.toJson(writer, value.request)
        
        writer.name("content")
        stringAdapter.toJson(writer, value.content)
        
        writer.endObject()
    }

    /**
     * Capacity 33 fits the returned text exactly.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("ChatMessage").append(')')
    }
}
