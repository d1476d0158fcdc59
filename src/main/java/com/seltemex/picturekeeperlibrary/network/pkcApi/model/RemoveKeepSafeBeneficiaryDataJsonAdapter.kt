/*
 * Converts RemoveKeepSafeBeneficiaryData to and from a JSON object with one id field. Reading
 * walks the object's names, reads id through the shared Int adapter and skips any other name with
 * its value, while writing always emits the id field.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class RemoveKeepSafeBeneficiaryDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RemoveKeepSafeBeneficiaryData>() {
  /**
   * selectName returns index 0 of these options for id and -1 for any name not listed.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "id")

  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("RemoveKeepSafeBeneficiaryData").append(')') }

  override fun fromJson(reader: JsonReader): RemoveKeepSafeBeneficiaryData {
    var id: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = intAdapter.fromJson(reader)
          // A JSON null for id is rejected here, so id stays null after the loop only when the
          // name never appeared.
          if (id == null) {
              throw Util.unexpectedNull("id", "id", reader)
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
    // An object that has no id name, such as {}, fails here with a missing-property error rather
    // than a default.
    return RemoveKeepSafeBeneficiaryData(
        id = id ?: throw Util.missingProperty("id", "id", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemoveKeepSafeBeneficiaryData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.endObject()
  }
}
