/*
 * Converts ImmichDownloadableAssetsList to and from a JSON object whose only known key is assets,
 * which holds an array of asset items. Other keys are skipped, and a missing or null assets value
 * throws.
 */
package com.seltemex.picturekeeperlibrary.network.immichApi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Moshi JsonAdapter for ImmichDownloadableAssetsList.
 */
class ImmichDownloadableAssetsListJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ImmichDownloadableAssetsList>() {
    private val options: JsonReader.Options = JsonReader.Options.of("assets")
    /**
     * The parameterized List type makes Moshi build a list adapter that reads each element with
     * the item adapter, so one bad element fails the whole list.
     */
    private val listOfImmichDownloadableAssetItemAdapter: JsonAdapter<List<ImmichDownloadableAssetItem>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, ImmichDownloadableAssetItem::class.java),
            emptySet<Annotation>(), "assets"
        )

    override fun fromJson(reader: JsonReader): ImmichDownloadableAssetsList {
        var assets: List<ImmichDownloadableAssetItem>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An empty array [] is accepted and gives an empty list; only null is rejected.
                0 -> assets = listOfImmichDownloadableAssetItemAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("assets", "assets", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ImmichDownloadableAssetsList(
            assets = assets ?: throw Util.missingProperty("assets", "assets", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ImmichDownloadableAssetsList?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("assets")
        // Elements are written in list order through the same item adapter.
        listOfImmichDownloadableAssetItemAdapter.toJson(writer, value.assets)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ImmichDownloadableAssetsList)"
}
