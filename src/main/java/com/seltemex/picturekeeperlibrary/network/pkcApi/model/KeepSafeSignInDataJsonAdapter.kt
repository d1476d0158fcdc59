/*
 * Converts KeepSafeSignInData to and from a JSON object with the single key restore_purchases.
 * Reading walks the object's names and records in a bit mask whether that key appeared. It then
 * builds the object through the plain constructor when the key was read, or through Kotlin's
 * default-filling constructor when it was absent; that constructor is found by reflection and
 * cached in constructorRef. Writing emits the key and passes its value, null or not, to the
 * nullable Boolean adapter.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class KeepSafeSignInDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KeepSafeSignInData>() {
    /**
     * Index 0 in selectName matches restore_purchases; any name not listed yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("restore_purchases")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "userRequestedRestorePurchases")

    @Volatile
    private var constructorRef: Constructor<KeepSafeSignInData>? = null

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("KeepSafeSignInData").append(')')
    }

    override fun fromJson(reader: JsonReader): KeepSafeSignInData {
        var localConstructorRef = constructorRef
        var userRequestedRestorePurchases: Boolean? = null
        // Each field read clears its bit; bits still set tell the constructor to use the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // userRequestedRestorePurchases
                    userRequestedRestorePurchases = nullableBooleanAdapter.fromJson(reader)
                    // A JSON null still clears bit 0, so an explicit null and a missing key both
                    // end as null but go through different constructors.
                    mask0 = mask0 and 1.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 1.inv() is -2, with only bit 0 cleared, meaning the key was read; any other mask means
        // it was missing and the default must be applied.
        return if (mask0 == 1.inv()) {
            KeepSafeSignInData(
                userRequestedRestorePurchases = userRequestedRestorePurchases
            )
        } else {
            localConstructorRef = this.constructorRef
            if (localConstructorRef == null) {
                // Looked up only when first needed and then reused; the trailing Int carries the
                // mask and the marker parameter is passed as null.
                localConstructorRef = KeepSafeSignInData::class.java.getDeclaredConstructor(
                    Boolean::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = localConstructorRef
            }
            localConstructorRef.newInstance(
                userRequestedRestorePurchases,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: KeepSafeSignInData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("restore_purchases")
        nullableBooleanAdapter.toJson(writer, value_.userRequestedRestorePurchases)
        writer.endObject()
    }
}
