/*
 * Shows one of two support screens, picked from the fragment arguments: a call card that dials the
 * support number, or an email form. Submitting the form checks the fields. Then a coroutine bound
 * to the view's lifecycle zips and uploads the log files on the IO dispatcher and posts the
 * request with the log URL it got back. A null URL still lets the request go out. Every outcome
 * becomes a nullable error string: null means success, which shows a dialog that closes the
 * screen, and any other value shows a bar with the message. The binding may only be used between
 * onCreateView and onDestroyView.
 */
package com.seltemex.picturekeeperlibrary.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentContactSupportBinding
import com.seltemex.picturekeeperlibrary.network.pkcApi.PkcApiService
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.GetLogUrlRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.UploadLogRequest
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.SUPPORT_NUMBER
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.dialSupportNumber
import com.seltemex.picturekeeperlibrary.utils.getShortAppOrDriveName
import com.seltemex.picturekeeperlibrary.utils.isValidEmail
import com.seltemex.picturekeeperlibrary.utils.openWebPage
import com.seltemex.picturekeeperlibrary.utils.setSubstringAsClickableLink
import com.seltemex.picturekeeperlibrary.utils.showCafeBar
import com.seltemex.picturekeeperlibrary.utils.logging.getLogFilesCompressed
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Reaching the Support Team. For a call it shows the number and dials it; for email it takes a
 * form, zips the app's log files, uploads them to the URL the company API hands out and files the
 * request pointing at them, so Support sees what the app did. A KeepSafe subscriber's drive
 * replacement request is the email form plus the consent to load the replacement drive from their
 * KeepSafe storage.
 */
class ContactSupportFragment : BaseFragment() {

    private var _binding: FragmentContactSupportBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    private val mainViewModel: MainViewModel by activityViewModels()

    /** A no-argument instance (as ManageAccount and the manual backup help create) is email support. */
    private val isCallSupport: Boolean
        get() = arguments?.getBoolean(ARG_IS_CALL_SUPPORT) ?: false

    /**
     * Read from the arguments on each access; missing arguments or a missing key give false. Only
     * the email form looks at it, since setUpCallSupport never checks it.
     */
    private val isDriveReplacementRequest: Boolean
        get() = arguments?.getBoolean(ARG_IS_DRIVE_REPLACEMENT_REQUEST) ?: false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentContactSupportBinding.inflate(inflater, container, false)

        binding.buttonBack.setOnClickListener {
            hideKeyboardIfNeeded()
            mainViewModel.removeCurrentFragment()
        }

        // Only one of the two setups runs, and each one sets the visibility of both scroll views,
        // so the layout's defaults don't matter here.
        if (isCallSupport) {
            setUpCallSupport()
        } else {
            setUpEmailSupport()
        }

