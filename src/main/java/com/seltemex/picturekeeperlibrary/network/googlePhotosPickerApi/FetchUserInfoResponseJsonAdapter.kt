/*
 * Moshi adapter that reads and writes FetchUserInfoResponse as a JSON object with two optional
 * strings. fromJson matches each key against a prebuilt options table, keeps recognised values and
 * discards the rest, then builds the response. toJson writes both keys every time, with null for
 * absent values, and throws on a null response.
 */
package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FetchUserInfoResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FetchUserInfoResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("picture", "email")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "picture")

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("FetchUserInfoResponse").append(')')
      }

  override fun fromJson(reader: JsonReader): FetchUserInfoResponse {
    var picture: String? = null
    // Both start null, so a missing key gives a null field rather than an error.
    var email: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options (0 for picture, 1 for email) or -1 for any
      // other key.
      when (reader.selectName(options)) {
        0 -> picture = nullableStringAdapter.fromJson(reader)
        1 -> email = nullableStringAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FetchUserInfoResponse(
        picture = picture,
        email = email
    )
  }

  override fun toJson(writer: JsonWriter, value_: FetchUserInfoResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("picture")
    nullableStringAdapter.toJson(writer, value_.picture)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.endObject()
  }
}
