/*
 * Converts ListKeepSafeBeneficiariesResponse to and from JSON with the keys status, message, code
 * and beneficiaries. Every property is nullable and none has a default, so fromJson needs no bit
 * mask or reflective constructor. Each key it finds overwrites a local, missing keys leave null,
 * and the primary constructor is called directly. The beneficiaries list is handled by an adapter
 * Moshi builds for a List of Beneficiary.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ListKeepSafeBeneficiariesResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ListKeepSafeBeneficiariesResponse>() {
    private val options: JsonReader.Options =
            JsonReader.Options.of("status", "message", "code", "beneficiaries")

    /**
     * Shared by status and message, both read and written as a String or null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "status")

    /**
     * The boxed Int type lets a JSON null for code become null instead of failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "code")

    /**
     * The parameterized type keeps the element type, so list items are decoded as Beneficiary
     * objects rather than plain maps.
     */
    private val nullableListOfBeneficiaryAdapter: JsonAdapter<List<Beneficiary>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Beneficiary::class.java),
                    emptySet(), "beneficiaries")

    override fun toString(): String = buildString(55) {
        append("GeneratedJsonAdapter(").append("ListKeepSafeBeneficiariesResponse")
                .append(')')
    }

    override fun fromJson(reader: JsonReader): ListKeepSafeBeneficiariesResponse {
        var status: String? = null
        var message: String? = null
        var code: Int? = null
        var beneficiaries: List<Beneficiary>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key repeated in the input is read again, and the later value wins.
            when (reader.selectName(options)) {
                0 -> status = nullableStringAdapter.fromJson(reader)
                1 -> message = nullableStringAdapter.fromJson(reader)
                2 -> code = nullableIntAdapter.fromJson(reader)
                3 -> beneficiaries = nullableListOfBeneficiaryAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys and their values, nested objects included, are consumed so the
                    // loop stays aligned on the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ListKeepSafeBeneficiariesResponse(
                status = status,
                message = message,
                code = code,
                beneficiaries = beneficiaries
        )
    }

    /**
     * Always writes all four names in this order; null properties are passed to the nullable
     * adapters as null.
     */
    override fun toJson(writer: JsonWriter, value_: ListKeepSafeBeneficiariesResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("code")
        nullableIntAdapter.toJson(writer, value_.code)
        writer.name("beneficiaries")
        nullableListOfBeneficiaryAdapter.toJson(writer, value_.beneficiaries)
        writer.endObject()
    }
}