        return binding.root
    }

    private fun setUpCallSupport() {
        binding.textViewPageTitle.text = "Call Support"
        binding.scrollViewEmailSupport.visibility = View.GONE
        binding.scrollViewPhoneSupport.visibility = View.VISIBLE
        binding.textViewCallSupportInfo.text =
            "Our Support Team is happy to help with your ${getShortAppOrDriveName()}.\n\n" +
                    "Call us at $SUPPORT_NUMBER."
        binding.buttonSubmit.text = "Call $SUPPORT_NUMBER"
        binding.buttonSubmit.setOnClickListener {
            requireActivity().dialSupportNumber()
        }
    }

    private fun setUpEmailSupport() {
        binding.scrollViewEmailSupport.visibility = View.VISIBLE
        binding.scrollViewPhoneSupport.visibility = View.GONE

        // The account's name and email fill the form; the user may still change them.
        binding.editTextName.setText("${prefs.userFirstName} ${prefs.userLastName}".trim())
        // Filled once per view creation, so text typed in these fields is replaced when the view
        // is created again.
        binding.editTextEmail.setText(prefs.userEmail)

        if (isDriveReplacementRequest) {
            binding.textViewPageTitle.text = "Request Drive Replacement"
            binding.textViewIntroInstructions.text =
                "Tell us what happened to your ${getShortAppOrDriveName()} drive. We'll send you a " +
                        "replacement drive pre-loaded with the files in your KeepSafe storage."
            binding.editTextDescription.hint = "What happened to your drive?"
            binding.constraintLayoutDriveReplacementAccess.visibility = View.VISIBLE
            binding.textViewDriveReplacementAccessInfo.text =
                "I allow the Support Team to access my KeepSafe storage to prepare my replacement drive."
            // Tapping the consent sentence toggles the checkbox, so the whole sentence works as
            // its label.
            binding.textViewDriveReplacementAccessInfo.setOnClickListener {
                binding.checkBoxDriveReplacementAccess.toggle()
            }
            binding.textViewDriveReplacementTerms.text = "Read the drive replacement terms."
            // The linked substring must stay part of the text set on the line above, or the terms
            // page can't be reached from here.
            binding.textViewDriveReplacementTerms.setSubstringAsClickableLink(
                "drive replacement terms", underline = true
            ) {
                openWebPage(requireActivity(), getString(R.string.url_keep_safe_drive_replacement_policy))
            }
        } else {
            binding.textViewIntroInstructions.text =
                "Send us a message and our Support Team will reply by email. The app's log files " +
                        "are sent along, so we can see what happened."
            binding.constraintLayoutDriveReplacementAccess.visibility = View.GONE
        }

        binding.buttonSubmit.setOnClickListener {
            submitSupportRequest()
        }
    }

    private fun submitSupportRequest() {
        val name = binding.editTextName.text.toString().trim()
        val email = binding.editTextEmail.text.toString().trim()
        val description = binding.editTextDescription.text.toString().trim()

        // The first failing check wins, in this order. For example, an empty name with a bad email
        // shows only the name message. The consent check applies only to a drive replacement
        // request.
        val problem = when {
            name.isEmpty() -> "Please enter your name."
            !email.isValidEmail() -> "Please enter a valid email address, so we can reply to you."
            description.isEmpty() -> "Please tell us how we can help."
            isDriveReplacementRequest && !binding.checkBoxDriveReplacementAccess.isChecked ->
                "To prepare a replacement drive, we need your permission to access your KeepSafe storage."
            else -> null
        }
        if (problem != null) {
            showAlertDialog {
                setTitle("Missing information")
                setMessage(problem)
                positiveButton("OK")
            }
            return
        }

        // Empty optional fields are sent as null, which the request leaves out.
        val formValues = mapOf(
            "name" to name,
            "email" to email,
            "phone" to binding.editTextPhoneNumber.text.toString().trim().ifEmpty { null },
            "order_number" to binding.editTextOrderNumber.text.toString().trim().ifEmpty { null },
            "place_of_purchase" to binding.editTextPlaceOfPurchase.text.toString().trim().ifEmpty { null },
            "description" to description,
            // Only a drive replacement request carries the consent, which also marks it as one.
            "drive_replacement_access" to if (isDriveReplacementRequest) "true" else null,
        )

        // The keyboard is hidden before the progress view covers the form.
        hideKeyboardIfNeeded()
        showProgressView("Sending your request...")
        logMessage(TAG, "Sending a ${if (isDriveReplacementRequest) "drive replacement" else "support"} request")

        // The upload outlives the screen only as long as the view does; a request cut off by
        // leaving the screen is not recorded as sent.
        viewLifecycleOwner.lifecycleScope.launch {
            // The try expression yields the error text to show, or null when the request was
            // accepted.
            val result = try {
                // Zipping reads files, so it runs off the main thread. The coroutine resumes on
                // the main thread to post the request and update the UI.
                val logUrl = withContext(Dispatchers.IO) { uploadLogFiles() }
                // Adding the pair builds a new map with log_url. The value is null when the logs
                // could not be zipped or uploaded.
                val response = PkcApiService.moshiPkcApiService.uploadLogRequest(
                    UploadLogRequest(formValues + ("log_url" to logUrl))
                )
                val body = response.body()
                // HTTP failure is checked first, then a missing body or a status other than
                // "success". The status check ignores case, so "SUCCESS" also passes.
                when {
                    !response.isSuccessful -> "There was an error sending your request: ${response.message()}"
                    body == null || !body.status.equals("success", ignoreCase = true) ->
                        "There was an error sending your request: ${body?.message ?: "no reply"}"
                    else -> null
                }
            } catch (e: UnknownHostException) {
                "Unable to connect. Check your internet connection and try again."
            } catch (e: CancellationException) {
                // Cancellation, for example from the view being destroyed, is rethrown so the
                // coroutine stops. It is not reported as a sending error. This catch has to come
                // before the general Exception catch.
                throw e
            } catch (e: Exception) {
                // Only unexpected exceptions log a stack trace. An unknown host gets the
                // connection message without a log entry.
                logMessage(TAG, "Support request failed: ${e.stackTraceToString()}")
                "There was an error sending your request. Please try again."
            }

            // The progress view is dismissed before either outcome is shown.
            dismissProgressView()
            if (result != null) {
                logMessage(TAG, "Support request not sent: $result")
                // The bar stays for 5000 ms. The binding is still set here because the lifecycle
                // scope is cancelled before onDestroyView clears it.
                showCafeBar(activity, binding.root, result, "DISMISS", 5000, null)
                return@launch
            }

            // Recorded only after the server accepted the request.
            prefs.lastSupportRequestTimestamp = System.currentTimeMillis()
            logMessage(TAG, "Support request sent")
            showAlertDialog {
                setTitle("Request sent")
                setMessage("Thank you! Our Support Team will get back to you at $email.")
                positiveButton("OK") {
                    mainViewModel.removeCurrentFragment()
                }
                // Not cancelable, so OK is the only way out of the dialog, and OK also closes the
                // screen.
                setCancelable(false)
            }
        }
    }

    /**
     * Zips the log files and PUTs the archive to the upload URL the company API hands out.
     * Returns that URL, or null when there is nothing to send or the upload fails: the request
     * itself still goes out without logs.
     */
    private suspend fun uploadLogFiles(): String? {
        // A zipping exception is logged and turned into null. A null from either the exception or
        // the zip call ends the function with null, and no URL is requested.
        val logZip = try {
            getLogFilesCompressed(App.appContext)
        } catch (e: Exception) {
            logMessage(TAG, "Could not zip the log files: ${e.stackTraceToString()}")
            null
        } ?: return null

        // From here on, every failure except cancellation gives null instead of throwing, so
        // submitSupportRequest still sends the form.
        return try {
            val urlResponse = PkcApiService.moshiPkcApiService.getUploadUrl(GetLogUrlRequest())
            val uploadUrl = urlResponse.body()?.url
            // An HTTP error and a successful reply without a URL both end here.
            if (!urlResponse.isSuccessful || uploadUrl == null) {
                logMessage(TAG, "No log upload URL: ${urlResponse.code()} ${urlResponse.message()}")
                return null
            }

            // The zip file becomes the raw body, with media type application/zip, of the upload to
            // the URL just received.
            val uploadResponse = PkcApiService.moshiPkcApiService.uploadLog(
                uploadUrl,
                logZip.asRequestBody(LOG_ZIP_MEDIA_TYPE.toMediaType())
            )
            if (!uploadResponse.isSuccessful) {
                logMessage(TAG, "Log upload failed: ${uploadResponse.code()} ${uploadResponse.message()}")
                return null
            }
            // The URL that received the upload is the one returned and put into log_url.
            uploadUrl
        } catch (e: CancellationException) {
            // Rethrown so cancellation is not logged and swallowed as an upload failure.
            throw e
        } catch (e: Exception) {
            logMessage(TAG, "Log upload failed: ${e.stackTraceToString()}")
            null
        }
    }

    override fun onStop() {
        super.onStop()
        // Keeps the soft keyboard from staying open after the screen stops being visible.
        hideKeyboardIfNeeded()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view binding; any later access to binding throws.
        _binding = null
    }

    companion object {
        /**
         * Argument keys shared by newInstance and the two getters above.
         */
        private const val ARG_IS_CALL_SUPPORT = "isCallSupport"
        private const val ARG_IS_DRIVE_REPLACEMENT_REQUEST = "isDriveReplacementRequest"
        /**
         * Media type of the log upload body.
         */
        private const val LOG_ZIP_MEDIA_TYPE = "application/zip"

        /**
         * isCallSupport is true for the call card and false for email; isDriveReplacementRequest
         * makes the email form a KeepSafe drive replacement request.
         */
        fun newInstance(isCallSupport: Boolean, isDriveReplacementRequest: Boolean = false): ContactSupportFragment {
            // Both flags are always stored, so the getters read what the caller passed. For
            // example, newInstance(false, true) gives the email form as a drive replacement
            // request.
            return ContactSupportFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_IS_CALL_SUPPORT, isCallSupport)
                    putBoolean(ARG_IS_DRIVE_REPLACEMENT_REQUEST, isDriveReplacementRequest)
                }
            }
        }
    }
}
