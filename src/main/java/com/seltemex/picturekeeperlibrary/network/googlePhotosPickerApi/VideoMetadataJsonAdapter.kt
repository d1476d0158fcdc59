/*
 * Reads and writes VideoMetadata as a JSON object with an optional numeric fps and a required
 * processingStatus, whose conversion is left to whichever adapter Moshi supplies for
 * VideoProcessingStatus. fromJson makes one pass over the object, dispatching on the index from
 * selectName, skipping unknown names, and constructs the result after endObject. toJson always
 * names both fields and hands a null fps to the nullable Double adapter.
 */
package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

import com.google.photos.types.proto.VideoProcessingStatus
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VideoMetadataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VideoMetadata>() {
    private val options: JsonReader.Options = JsonReader.Options.of("fps", "processingStatus")
    /**
     * The boxed Double type lets a JSON null come back as null instead of failing, as a primitive
     * adapter would.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
        emptySet(), "fps")
    private val videoProcessingStatusAdapter: JsonAdapter<VideoProcessingStatus> =
        moshi.adapter(VideoProcessingStatus::class.java, emptySet(), "processingStatus")

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("VideoMetadata").append(')')
    }

    override fun fromJson(reader: JsonReader): VideoMetadata {
        var fps: Double? = null
        var processingStatus: VideoProcessingStatus? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // There is no null check here, so an explicit null and an absent fps both end
                    // as null.
                    fps = nullableDoubleAdapter.fromJson(reader)
                }
                1 -> {
                    processingStatus = videoProcessingStatusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("processingStatus",
                        "processingStatus", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only processingStatus can fail here: for example, {"fps": 30.0} throws missingProperty
        // for it.
        return VideoMetadata(
            fps = fps,
            processingStatus =  processingStatus ?: throw Util.missingProperty("processingStatus",
                "processingStatus", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: VideoMetadata?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("fps")
        nullableDoubleAdapter.toJson(writer, value_.fps)
        writer.name("processingStatus")
        videoProcessingStatusAdapter.toJson(writer, value_.processingStatus)

        writer.endObject()
    }
}
