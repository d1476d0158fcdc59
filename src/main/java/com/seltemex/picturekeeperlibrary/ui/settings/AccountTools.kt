package com.seltemex.picturekeeperlibrary.ui.settings

import android.content.Intent
import android.widget.Toast
import com.seltemex.picturekeeperlibrary.network.pkcApi.PkcApiService
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.LogoutUserRequest
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.onboarding.IntroActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.logging.logUserAccountDeletionEventToFirebase
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/*
 * Leaving the account: signing out from Settings, and what follows a confirmed account deletion.
 * Both end on the intro screen with the account gone from this phone.
 */

private const val ACCOUNT_TOOLS_TAG = "AccountTools"

/**
 * Signs the user out: the company server ends the session (and stops pushing to this phone's
 * OneSignal id), then the phone forgets the account. The server call is not waited for; a failed
 * one only leaves a session nobody holds the token of.
 */
fun MainActivity.signOutUser() {
    logMessage(ACCOUNT_TOOLS_TAG, "User signed out")
    // LogoutUserRequest holds a HashMap, which the Gson-based service serializes and the Moshi one
    // does not.
    PkcApiService.createRxJavaPkcApiService()
        .logoutUser(LogoutUserRequest(prefs.oneSignalId, prefs.userToken))
        .enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                logMessage(ACCOUNT_TOOLS_TAG, "Logout request answered with ${response.code()}")
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                logMessage(ACCOUNT_TOOLS_TAG, "Logout request failed: ${t.localizedMessage}")
            }
        })

    forgetAccountAndReturnToIntro()
}

/**
 * Called once the company server has accepted the account deletion request (ManageAccount's
 * deleteUser). The server has already ended every session of the account, so no logout request
 * is sent; the phone forgets the account and shows the intro.
 */
fun MainActivity.onAccountDeletionConfirmed(fragment: ManageAccountFragment) {
    logUserAccountDeletionEventToFirebase("User requested the deletion of their account")
    fragment.dismissProgressView()
    Toast.makeText(this, "Your account deletion request was received.", Toast.LENGTH_LONG).show()
    forgetAccountAndReturnToIntro()
}

/**
 * The KeepSafe library session belongs to the account too, so its token and user id leave prefs
 * with the PKC account (prefs.logOutUser keeps neither), and the next account signed in here can't
 * reach this one's library. Then the intro replaces every screen, so Back can't return into the
 * signed-out app.
 */
private fun MainActivity.forgetAccountAndReturnToIntro() {
    prefs.immichUserAccessToken = null
    prefs.immichUserId = null
    prefs.logOutUser()
    PhoneHomeData.instance.setBoolValue(PhoneHomeData.kPhoneHomeIsUserSignedInKey, false)

    val intent = Intent(this, IntroActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    startActivity(intent)
    finish()
}
