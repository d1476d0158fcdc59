/*
 * Converts CreateAccountResponse to and from JSON objects using Moshi's streaming reader and
 * writer. It gets one adapter each for String, Boolean and Long from Moshi at construction and
 * reuses it for every property of that type. Reading matches each key by index against a fixed
 * name table, fills local variables and builds the data class at the end. Writing emits all
 * fourteen properties in declaration order.
 */
package com.seltemex.picturekeeperlibrary.network.immichApi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Moshi finds adapters for types marked generateAdapter = true by the type name plus a JsonAdapter
 * suffix and a constructor taking Moshi. Renaming this class or changing its constructor breaks
 * that lookup.
 */
class CreateAccountResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CreateAccountResponse>() {
    /**
     * Each name's position is the index that selectName returns, so the when branches in fromJson
     * must keep the same order. For example, "isAdmin" is index 4 and goes to the Boolean adapter.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "createdAt", "deletedAt", "email",
        "id", "isAdmin", "name", "oauthId",
        "profileChangedAt", "quotaSizeInBytes", "quotaUsageInBytes", "shouldChangePassword",
        "status", "storageLabel", "updatedAt"
    )
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "createdAt")
    /**
     * The boxed Boolean class is requested so that Moshi supplies an adapter that accepts JSON
     * null. An adapter for the primitive type would reject null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isAdmin")
    /**
     * Boxed for the same null handling. A number that is fractional or outside the Long range
     * makes reading fail.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "quotaSizeInBytes")

    /**
     * Capacity 43 is the exact length: 21 characters of prefix, 21 of type name and 1 closing
     * parenthesis.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(")
        append("CreateAccountResponse")
        append(')')
    }

    /**
     * A key that appears twice keeps its last value, because each branch overwrites its local
     * variable.
     */
    override fun fromJson(reader: JsonReader): CreateAccountResponse {
        var createdAt: String? = null
        var deletedAt: String? = null
        var email: String? = null
        var id: String? = null
        var isAdmin: Boolean? = null
        var name: String? = null
        var oauthId: String? = null
        var profileChangedAt: String? = null
        var quotaSizeInBytes: Long? = null
        var quotaUsageInBytes: Long? = null
        var shouldChangePassword: Boolean? = null
        var status: String? = null
        var storageLabel: String? = null
        var updatedAt: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> createdAt = nullableStringAdapter.fromJson(reader)

                1 -> deletedAt = nullableStringAdapter.fromJson(reader)

                2 -> email = nullableStringAdapter.fromJson(reader)

                3 -> id = nullableStringAdapter.fromJson(reader)

                4 -> isAdmin = nullableBooleanAdapter.fromJson(reader)

                5 -> name = nullableStringAdapter.fromJson(reader)

                6 -> oauthId = nullableStringAdapter.fromJson(reader)

                7 -> profileChangedAt = nullableStringAdapter.fromJson(reader)

                8 -> quotaSizeInBytes = nullableLongAdapter.fromJson(reader)

                9 -> quotaUsageInBytes = nullableLongAdapter.fromJson(reader)

                10 -> shouldChangePassword = nullableBooleanAdapter.fromJson(reader)

                11 -> status = nullableStringAdapter.fromJson(reader)

                12 -> storageLabel = nullableStringAdapter.fromJson(reader)

                13 -> updatedAt = nullableStringAdapter.fromJson(reader)

                -1 -> {
                    // selectName gave -1 for an unknown key, so both the name and its whole value,
                    // nested or not, are skipped to keep the reader in step.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CreateAccountResponse(
            createdAt = createdAt,
            deletedAt = deletedAt,
            email = email,
            id = id,
            isAdmin = isAdmin,
            name = name,
            oauthId = oauthId,
            profileChangedAt = profileChangedAt,
            quotaSizeInBytes = quotaSizeInBytes,
            quotaUsageInBytes = quotaUsageInBytes,
            shouldChangePassword = shouldChangePassword,
            status = status,
            storageLabel = storageLabel,
            updatedAt = updatedAt,
        )
    }

    /**
     * Keys are written in a fixed order, whatever order they were read in.
     */
    override fun toJson(writer: JsonWriter, value_: CreateAccountResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null properties are still passed to the adapters. Whether a name with a null value
        // appears in the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("createdAt")
        nullableStringAdapter.toJson(writer, value_.createdAt)
        writer.name("deletedAt")
        nullableStringAdapter.toJson(writer, value_.deletedAt)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("isAdmin")
        nullableBooleanAdapter.toJson(writer, value_.isAdmin)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("oauthId")
        nullableStringAdapter.toJson(writer, value_.oauthId)
        writer.name("profileChangedAt")
        nullableStringAdapter.toJson(writer, value_.profileChangedAt)
        writer.name("quotaSizeInBytes")
        nullableLongAdapter.toJson(writer, value_.quotaSizeInBytes)
        writer.name("quotaUsageInBytes")
        nullableLongAdapter.toJson(writer, value_.quotaUsageInBytes)
        writer.name("shouldChangePassword")
        nullableBooleanAdapter.toJson(writer, value_.shouldChangePassword)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.name("storageLabel")
        nullableStringAdapter.toJson(writer, value_.storageLabel)
        writer.name("updatedAt")
        nullableStringAdapter.toJson(writer, value_.updatedAt)
        writer.endObject()
    }
}
