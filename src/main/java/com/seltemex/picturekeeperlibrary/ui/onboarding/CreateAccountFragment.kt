/*
 * Checks the sign-up form on the phone, gets the birth month from a DatePickerBottomSheetFragment
 * shown as a child, which reports back through DatePickerBottomSheetListener, and posts the form
 * to the PKC API with RxJava. A success stores the user, the token and the logged-in flag in
 * prefs, then IntroActivity shows either product selection or the main screen. The view binding
 * exists only between onCreateView and onDestroyView, so the network callbacks first check that
 * the fragment still has an activity.
 */
package com.seltemex.picturekeeperlibrary.ui.onboarding

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentCreateAccountBinding
import com.seltemex.picturekeeperlibrary.network.pkcApi.PkcApiService
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.SignUpUserRequest
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.settings.ProductSelectionFragment
import com.seltemex.picturekeeperlibrary.utils.MONTHS
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.isUltimateBackup
import com.seltemex.picturekeeperlibrary.utils.isValidEmail
import com.seltemex.picturekeeperlibrary.utils.showCafeBar
import com.seltemex.picturekeeperlibrary.utils.vibrateForSpecifiedTime
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException

/* Lets a new user create an account with a name, email address, password and birth month.
 */
class CreateAccountFragment : BaseFragment(), DatePickerBottomSheetListener {

    private var _binding: FragmentCreateAccountBinding? = null

    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    /** The birth month as "1900-MM-01", or null until the user picks one. */
    private var formattedBirthdayString: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        _binding = FragmentCreateAccountBinding.inflate(inflater, container, false)

        binding.buttonBack.setOnClickListener {
            // Goes back through the activity's own back handling, so the fragment does not pick
            // the previous screen itself.
            requireActivity().onBackPressed()
        }

        binding.textViewBirthday.setOnClickListener {
            hideKeyboardIfNeeded()
            showDatePickerBottomSheet()
        }

        setPasswordVisibilityToggle(binding.buttonPasswordVisibility, binding.editTextPassword)
        setPasswordVisibilityToggle(binding.buttonConfirmPasswordVisibility, binding.editTextConfirmPassword)

        binding.buttonSignUp.setOnClickListener {
            // Names and email are trimmed, but the password is not: spaces count toward the
            // six-character minimum and must match the confirmation exactly.
            val firstName = binding.editTextFirstName.text.toString().trim()
            val lastName = binding.editTextLastName.text.toString().trim()
            val email = binding.editTextEmail.text.toString().trim()
            val password = binding.editTextPassword.text.toString()

            // The checks run in the order of the form, and only the first failing one is shown.
            val problem = when {
                firstName.isEmpty() || lastName.isEmpty() -> "Please enter your first and last name"
                !email.isValidEmail() -> "Please enter a valid email address"
                // For example, "abc12" has five characters and is rejected here, before the
                // confirmation is compared.
                password.length < 6 -> "Password must be at least 6 characters"
                password != binding.editTextConfirmPassword.text.toString() -> "Passwords do not match"
                else -> null
            }
            if (problem != null) {
                // Nothing is sent when a check fails; the user gets the message and a 100 ms
                // vibration.
                Toast.makeText(context, problem, Toast.LENGTH_SHORT).show()
                vibrateForSpecifiedTime(100)
            } else {
                makeSignUpRequest(firstName, lastName, email, password)
            }
        }

