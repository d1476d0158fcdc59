/*
 * Collects an email and password, checks them locally, then posts them to the sign-in API and acts
 * on the reply. Only input that passes the checks in the sign-in listener reaches
 * makeSignInRequest. The request runs on a background scheduler and its callbacks run on the main
 * thread. A success stores the user and token in prefs and moves the host IntroActivity on, while
 * a failure shows a message.
 */
package com.seltemex.picturekeeperlibrary.ui.onboarding

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentSignInBinding
import com.seltemex.picturekeeperlibrary.network.pkcApi.PkcApiService
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.SignInUserRequest
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.settings.ProductSelectionFragment
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.showCafeBar
import com.seltemex.picturekeeperlibrary.utils.isChromeOS
import com.seltemex.picturekeeperlibrary.utils.isValidEmail
import com.seltemex.picturekeeperlibrary.utils.isUltimateBackup
import com.seltemex.picturekeeperlibrary.utils.appIsInTestMode
import com.seltemex.picturekeeperlibrary.utils.openWebPage
import com.seltemex.picturekeeperlibrary.utils.vibrateForSpecifiedTime
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException

/* Lets the user sign in with an email address and password.
 */
class SignInFragment : BaseFragment() {

    private var _binding: FragmentSignInBinding? = null

    private val binding get() = _binding!!

    // Show or hide the password on screen
    private var isPasswordVisible = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        _binding = FragmentSignInBinding.inflate(inflater, container, false)

        // On API 26 (O) and later, both fields are excluded from autofill when isChromeOS() is
        // true; importantForAutofill does not exist below O.
        if (isChromeOS() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            binding.editTextEmail.importantForAutofill =
                View.IMPORTANT_FOR_AUTOFILL_NO
            binding.editTextPassword.importantForAutofill =
                View.IMPORTANT_FOR_AUTOFILL_NO
        }

        binding.buttonBack.setOnClickListener {
            requireActivity().onBackPressed()
        }

        binding.buttonSignIn.setOnClickListener {
            // Read the user input
            val email = binding.editTextEmail.text.toString().trim()
            // The email is trimmed but the password is taken as typed, so leading or trailing
            // spaces count toward its length.
            val password = binding.editTextPassword.text.toString()

            // The checks run in order and stop at the first failure, so a bad email is reported
            // even if the password is also short. A 5-character password fails and a 6-character
            // one passes.
            if (email.isValidEmail().not()) {
                Toast.makeText(context, "Please enter a valid email address",
                    Toast.LENGTH_SHORT).show()
                vibrateForSpecifiedTime(100)
            } else if (password.length < 6) {
                Toast.makeText(context, "Password must be at least 6 characters",
                    Toast.LENGTH_SHORT).show()
                vibrateForSpecifiedTime(100)
            } else {
                makeSignInRequest(email, password)
            }
        }

        // In test mode both fields are filled with fixed values while the view is built.
        if (appIsInTestMode) {
            binding.editTextEmail.setText("test_user@example.com")
            binding.editTextPassword.setText("TEST_PASSWORD")
        }

        binding.buttonForgotPassword.setOnClickListener {
             openURL(getString(R.string.url_forgot_password))
        }

        // Each tap flips isPasswordVisible and swaps both the icon and the transformation method,
        // so the icon always matches whether the field is masked.
        binding.buttonPasswordVisibility.setOnClickListener {
            if (isPasswordVisible) {
                isPasswordVisible = false
                binding.buttonPasswordVisibility.setImageResource(
                    R.drawable.ic_eye_off_black_36dp)
                binding.editTextPassword.transformationMethod =
                    PasswordTransformationMethod.getInstance()
            } else {
                isPasswordVisible = true
                binding.buttonPasswordVisibility.setImageResource(
                    R.drawable.ic_eye_black_36dp)
                // HideReturnsTransformationMethod shows the password characters as typed.
                binding.editTextPassword.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            }
        }

        return binding.root
    }

    /* Open a URL in an activity
     *
     * [url] Full link to URL target
     */
    private fun openURL(url: String) {
        // Hides the keyboard before leaving the screen for the web page.
        hideKeyboardIfNeeded()
        openWebPage(requireActivity(), url)
    }

    /* Make the sign in request to the service
     * and parse the results asynchronously.
     */
    @SuppressLint("CheckResult")
    private fun makeSignInRequest(email: String, password: String) {
        showProgressView()

        // subscribeOn moves the network call off the main thread, and observeOn brings both
        // callbacks back to it, which the view updates below need.
        val observableApi = PkcApiService.createRxJavaPkcApiService()
            .signIn(SignInUserRequest(email, password, prefs.oneSignalId))
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())

        // Both callbacks return early if the fragment is no longer attached to an activity,
        // because requireActivity and the view calls would otherwise fail.
        observableApi.subscribe({ userResponse ->
            if (activity == null) return@subscribe

            dismissProgressView()

            userResponse?.let { response ->
                logMessage("Success", response.status)
                // The status is compared ignoring case, so "SUCCESS" also counts.
                if (response.status.equals("success", true)) {
                    response.user?.let {
                        // The user, login flag and token are stored only when both user and token
                        // are present, but the navigation below runs for any success status.
                        if (response.token != null) {
                            prefs.user = response.user
                            prefs.isUserLoggedIn = true
                            prefs.userToken = response.token

                            PhoneHomeData.instance.setBoolValue(
                                "is_sign_in_successful", true)
                        }
                    }

                    // On the isUltimateBackup() path with no product chosen yet, the product
                    // selection screen comes next; otherwise the user goes straight to the main
                    // activity.
                    if (isUltimateBackup() && prefs.userSelectedProduct ==
                        Prefs.UserSelectedProduct.NONE_SELECTED
                    ) {
                        hideKeyboardIfNeeded()

                        (requireActivity() as IntroActivity).showFragment(ProductSelectionFragment(), false)
                    } else {
                        // User signed in and completed onboarding
                        (requireActivity() as IntroActivity).navigateToMainActivity()
                    }
                } else {
                    // With the message "Bad Password" the bar reads "Failed to sign in:  bad
                    // password"; a null message leaves just "Failed to sign in".
                    val msg = response.message?.let {
                        ":  ${it.lowercase()}"
                    } ?: ""

                    showCafeBar(requireActivity(), binding.root, "Failed to sign in$msg",
                        "DISMISS", 5000, null)

                    dismissProgressView()
                }
            }
        }, {throwable ->
            if (activity == null) return@subscribe
            logMessage(TAG, throwable.stackTraceToString())

            dismissProgressView()
            // An UnknownHostException, raised when the host name cannot be resolved, gets a
            // connectivity hint; any other error shows its localized message in a long toast.
            if (throwable is UnknownHostException) {
                showCafeBar(requireActivity(), binding.root,  "Unable to connect. Check your " +
                        "internet connection and try again.", "DISMISS", 5000, null)
            } else {
                Toast.makeText(requireActivity(), throwable.localizedMessage, Toast.LENGTH_LONG)
                    .show()
            }
        })
    }
}
