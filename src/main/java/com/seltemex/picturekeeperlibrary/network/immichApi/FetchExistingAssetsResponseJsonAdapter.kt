/*
 * Converts FetchExistingAssetsResponse to and from JSON with Moshi's streaming API. It reads keys
 * by index against a three-name table and writes them back in a fixed order. A parameterized List
 * type passes each list element to whatever adapter Moshi provides for ImmichUploadedAssetItem.
 */
package com.seltemex.picturekeeperlibrary.network.immichApi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class FetchExistingAssetsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FetchExistingAssetsResponse>() {
    /**
     * The index order here (items 0, hasNextPage 1, total 2) must match the when branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("items", "hasNextPage", "total")

    /**
     * The parameterized type keeps the element type, so Moshi builds a list adapter that hands
     * each element to the item adapter.
     */
    private val nullableListOfImmichUploadedAssetItemAdapter: JsonAdapter<List<ImmichUploadedAssetItem>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                ImmichUploadedAssetItem::class.java
            ),
            emptySet(),
            "items"
        )

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "hasNextPage")

    /**
     * A total that is outside the Int range makes reading fail.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "total")

    /**
     * Capacity 49 = 21 for the prefix + 27 for the type name + 1 for the parenthesis.
     */
    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(")
        append("FetchExistingAssetsResponse")
        append(')')
    }

    /**
     * A missing key leaves its property null, so a caller cannot tell an absent items list from an
     * explicit JSON null.
     */
    override fun fromJson(reader: JsonReader): FetchExistingAssetsResponse {
        var items: List<ImmichUploadedAssetItem>? = null
        var hasNextPage: Boolean? = null
        var total: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    items = nullableListOfImmichUploadedAssetItemAdapter.fromJson(reader)
                }
                1 -> {
                    hasNextPage = nullableBooleanAdapter.fromJson(reader)
                }
                2 -> {
                    total = nullableIntAdapter.fromJson(reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return FetchExistingAssetsResponse(
            items = items,
            hasNextPage = hasNextPage,
            total = total
        )
    }

    override fun toJson(writer: JsonWriter, value_: FetchExistingAssetsResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("items")
        nullableListOfImmichUploadedAssetItemAdapter.toJson(writer, value_.items)
        writer.name("hasNextPage")
        nullableBooleanAdapter.toJson(writer, value_.hasNextPage)
        writer.name("total")
        nullableIntAdapter.toJson(writer, value_.total)
        writer.endObject()
    }
}
