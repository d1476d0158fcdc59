/*
 * Maps UploadPhotoAssetResponse to and from JSON. The wire keys id and checksum differ from the
 * property names immichAssetTableId and immichChecksum, while status keeps its name. Both
 * directions use the wire keys, so a round trip keeps the JSON names.
 */
package com.seltemex.picturekeeperlibrary.network.immichApi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UploadPhotoAssetResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UploadPhotoAssetResponse>() {
  /**
   * These are wire names, not property names, and their order gives the indexes 0 to 2 used by the
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "checksum", "status")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "immichAssetTableId")

  /**
   * Capacity 46 matches the output length: 21 for the prefix, 24 for the class name and 1 for the
   * closing parenthesis.
   */
  public override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("UploadPhotoAssetResponse").append(')') }

  public override fun fromJson(reader: JsonReader): UploadPhotoAssetResponse {
    var immichAssetTableId: String? = null
    var immichChecksum: String? = null
    var status: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> immichAssetTableId = nullableStringAdapter.fromJson(reader)
        1 -> immichChecksum = nullableStringAdapter.fromJson(reader)
        2 -> status = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return UploadPhotoAssetResponse(
        immichAssetTableId = immichAssetTableId,
        immichChecksum = immichChecksum,
        status = status
    )
  }

  public override fun toJson(writer: JsonWriter, value_: UploadPhotoAssetResponse?) {
    // A null response object is rejected here; wrapping the adapter with nullSafe() is the way to
    // allow it.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.immichAssetTableId)
    writer.name("checksum")
    nullableStringAdapter.toJson(writer, value_.immichChecksum)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
