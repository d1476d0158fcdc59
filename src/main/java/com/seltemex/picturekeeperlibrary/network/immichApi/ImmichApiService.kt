/*
 * Declares the Retrofit endpoints used to talk to an Immich server and builds the one shared
 * client behind them. Callers go through ImmichApiService.immichService, which is built the first
 * time the companion is touched and rebuilt on each reinitializeServiceWithNewServerUrl call. Each
 * build fixes its base URL, cookie jar and Moshi setup. User calls pass a session token in the
 * x-immich-user-token header. Account creation instead passes an admin key in x-api-key, and a
 * network interceptor strips its Cookie header before it is sent.
 */
package com.seltemex.picturekeeperlibrary.network.immichApi

import com.seltemex.picturekeeperlibrary.ui.immich.ImmichManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okhttp3.java.net.cookiejar.JavaNetCookieJar
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ImmichApiService {

    /**
     * Retrofit drops a null query value, so deviceId is sent only when given; each page asks for
     * 5000 items unless told otherwise.
     */
    @GET("assets")
    suspend fun fetchExistingAssets(
        @Header("x-immich-user-token") userAccessToken: String,
        @Query("page") pageNumber: Int,
        @Query("size") pageSize: Int = 5000,
        @Query("deviceId") deviceId: String? = null
    ): Response<FetchExistingAssetsResponse>

    /**
     * Every field besides the file goes as its own multipart form part, and the caller builds each
     * RequestBody, so the caller also sets their content types.
     */
    @Multipart
    @POST("assets")
    suspend fun uploadPhotoAsset(
        @Header("x-immich-user-token") userAccessToken: String,
        @Header("x-immich-checksum") immichChecksum: String,
        @Part assetData: MultipartBody.Part,
        @Part("deviceAssetId") immichDeviceAssetId: RequestBody,
        @Part("deviceId") immichDeviceId: RequestBody,
        @Part("fileCreatedAt") fileCreatedAt: RequestBody,
        @Part("fileModifiedAt") fileModifiedAt: RequestBody,
        @Part("isOriginalQuality") isOriginalQuality: RequestBody,
        @Part("deviceFilePath") deviceFilePath: RequestBody
    ): Response<UploadPhotoAssetResponse>

    /**
     * Takes the same parts as uploadPhotoAsset plus skipReprocess, sent as a PUT to the original
     * of the asset named by immichAssetTableId; the reply is read with the upload response type.
     */
    @Multipart
    @PUT("assets/{id}/original")
    suspend fun replacePhotoAsset(
        @Header("x-immich-user-token") userAccessToken: String,
        @Header("x-immich-checksum") immichChecksum: String,
        @Path("id") immichAssetTableId: String,
        @Part assetData: MultipartBody.Part,
        @Part("deviceAssetId") immichDeviceAssetId: RequestBody,
        @Part("deviceId") immichDeviceId: RequestBody,
        @Part("fileCreatedAt") fileCreatedAt: RequestBody,
        @Part("fileModifiedAt") fileModifiedAt: RequestBody,
        @Part("isOriginalQuality") isOriginalQuality: RequestBody,
        @Part("deviceFilePath") deviceFilePath: RequestBody,
        @Part("skipReprocess") skipReprocess: RequestBody
    ): Response<UploadPhotoAssetResponse>

    @GET("users/me")
    suspend fun getUserInfo(
        @Header("x-immich-user-token") userAccessToken: String
    ): Response<GetUserInfoResponse>

    @POST("auth/login")
    suspend fun login(
        @Body loginRequest: ImmichDebugLoginRequest
    ): Response<ImmichLoginResponse>

    @POST("auth/logout")
    suspend fun logout(
        @Header("x-immich-user-token") userAccessToken: String
    ): Response<LogoutResponse>

    @GET("assets/{id}/original")
    suspend fun downloadAsset(
        @Header("x-immich-user-token") userAccessToken: String,
        @Path("id") immichAssetId: String
    ): Response<ResponseBody>

    @PUT("contacts")
    suspend fun uploadContactsVcf(
        @Header("x-immich-user-token") userAccessToken: String,
        @Body vcfBody: RequestBody
    ): Response<ResponseBody>

    /**
     * Authenticates with an admin API key instead of the user token, and its admin path is the one
     * the interceptor below strips cookies from.
     */
    @POST("admin/users")
    suspend fun createAccount(
        @Body createAccountRequest: CreateAccountRequest,
        @Header("x-api-key") adminAccessToken: String
    ): Response<CreateAccountResponse>

    companion object {
        // Built the first time the companion is accessed, so ImmichManager must already hold the
        // server URL by then.
        var immichService = createImmichService()

        @Synchronized
        fun reinitializeServiceWithNewServerUrl() {
            // Replaces the whole client, including its cookie store, so cookies kept by the
            // previous instance are lost.
            immichService = createImmichService()
        }

        private fun createImmichService(): ImmichApiService {
            // Interceptor to remove the Cookie header from admin API requests
            val cookieRemovalInterceptor = Interceptor { chain ->
                val request = chain.request()
                // This runs as a network interceptor, after OkHttp has added cookies from the jar,
                // so the removal holds; with a base URL ending in /api/, createAccount resolves to
                // /api/admin/users and goes out without Cookie, while /api/assets keeps it.
                val needsToRemoveCookieHeader = request.url.encodedPath.startsWith("/api/admin")
                val newRequest = if (needsToRemoveCookieHeader) {
                    request.newBuilder()
                        .removeHeader("Cookie")
                        .build()
                } else {
                    request
                }
                chain.proceed(newRequest)
            }

            // ACCEPT_ALL keeps every cookie the server sets, such as one from login, and sends it
            // again on later requests made through this instance.
            val cookieManager = CookieManager()
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
            val cookieJar = JavaNetCookieJar(cookieManager)
            // Connect and read each wait up to 60 seconds, and other timeouts keep the OkHttp
            // defaults.
            val okHttpClient = OkHttpClient.Builder()
                .addNetworkInterceptor(cookieRemovalInterceptor)
                .cookieJar(cookieJar)
                .connectTimeout(
                    60_000,
                    TimeUnit.MILLISECONDS
                )
                .readTimeout(60_000, TimeUnit.MILLISECONDS)
                .build()
            val moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()

            // The server URL is read only here, so a changed URL takes effect only after
            // reinitializeServiceWithNewServerUrl.
            val retrofit = Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .baseUrl(ImmichManager.instance.getImmichServerApiUrl())
                .build()

            return retrofit.create(ImmichApiService::class.java)
        }
    }
}
