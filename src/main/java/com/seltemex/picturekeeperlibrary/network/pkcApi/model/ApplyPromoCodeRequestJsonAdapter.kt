/*
 * Reads and writes ApplyPromoCodeRequest as a JSON object with the keys action, platform, token
 * and data, and delegates the nested data object to the ApplyPromoCodeData adapter from Moshi.
 * fromJson walks the keys once, holds each value in a local, and clears a mask bit for each field
 * with a default that it sees. After the object closes, the mask chooses between the direct
 * constructor and a cached reflective one that fills in defaults. toJson writes all four keys in
 * declaration order.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ApplyPromoCodeRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApplyPromoCodeRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("action", "platform", "token",
      "data")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "action")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "token")

  private val applyPromoCodeDataAdapter: JsonAdapter<ApplyPromoCodeData> =
      moshi.adapter(ApplyPromoCodeData::class.java, emptySet(), "data")

  @Volatile
  private var constructorRef: Constructor<ApplyPromoCodeRequest>? = null

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("ApplyPromoCodeRequest").append(')') }

  override fun fromJson(reader: JsonReader): ApplyPromoCodeRequest {
    var action: String? = null
    var platform: String? = null
    var token: String? = null
    var data: ApplyPromoCodeData? = null
    // Bit 0 stands for action, bit 1 for platform and bit 2 for token. data has no bit because it
    // has no default and must be present.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // action
          val result = stringAdapter.fromJson(reader)
          if (result == null) {
            throw Util.unexpectedNull("action", "action", reader)
          } else {
            action = result
          }
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // platform
          val result = stringAdapter.fromJson(reader)
          if (result == null) {
            throw Util.unexpectedNull("platform", "platform", reader)
          } else {
            platform = result
          }
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // token
          token = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        // Unlike the other keys, data clears no bit. A null value here is reported under the
        // property name data_.
        3 -> {
          // data
          data = applyPromoCodeDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
              "data", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 is -8, meaning bits 0 to 2 have all been cleared. So action and platform were
    // both read as non-null strings, and the casts below cannot fail.
    if (mask0 == 0xfffffff8.toInt()) {
      return ApplyPromoCodeRequest(
        action = action as String,
        platform = platform as String,
        token = token,
        data = data ?: throw Util.missingProperty("data_", "data", reader)
      )
    } else {
      // Example: a body containing only token and data leaves mask0 at 0xfffffffb (-5). Bits 0 and
      // 1 stay set, so the constructor supplies applyPromoCode and Android for action and
      // platform, even though it receives null locals for them.
      val localConstructor: Constructor<ApplyPromoCodeRequest> = this.constructorRef ?:
          ApplyPromoCodeRequest::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, ApplyPromoCodeData::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // data is checked before the call because it has no default to fall back on. The trailing
      // null fills the marker slot.
      return localConstructor.newInstance(
        action,
        platform,
        token,
        data ?: throw Util.missingProperty("data_", "data", reader),
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ApplyPromoCodeRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("action")
    stringAdapter.toJson(writer, value_.action)
    writer.name("platform")
    stringAdapter.toJson(writer, value_.platform)
    // A null token still goes through nullableStringAdapter, and whether the key is then emitted
    // depends on the writer's serializeNulls setting.
    writer.name("token")
    nullableStringAdapter.toJson(writer, value_.token)
    writer.name("data")
    applyPromoCodeDataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
