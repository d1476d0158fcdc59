/*
 * Reads and writes AddKeepSafeBeneficiaryResponse JSON in which every field is optional. Status,
 * message, code and beneficiary each stay null when absent or null, and unknown keys are skipped.
 * No mask or reflection is needed because no field has a default.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * ```
 * @JsonClass(generateAdapter = true)
 * data class AddKeepSafeBeneficiaryResponse(
 *
 *     val status: String?,
 *     val message: String?,
 *     val code: Int?,
 *     val beneficiary: Beneficiary?,
 * ) {
 * ```
 */
class AddKeepSafeBeneficiaryResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<AddKeepSafeBeneficiaryResponse>() {
    /**
     * selectName returns 0 to 3 in this key order, and each index maps to one when branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status",
        "message","code", "beneficiary")

    /**
     * Shared by status and message.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "status")

    /**
     * javaObjectType requests the boxed Integer, so a JSON null maps to null rather than failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "code")

    /**
     * Beneficiary parsing is delegated to whatever adapter Moshi supplies for that type.
     */
    private val nullableBeneficiaryAdapter: JsonAdapter<Beneficiary?> =
        moshi.adapter(Beneficiary::class.java, emptySet(), "beneficiary")

    override fun toString(): String {
        return buildString(52) {
            append("GeneratedJsonAdapter(").append("AddKeepSafeBeneficiaryResponse").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): AddKeepSafeBeneficiaryResponse {
        var status: String? = null
        var message: String? = null
        var code: Int? = null
        var beneficiary: Beneficiary? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> status = nullableStringAdapter.fromJson(reader)
                1 -> message = nullableStringAdapter.fromJson(reader)
                // A non-integer value for code makes the Int adapter throw, which aborts the whole
                // parse.
                2 -> code = nullableIntAdapter.fromJson(reader)
                3 -> beneficiary = nullableBeneficiaryAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If a key is repeated, the last value read is kept.
        return AddKeepSafeBeneficiaryResponse(status = status, message = message, code = code,
            beneficiary = beneficiary)
    }

    override fun toJson(writer: JsonWriter, value_: AddKeepSafeBeneficiaryResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All four names are written in order; whether null values actually appear depends on the
        // writer's serializeNulls setting.
        writer.beginObject()
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("code")
        nullableIntAdapter.toJson(writer, value_.code)
        writer.name("beneficiary")
        nullableBeneficiaryAdapter.toJson(writer, value_.beneficiary)
        writer.endObject()
    }
}
