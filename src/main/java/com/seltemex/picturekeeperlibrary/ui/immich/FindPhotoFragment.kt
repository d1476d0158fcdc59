/*
 * Runs a photo search screen where the user types or speaks a query, then opens the results in an
 * ImmichWebViewFragment pushed through the shared MainViewModel. Typed text reaches the search
 * when a keyboard editor action fires. Spoken text follows this path: microphone tap, permission
 * launcher, startRecording, the recognizer's partial and final results, then
 * maybeNavigateToImmichWebViewVC. That method checks connectivity, stored credentials and a
 * non-empty query before building a URL that carries the query as JSON. In parallel, the fragment
 * observes ImmichManager's upload state to drive a sync status card whose alpha reflects the
 * upload state while its visibility follows the keyboard. The lazy speech recognizer reads the
 * binding, so it must first be touched only after onCreateView has inflated the view.
 */
package com.seltemex.picturekeeperlibrary.ui.immich

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import com.github.zagum.speechrecognitionview.adapters.RecognitionListenerAdapter
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentFindPhotoBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.NetworkMonitor
import com.seltemex.picturekeeperlibrary.utils.formatNumberWithCommas
import com.seltemex.picturekeeperlibrary.utils.isConnectedToInternet
import com.seltemex.picturekeeperlibrary.utils.isUserSalesHost
import com.seltemex.picturekeeperlibrary.utils.navigateToAppSettingsScreen
import com.seltemex.picturekeeperlibrary.utils.openWebPage
import com.seltemex.picturekeeperlibrary.utils.setSubstringAsClickableLink
import com.seltemex.picturekeeperlibrary.utils.setTextBold
import com.seltemex.picturekeeperlibrary.utils.showCafeBar
import com.seltemex.picturekeeperlibrary.utils.showSimpleAlertDialog
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import java.net.URL
import org.json.JSONObject

class FindPhotoFragment : BaseFragment() {
    /**
     * Backing field for the view binding, assigned in onCreateView; the non-null getter below
     * throws if it is read before inflation.
     */
    private var _binding: FragmentFindPhotoBinding? = null
    private val binding get() = _binding!!

    /**
     * Kept as a field so onDestroyView can remove the exact instance that onCreateView registered
     * with parentFragmentManager.
     */
    private lateinit var onBackStackChangeListener: FragmentManager.OnBackStackChangedListener

    /**
     * Declares that the bottom navigation bar should be hidden while this screen is shown.
     */
    override var bottomNavigationViewVisibility =
        BottomNavigationViewVisibility.GONE

