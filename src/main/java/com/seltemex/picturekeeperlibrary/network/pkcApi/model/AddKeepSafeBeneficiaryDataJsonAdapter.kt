/*
 * Converts between AddKeepSafeBeneficiaryData and a JSON object holding one required phone string.
 * Keys are matched by name lookup, and the field is written back out under the same key.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ```
 * @JsonClass(generateAdapter = true)
 * data class AddKeepSafeBeneficiaryData(
 *
 *     val phone: String,
 * ) {
 * ```
 */
class AddKeepSafeBeneficiaryDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<AddKeepSafeBeneficiaryData>() {
    /**
     * Index 0 from selectName means the key was phone, and any other key yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("phone")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "phone")

    override fun toString(): String {
        return buildString(48) {
            append("GeneratedJsonAdapter(").append("AddKeepSafeBeneficiaryData").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): AddKeepSafeBeneficiaryData {
        var phone: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An explicit JSON null for phone fails here, before the object is closed.
                0 -> phone = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("phone",
                    "phone", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are skipped together with their values, so extra fields do not
                    // break parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing phone key reaches this point with phone still null and throws.
        return AddKeepSafeBeneficiaryData(
            phone = phone ?: throw Util.missingProperty("phone", "phone", reader)
        )
    }

    /**
     * Only a nullSafe wrapper can accept null; otherwise the object is always written with exactly
     * one phone key.
     */
    override fun toJson(writer: JsonWriter, value_: AddKeepSafeBeneficiaryData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("phone")
        stringAdapter.toJson(writer, value_.phone)
        writer.endObject()
    }
}
