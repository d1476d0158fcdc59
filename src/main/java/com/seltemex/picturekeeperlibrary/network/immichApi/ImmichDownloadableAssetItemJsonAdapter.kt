/*
 * Reads and writes ImmichDownloadableAssetItem as a JSON object with the keys id, deviceAssetId,
 * originalFileName and fileSizeInByte, while the Kotlin properties carry other names. Moshi finds
 * this class by its name for the @JsonClass(generateAdapter = true) type, so the assets list
 * adapter uses it for each element. Values are gathered in a loop over the object's keys and are
 * checked only after the object is closed.
 */
package com.seltemex.picturekeeperlibrary.network.immichApi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi JsonAdapter for ImmichDownloadableAssetItem.
 */
class ImmichDownloadableAssetItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ImmichDownloadableAssetItem>() {
    /**
     * The key order here fixes the indexes 0 to 3 that fromJson matches on.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "deviceAssetId", "originalFileName", "fileSizeInByte")
    /**
     * One String adapter serves all three text fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet<Annotation>(), "immichAssetTableId"
    )
    /**
     * Built for the primitive long type, so a JSON number is read directly as a Long.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType!!,
        emptySet<Annotation>(), "fileSize"
    )

    override fun fromJson(reader: JsonReader): ImmichDownloadableAssetItem {
        var immichAssetTableId: String? = null
        var immichDeviceAssetId: String? = null
        var fileName: String? = null
        var fileSize: Long? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> immichAssetTableId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "immichAssetTableId", "id", reader
                )
                1 -> immichDeviceAssetId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "immichDeviceAssetId", "deviceAssetId", reader
                )
                2 -> fileName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "fileName", "originalFileName", reader
                )
                // unexpectedNull gets both the Kotlin name and the JSON name so the error can name
                // each; for example, "fileSizeInByte":null fails here.
                3 -> fileSize = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "fileSize", "fileSizeInByte", reader
                )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A full object such as
        // {"id":"a1","deviceAssetId":"d1","originalFileName":"x.jpg","fileSizeInByte":2048} gives
        // fileSize 2048; if both id and fileSizeInByte are missing, the error names id because it
        // is checked first.
        return ImmichDownloadableAssetItem(
            immichAssetTableId = immichAssetTableId ?: throw Util.missingProperty(
                "immichAssetTableId", "id", reader
            ),
            immichDeviceAssetId = immichDeviceAssetId ?: throw Util.missingProperty(
                "immichDeviceAssetId", "deviceAssetId", reader
            ),
            fileName = fileName ?: throw Util.missingProperty("fileName", "originalFileName", reader),
            fileSize = fileSize ?: throw Util.missingProperty("fileSize", "fileSizeInByte", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ImmichDownloadableAssetItem?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the fixed order id, deviceAssetId, originalFileName, fileSizeInByte,
        // whatever order they were read in.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.immichAssetTableId)
        writer.name("deviceAssetId")
        stringAdapter.toJson(writer, value.immichDeviceAssetId)
        writer.name("originalFileName")
        stringAdapter.toJson(writer, value.fileName)
        writer.name("fileSizeInByte")
        longAdapter.toJson(writer, value.fileSize)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ImmichDownloadableAssetItem)"
}
