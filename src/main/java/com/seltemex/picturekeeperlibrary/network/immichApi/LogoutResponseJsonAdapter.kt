/*
 * Converts LogoutResponse to and from a JSON object with the keys redirectUri and successful,
 * either of which may be missing or null. fromJson walks the object once, matching each key
 * against the options table and handing its value to the adapter for that type. toJson passes both
 * fields to their adapters in a fixed order.
 */
package com.seltemex.picturekeeperlibrary.network.immichApi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LogoutResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LogoutResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("redirectUri", "successful")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "redirectUri")

  /**
   * Uses the boxed Boolean class so that a JSON null can be read and written as null.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "successful")

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("LogoutResponse").append(')') }

  public override fun fromJson(reader: JsonReader): LogoutResponse {
    var redirectUri: String? = null
    var successful: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> redirectUri = nullableStringAdapter.fromJson(reader)
        1 -> successful = nullableBooleanAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well as the name leaves the reader at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return LogoutResponse(
        redirectUri = redirectUri,
        successful = successful
    )
  }

  public override fun toJson(writer: JsonWriter, value_: LogoutResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("redirectUri")
    nullableStringAdapter.toJson(writer, value_.redirectUri)
    writer.name("successful")
    nullableBooleanAdapter.toJson(writer, value_.successful)
    writer.endObject()
  }
}
