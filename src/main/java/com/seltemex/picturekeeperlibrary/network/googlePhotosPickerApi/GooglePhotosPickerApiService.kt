package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Uses the reflection-based Kotlin factory; the Retrofit converter in GooglePhotosPickerNetwork
 * uses this instance.
 */
val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

/**
 * The Google Photos Picker API, built by GooglePhotosPickerNetwork with the user's access token.
 * Paths have no leading slash, so they resolve under the base URL's "v1/". The last two calls
 * take a full URL: a picked item's baseUrl with its download options, and the OAuth userinfo
 * endpoint, which share the client only for its Authorization header.
 */
interface GooglePhotosPickerService {

    /** Creates a session whose pickerUri the user opens to pick media. */
    @POST("sessions")
    suspend fun createSession(@Body body: PickingSession): Response<PickingSession>

    /** The session's state; mediaItemsSet turns true once the user pressed Done. */
    @GET("sessions/{sessionId}")
    suspend fun getSessionInfo(@Path("sessionId") sessionId: String): Response<PickingSession>

    /** One page of the picked items; a null pageToken asks for the first page. */
    @GET("mediaItems")
    suspend fun getMediaItems(
        @Query("sessionId") sessionId: String,
        @Query("pageSize") pageSize: Int,
        @Query("pageToken") pageToken: String?
    ): Response<GetMediaItemsResponse>

    @DELETE("sessions/{sessionId}")
    suspend fun deleteSession(@Path("sessionId") sessionId: String): Response<Unit>

    /** Streamed, so a large video is not held in memory before it reaches the drive. */
    @Streaming
    @GET
    suspend fun fetchMediaFileInputStream(@Url url: String): Response<ResponseBody>

    @GET
    suspend fun fetchUserInfo(@Url url: String): Response<FetchUserInfoResponse>
}
