/*
 * Converts ListKeepSafeBeneficiariesRequest to and from JSON with the keys action, platform and
 * token. fromJson accepts the names in any order, rejects a JSON null for any of them, and records
 * in mask0 which keys arrived. If all three arrived, the plain constructor is called. Otherwise
 * the reflective default-filling constructor, cached in constructorRef, lets the data class supply
 * its defaults for the missing ones. toJson writes all three keys in a fixed order.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class ListKeepSafeBeneficiariesRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ListKeepSafeBeneficiariesRequest>() {
    /**
     * Positions here are the indices matched in fromJson's when: 0 is action, 1 is platform, 2 is
     * token.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("action", "platform", "token")

    /**
     * One non-null String adapter serves all three fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "action")

    @Volatile
    private var constructorRef: Constructor<ListKeepSafeBeneficiariesRequest>? = null

    override fun toString(): String = buildString(54) {
        append("GeneratedJsonAdapter(").append("ListKeepSafeBeneficiariesRequest")
                .append(')')
    }

    override fun fromJson(reader: JsonReader): ListKeepSafeBeneficiariesRequest {
        var localConstructorRef = constructorRef
        var action: String? = null
        var platform: String? = null
        var token: String? = null
        // Each field read clears its bit; bits still set tell the constructor to use the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // action
                    action = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("action", "action", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    // platform
                    platform = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("platform", "platform", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    // token
                    token = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("token", "token", reader)
                    mask0 = mask0 and 4.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -8 is -1 with bits 0, 1 and 2 cleared, so every key was read and the casts below cannot
        // fail. Example: a body holding only token leaves mask0 at -5, so the else branch runs,
        // and bits 0 and 1 make action and platform fall back to listKeepSafeBeneficiaries and
        // Android.
        return if (mask0 == -8) {
            ListKeepSafeBeneficiariesRequest(
                    action = action as String,
                    platform = platform as String,
                    token = token as String
            )
        } else {
            localConstructorRef = this.constructorRef
            if (localConstructorRef == null) {
                localConstructorRef = ListKeepSafeBeneficiariesRequest::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = localConstructorRef
            }
            // Some arguments may still be null here; the set bits in mask0 tell the constructor to
            // ignore those and use the defaults, including prefs.userToken for a missing token.
            localConstructorRef.newInstance(
                    action,
                    platform,
                    token,
                    mask0,
                    null
            )
        }
    }

    /**
     * Throws for a null object instead of writing JSON null; wrapping the adapter with nullSafe()
     * covers that case.
     */
    override fun toJson(writer: JsonWriter, value_: com.seltemex.picturekeeperlibrary.network.pkcApi.model.ListKeepSafeBeneficiariesRequest?) {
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
}
