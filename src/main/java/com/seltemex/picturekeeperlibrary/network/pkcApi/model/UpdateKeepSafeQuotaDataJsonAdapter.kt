/*
 * Reads and writes UpdateKeepSafeQuotaData as a JSON object with one boolean key, is_subscribed,
 * and hands the boolean itself to an adapter taken from the Moshi instance. Reading matches each
 * name against a prepared options table and skips any name it does not match.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ```
 * kotlin.Boolean
 * ```
 */
internal class UpdateKeepSafeQuotaDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UpdateKeepSafeQuotaData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("is_subscribed")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "isSubscribed")

  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("UpdateKeepSafeQuotaData").append(')')
  }

  public override fun fromJson(reader: JsonReader): UpdateKeepSafeQuotaData {
    var isSubscribed: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for is_subscribed fails here instead of being stored, since the
        // property is non-null.
        0 -> isSubscribed = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("isSubscribed", "is_subscribed", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If the key never appeared, the local is still null and a missing-property error is thrown.
    return UpdateKeepSafeQuotaData(
        isSubscribed = isSubscribed ?: throw
            Util.missingProperty("isSubscribed", "is_subscribed", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: UpdateKeepSafeQuotaData?) {
    if (value_ == null) {
      // A null value is refused outright, and the message points callers to nullSafe for nullable
      // writes.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("is_subscribed")
    booleanAdapter.toJson(writer, value_.isSubscribed)
    writer.endObject()
  }
}
