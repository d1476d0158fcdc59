/*
 * Converts ApplyPromoCodeData to and from a JSON object with the keys promo and signed_user_token,
 * handing each value to a String adapter obtained from the supplied Moshi. fromJson reads the keys
 * in one pass into locals and records in a bit mask whether signed_user_token appeared. After the
 * object closes, that mask decides whether the object is built through the primary constructor or
 * through a cached reflective default-argument constructor.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ApplyPromoCodeDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApplyPromoCodeData>() {
  /**
   * The position of each name here is the index that selectName returns, so the when branches in
   * fromJson depend on this order: 0 is promo and 1 is signed_user_token.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("promo", "signed_user_token")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "promo")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "signedUserToken")

  @Volatile
  private var constructorRef: Constructor<ApplyPromoCodeData>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ApplyPromoCodeData").append(')') }

  override fun fromJson(reader: JsonReader): ApplyPromoCodeData {
    var promo: String? = null
    var signedUserToken: String? = null
    // All bits start set. Clearing bit 1 records that signed_user_token was read, even when its
    // value was an explicit JSON null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // promo
          val result = stringAdapter.fromJson(reader)
          // A JSON null for promo is rejected here, while a promo key that never appears is caught
          // after the loop by missingProperty.
          if (result == null) {
            throw Util.unexpectedNull("promo", "promo", reader)
          } else {
            promo = result
          }
        }
        1 -> {
          // signed_user_token
          signedUserToken = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Worked number: 0xfffffffd is -3, and mask0 reaches it only when signed_user_token was
    // present. In that case every argument is known and the plain constructor is used.
    if (mask0 == 0xfffffffd.toInt()) {
      return ApplyPromoCodeData(
        promo = promo ?: throw Util.missingProperty("promo", "promo", reader),
        signedUserToken = signedUserToken
      )
    } else {
      // Otherwise the Kotlin synthetic constructor receives the mask plus a marker, and each bit
      // still set asks it to apply that parameter's declared default. The looked-up constructor is
      // kept in the volatile constructorRef for later calls.
      val localConstructor: Constructor<ApplyPromoCodeData> = this.constructorRef ?:
          ApplyPromoCodeData::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
        promo ?: throw Util.missingProperty("promo", "promo", reader),
        signedUserToken,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ApplyPromoCodeData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("promo")
    stringAdapter.toJson(writer, value_.promo)
    writer.name("signed_user_token")
    nullableStringAdapter.toJson(writer, value_.signedUserToken)
    writer.endObject()
  }
}
