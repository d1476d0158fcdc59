/*
 * Moshi adapter converting between a JSON object and GetMediaItemsResponse. fromJson matches keys
 * against the options table and skips unknown ones. mediaItems must be present and non-null, but
 * nextPageToken may be missing or null. toJson writes both keys in that order. The list adapter is
 * built once from a parameterised List<PickedMediaItem> type, so each item is parsed by whatever
 * adapter Moshi supplies for PickedMediaItem.
 */
package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetMediaItemsResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GetMediaItemsResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("mediaItems", "nextPageToken")

  private val listOfPickedMediaItemAdapter: JsonAdapter<List<PickedMediaItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PickedMediaItem::class.java),
      emptySet(), "mediaItems")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "nextPageToken")

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("GetMediaItemsResponse").append(')')
      }

  override fun fromJson(reader: JsonReader): GetMediaItemsResponse {
    // Nullable here only so the end of parsing can tell whether the key was ever seen.
    var mediaItems: List<PickedMediaItem>? = null
    var nextPageToken: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for mediaItems throws at once, naming both the property and the
        // JSON key.
        0 -> mediaItems = listOfPickedMediaItemAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("mediaItems", "mediaItems", reader)
        1 -> nextPageToken = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If the key never appeared, mediaItems is still null and missingProperty throws instead. For
    // example, {"nextPageToken":"abc"} fails, while {"mediaItems":[]} succeeds with a null token.
    return GetMediaItemsResponse(
        mediaItems = mediaItems ?: throw Util.missingProperty("mediaItems", "mediaItems", reader),
        nextPageToken = nextPageToken
    )
  }

  override fun toJson(writer: JsonWriter, value_: GetMediaItemsResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("mediaItems")
    listOfPickedMediaItemAdapter.toJson(writer, value_.mediaItems)
    writer.name("nextPageToken")
    nullableStringAdapter.toJson(writer, value_.nextPageToken)
    writer.endObject()
  }
}
