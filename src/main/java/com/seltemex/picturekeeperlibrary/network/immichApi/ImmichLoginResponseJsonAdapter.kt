/*
 * Converts ImmichLoginResponse to and from JSON with Moshi's streaming reader and writer. fromJson
 * collects each recognized key into a local variable and builds the object only after the JSON
 * object closes. toJson writes all twelve keys in a fixed order. The order of the options list and
 * the indexes in fromJson's when must stay in step, or values land in the wrong properties.
 */
package com.seltemex.picturekeeperlibrary.network.immichApi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ImmichLoginResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ImmichLoginResponse>() {
  /**
   * selectName returns a key's index in this list, or -1 for any other key; for example, "userId"
   * gives 6, which fromJson stores into immichUserId.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("accessToken", "isAdmin",
      "name", "profileImagePath", "shouldChangePassword", "userEmail", "userId", "isOnboarded",
      "appUserId", "quotaSizeInBytes", "quotaUsageInBytes", "serverUrl")

  /**
   * One string adapter serves all seven string fields.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "accessToken")

  /**
   * javaObjectType asks for the boxed Boolean rather than the primitive, so a JSON null reads as
   * null instead of failing; the three boolean fields share it.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "isAdmin")

  /**
   * Boxed Long for the same null handling, shared by both quota fields.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "quotaSizeInBytes")

  /**
   * Capacity 41 is exactly the length of the result: 21 characters for the prefix, 19 for the
   * class name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ImmichLoginResponse").append(')') }

  /**
   * Keys may arrive in any order; a missing key leaves its property null, and a repeated key keeps
   * the last value read.
   */
  override fun fromJson(reader: JsonReader): ImmichLoginResponse {
    var accessToken: String? = null
    var isAdmin: Boolean? = null
    var name: String? = null
    var profileImagePath: String? = null
    var shouldChangePassword: Boolean? = null
    var userEmail: String? = null
    var immichUserId: String? = null
    var isOnboarded: Boolean? = null
    var revenueCatAppUserId: String? = null
    var quotaSizeInBytes: Long? = null
    var quotaUsageInBytes: Long? = null
    var serverUrl: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // For -1, both the unknown name and its value are skipped, so extra server fields never stop
      // parsing.
      when (reader.selectName(options)) {
        0 -> accessToken = nullableStringAdapter.fromJson(reader)
        1 -> isAdmin = nullableBooleanAdapter.fromJson(reader)
        2 -> name = nullableStringAdapter.fromJson(reader)
        3 -> profileImagePath = nullableStringAdapter.fromJson(reader)
        4 -> shouldChangePassword = nullableBooleanAdapter.fromJson(reader)
        5 -> userEmail = nullableStringAdapter.fromJson(reader)
        6 -> immichUserId = nullableStringAdapter.fromJson(reader)
        7 -> isOnboarded = nullableBooleanAdapter.fromJson(reader)
        8 -> revenueCatAppUserId = nullableStringAdapter.fromJson(reader)
        9 -> quotaSizeInBytes = nullableLongAdapter.fromJson(reader)
        10 -> quotaUsageInBytes = nullableLongAdapter.fromJson(reader)
        11 -> serverUrl = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Reached only after hasNext is false, so the whole object has been consumed before the
    // closing brace is read.
    reader.endObject()
    return ImmichLoginResponse(
        accessToken = accessToken,
        isAdmin = isAdmin,
        name = name,
        profileImagePath = profileImagePath,
        shouldChangePassword = shouldChangePassword,
        userEmail = userEmail,
        immichUserId = immichUserId,
        isOnboarded = isOnboarded,
        revenueCatAppUserId = revenueCatAppUserId,
        quotaSizeInBytes = quotaSizeInBytes,
        quotaUsageInBytes = quotaUsageInBytes,
        serverUrl = serverUrl,
    )
  }

  override fun toJson(writer: JsonWriter, value_: ImmichLoginResponse?) {
    // A null root is rejected; null fields inside a response are still passed to the nullable
    // adapters, and the writer's serializeNulls setting decides whether they appear.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("accessToken")
    nullableStringAdapter.toJson(writer, value_.accessToken)
    writer.name("isAdmin")
    nullableBooleanAdapter.toJson(writer, value_.isAdmin)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("profileImagePath")
    nullableStringAdapter.toJson(writer, value_.profileImagePath)
    writer.name("shouldChangePassword")
    nullableBooleanAdapter.toJson(writer, value_.shouldChangePassword)
    writer.name("userEmail")
    nullableStringAdapter.toJson(writer, value_.userEmail)
    // Written under userId, the same key fromJson reads into immichUserId, so the value survives a
    // round trip.
    writer.name("userId")
    nullableStringAdapter.toJson(writer, value_.immichUserId)
    writer.name("isOnboarded")
    nullableBooleanAdapter.toJson(writer, value_.isOnboarded)
    // Likewise appUserId maps back to revenueCatAppUserId when read.
    writer.name("appUserId")
    nullableStringAdapter.toJson(writer, value_.revenueCatAppUserId)
    writer.name("quotaSizeInBytes")
    nullableLongAdapter.toJson(writer, value_.quotaSizeInBytes)
    writer.name("quotaUsageInBytes")
    nullableLongAdapter.toJson(writer, value_.quotaUsageInBytes)
    writer.name("serverUrl")
    nullableStringAdapter.toJson(writer, value_.serverUrl)
    writer.endObject()
  }
}
