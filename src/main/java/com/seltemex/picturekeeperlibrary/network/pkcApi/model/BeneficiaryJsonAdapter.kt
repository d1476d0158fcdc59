/*
 * Maps Beneficiary to and from a JSON object whose ten keys match the property names exactly. It
 * uses one Int adapter for id and one shared nullable String adapter for the other nine fields.
 * fromJson collects the values into locals in any key order and then calls the constructor
 * directly, because no field has a default, so no mask or reflective constructor is needed. toJson
 * always writes all ten keys in declaration order.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BeneficiaryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Beneficiary>() {
  /**
   * The position of each name in this list is the index selectName returns, and the when branches
   * in fromJson rely on it. Reordering one without the other would store values in the wrong
   * fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "phone", "status", "sent_at",
      "completed_at", "name", "dl_number", "email", "relationship", "relationship_other")

  /**
   * This adapter is requested for the primitive int type because id is a non-null Int in
   * Beneficiary.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "id")

  /**
   * One adapter is shared by all nine String? properties, even though it is looked up under the
   * name phone.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "phone")

  /**
   * The capacity of 33 is exactly the length of GeneratedJsonAdapter(Beneficiary): 21 + 11 + 1.
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("Beneficiary").append(')') }

  override fun fromJson(reader: JsonReader): Beneficiary {
    // Every local starts as null. For the nine nullable fields, an absent key and an explicit JSON
    // null therefore give the same result, and a repeated key simply overwrites the earlier value.
    var id: Int? = null
    var phone: String? = null
    var status: String? = null
    var sent_at: String? = null
    var completed_at: String? = null
    var name: String? = null
    var dl_number: String? = null
    var email: String? = null
    var relationship: String? = null
    var relationship_other: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // id
          val result = intAdapter.fromJson(reader)
          // A JSON null for id is rejected here with the property name, while an id key that never
          // appears is caught after the loop by missingProperty.
          if (result == null) {
            throw Util.unexpectedNull("id", "id", reader)
          } else {
            id = result
          }
        }
        1 -> {
          // phone
          phone = nullableStringAdapter.fromJson(reader)
        }
        2 -> {
          // status
          status = nullableStringAdapter.fromJson(reader)
        }
        3 -> {
          // sent_at
          sent_at = nullableStringAdapter.fromJson(reader)
        }
        4 -> {
          // completed_at
          completed_at = nullableStringAdapter.fromJson(reader)
        }
        5 -> {
          // name
          name = nullableStringAdapter.fromJson(reader)
        }
        6 -> {
          // dl_number
          dl_number = nullableStringAdapter.fromJson(reader)
        }
        7 -> {
          // email
          email = nullableStringAdapter.fromJson(reader)
        }
        8 -> {
          // relationship
          relationship = nullableStringAdapter.fromJson(reader)
        }
        9 -> {
          // relationship_other
          relationship_other = nullableStringAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Names not in options are dropped together with their whole value, so the loop stays
          // aligned on the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only id is checked here. The other nine arguments pass through unchanged, including nulls.
    return Beneficiary(
      id = id ?: throw Util.missingProperty("id", "id", reader),
      phone = phone,
      status = status,
      sent_at = sent_at,
      completed_at = completed_at,
      name = name,
      dl_number = dl_number,
      email = email,
      relationship = relationship,
      relationship_other = relationship_other
    )
  }

  override fun toJson(writer: JsonWriter, value_: Beneficiary?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    // Null values for these nine keys are handed to the writer, which drops or writes them
    // according to its serializeNulls setting.
    writer.name("phone")
    nullableStringAdapter.toJson(writer, value_.phone)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("sent_at")
    nullableStringAdapter.toJson(writer, value_.sent_at)
    writer.name("completed_at")
    nullableStringAdapter.toJson(writer, value_.completed_at)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("dl_number")
    nullableStringAdapter.toJson(writer, value_.dl_number)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("relationship")
    nullableStringAdapter.toJson(writer, value_.relationship)
    writer.name("relationship_other")
    nullableStringAdapter.toJson(writer, value_.relationship_other)
    writer.endObject()
  }
}