        return binding.root
    }

    /** The eye-off icon marks the masked state, which is the starting state. */
    private fun setPasswordVisibilityToggle(button: ImageView, editText: EditText) {
        button.setOnClickListener {
            // No PasswordTransformationMethod means the text is shown, so this tap masks it again
            // and sets the eye-off icon; a masked field is shown in plain text and gets the eye
            // icon.
            val isVisible = editText.transformationMethod !is PasswordTransformationMethod
            button.setImageResource(if (isVisible) R.drawable.ic_eye_off_black_36dp else R.drawable.ic_eye_black_36dp)
            editText.transformationMethod = if (isVisible) PasswordTransformationMethod.getInstance()
            else HideReturnsTransformationMethod.getInstance()
        }
    }

    private fun showDatePickerBottomSheet() {
        val fragmentTag = "date_picker_fragment"
        // If a sheet with this tag is already attached, a second tap does not open another one.
        if (childFragmentManager.findFragmentByTag(fragmentTag) != null) return
        val bottomSheet = DatePickerBottomSheetFragment()
        // The current choice, or null if none was picked, goes to the sheet as its argument.
        bottomSheet.arguments = Bundle().apply { putString("formattedBirthdayString", formattedBirthdayString) }
        bottomSheet.show(childFragmentManager, fragmentTag)
    }

    override fun onDatePickerSubmitButtonClicked(formattedBirthdayString: String?) {
        // The string is kept as given, and it is what the sign-up request sends as the birthday.
        this.formattedBirthdayString = formattedBirthdayString
        // "1900-03-01" shows as the third month's name.
        binding.textViewBirthday.text = formattedBirthdayString?.split("-")?.getOrNull(1)?.toIntOrNull()
            ?.let { MONTHS[it - 1] } ?: ""
    }

    /* Sends the sign-up request and, on success, signs the new user in as SignInFragment does.
     */
    @SuppressLint("CheckResult")
    private fun makeSignUpRequest(firstName: String, lastName: String, email: String, password: String) {
        // Both the success callback and the error callback dismiss this.
        showProgressView()

        // The request runs on a computation thread, and the results are delivered on the main
        // thread because they update views.
        PkcApiService.createRxJavaPkcApiService()
            .signUp(SignUpUserRequest(email, password, firstName, lastName, formattedBirthdayString, prefs.oneSignalId))
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (activity == null) return@subscribe
                // The dismissal comes after the activity check: a result that arrives after the
                // fragment has left is dropped.
                dismissProgressView()

                // The status must be "success", compared without regard to case, and both the user
                // and the token must be present; anything else counts as a failure.
                if (response.status.equals("success", true) && response.user != null && response.token != null) {
                    prefs.user = response.user
                    prefs.isUserLoggedIn = true
                    prefs.userToken = response.token
                    PhoneHomeData.instance.setBoolValue("is_account_created", true)

                    // Only Ultimate Backup builds whose user has not picked a product yet go on to
                    // product selection.
                    if (isUltimateBackup() && prefs.userSelectedProduct == Prefs.UserSelectedProduct.NONE_SELECTED) {
                        hideKeyboardIfNeeded()
                        (requireActivity() as IntroActivity).showFragment(ProductSelectionFragment(), false)
                    } else {
                        (requireActivity() as IntroActivity).navigateToMainActivity()
                    }
                } else {
                    // A server message "Email Already Exists" gives "Failed to create account:
                    // email already exists"; with no message it is just "Failed to create
                    // account".
                    val msg = response.message?.let { ": ${it.lowercase()}" } ?: ""
                    showCafeBar(requireActivity(), binding.root, "Failed to create account$msg",
                        "DISMISS", 5000, null)
                }
            }, { throwable ->
                if (activity == null) return@subscribe
                // The full stack trace goes to the log before the user sees anything.
                logMessage(TAG, throwable.stackTraceToString())
                dismissProgressView()
                // A failed host lookup is reported as a connection problem; any other error shows
                // its own localized message in a long toast.
                if (throwable is UnknownHostException) {
                    showCafeBar(requireActivity(), binding.root, "Unable to connect. Check your " +
                            "internet connection and try again.", "DISMISS", 5000, null)
                } else {
                    Toast.makeText(requireActivity(), throwable.localizedMessage, Toast.LENGTH_LONG).show()
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so that it is not held past the view.
        _binding = null
    }
}
