/*
 * Serializes CreateAccountRequest to and from a JSON object with seven required fields: four
 * strings, two booleans and one long. The constructor builds an options table plus one adapter per
 * value type, and each adapter is shared across the fields of that type. fromJson collects values
 * into nullable locals while walking the object, rejects an explicit null at once, skips unknown
 * names, and after endObject throws for the first field still unset. toJson writes all seven
 * fields in declaration order.
 */
package com.seltemex.picturekeeperlibrary.network.immichApi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateAccountRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CreateAccountRequest>() {
    /**
     * Indices 0 to 6 follow this order and must match the when branches in fromJson; reordering
     * one without the other mixes the fields up.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("email", "name", "notify", "password",
        "quotaSizeInBytes", "shouldChangePassword", "storageLabel")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "email")

    /**
     * javaPrimitiveType is non-null for Boolean and Long, so the !! here and below cannot fail.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!,
        emptySet(), "notify")

    /**
     * The adapter reads through the reader's long parsing, so a fractional or out-of-range number
     * such as 1.5 fails instead of being truncated.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!,
        emptySet(), "quotaSizeInBytes")

    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("CreateAccountRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): CreateAccountRequest {
        // Each local stays null until its key is seen, which lets the checks after the loop tell
        // an absent field apart.
        var email: String? = null
        var name: String? = null
        var notify: Boolean? = null
        var password: String? = null
        var quotaSizeInBytes: Long? = null
        var shouldChangePassword: Boolean? = null
        var storageLabel: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null is reported as unexpectedNull here, distinct from the
                    // missingProperty error for an absent key.
                    email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email", reader)
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                }
                2 -> {
                    notify = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("notify", "notify", reader)
                }
                3 -> {
                    password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password", "password", reader)
                }
                4 -> {
                    quotaSizeInBytes = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("quotaSizeInBytes", "quotaSizeInBytes", reader)
                }
                5 -> {
                    shouldChangePassword = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("shouldChangePassword", "shouldChangePassword", reader)
                }
                6 -> {
                    storageLabel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("storageLabel", "storageLabel", reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes a nested object or array whole, so an extra key such as
                    // meta holding an object does not disturb the loop.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Fields are checked in declaration order, so with both email and name absent, the error
        // names email.
        return CreateAccountRequest(
            email = email ?: throw Util.missingProperty("email", "email", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            notify = notify ?: throw Util.missingProperty("notify", "notify", reader),
            password = password ?: throw Util.missingProperty("password", "password", reader),
            quotaSizeInBytes = quotaSizeInBytes ?: throw Util.missingProperty("quotaSizeInBytes", "quotaSizeInBytes", reader),
            shouldChangePassword = shouldChangePassword ?: throw Util.missingProperty("shouldChangePassword", "shouldChangePassword", reader),
            storageLabel = storageLabel  ?: throw Util.missingProperty("storageLabel", "storageLabel", reader)

        )
    }

    override fun toJson(writer: JsonWriter, value_: CreateAccountRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("notify")
        booleanAdapter.toJson(writer, value_.notify)
        writer.name("password")
        stringAdapter.toJson(writer, value_.password)
        writer.name("quotaSizeInBytes")
        longAdapter.toJson(writer, value_.quotaSizeInBytes)
        writer.name("shouldChangePassword")
        booleanAdapter.toJson(writer, value_.shouldChangePassword)
        writer.name("storageLabel")
        stringAdapter.toJson(writer, value_.storageLabel)

        writer.endObject()
    }
}
