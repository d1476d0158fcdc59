/*
 * Converts UserResponse to and from JSON with Moshi, passing each field to an adapter obtained
 * from the Moshi instance at construction. Reading walks the object once, matches names by index
 * against a fixed option list, and builds the result only after the closing brace. Writing emits
 * the four names in the same order as the class fields.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserResponse>() {

    /**
     * The order of names here fixes the indices 0 to 3 that selectName returns in fromJson, so
     * reordering them means changing the when branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status", "user", "token",
            "message")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "status")

    private val nullableUserAdapter: JsonAdapter<User?> = moshi.adapter(User::class.java,
            emptySet(), "user")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "token")

    override fun toString(): String = "GeneratedJsonAdapter(UserResponse)"

    override fun fromJson(reader: JsonReader): UserResponse {
        var status: String? = null
        var user: User? = null
        var token: String? = null
        var message: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for status fails here, while a status key that is absent
                // fails later, when the object is built.
                0 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                        "status", reader)
                1 -> user = nullableUserAdapter.fromJson(reader)
                2 -> token = nullableStringAdapter.fromJson(reader)
                3 -> message = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If a key repeats, the last value read wins; a missing status raises missingProperty
        // instead of producing a response.
        return UserResponse(
            status = status ?: throw Util.missingProperty("status", "status", reader),
            user = user,
            token = token,
            message = message
        )
    }

    override fun toJson(writer: JsonWriter, value_: UserResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("user")
        nullableUserAdapter.toJson(writer, value_.user)
        writer.name("token")
        nullableStringAdapter.toJson(writer, value_.token)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
