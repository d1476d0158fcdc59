/*
 * Maps GetUserInfoRequest to and from a JSON object with the keys action, platform and token,
 * using one String adapter. fromJson notes in a bitmask which keys arrived. If all three did, it
 * calls the primary constructor; otherwise it calls the synthetic defaults constructor, which is
 * looked up by reflection once and cached in constructorRef, so Kotlin defaults fill in the
 * missing keys.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class GetUserInfoRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GetUserInfoRequest>() {
  /**
   * The order here fixes what selectName returns: 0 for action, 1 for platform, 2 for token and -1
   * for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("action", "platform", "token")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "action")

  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("GetUserInfoRequest").append(')') }

  public override fun fromJson(reader: JsonReader): GetUserInfoRequest {
    var action: String? = null
    var platform: String? = null
    var token: String? = null
    // All bits start set, and reading a key clears its bit (bit 0 action, bit 1 platform, bit 2
    // token), so a bit still set means the default is used.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // An explicit JSON null throws instead of falling back to the default, and a repeated
            // key overwrites the earlier value.
            action = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action", "action",
                reader)
            mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
            platform = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform",
                "platform", reader)
            mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
            token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token",
                reader)
            mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This value is -1 with bits 0 to 2 cleared, which is reached only when all three keys were
    // read.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are assigned, invoke the constructor directly
      return GetUserInfoRequest(
          action = action!!,
          platform = platform!!,
          token = token!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<GetUserInfoRequest> = this.constructorRef ?:
          GetUserInfoRequest::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // A set bit makes the constructor use that parameter's default; for example, a body holding
      // only token gives 0xfffffffb, so action becomes getUserInfo and platform becomes Android.
      return localConstructor.newInstance(
          action,
          platform,
          token,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: GetUserInfoRequest?) {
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
    writer.endObject()
  }

  @Volatile
  private var constructorRef: Constructor<GetUserInfoRequest>? = null
}
