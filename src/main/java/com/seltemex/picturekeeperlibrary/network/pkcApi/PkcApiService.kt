/*
 * Declares the Retrofit endpoints for the backend API and builds clients for them. Every call
 * except uploadLog POSTs a typed request body to the base URL itself, so the body type is all that
 * tells the calls apart. One factory builds an RxJava2 client with Gson and 200-second timeouts
 * for the Single-returning calls. The other builds a Moshi client with 60-second or 5-second
 * timeouts for the suspend and Call methods. Both read the base URL from app resources, so
 * App.appContext must be ready before either builder runs.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.network.immichApi.ImmichLoginResponse
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.AddKeepSafeBeneficiaryRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.AddKeepSafeBeneficiaryResponse
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.ApplyPromoCodeRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.DeleteUserRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.GetLogUrlRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.GetLogUrlResponse
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.GetUserInfoRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.ImmichLoginRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.ListKeepSafeBeneficiariesRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.ListKeepSafeBeneficiariesResponse
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.LogoutUserRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.RemoveKeepSafeBeneficiaryRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.SignInUserRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.SignUpUserRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.UpdateKeepSafeQuotaRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.UpdateKeepSafeQuotaResponse
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.UpdateUserRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.UploadLogRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.UserResponse
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.backup.models.AwsTransferResponse
import com.seltemex.picturekeeperlibrary.ui.backup.models.GetTransferBriefRequest
import com.seltemex.picturekeeperlibrary.ui.backup.models.GetTransferBriefResponse
import com.seltemex.picturekeeperlibrary.ui.backup.models.ReportUploadRequest
import com.seltemex.picturekeeperlibrary.ui.backup.models.ResetUploadsRequest
import com.seltemex.picturekeeperlibrary.ui.backup.models.StartUploadRequest

import io.reactivex.Single

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Url

interface PkcApiService {

    /**
     * "./" resolves to the base URL's own path. Single return types need the RxJava2 call adapter,
     * which only createRxJavaPkcApiService registers, so these methods fail when invoked through a
     * Moshi-built client.
     */
    @POST("./")
    fun signUp(@Body body: SignUpUserRequest): Single<UserResponse>

    @POST("./")
    fun signIn(@Body body: SignInUserRequest): Single<UserResponse>

    @POST("./")
    fun updateUser(@Body body: UpdateUserRequest): Single<UserResponse>

    /**
     * Returns a raw Call that the caller must execute or enqueue; the Void type discards any
     * response body.
     */
    @POST("./")
    fun logoutUser(@Body body: LogoutUserRequest): Call<Void>

    @POST("./")
    fun startUpload(@Body body: StartUploadRequest): Single<AwsTransferResponse>

    @POST("./")
    fun reportUpload(@Body body: ReportUploadRequest): Single<AwsTransferResponse>

    @POST("./")
    fun resetUploads(@Body body: ResetUploadsRequest): Single<GenericResponse>

    @PUT
    suspend fun uploadLog(@Url url: String, @Body file: RequestBody): Response<ResponseBody>

    /**
     * Returning Response means an HTTP error status arrives as a non-successful response rather
     * than an exception; network failures still throw.
     */
    @POST("./")
    suspend fun immichLogin(@Body body: ImmichLoginRequest): Response<ImmichLoginResponse>

    @POST("./")
    suspend fun applyPromoCode(@Body body: ApplyPromoCodeRequest): Response<GenericResponse>

    @POST("./")
    suspend fun getUserInfo(@Body body: GetUserInfoRequest): Response<UserResponse>

    @POST("./")
    suspend fun uploadLogRequest(@Body body: UploadLogRequest): Response<GenericResponse>

    @POST("./")
    suspend fun getUploadUrl(@Body body: GetLogUrlRequest): Response<GetLogUrlResponse>

    @POST("./")
    fun deleteUser(@Body body: DeleteUserRequest): Call<Void>

    @POST("./")
    suspend fun addKeepSafeBeneficiary(@Body body: AddKeepSafeBeneficiaryRequest): Response<AddKeepSafeBeneficiaryResponse>

    @POST("./")
    suspend fun removeKeepSafeBeneficiary(@Body body: RemoveKeepSafeBeneficiaryRequest): Response<GenericResponse>

    @POST("./")
    suspend fun updateKeepSafeQuota(@Body body: UpdateKeepSafeQuotaRequest): Response<UpdateKeepSafeQuotaResponse>

    @POST("./")
    suspend fun listKeepSafeBeneficiaries(@Body body: ListKeepSafeBeneficiariesRequest): Response<ListKeepSafeBeneficiariesResponse>

    @POST("./")
    suspend fun getTransferBrief(@Body body: GetTransferBriefRequest): Response<GetTransferBriefResponse>

    companion object {

        // Built once, on first access, with the default 60-second timeout and then shared; the
        // base URL is also read at that moment.
        val moshiPkcApiService: PkcApiService by lazy {
            createMoshiPkcApiService()
        }

        // Each call builds a new OkHttp client and a new Retrofit instance.
        fun createRxJavaPkcApiService(): PkcApiService {
            // 200 seconds for connecting and for each read, far longer than the Moshi client's
            // limits.
            val httpClient = OkHttpClient.Builder()
                .connectTimeout(200, TimeUnit.SECONDS)
                .readTimeout(200, TimeUnit.SECONDS)
                .build()

            return Retrofit.Builder()
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(App.appContext.getString(R.string.url_api_endpoint))
                .build()
                .create(PkcApiService::class.java)
        }

        // Each call creates a fresh client. For example, createMoshiPkcApiService(true) gets 5000
        // ms connect and read limits instead of 60000 ms.
        fun createMoshiPkcApiService(useFastTimeout: Boolean = false): PkcApiService {
            // The short timeout is used when signing out after an error.
            val requestTimeout =
                if (useFastTimeout)
                    SIGN_OUT_ON_ERROR_API_REQUEST_TIMEOUT_IN_MILLIS
                else
                    API_REQUEST_TIMEOUT_IN_MILLIS

            val httpClient = OkHttpClient.Builder()
                .connectTimeout(
                    requestTimeout,
                    TimeUnit.MILLISECONDS
                )
                .readTimeout(
                    requestTimeout,
                    TimeUnit.MILLISECONDS
                )
                .build()

            // No call adapter is added, so only suspend, Call and Response return types work on
            // this client; JSON goes through the shared moshi instance.
            return Retrofit.Builder()
                .client(httpClient)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .baseUrl(App.appContext.getString(R.string.url_api_endpoint))
                .build()
                .create(PkcApiService::class.java)
        }
    }
}
