/*
 * Reads and writes RemoveKeepSafeBeneficiaryRequest as a JSON object with action, platform, token
 * and data. fromJson records in mask0 which of the three defaulted fields were present. If all
 * three were present, it calls the primary constructor directly. Otherwise it calls the synthetic
 * default constructor by reflection, so Kotlin defaults fill the gaps. The data field has no
 * default and must appear, and toJson writes all four fields.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class RemoveKeepSafeBeneficiaryRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RemoveKeepSafeBeneficiaryRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("action", "platform", "token",
      "data")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "action")

  private val removeKeepSafeBeneficiaryDataAdapter: JsonAdapter<RemoveKeepSafeBeneficiaryData> =
      moshi.adapter(RemoveKeepSafeBeneficiaryData::class.java, emptySet(), "data")

  @Volatile
  private var constructorRef: Constructor<RemoveKeepSafeBeneficiaryRequest>? = null

  override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("RemoveKeepSafeBeneficiaryRequest").append(')') }

  override fun fromJson(reader: JsonReader): RemoveKeepSafeBeneficiaryRequest {
    var action: String? = null
    var platform: String? = null
    var token: String? = null
    var data_: RemoveKeepSafeBeneficiaryData? = null
    // mask0 starts with every bit set; clearing bit 0, 1 or 2 marks action, platform or token as
    // read from the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          action = stringAdapter.fromJson(reader)
          if (action == null) {
              throw Util.unexpectedNull("action", "action", reader)
          }
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          platform = stringAdapter.fromJson(reader)
          if (platform == null) {
              throw Util.unexpectedNull("platform", "platform", reader)
          }
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          token = stringAdapter.fromJson(reader)
          if (token == null) {
              throw Util.unexpectedNull("token", "token", reader)
          }
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          data_ = removeKeepSafeBeneficiaryDataAdapter.fromJson(reader)
          if (data_ == null) {
              throw Util.unexpectedNull("data_", "data", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 7.inv() means bits 0 to 2 are all cleared, so every defaulted field was present. For
    // example, JSON holding only data leaves mask0 at -1, which skips this branch and lets the
    // defaults apply.
    if (mask0 == 7.inv()) {
      return RemoveKeepSafeBeneficiaryRequest(
          action = action!!,
          platform = platform!!,
          token = token!!,
          data = data_ ?: throw Util.missingProperty("data_", "data", reader)
      )
    }
    // The synthetic constructor is looked up once and cached in the volatile field. Two threads
    // racing here may each look it up, but both store the same constructor.
    val localConstructorRef = constructorRef ?:
        RemoveKeepSafeBeneficiaryRequest::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, String::class.java, RemoveKeepSafeBeneficiaryData::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        constructorRef = it
      }
    // Set bits in mask0 tell the synthetic constructor which arguments to replace with their
    // defaults, so a missing token becomes prefs.userToken. The trailing null fills the marker
    // parameter.
    return localConstructorRef.newInstance(
        action,
        platform,
        token,
        data_ ?: throw Util.missingProperty("data_", "data", reader),
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoveKeepSafeBeneficiaryRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("action")
    stringAdapter.toJson(writer, value_.action)
    writer.name("platform")
    stringAdapter.toJson(writer, value_.platform)
    writer.name("token")
    stringAdapter.toJson(writer, value_.token)
    writer.name("data")
    removeKeepSafeBeneficiaryDataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