    /**
     * Scoped to the activity, so adding and removing fragments here goes through the same view
     * model the rest of the app uses.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Created on first access, and the initializer also wires the waveform view to the recognizer,
     * so the first access has to come after the binding exists. The bar maxima come from the
     * view's height at that moment; for example, a height of 100 yields 80, 61, 93 and 85, and a
     * view not yet laid out has height 0, which gives all zeros.
     */
    val speechRecognizer: SpeechRecognizer? by lazy {
        SpeechRecognizer.createSpeechRecognizer(requireActivity()).also {
            binding.speechWaveformView.setSpeechRecognizer(it)

            // The five colors are mirrored (first, second, third, second, first), so the waveform
            // bars shade symmetrically from the middle outward.
            val colors = intArrayOf(
                ContextCompat.getColor(requireActivity(), R.color.colorSpeechProgressFirst),
                ContextCompat.getColor(requireActivity(), R.color.colorSpeechProgressSecond),
                ContextCompat.getColor(requireActivity(), R.color.colorSpeechProgressThird),
                ContextCompat.getColor(requireActivity(), R.color.colorSpeechProgressSecond),
                ContextCompat.getColor(requireActivity(), R.color.colorSpeechProgressFirst)
            )
            binding.speechWaveformView.setColors(colors)
            binding.speechWaveformView.setBarMaxHeightsInDp(
                intArrayOf(
                    (binding.speechWaveformView.height * 0.8).toInt(),
                    (binding.speechWaveformView.height * 0.61).toInt(),
                    (binding.speechWaveformView.height * 0.93).toInt(),
                    (binding.speechWaveformView.height * 0.85).toInt()
                )
            )
        }
    }
    /**
     * Declared as a property initializer because the Activity Result API requires the launcher to
     * be registered before the fragment is created. A grant starts recording; a denial shows
     * either a retry dialog or a settings dialog, depending on whether the platform still allows a
     * rationale.
     */
    private val microphonePermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            startRecording()
        } else {
            // The platform stops reporting that a rationale should be shown once the user has
            // denied permanently, so the false branch is the case where only the Settings app can
            // grant it.
            if (shouldShowRequestPermissionRationale(
                    Manifest.permission.RECORD_AUDIO
                )
            ) {
                logMessage("User declined to grant the Record Audio (Microphone) permission, so prompting them to retry.")

                AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme).apply {
                    setTitle("Microphone permission needed")
                    setMessage("We need access to your device's microphone to use this feature.")
                    // Retry goes back through requestMicrophonePermission, so MainActivity's
                    // counter is incremented again for each retry.
                    setPositiveButton("Retry") { dialog, which ->
                        requestMicrophonePermission()
                    }
                    setNegativeButton("Cancel", null)
                }.show()
            } else {
                logMessage("User declined to grant the Record Audio (Microphone) permission again, so prompting them to enable it in the Settings app.")

                AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme).apply {
                    setTitle("Microphone permission required")
                    setMessage("To use this feature, we need the Microphone permission. Please enable this permission in the Settings app.")
                    setPositiveButton("Go to Settings app") { dialog, which ->
                        navigateToAppSettingsScreen(requireActivity())
                    }
                    setNegativeButton("Cancel", null)
                }.show()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        _binding = FragmentFindPhotoBinding.inflate(inflater, container, false)

        // Runs on every view creation, so a view rebuilt after returning from the back stack logs
        // the event again.
        val bundle = Bundle().apply {
            putString("photo_tool_used_name", "FIND_A_PHOTO")
        }
        logAnalyticsEvent("photo_tool_used", bundle)

        // Checked once at open; the dialog it may show keeps re-checking until the connection
        // returns or the user exits.
        maybeDisplayConnectionProblemAlertDialog()

        binding.buttonBack.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        binding.textViewTopInstructions.apply {
            val wordsToBold = listOf("Person", "Place", "Thing", "Time")

            setTextBold(this, wordsToBold)
        }

        // The keyboard is hidden first so it doesn't cover the permission dialog or the waveform
        // that replaces the microphone icon.
        binding.imageViewMicrophone.setOnClickListener {
            hideKeyboardIfNeeded()
            requestMicrophonePermission()
        }

        // Tapping the waveform cancels listening: it restores the microphone icon, stops the
        // animation and cancels the recognizer, so no further results arrive.
        binding.speechWaveformView.setOnClickListener {
            binding.imageViewMicrophone.visibility = View.VISIBLE
            binding.speechWaveformView.visibility = View.INVISIBLE
            binding.speechWaveformView.stop()

            speechRecognizer?.cancel()
        }

        // Any editor action triggers the search because actionId is ignored; returning true
        // consumes the event so the keyboard doesn't act on it further.
        binding.editTextSearchInput.setOnEditorActionListener { _, actionId, _ ->
            maybeNavigateToImmichWebViewVC()

            true
        }

        // The sync card is hidden while the keyboard is up; the insets are returned unconsumed so
        // child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(
            binding.findPhotoFragmentRootConstraintLayout
        ) { view, windowInsets ->
            // Check if the keyboard is visible
            val imeVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime())
            if (imeVisible) {
                binding.cardViewSyncStatus.visibility = View.GONE
            } else {
                binding.cardViewSyncStatus.visibility = View.VISIBLE
            }

            windowInsets
        }

        // Once the back stack changes and this fragment is last again, such as after the web view
        // is removed, the microphone UI is reset and the old query is cleared.
        onBackStackChangeListener = FragmentManager.OnBackStackChangedListener {
            val lastFragment = parentFragmentManager.fragments.last()

            if (lastFragment is FindPhotoFragment) {
                binding.imageViewMicrophone.visibility = View.VISIBLE
                binding.speechWaveformView.visibility = View.INVISIBLE
                binding.speechWaveformView.stop()
                binding.editTextSearchInput.setText("")
            }
        }
        parentFragmentManager.addOnBackStackChangedListener(onBackStackChangeListener)

        // Observing with viewLifecycleOwner ties updates to this view's lifetime. The card is
        // shown and hidden through alpha rather than visibility because the insets listener above
        // already owns its visibility.
        ImmichManager.instance.uploadState.observe(viewLifecycleOwner) { uploadState ->
            binding.apply {
                // Set visibilities
                progressViewSyncStatus.visibility =
                    if (listOf(
                            ImmichUploadState.QUOTA_EXCEEDED,
                            ImmichUploadState.PAUSED_BY_USER,
                            ImmichUploadState.PAUSED_DUE_TO_NETWORK_STATUS,
                            ImmichUploadState.COMPLETED,
                            ImmichUploadState.FAILED
                        ).contains(uploadState)
                    ) {
                        View.INVISIBLE
                    } else {
                        View.VISIBLE
                    }
                // The problem icon is always the inverse of the progress indicator, so exactly one
                // of them is visible.
                imageViewSyncProblem.visibility =
                    if (progressViewSyncStatus.visibility == View.VISIBLE) {
                        View.INVISIBLE
                    } else {
                        View.VISIBLE
                    }

                when (uploadState) {
                    ImmichUploadState.NOT_STARTED -> {
                        cardViewSyncStatus.alpha = 0f
                    }

                    ImmichUploadState.LOGGING_IN, ImmichUploadState.CHECKING_EXISTING_ASSETS -> {
                        cardViewSyncStatus.alpha = 1f
                        textViewSyncStatus.text =
                            "Checking your library for any new photos to analyze..."
                    }

                    ImmichUploadState.UPLOADING -> {
                        cardViewSyncStatus.alpha = 1f
                        // The count picks both the noun and the pronoun: 1 gives "1 photo ... make
                        // it", while 0 or 3 give the plural "photos ... them".
                        val pendingUploadCount = ImmichManager.instance.immichQueue.getPendingUploadTaskCount()
                        val photoPlural = if (pendingUploadCount == 1) {
                            "photo"
                        } else {
                            "photos"
                        }
                        val pronoun = if (pendingUploadCount == 1) {
                            "it"
                        } else {
                            "them"
                        }

                        textViewSyncStatus.text =
                            "Analyzing ${pendingUploadCount.formatNumberWithCommas()} $photoPlural to make $pronoun quickly and accurately searchable..."
                    }

                    ImmichUploadState.COMPLETED -> {
                        cardViewSyncStatus.alpha = 0f
                    }

                    ImmichUploadState.QUOTA_EXCEEDED -> {
                        // Sales host users never see the card for this state, though the text is
                        // still set.
                        cardViewSyncStatus.alpha = if (!isUserSalesHost()) 1f else 0f
                        textViewSyncStatus.text =
                            "New photos can't be analyzed because your online storage quota for \"Find a Photo\" has been exceeded"
                    }

                    ImmichUploadState.FAILED -> {
                        cardViewSyncStatus.alpha = if (!isUserSalesHost()) 1f else 0f
                        textViewSyncStatus.text =
                            "Something went wrong. Please try again later."
                    }

                    ImmichUploadState.PAUSED_DUE_TO_NETWORK_STATUS -> {
                        // The card is shown only if uploads are pending or the library scan hasn't
                        // reached COMPLETE. Otherwise the observer returns after setting the icon
                        // visibilities, leaving the card's alpha and text from the previous state.
                        val shouldDisplayCardView =
                            ImmichManager.instance.immichQueue.getPendingUploadTaskCount() != 0 ||
                                    PhotosLibraryScanner.instance.status.value !=
                                    PhotosLibraryScanner.PhotosLibraryScannerStatus.COMPLETE

                        if (!shouldDisplayCardView) {
                            logMessage("Wifi was disabled, but no photos need to be analyzed so we're not informing the user")
                            return@observe
                        }

                        cardViewSyncStatus.alpha = 1f
                        // Sales host users are told about any network loss, and other users
                        // specifically about Wi-Fi, matching the different pause conditions in the
                        // two messages.
                        textViewSyncStatus.text =
                            if (isUserSalesHost()) {
                                "Photo analysis is paused because you have no network connection"
                            } else {
                                "Photo analysis is paused because you are not connected to Wi-Fi"
                            }
                    }

                    ImmichUploadState.PAUSED_BY_USER -> {
                        cardViewSyncStatus.alpha = 1f
                        textViewSyncStatus.text = "Photo analysis is currently paused. Resume?"
                        binding.textViewSyncStatus.apply {
                            // Only "Resume?" is clickable, with taps debounced by 500 ms.
                            setSubstringAsClickableLink(
                                substring = "Resume?",
                                clickDebounceTimeMs = 500
                            ) {
                                // The guard stops repeated taps from calling login again once the
                                // pause flag has already been cleared.
                                if (!prefs.isImmichPausedByUser) return@setSubstringAsClickableLink

                                // The flag is cleared before login so that whatever login starts
                                // no longer sees the user pause.
                                prefs.isImmichPausedByUser = false

                                ImmichManager.instance.login()
                            }
                        }
                    }
                }
            }
        }

        return binding.root
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. "Try again" re-runs this check and
     * shows the dialog again while there is still no connection, or simply closes it once
     * connected. "Exit" removes this fragment.
     */
    fun maybeDisplayConnectionProblemAlertDialog() {
        if (NetworkMonitor.getInstance().networkState.value == NetworkMonitor.NetworkState.NO_CONNECTION) {
            logMessage("User has no internet connection upon opening FindPhotoFragment. Prompting them to fix this.")

            AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme).apply {
                setTitle("No internet connection")
                setMessage("Please check your internet connection and try again.")
                setCancelable(false)
                setPositiveButton("Try again") { dialog, which ->
                    maybeDisplayConnectionProblemAlertDialog()
                }
                setNeutralButton("Exit") { dialog, which ->
                    mainViewModel.removeCurrentFragment()
                }
            }.show()
        }
    }

    private fun requestMicrophonePermission() {
        // The cast assumes the host is MainActivity; its counter is increased before every launch,
        // including retries from the rationale dialog.
        val mainActivity = requireActivity() as MainActivity
        mainActivity.letFragmentHandlePermissionResultCount += 1

        microphonePermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
    }

    private fun startRecording() {
        // Free-form model with partial results enabled, so onPartialResults fills the search field
        // while the user talks; offline recognition is preferred when there is no internet.
        val speechRecognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            )
            putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, requireActivity().packageName)
            putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
            putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, !isConnectedToInternet())
        }
        // If startListening throws, the code first returns when the fragment has no activity,
        // because requireActivity and the binding would fail. Otherwise it logs the error,
        // restores the microphone icon and offers a bar whose action opens a help page.
        try {
            speechRecognizer?.startListening(speechRecognizerIntent)
        } catch (throwable: Throwable) {
            // Fragment may already be detached
            if (activity == null) return

            val stackTrace = throwable.stackTraceToString()
            logMessage("Speech recognizer couldn't be started with error: $throwable and stack trace: $stackTrace")

            binding.imageViewMicrophone.visibility = View.VISIBLE
            binding.speechWaveformView.visibility = View.INVISIBLE

            showCafeBar(
                requireActivity(),
                binding.root,
                "You must have Google Voice Typing enabled on your device",
                "ENABLE",
                -1
            ) {
                openWebPage(
                    requireActivity(),
                    "https://voice-typing-help.example/enable-google-voice-typing.html"
                )
            }
        }

        // The animation starts after the attempt, while the switch from microphone icon to
        // waveform waits for onReadyForSpeech.
        binding.speechWaveformView.play()

        binding.speechWaveformView.setRecognitionListener(object : RecognitionListenerAdapter() {
            override fun onReadyForSpeech(params: Bundle?) {
                binding.imageViewMicrophone.visibility = View.INVISIBLE
                binding.speechWaveformView.visibility = View.VISIBLE
            }

            override fun onBeginningOfSpeech() {
                // Clears any earlier query as soon as speech begins, so partial results don't get
                // appended to old text.
                binding.editTextSearchInput.setText("")
            }

            // Hides the waveform at once, then maps the code to a message. ERROR_CLIENT returns
            // before logging, the bar and the reset below; every other code shows its message for
            // 4_000 and restores the microphone icon.
            override fun onError(error: Int) {
                binding.speechWaveformView.visibility = View.INVISIBLE
                binding.speechWaveformView.stop()
                binding.speechWaveformView.play()

                // Codes not listed fall into the else branch, which includes the numeric code in
                // the message.
                val errorMessage = when (error) {
                    SpeechRecognizer.ERROR_AUDIO ->
                        "Speech recognition failed due to an audio error"
                    SpeechRecognizer.ERROR_CLIENT ->
                        "Speech recognition failed due to a client error"
                    SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS ->
                        "Speech recognition failed because Audio permission not granted"
                    SpeechRecognizer.ERROR_NETWORK ->
                        "Speech recognition failed due to a network error"
                    SpeechRecognizer.ERROR_NETWORK_TIMEOUT ->
                        "Speech recognition failed due to a network timeout error"
                    SpeechRecognizer.ERROR_NO_MATCH ->
                        "No match found"
                    SpeechRecognizer.ERROR_RECOGNIZER_BUSY ->
                        "Speech recognizer is busy. Please try again later."
                    SpeechRecognizer.ERROR_SERVER ->
                        "Speech recognition failed due to a server error"
                    SpeechRecognizer.ERROR_SPEECH_TIMEOUT ->
                        "Didn't catch that. Try speaking again."
                    else ->
                        "Speech recognition failed due to error with ID: $error"
                }

                if (error == SpeechRecognizer.ERROR_CLIENT) return

                logMessage("Error occurred during speech recognition: $errorMessage")

                showCafeBar(
                    requireActivity(),
                    binding.root,
                    errorMessage,
                    "DISMISS",
                    4_000,
                    null
                )

                // Stops the animation and the recognizer, then swaps the microphone icon back, so
                // the next tap starts from a clean state.
                binding.speechWaveformView.stop()
                speechRecognizer?.stopListening()
                binding.imageViewMicrophone.visibility = View.VISIBLE
                binding.speechWaveformView.visibility = View.INVISIBLE
            }

            // Takes only the first candidate from the results list; a missing bundle or list
            // yields null.
            override fun onPartialResults(partialResultsBundle: Bundle?) {
                val partialResultList =
                    partialResultsBundle?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)

                val partialResult: String? = if (partialResultsBundle != null &&
                    partialResultList != null
                ) {
                    partialResultList.firstOrNull()
                } else {
                    null
                }

                // An empty partial is ignored rather than written, so it can't blank text already
                // shown; null is skipped further down.
                if (partialResult?.isEmpty() == true) return

                logMessage("Partial speech result: $partialResult")

                if (partialResult != null) {
                    binding.editTextSearchInput.setText(partialResult)
                }
            }

            // A final result replaces the field text, stops the animation and runs the same search
            // path as a keyboard action; a null result leaves the UI as it was.
            override fun onResults(finalResultsBundle: Bundle?) {
                val finalResultList =
                    finalResultsBundle?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)

                val finalResult: String? = if (finalResultsBundle != null &&
                    finalResultList != null
                ) {
                    finalResultList.firstOrNull()
                } else {
                    null
                }

                logMessage("Final speech result: $finalResult")

                if (finalResult == null) return

                binding.editTextSearchInput.setText(finalResult)
                binding.speechWaveformView.stop()

                maybeNavigateToImmichWebViewVC()
            }
        })
    }

    /**
     * Three guards run in order: connectivity, then stored user id and access token, then a
     * non-empty query. Each guard shows its own message and returns before any URL is built. The
     * keyboard is hidden only once all three guards have passed.
     */
    fun maybeNavigateToImmichWebViewVC() {
        if (!isConnectedToInternet()) {
            logMessage("Aborting launch of ImmichWebViewFragment from FindPhotoFragment because user has no internet connection")

            showSimpleAlertDialog(
                activity = requireActivity(),
                title = "No internet connection",
                message = "Please check your internet connection and try again."
            )

            return
        }

        val userId = prefs.pkcUserId
        val accessToken: String? = prefs.immichUserAccessToken

        if (userId == null || accessToken == null) {
            // Only whether the token is null is logged, never its value.
            val loggedAccessToken = if (accessToken == null) "null" else "<redacted>"
            logMessage("Aborting launch of ImmichWebViewFragment from FindPhotoFragment with pkcUserId: $userId and immichUserAccessToken: $loggedAccessToken")

            showSimpleAlertDialog(
                activity = requireActivity(),
                title = "Something went wrong",
                message = "This feature is temporarily unavailable. Please try again later."
            )

            return
        }

        // Trimmed first, so a query of only spaces counts as empty and is rejected below.
        val searchQuery = binding.editTextSearchInput.text.toString().trim()

        if (searchQuery.isEmpty()) {
            logMessage("Aborting launch of ImmichWebViewFragment from FindPhotoFragment because search query is null or empty")

            Toast.makeText(
                requireActivity(),
                "Please enter a search query",
                Toast.LENGTH_SHORT
            ).show()

            return
        }

        val url = fetchImmichUrlWithSearchQuery(searchQuery)

        hideKeyboardIfNeeded()

        // On the production server the search URL is opened directly; otherwise it is first passed
        // through fetchImmichUrlWithSessionToken and the result is opened.
        if (ImmichManager.instance.isUsingImmichProductionServer) {
            val immichWebViewFragment =
                ImmichWebViewFragment.newInstance(url)

            mainViewModel.addFragment(immichWebViewFragment)
        } else {
            val sessionTokenUrl = fetchImmichUrlWithSessionToken(url)
            val immichWebViewFragment =
                ImmichWebViewFragment.newInstance(sessionTokenUrl)

            mainViewModel.addFragment(immichWebViewFragment)
        }
    }

    /**
     * Appends a "search" path segment to the server base URL and adds the query as a JSON object
     * string.
     */
    fun fetchImmichUrlWithSearchQuery(searchQuery: String): URL {
        val baseUrl = ImmichManager.instance.getImmichServerBaseUrl()
        val url = Uri.parse(baseUrl)
            .buildUpon()
            .appendPath("search")
            .build()

        // JSONObject escapes quotes and backslashes in the user's text, so the query stays a
        // single valid JSON string.
        val queryJson = JSONObject().apply {
            put("query", searchQuery)
        }.toString()

        // Uri.Builder percent-encodes the parameter: a query of dog becomes
        // query=%7B%22query%22%3A%22dog%22%7D, followed by inApp=1.
        val uri = url.buildUpon()
            .appendQueryParameter("query", queryJson)
            .appendQueryParameter("inApp", "1") // Marks the request as coming from the app
            .build()

        return URL(uri.toString())
    }

    override fun onResume() {
        super.onResume()

        // Both inactivity checks are taken before the visit timestamp below is set to the current
        // time.
        val bgServiceCanceledDueToInactivity = shouldCancelBackgroundUploadsDueToFindPhotoInactivity()
        val pausedDueToInactivity = isFindPhotoPausedDueToInactivity()
        // Uploads are restarted only when they are enabled and at least one of the inactivity
        // conditions holds; login is the same call the Resume link uses.
        val restartImmichUploads =
            ImmichManager.instance.isImmichUploadEnabled &&
                    (pausedDueToInactivity || bgServiceCanceledDueToInactivity)

        prefs.lastVisitedFindPhotoTimestamp =
            System.currentTimeMillis()

        if (restartImmichUploads) {
            logMessage("Restarting Immich uploads from `FindPhotoFragment` because bgServiceCanceledDueToInactivity: $bgServiceCanceledDueToInactivity and pausedDueToInactivity: $pausedDueToInactivity")

            ImmichManager.instance.login()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Removing the listener stops back-stack changes from touching a binding whose view has
        // been destroyed.
        parentFragmentManager.removeOnBackStackChangedListener(onBackStackChangeListener)

        // The recognizer is stopped and then destroyed, releasing it together with the view it was
        // wired to.
        speechRecognizer?.stopListening()
        speechRecognizer?.destroy()
    }
}
