/*
 * Converts GetUserInfoResponse to and from a JSON object with Moshi's streaming reader and writer.
 * Five adapters are obtained from the Moshi instance at construction, one per value type, and each
 * is shared by every field of that type. fromJson collects each field into a local, matched by its
 * position in the options list, and builds the object after the closing brace. toJson writes the
 * fields back in declaration order. Only id is required.
 */
package com.seltemex.picturekeeperlibrary.network.immichApi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi JSON adapter for [GetUserInfoResponse].
 */
class GetUserInfoResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GetUserInfoResponse>() {

    /**
     * Positions here are the indices selectName returns, so each name's index must match its
     * branch in fromJson. Inserting a name in the middle shifts every later branch. Matching is
     * exact and case-sensitive.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "email",
        "name",
        "isAdmin",
        "avatarColor",
        "profileImagePath",
        "quotaSizeInBytes",
        "quotaUsageInBytes",
        "shouldChangePassword",
        "status",
        "storageLabel",
        "createdAt",
        "updatedAt",
        "deletedAt",
        "profileChangedAt",
        "oauthId",
        "license")

    /**
     * Used only for id, the one required field; fromJson turns a JSON null returned here into an
     * error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "email")

    /**
     * javaObjectType asks for the boxed Boolean, whose adapter can yield null; isAdmin and
     * shouldChangePassword share it.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(), "isAdmin")

    /**
     * Boxed Long shared by both quota fields, so a missing or null quota stays null rather than
     * becoming zero.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType,
        emptySet(), "quotaSizeInBytes")

    /**
     * Hands the nested license object to whatever adapter Moshi resolves for LicenseInfo.
     */
    private val nullableLicenseInfoAdapter: JsonAdapter<LicenseInfo?> = moshi.adapter(
        LicenseInfo::class.java,
        emptySet(), "license")

    override fun toString(): kotlin.String {
        return "GeneratedJsonAdapter(GetUserInfoResponse)"
    }

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): GetUserInfoResponse {
        // Every field starts as null, so a key absent from the input leaves its property null;
        // only id is checked after the loop.
        var id: kotlin.String? = null
        var email: kotlin.String? = null
        var name: kotlin.String? = null
        var isAdmin: kotlin.Boolean? = null
        var avatarColor: kotlin.String? = null
        var profileImagePath: kotlin.String? = null
        var quotaSizeInBytes: kotlin.Long? = null
        var quotaUsageInBytes: kotlin.Long? = null
        var shouldChangePassword: kotlin.Boolean? = null
        var status: kotlin.String? = null
        var storageLabel: kotlin.String? = null
        var createdAt: kotlin.String? = null
        var updatedAt: kotlin.String? = null
        var deletedAt: kotlin.String? = null
        var profileChangedAt: kotlin.String? = null
        var oauthId: kotlin.String? = null
        var license: LicenseInfo? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key listed in options returns its index. If a key appears twice, the later value
            // overwrites the earlier one.
            when (reader.selectName(options)) {
                // An explicit JSON null for id fails here with unexpectedNull, while a missing id
                // is caught later by missingProperty.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> email = nullableStringAdapter.fromJson(reader)
                2 -> name = nullableStringAdapter.fromJson(reader)
                3 -> isAdmin = nullableBooleanAdapter.fromJson(reader)
                4 -> avatarColor = nullableStringAdapter.fromJson(reader)
                5 -> profileImagePath = nullableStringAdapter.fromJson(reader)
                6 -> quotaSizeInBytes = nullableLongAdapter.fromJson(reader)
                7 -> quotaUsageInBytes = nullableLongAdapter.fromJson(reader)
                8 -> shouldChangePassword = nullableBooleanAdapter.fromJson(reader)
                9 -> status = nullableStringAdapter.fromJson(reader)
                10 -> storageLabel = nullableStringAdapter.fromJson(reader)
                11 -> createdAt = nullableStringAdapter.fromJson(reader)
                12 -> updatedAt = nullableStringAdapter.fromJson(reader)
                13 -> deletedAt = nullableStringAdapter.fromJson(reader)
                14 -> profileChangedAt = nullableStringAdapter.fromJson(reader)
                15 -> oauthId = nullableStringAdapter.fromJson(reader)
                16 -> license = nullableLicenseInfoAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are consumed whole, nested values included, so
                    // {"id":"a","extra":{"x":1},"email":null} yields id a and email null.
                    reader.skipValue()
                }
            }
        }
        // Leaves the reader past the closing brace, so any enclosing parse can continue.
        reader.endObject()
        // Construction waits until the whole object is read, because fields may arrive in any
        // order.
        return GetUserInfoResponse(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            email = email,
            name = name,
            isAdmin = isAdmin,
            avatarColor = avatarColor,
            profileImagePath = profileImagePath,
            quotaSizeInBytes = quotaSizeInBytes,
            quotaUsageInBytes = quotaUsageInBytes,
            shouldChangePassword = shouldChangePassword,
            status = status,
            storageLabel = storageLabel,
            createdAt = createdAt,
            updatedAt = updatedAt,
            deletedAt = deletedAt,
            profileChangedAt = profileChangedAt,
            oauthId = oauthId,
            license = license
        )
    }

    override fun toJson(writer: JsonWriter, value_: GetUserInfoResponse?) {
        // This adapter cannot write a null value itself; callers that need null output wrap it
        // with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is named and written in declaration order, nulls included. Whether a null
        // pair reaches the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("isAdmin")
        nullableBooleanAdapter.toJson(writer, value_.isAdmin)
        writer.name("avatarColor")
        nullableStringAdapter.toJson(writer, value_.avatarColor)
        writer.name("profileImagePath")
        nullableStringAdapter.toJson(writer, value_.profileImagePath)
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
        writer.name("createdAt")
        nullableStringAdapter.toJson(writer, value_.createdAt)
        writer.name("updatedAt")
        nullableStringAdapter.toJson(writer, value_.updatedAt)
        writer.name("deletedAt")
        nullableStringAdapter.toJson(writer, value_.deletedAt)
        writer.name("profileChangedAt")
        nullableStringAdapter.toJson(writer, value_.profileChangedAt)
        writer.name("oauthId")
        nullableStringAdapter.toJson(writer, value_.oauthId)
        writer.name("license")
        nullableLicenseInfoAdapter.toJson(writer, value_.license)
        writer.endObject()
    }
}
