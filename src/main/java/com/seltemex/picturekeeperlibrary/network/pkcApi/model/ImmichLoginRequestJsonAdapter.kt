/*
 * Maps ImmichLoginRequest to and from JSON with the keys action, platform, token and data, using a
 * String adapter and a KeepSafeSignInData adapter obtained from the given Moshi. fromJson tracks
 * the three defaulted keys in a bitmask and uses the primary constructor when all of them were
 * read, otherwise a defaults constructor found by reflection and cached. Because data has no
 * default, a missing data key throws on either path.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ImmichLoginRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ImmichLoginRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("action", "platform", "token",
      "data")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "action")

  private val keepSafeSignInDataAdapter: JsonAdapter<KeepSafeSignInData> =
      moshi.adapter<KeepSafeSignInData>(KeepSafeSignInData::class.java, emptySet(), "data")

  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ImmichLoginRequest").append(')') }

  public override fun fromJson(reader: JsonReader): ImmichLoginRequest {
    var action: String? = null
    var platform: String? = null
    var token: String? = null
    var data_: KeepSafeSignInData? = null
    // Bits 0 to 2 stand for action, platform and token; data gets no bit because it has no
    // default, which is why the check below still compares against 0xfffffff8.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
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
        // Only a non-null value is accepted here; whether data appeared at all is checked after
        // the loop, not here.
        3 -> data_ = keepSafeSignInDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "data_", "data", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If any of the three defaulted keys is missing, control falls to the reflective branch; for
    // example, a body holding just data leaves mask0 at -1, so all three defaults apply and token
    // is read from prefs.userToken.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are assigned, invoke the constructor directly
      return ImmichLoginRequest(
          action = action!!,
          platform = platform!!,
          token = token!!,
          data = data_ ?: throw Util.missingProperty("data_", "data", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ImmichLoginRequest> = this.constructorRef ?:
          ImmichLoginRequest::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, KeepSafeSignInData::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // The constructor is cached so later calls skip the reflective lookup, and the field is
          // volatile so a constructor stored by one thread is seen by others.
          this.constructorRef = it }
      return localConstructor.newInstance(
          action,
          platform,
          token,
          data_ ?: throw Util.missingProperty("data_", "data", reader),
          mask0,
          null
      )
    }
  }

  /**
   * Every field is written, defaulted ones included, so the output always carries all four keys.
   */
  public override fun toJson(writer: JsonWriter, value_: ImmichLoginRequest?) {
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
    keepSafeSignInDataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }

  @Volatile
  private var constructorRef: Constructor<ImmichLoginRequest>? = null
}
