/*
 * Converts PollingConfig to and from a JSON object holding two string fields, pollInterval and
 * timeoutIn, with Moshi's streaming reader and writer. fromJson matches each name against a
 * prebuilt options table, reads both values through one shared String adapter, skips unknown
 * names, and builds the object only after the closing brace. toJson writes both fields in fixed
 * order, and a null PollingConfig is refused rather than written as JSON null.
 */
package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for PollingConfig.
 */
class PollingConfigJsonAdapter(moshi: Moshi) : JsonAdapter<PollingConfig>() {
    /**
     * The order sets the indices selectName returns: 0 for pollInterval, 1 for timeoutIn and -1
     * for any other name.
     */
    private val options = JsonReader.Options.of("pollInterval", "timeoutIn")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "pollInterval")

    override fun fromJson(reader: JsonReader): PollingConfig {
        var pollInterval: String? = null
        var timeoutIn: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> pollInterval = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pollInterval", "pollInterval", reader)
                1 -> timeoutIn = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timeoutIn", "timeoutIn", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // The checks run after the loop, so a repeated key keeps its last value.
        return PollingConfig(
            pollInterval = pollInterval ?: throw Util.missingProperty("pollInterval", "pollInterval", reader),
            timeoutIn = timeoutIn ?: throw Util.missingProperty("timeoutIn", "timeoutIn", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: PollingConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pollInterval")
        stringAdapter.toJson(writer, value.pollInterval)
        writer.name("timeoutIn")
        stringAdapter.toJson(writer, value.timeoutIn)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PollingConfig)"
}
