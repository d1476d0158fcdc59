/*
 * Converts UpdateKeepSafeQuotaRequest to and from JSON. Reading collects the four fields and uses
 * a bit mask to track which of the three defaulted ones (action, platform, token) were present. If
 * all three were present, it calls the normal constructor. Otherwise it calls Kotlin's synthetic
 * defaults constructor, which is found by reflection once and then cached. Writing always emits
 * all four keys in a fixed order.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * ```
 * kotlin.String
 * ```
 */
internal class UpdateKeepSafeQuotaRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UpdateKeepSafeQuotaRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("action", "platform", "token", "data")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "action")

  private val updateKeepSafeQuotaDataAdapter: JsonAdapter<UpdateKeepSafeQuotaData> =
      moshi.adapter(UpdateKeepSafeQuotaData::class.java, emptySet(), "data")

  @Volatile
  private var constructorRef: Constructor<UpdateKeepSafeQuotaRequest>? = null

  public override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("UpdateKeepSafeQuotaRequest").append(')')
  }

  public override fun fromJson(reader: JsonReader): UpdateKeepSafeQuotaRequest {
    var action: String? = null
    var platform: String? = null
    var token: String? = null
    var data: UpdateKeepSafeQuotaData? = null
    // Bits 0, 1 and 2 stand for action, platform and token; a set bit means the value was not read
    // and its default should apply.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            action = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action", "action",
                reader)
            mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
            platform = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform",
                "platform", reader)
            mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
            token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token",
                reader)
            mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
            // data has no default, so it clears no mask bit and must be present.
            data = updateKeepSafeQuotaDataAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("data_", "data", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 is -1 with the low three bits cleared, meaning every defaulted field was read.
    // For example, JSON with only token and data leaves mask0 at 0xfffffffb and falls through.
    @Suppress("UNCHECKED_CAST") if (mask0 == 0xfffffff8.toInt()) {
      return UpdateKeepSafeQuotaRequest(
          action = action!!,
          platform = platform!!,
          token = token!!,
          data = data ?: throw Util.missingProperty("data_", "data", reader)
      )
    }

    // The reflective lookup runs only on the first partial object. The volatile field lets other
    // threads see the cached constructor, and a race at worst looks it up twice.
    val constructorRef = this.constructorRef ?:
        UpdateKeepSafeQuotaRequest::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, String::class.java, UpdateKeepSafeQuotaData::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Nulls in the unread slots are ignored because their mask bits tell the constructor to use
    // the defaults; the trailing null fills the marker parameter.
    return constructorRef.newInstance(
        action,
        platform,
        token,
        data ?: throw Util.missingProperty("data_", "data", reader),
        mask0,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: UpdateKeepSafeQuotaRequest?) {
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
    updateKeepSafeQuotaDataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
