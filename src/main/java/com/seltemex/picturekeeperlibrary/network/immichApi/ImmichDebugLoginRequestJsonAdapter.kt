/*
 * Converts ImmichDebugLoginRequest to and from a JSON object holding the string fields email and
 * password. Reading collects each field as it appears, in any order, and builds the object only
 * after the closing brace. Writing always emits email, then password.
 */
package com.seltemex.picturekeeperlibrary.network.immichApi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi JsonAdapter for ImmichDebugLoginRequest.
 */
class ImmichDebugLoginRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ImmichDebugLoginRequest>() {
    /**
     * selectName returns the index in this list, so the when branches below must keep the same
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("email", "password")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet<Annotation>(), "email"
    )

    override fun fromJson(reader: JsonReader): ImmichDebugLoginRequest {
        var email: String? = null
        var password: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value, and a JSON null is rejected at
                // once.
                0 -> email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "email", "email", reader
                )
                1 -> password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "password", "password", reader
                )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName leaves an unmatched name unread, so skipName must consume it
                    // before skipValue drops its value, such as the 1 in "extra":1.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing fields are reported only here, with email checked first; for example,
        // {"email":"a"} fails on password.
        return ImmichDebugLoginRequest(
            email = email ?: throw Util.missingProperty("email", "email", reader),
            password = password ?: throw Util.missingProperty("password", "password", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ImmichDebugLoginRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("email")
        stringAdapter.toJson(writer, value.email)
        writer.name("password")
        stringAdapter.toJson(writer, value.password)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ImmichDebugLoginRequest)"
}
