/*
 * Reads and writes ApplyRedemptionCodeResponse JSON by hand, in the same way Moshi's generated
 * adapters do. fromJson matches each key against the options table by index, stores the value in
 * one of four local variables, and builds the object once the loop ends. toJson always writes all
 * four keys in a fixed order, including keys whose value is null.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ApplyRedemptionCodeResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ApplyRedemptionCodeResponse>() {
    /**
     * The order of these names sets the indexes 0 to 3 that the when branches in fromJson depend
     * on, so reordering one side without the other puts values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "status", "message", "partner_code", "product_identifier",
    )
    /**
     * All four fields share this one String adapter; the "status" name is only what it is labelled
     * with.
     */
    private val nullableStringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "status")

    override fun fromJson(reader: JsonReader): ApplyRedemptionCodeResponse {
        reader.beginObject()
        var status: String? = null
        var message: String? = null
        var partnerCode: String? = null
        var productIdentifier: String? = null
        // A key absent from the JSON leaves its variable null, and a key that appears twice keeps
        // the later value.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> status = nullableStringAdapter.fromJson(reader)
                1 -> message = nullableStringAdapter.fromJson(reader)
                2 -> partnerCode = nullableStringAdapter.fromJson(reader)
                3 -> productIdentifier = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown key: skip its name and value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // endObject must come after the loop so that the closing brace is consumed before the
        // object is built.
        reader.endObject()
        return ApplyRedemptionCodeResponse(
            status = status,
            message = message,
            partnerCode = partnerCode,
            productIdentifier = productIdentifier,
        )
    }

    override fun toJson(writer: JsonWriter, value: ApplyRedemptionCodeResponse?) {
        // Null input is rejected here rather than written out as a JSON null, so callers who need
        // that must wrap the adapter.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("status")
        nullableStringAdapter.toJson(writer, value.status)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value.message)
        writer.name("partner_code")
        nullableStringAdapter.toJson(writer, value.partnerCode)
        writer.name("product_identifier")
        nullableStringAdapter.toJson(writer, value.productIdentifier)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ApplyRedemptionCodeResponse)"
}
