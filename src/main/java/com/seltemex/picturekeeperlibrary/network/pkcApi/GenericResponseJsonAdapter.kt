/*
 * Converts GenericResponse to and from JSON by hand with Moshi's streaming reader and writer.
 * fromJson walks the object's keys once, matching each against a fixed options table, and builds
 * the response only after endObject. toJson writes both fields in order through the same two
 * string adapters.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GenericResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GenericResponse>() {
    /**
     * Order matters: selectName returns 0 for status and 1 for message, and the when branches
     * below depend on those indexes.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status", "message")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "status")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "message"
    )

    override fun fromJson(reader: JsonReader): GenericResponse {
        var status: String? = null
        var message: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null status fails here at once, while an absent status fails later when
                // the object is built.
                0 -> status = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("status", "status", reader)
                // Message may be absent or null; both cases leave it null.
                1 -> message = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are consumed along with their values so the reader stays
                    // aligned on the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return GenericResponse(
            status = status ?: throw Util.missingProperty("status", "status", reader),
            message = message
        )
    }

    override fun toJson(writer: JsonWriter, value_: GenericResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("message")
        // A null message goes out as a JSON null, so whether the key appears depends on the
        // writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(capacity = 37) {
            append("GeneratedJsonAdapter(").append("GenericResponse")
            append(')')
        }
}
