/*
 * Holds the picker session state and builds an authorised Retrofit client for the Google Photos
 * Picker API. The first call must pass an access token; later calls may omit it and reuse the
 * stored one. Passing a new token replaces it for every client already built, because the
 * interceptor reads the shared field at request time. Each call builds a fresh OkHttpClient and
 * service.
 */
package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.ui.App
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object GooglePhotosPickerNetwork {

    private var googlePhotosPickerService: GooglePhotosPickerService? = null

    private var accessToken: String? = null
    var sessionId: String? = null
    var pollInterval: Int? = null
    var expireTime: String? = null

    // Whether the user is currently picking photos.
    var isUserPickingPhotos: Boolean = false

    fun fetchGooglePhotosPickerService(
        accessToken: String? = null,
    ): GooglePhotosPickerService {

        if (accessToken != null) {
            this.accessToken = accessToken
        }

        // If no token was ever supplied, error throws IllegalStateException before any client is
        // built.
        if (this.accessToken == null) {
            error("GooglePhotosPickerNetwork must be initialized with an access token.")
        }

        // Reads the current token on each request.
        val headersInterceptor = Interceptor { chain ->
            val oldRequest = chain.request()
            val newRequest = oldRequest
                .newBuilder()
                .addHeader("Authorization", "Bearer ${GooglePhotosPickerNetwork.accessToken}")
                .build()
            chain.proceed(newRequest)
        }

        // As an application interceptor it runs once per call, on the original request only, not
        // on redirect follow-ups.
        val httpClient = OkHttpClient
            .Builder()
            .addInterceptor(headersInterceptor)
            .build()

        // The base URL comes from a string resource through App.appContext, so that context must
        // be set before this runs.
        val googlePhotosPickerService = Retrofit
            .Builder()
            .baseUrl(App.appContext.getString(R.string.url_google_photos_picker_api))
            .client(httpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(GooglePhotosPickerService::class.java)

        this.googlePhotosPickerService = googlePhotosPickerService

        return googlePhotosPickerService
    }
}
