/*
 * Reads and writes LicenseInfo as a JSON object with three nullable string keys, using Moshi's
 * streaming reader and writer. One string adapter is shared by every field, and the options table
 * decides which branch of fromJson each key reaches.
 */
package com.seltemex.picturekeeperlibrary.network.immichApi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LicenseInfoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LicenseInfo>() {
  /**
   * Order here must match the when branches in fromJson: selectName returns 0, 1 or 2 for these
   * keys and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("activatedAt",
      "activationKey", "licenseKey")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "activatedAt")

  /**
   * Capacity 33 is the exact output length: 21 for the prefix, 11 for LicenseInfo and 1 for the
   * closing parenthesis.
   */
  public override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("LicenseInfo").append(')') }

  public override fun fromJson(reader: JsonReader): LicenseInfo {
    // Keys absent from the input leave their field null, and a repeated key overwrites the earlier
    // value.
    var activatedAt: String? = null
    var activationKey: String? = null
    var licenseKey: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> activatedAt = nullableStringAdapter.fromJson(reader)
        1 -> activationKey = nullableStringAdapter.fromJson(reader)
        2 -> licenseKey = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return LicenseInfo(
        activatedAt = activatedAt,
        activationKey = activationKey,
        licenseKey = licenseKey
    )
  }

  public override fun toJson(writer: JsonWriter, value_: LicenseInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("activatedAt")
    nullableStringAdapter.toJson(writer, value_.activatedAt)
    writer.name("activationKey")
    nullableStringAdapter.toJson(writer, value_.activationKey)
    writer.name("licenseKey")
    nullableStringAdapter.toJson(writer, value_.licenseKey)
    writer.endObject()
  }
}
