/*
 * The three company-API calls behind KeepSafeManageBeneficiaryFragment: list, remove and add a
 * KeepSafe beneficiary. Each wraps the suspend Retrofit call in a Result, so the screen can tell a
 * request that never got an answer (a thrown exception, e.g. no network) from an answer the server
 * refused (a Response that is not successful, or whose body status is not "success"); the screen
 * checks both. The token comes from prefs through each request's default. Callers run them on the
 * IO dispatcher.
 */
package com.seltemex.picturekeeperlibrary.ui.immich.keepsafe.beneficiary

import com.seltemex.picturekeeperlibrary.network.pkcApi.GenericResponse
import com.seltemex.picturekeeperlibrary.network.pkcApi.PkcApiService
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.AddKeepSafeBeneficiaryData
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.AddKeepSafeBeneficiaryRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.AddKeepSafeBeneficiaryResponse
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.Beneficiary
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.ListKeepSafeBeneficiariesRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.ListKeepSafeBeneficiariesResponse
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.RemoveKeepSafeBeneficiaryData
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.RemoveKeepSafeBeneficiaryRequest
import kotlinx.coroutines.CancellationException
import retrofit2.Response

/** The signed-in user's beneficiaries, verified and pending. */
internal suspend fun fetchBeneficiaries(): Result<Response<ListKeepSafeBeneficiariesResponse>> =
    resultOfApiCall {
        PkcApiService.moshiPkcApiService.listKeepSafeBeneficiaries(ListKeepSafeBeneficiariesRequest())
    }

/** Removes [beneficiary] by its server id. */
internal suspend fun deleteBeneficiary(beneficiary: Beneficiary): Result<Response<GenericResponse>> =
    resultOfApiCall {
        PkcApiService.moshiPkcApiService.removeKeepSafeBeneficiary(
            RemoveKeepSafeBeneficiaryRequest(data = RemoveKeepSafeBeneficiaryData(id = beneficiary.id))
        )
    }

/**
 * Asks the server to invite the beneficiary at [phone] (already normalized to "+1" and ten
 * digits); the server texts them a link and refuses a number past the two-beneficiary limit.
 */
internal suspend fun requestAddBeneficiary(phone: String): Result<Response<AddKeepSafeBeneficiaryResponse>> =
    resultOfApiCall {
        PkcApiService.moshiPkcApiService.addKeepSafeBeneficiary(
            AddKeepSafeBeneficiaryRequest(data = AddKeepSafeBeneficiaryData(phone = phone))
        )
    }

/**
 * Like runCatching, but a cancelled coroutine stays cancelled instead of turning into a failed
 * Result.
 */
private suspend fun <T> resultOfApiCall(call: suspend () -> T): Result<T> =
    try {
        Result.success(call())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
