/*
 * Reads and writes AddKeepSafeBeneficiaryRequest JSON, letting action, platform and token fall
 * back to the class defaults when their keys are absent, while data stays required. fromJson
 * records which defaulted fields arrived in a bit mask. It then calls either the plain constructor
 * or the Kotlin defaults constructor, which is found by reflection and cached in constructorRef.
 * toJson always writes all four keys.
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
 * @JsonClass(generateAdapter = true)
 * data class AddKeepSafeBeneficiaryRequest(
 *
 *     val action: String = "addKeepSafeBeneficiary",
 *     val platform: String = "Android",
 *     val token: String = getPrefs().userToken,
 *     val data: AddKeepSafeBeneficiaryData,
 * ) {
 * ```
 */
class AddKeepSafeBeneficiaryRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<AddKeepSafeBeneficiaryRequest>() {
    /**
     * Indices 0 to 3 from selectName map to action, platform, token and data, in this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("action", "platform", "token",
        "data")

    /**
     * One String adapter serves action, platform and token.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "action")

    private val addKeepSafeBeneficiaryDataAdapter: JsonAdapter<AddKeepSafeBeneficiaryData> =
        moshi.adapter(AddKeepSafeBeneficiaryData::class.java, emptySet(), "data")

    override fun toString(): String {
        return buildString(51) {
                append("GeneratedJsonAdapter(").append("AddKeepSafeBeneficiaryRequest")
            .append(')')
        }
    }

    override fun fromJson(reader: JsonReader): AddKeepSafeBeneficiaryRequest {
        var action: String? = null
        var platform: String? = null
        var token: String? = null
        var data: AddKeepSafeBeneficiaryData? = null
        // Starts with every bit set. Bits 0, 1 and 2 are cleared as action, platform and token are
        // read, and data has no bit because it has no default.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    action = stringAdapter.fromJson(reader) ?: throw
                            // A key that is present with a JSON null throws instead of falling
                            // back to the default.
                            Util.unexpectedNull("action", "action", reader)
                    mask = mask and 0x00000001.inv()
                }
                1 -> {
                    platform = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("platform", "platform", reader)
                    mask = mask and 0x00000002.inv()
                }
                2 -> {
                    token = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("token", "token", reader)
                    mask = mask and 0x00000004.inv()
                }
                3 -> {
                    data = addKeepSafeBeneficiaryDataAdapter.fromJson(reader) ?: throw
                            // A null data also throws, while a missing data key is only detected
                            // later, when the object is built.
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
        // 0xfffffff8 is every bit set except the low three, which is reached only when all three
        // defaulted keys were read. Example: JSON with only action and token gives -1 and ~1 and
        // ~4 = 0xfffffffa, so the else branch runs and platform takes its default.
        if (mask == 0xfffffff8.toInt()) {
            // All parameters with defaults are non-null, we can call the constructor directly.
            return AddKeepSafeBeneficiaryRequest(
                action = action!!,
                platform = platform!!,
                token = token!!,
                data = data ?: throw Util.missingProperty("data_", "data", reader)
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<AddKeepSafeBeneficiaryRequest> =
                this.constructorRef ?: AddKeepSafeBeneficiaryRequest::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, AddKeepSafeBeneficiaryData::class.java,
                    Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Each set bit tells the synthetic constructor to use that parameter's default. With
            // mask 0xfffffffc, action and platform come from JSON and token comes from
            // getPrefs().userToken.
            return localConstructor.newInstance(
                action,
                platform,
                token,
                data ?: throw Util.missingProperty("data_", "data", reader),
                mask, // default mask
                /*DefaultConstructorMarker*/null
            )
        }
    }

    /**
     * Volatile makes a constructor stored by one thread visible to other threads; concurrent first
     * parses may each perform the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<AddKeepSafeBeneficiaryRequest>? = null

    override fun toJson(writer: JsonWriter, value_: AddKeepSafeBeneficiaryRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("action")
        stringAdapter.toJson(writer, value_.action)
        writer.name("platform")
        stringAdapter.toJson(writer, value_.platform)
        writer.name("token")
        // The token is written as it is held in the object, so a request built with the default
        // carries whatever prefs.userToken held at construction.
        stringAdapter.toJson(writer, value_.token)
        writer.name("data")
        addKeepSafeBeneficiaryDataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
