/*
 * Drives a Google Photos backup from an instructions screen. It creates a Picker API session,
 * opens the returned picker URI in a Custom Tab, checks the session each time the fragment is
 * started again, then pages through the picked media items into BackupData and hands off to a
 * backup screen. Session state (sessionId, pollInterval, expireTime, isUserPickingPhotos) lives in
 * GooglePhotosPickerNetwork, so each step reads and writes it there rather than passing values
 * along. The order is: create the session, start the lifecycle-bound polling job, launch the tab;
 * onStart then marks that the user came back. The three network steps each catch every Throwable
 * themselves, and most failure paths end by hiding the progress view and showing an error dialog.
 */
package com.seltemex.picturekeeperlibrary.ui.googlePhotosPicker

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.google.photos.types.proto.VideoProcessingStatus
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.GooglePhotosAsset
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.databinding.SelectFilesAlreadyBackedUpDialogLayoutBinding
import com.seltemex.picturekeeperlibrary.databinding.FragmentGooglePhotosPickerInstructionsBinding
import com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi.GetMediaItemsResponse
import com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi.GooglePhotosPickerNetwork
import com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi.PickingSession
import com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi.PollingConfig
import com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi.Type
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.backup.BackupCopierFragment
import com.seltemex.picturekeeperlibrary.ui.backup.SetPhoneDownFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.drivePermissions.YoutubeVideoPlayerFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.isChromeOS
import com.seltemex.picturekeeperlibrary.utils.isConnectedToInternet
import com.seltemex.picturekeeperlibrary.utils.getYearFromDate
import com.seltemex.picturekeeperlibrary.utils.parseDateFromGooglePhotosPickerApi
import com.seltemex.picturekeeperlibrary.utils.setAlertDialogWidthToFull
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.storage.BackupDbHelper

import java.io.IOException
import java.net.UnknownHostException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keeps only view, job and return-flag state on the instance; the picker session itself is read
 * through GooglePhotosPickerNetwork by class name, so it is not tied to any one instance of this
 * fragment.
 */
class GooglePhotosPickerInstructionsFragment : BaseFragment() {

    /**
     * Set in onCreateView; the binding getter asserts non-null, so reading it while _binding is
     * null throws NullPointerException.
     */
    private var _binding: FragmentGooglePhotosPickerInstructionsBinding? = null
    private val binding get() = _binding!!

    /**
     * Activity-scoped, so this fragment and the screens it opens share one MainViewModel for
     * navigation.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Handle of the coroutine started by startPollingForGooglePhotosPickerResult, kept so a new
     * session cancels the previous poller and so the error and timeout paths can stop it.
     */
    private var googlePhotosPickerPollingJob: Job? = null
    /**
     * Set false just before the Custom Tab opens and true in onStart while a picking session is
     * active; the poll uses it to tell "still in the picker" from "came back without choosing". A
     * failed session creation also sets it true.
     */
    private var userHasReturnedFromPicker: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToParent false, since the fragment framework adds the returned root
        // to the container itself.
        _binding = FragmentGooglePhotosPickerInstructionsBinding.inflate(
            inflater, container, false
        )

        // Main instructions
        var spannableMainInstructions = SpannableString(
            resources.getString(
                R.string.google_photos_picker_top_instructions
            )
        )

        // 134 and 141 are fixed character offsets into the resource string, end exclusive, so
        // seven characters get the size, bold and color spans. Editing or translating that string
        // moves the styled characters, and an end past the string's length makes setSpan throw
        // IndexOutOfBoundsException.
        spannableMainInstructions.setSpan(
            RelativeSizeSpan(1.07f),
            134,
            141,
            0
        )
        spannableMainInstructions.setSpan(
            StyleSpan(Typeface.BOLD),
            134,
            141,
            0
        )
        // SPAN_EXCLUSIVE_EXCLUSIVE here versus flag 0 on the other spans makes no visible
        // difference, because a SpannableString's text cannot change after creation.
        spannableMainInstructions.setSpan(
            ForegroundColorSpan(Color.parseColor("#CC000000")),
            134,
            141,
            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        binding.textViewTopInstructions.text = spannableMainInstructions

        // Step 1 instructions
        val step1Instructions = getString(R.string.google_photos_picker_step_1_of_3)

        val spannableStep1 = SpannableString(step1Instructions)

        // Each step string gets the same size, bold and color spans over characters 0 to 11, since
        // the end index 12 is exclusive; these offsets, like those below, must be kept in step
        // with their own string resources.
        spannableStep1.setSpan(
            RelativeSizeSpan(1.07f),
            0,
            12,
            0
        )
        spannableStep1.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            12,
            0
        )
        spannableStep1.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF0000")),
            0,
            12,
            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        binding.textViewStep1.text = spannableStep1

        // Step 2 instructions
        val step2Instructions = getString(R.string.google_photos_picker_step_2_of_3)

        val spannableStep2 = SpannableString(step2Instructions)

        spannableStep2.setSpan(
            RelativeSizeSpan(1.07f),
            0,
            12,
            0
        )
        spannableStep2.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            12,
            0
        )
        spannableStep2.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF0000")),
            0,
            12,
            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Step 2 also bolds and colors characters 24 to 27, while step 3 below uses 24 to 28, so
        // each range is specific to its string.
        spannableStep2.setSpan(
            StyleSpan(Typeface.BOLD),
            24,
            28,
            0
        )
        spannableStep2.setSpan(
            ForegroundColorSpan(Color.parseColor("#CC000000")),
            24,
            28,
            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        binding.textViewStep2.text = spannableStep2

        // Step 3 instructions
        val step3Instructions = getString(R.string.google_photos_picker_step_3_of_3)

        val spannableStep3 = SpannableString(step3Instructions)

        spannableStep3.setSpan(
            RelativeSizeSpan(1.07f),
            0,
            12,
            0
        )
        spannableStep3.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            12,
            0
        )
        spannableStep3.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF0000")),
            0,
            12,
            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableStep3.setSpan(
            StyleSpan(Typeface.BOLD),
            24,
            29,
            0
        )
        spannableStep3.setSpan(
            ForegroundColorSpan(Color.parseColor("#CC000000")),
            24,
            29,
            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        binding.textViewStep3.text = spannableStep3

        // Back button
        binding.buttonBack.setOnClickListener {
            // Navigation goes through the shared MainViewModel rather than being handled inside
            // this fragment.
            mainViewModel.removeCurrentFragment()
        }

        // Open Google Photos Picker button
        binding.buttonOpenGooglePhotosPicker.setOnClickListener {
            // The progress view goes up first and stays up while the user is in the picker; the
            // failure, timeout, empty-selection and last-page paths later dismiss it.
            showProgressView()
            maybeOpenGooglePhotosPicker()
        }

        // Video tutorial button
        binding.buttonVideoTutorial.setOnClickListener {
            val youtubeVideoPlayerFragment = YoutubeVideoPlayerFragment()
            youtubeVideoPlayerFragment.showingGooglePhotosPickerVideo = true
            mainViewModel.addFragment(youtubeVideoPlayerFragment)
        }

        return binding.root
    }

    private fun maybeOpenGooglePhotosPicker() {
        // The connectivity check runs on the IO dispatcher; session creation is moved back to Main
        // because it uses the activity and launches the Custom Tab.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                if (isConnectedToInternet()) {
                    withContext(Dispatchers.Main) {
                        createGooglePhotosPickerSession()
                    }
                } else {
                    // A false connectivity result is turned into an IOException so it reaches the
                    // no-internet dialog below. createGooglePhotosPickerSession catches its own
                    // Throwables, so this catch only sees the connectivity path.
                    throw IOException()
                }
            } catch (e: IOException) {
                logMessage(
                    "Error occurred within `maybeOpenGooglePhotosPicker()`: ${e.stackTraceToString()}"
                )

                withContext(Dispatchers.Main) {
                    dismissProgressView()
                    showAlertDialog {
                        setTitle("No internet access")
                        setMessage(
                            "To backup from Google Photos, you must be connected to the internet." +
                            " Check your connection and try again."
                        )
                        setPositiveButton("Dismiss", null)
                    }
                }
            }
        }
    }

    /**
     * Creates a Picker session, stores its id and poll interval in GooglePhotosPickerNetwork,
     * starts the poller and opens pickerUri in a Custom Tab. Any Throwable, such as a null body,
     * an unparsable interval or a null pickerUri, is logged. The picking flags are then reset, the
     * poller is cancelled, and an error dialog replaces the progress view.
     */
    internal suspend fun createGooglePhotosPickerSession() {
        try {
            logMessage(
                "User opened Google Photos Picker with Google account: " +
                prefs.lastGoogleAccountEmailUsed
            )

            // Cleared before the request, so a poll still in flight for an earlier session returns
            // at its isUserPickingPhotos check instead of acting.
            GooglePhotosPickerNetwork.isUserPickingPhotos = false

            val pickingConfig = PollingConfig(
                pollInterval = "10s",
                timeoutIn = "3s"
            )

            // Only the request body; nothing below reads these fields back. The id and pickerUri
            // used afterwards come from the response body.
            val pickingSession = PickingSession(
                id = "12345",
                pickerUri = "google.com",
                pollingConfig = pickingConfig,
                expireTime = "2014-10-02T15:01:23Z",
                mediaItemsSet = false
            )

            val service = GooglePhotosPickerNetwork.fetchGooglePhotosPickerService()

            val createSessionResponse = service.createSession(pickingSession)
            // A null body is turned into an exception carrying the error body and message, so it
            // ends in the catch below like any other failure.
            val createPickingSession: PickingSession = createSessionResponse.body()
                ?: throw RuntimeException(
                    "Value of createSessionResponse.body() is null. " +
                    "Error body: ${createSessionResponse.errorBody()}, " +
                    "message: ${createSessionResponse.message()}"
                )

            // The URI to open the Google Photos Picker:
            val pickerUri = createPickingSession.pickerUri
            val sessionId = createPickingSession.id
            // The value is an amount of time in seconds and ends with an 's':
            val sessionPollIntervalSeconds = createPickingSession.pollingConfig?.pollInterval
                ?.dropLast(1)?.toInt()

            // Store variables:
            GooglePhotosPickerNetwork.sessionId = sessionId
            // A null interval leaves the stored pollInterval unchanged. The parse above turns
            // "10s" into "10" and then 10, while a value such as "2.5s" throws
            // NumberFormatException into the catch.
            sessionPollIntervalSeconds?.let {
                GooglePhotosPickerNetwork.pollInterval = it
            }

            // The poller starts before the tab opens, so isUserPickingPhotos is already true and a
            // job exists while the user is in the picker; if launching the tab fails, the catch
            // cancels this job again.
            startPollingForGooglePhotosPickerResult()

            withContext(Dispatchers.Main) {
                // Cleared just before leaving for the picker; onStart sets it back to true when
                // the fragment is started again with a picking session still open.
                userHasReturnedFromPicker = false

                // Build a Custom Tab with the customized UI and launch it:
                val customTabPackageName = GooglePhotosTools.getPackageNameForOpeningCustomTab(
                    requireActivity()
                )

                // Title hidden, default color scheme with no custom colors, share menu off.
                val customTabsIntent = CustomTabsIntent.Builder()
                    .setShowTitle(false)
                    .setDefaultColorSchemeParams(
                        CustomTabColorSchemeParams.Builder()
                            .build()
                    )
                    .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                    .build()

                // Pins the intent to the package returned by getPackageNameForOpeningCustomTab,
                // and SINGLE_TOP reuses that activity if it is already on top instead of stacking
                // another.
                customTabsIntent.intent.setPackage(customTabPackageName)
                customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                // Browser-specific extras passed by string key to turn off the download and star
                // buttons in the tab.
                customTabsIntent.intent.putExtra(
                    "org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_DOWNLOAD_BUTTON", true
                )
                customTabsIntent.intent.putExtra(
                    "org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_STAR_BUTTON", true
                )

                // pickerUri!! throws NullPointerException when the response has no URI, which the
                // catch handles like any other failure.
                customTabsIntent.launchUrl(requireActivity(), Uri.parse(pickerUri!!))
            }
        } catch (e: Throwable) {
            logMessage(
                "Failure occurred while creating Google Photos Picker API session: " +
                "${e.stackTraceToString()} and message: ${e.message}"
            )

            // Reset variables:
            userHasReturnedFromPicker = true
            // With isUserPickingPhotos false and the job cancelled, neither onStart nor a later
            // poll acts on the failed session.
            GooglePhotosPickerNetwork.isUserPickingPhotos = false
            googlePhotosPickerPollingJob?.cancel()

            withContext(Dispatchers.Main) {
                dismissProgressView()

                val message = if (
                    e is UnknownHostException
                ) {
                    "Please check your network connection and try again."
                } else {
                    "An error occurred while attempting to access your Google Photos " +
                    "library: ${e.message}"
                }

                showAlertDialog {
                    setTitle("Something went wrong")
                    setMessage(message)
                    setPositiveButton("Dismiss", null)
                    setCancelable(false)
                }
            }
        }
    }

    private fun startPollingForGooglePhotosPickerResult() {
        // Any previous poller is cancelled first, so each call leaves this fragment with only the
        // newly launched job in googlePhotosPickerPollingJob.
        googlePhotosPickerPollingJob?.cancel()

        GooglePhotosPickerNetwork.isUserPickingPhotos = true

        // Runs in lifecycleScope on IO, so the job also ends when the fragment's lifecycle is
        // destroyed.
        googlePhotosPickerPollingJob = lifecycleScope.launch(Dispatchers.IO) {
            // Continue polling while in the STARTED lifecycle state (this will continue polling if
            // the user leaves and then returns to Android PictureKeeper while the Google Photos
            // Picker is opened), and suspend this coroutine while in the STOPPED lifecycle state
            // (e.g. if the user minimizes or closes Android PictureKeeper while in the process of
            // using the Google Photos Picker):
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // repeatOnLifecycle starts this block each time the lifecycle reaches STARTED and
                // cancels it when the lifecycle drops below, so one poll runs per start. A poll
                // that returns early leaves the job suspended until the next STARTED.
                pollPickerSessionForResults()
            }
        }
    }

    /**
     * Performs one status check of the current session. It reads sessionId and isUserPickingPhotos
     * from GooglePhotosPickerNetwork and userHasReturnedFromPicker from this fragment, then takes
     * one of three branches: items chosen, still picking, or returned with nothing chosen. A
     * separate check on timeoutIn can then end the session.
     */
    internal suspend fun pollPickerSessionForResults() {
        try {
            if (GooglePhotosPickerNetwork.sessionId != null) {
                val service = GooglePhotosPickerNetwork.fetchGooglePhotosPickerService()

                val getSessionInfoResponse = service.getSessionInfo(
                    sessionId = GooglePhotosPickerNetwork.sessionId!!
                )
                // As in session creation, a null body becomes an exception handled by the catch at
                // the end.
                val sessionInfo: PickingSession = getSessionInfoResponse.body()
                    ?: throw RuntimeException(
                        "Value of getSessionInfoResponse.body() is null. " +
                        "Error body: ${getSessionInfoResponse.errorBody()}, " +
                        "message: ${getSessionInfoResponse.message()}"
                    )

                // Checked again after the network round trip, because the flag may have been
                // cleared meanwhile. This happens by session creation or by a poll that already
                // began fetching items, and this poll must not fetch the same items a second time.
                if (!GooglePhotosPickerNetwork.isUserPickingPhotos) {
                    logMessage(
                        "Aborting `pollPickerSessionForResults()`, as user has already made " +
                        "selections"
                    )

                    // Abort here if the user has already made selections:
                    return
                }

                // The value is an amount of time in seconds and ends with an 's':
                val sessionPollIntervalSeconds = sessionInfo.pollingConfig?.pollInterval
                    ?.dropLast(1)?.toInt()
                // timeoutIn is kept as the raw string, since only the exact value "0s" is tested
                // below.
                val timeoutIn = sessionInfo.pollingConfig?.timeoutIn
                val expireTime = sessionInfo.expireTime
                val mediaItemsSet = sessionInfo.mediaItemsSet

                // Store variables:
                GooglePhotosPickerNetwork.expireTime = expireTime
                sessionPollIntervalSeconds?.let {
                    GooglePhotosPickerNetwork.pollInterval = it
                }
                // Clearing isUserPickingPhotos before fetching makes later polls return at the
                // check above, and stops onStart from treating a later start as a return from the
                // picker.
                if (mediaItemsSet && GooglePhotosPickerNetwork.isUserPickingPhotos) {
                    logMessage(
                        "User has finished making selections in the Google Photos Picker " +
                        "and pressed the \"Done\" button. Session expires at: $expireTime"
                    )

                    GooglePhotosPickerNetwork.isUserPickingPhotos = false

                    // Resets the shared BackupData so the pages appended by
                    // fetchPickedGooglePhotosItems start from an empty backup.
                    BackupData.instance.resetBackupData(isStartingBackup = true)
                    fetchPickedGooglePhotosItems(pageToken = null)
                } else if (!userHasReturnedFromPicker) {
                    // Nothing picked yet and the user has not come back, so this only logs; it is
                    // the branch the first poll takes right after the tab is launched.
                    val pollInterval = GooglePhotosPickerNetwork.pollInterval
                    val expireDate = expireTime.parseDateFromGooglePhotosPickerApi()
                    logMessage(
                        "User is making selections in the Google Photos Picker. Polling again in " +
                        "$pollInterval seconds. Timeout in: ${timeoutIn}. Expires at: $expireDate."
                    )
                } else {
                    logMessage(
                        "User has returned from the Google Photos Picker without making any " +
                        "selections. Deleting Picker session..."
                    )

                    // Cleared before deleting, so even if deletePickerSession fails, later starts
                    // neither show progress nor poll this session as active.
                    GooglePhotosPickerNetwork.isUserPickingPhotos = false

                    GooglePhotosTools.deletePickerSession(
                        sessionId = GooglePhotosPickerNetwork.sessionId!!
                    )

                    // Toasts and the progress view need the main thread, while this poll runs on
                    // IO.
                    withContext(Dispatchers.Main) {
                        Toast.makeText(
                            requireActivity(),
                            "No photos were selected",
                            Toast.LENGTH_LONG
                        ).show()

                        dismissProgressView()
                    }
                }

                // Stop polling once the session has timed out:
                if (timeoutIn == "0s") {
                    // Only the exact string "0s" ends the session here; any other value, or null,
                    // lets the next start poll again.
                    logMessage("Google Photos Picker timeout reached.")

                    GooglePhotosPickerNetwork.isUserPickingPhotos = false

                    withContext(Dispatchers.Main) {
                        dismissProgressView()
                        showAlertDialog {
                            setTitle("Session expired")
                            setMessage("Your Google Photos session expired. Please try again.")
                            positiveButton("Dismiss")
                            setCancelable(false)
                        }
                    }

                    // Stop any more polling jobs. This poll runs inside that job, so it is
                    // cancelled only once the dialog is up; cancelled first, the switch to Main
                    // above would throw and the dialog would never show.
                    googlePhotosPickerPollingJob?.cancel()
                }
            } else {
                throw RuntimeException("Can't call `pollPickerSessionForResults()` because " +
                                       "`sessionId` is null")
            }
        } catch (e: Throwable) {
            // Android 15+ blocks background network calls, so an IOException while the lifecycle
            // is not STARTED is expected there and is only logged:
            if (e is IOException &&
                lifecycle.currentState < Lifecycle.State.STARTED &&
                Build.VERSION.SDK_INT >= 35) {
                // The Android 15 path only logs, matching the existing comment above.
                logMessage(
                    "IOException occurred in the background in Android 15+. This can be ignored, " +
                    "as it is the result of Android blocking background network calls."
                )
                // Returns without clearing isUserPickingPhotos or cancelling the job, so the
                // session stays open and the next STARTED transition polls it again.
                return
            }

            logMessage(
                "Failure occurred while polling Google Photos Picker API: lifecycle state: " +
                "${lifecycle.currentState} ${e.stackTraceToString()}, and message: ${e.message}"
            )

            // Any other failure ends picking: the flag is cleared so onStart no longer shows
            // progress, then the error dialog is shown and the job is cancelled.
            GooglePhotosPickerNetwork.isUserPickingPhotos = false

            withContext(Dispatchers.Main) {
                dismissProgressView()

                val message = if (
                    e is UnknownHostException
                ) {
                    "Please check your network connection and try again."
                } else {
                    "An error occurred while fetching photos from your Google Photos library: " +
                    "${e.message}"
                }

                showAlertDialog {
                    setTitle("Something went wrong")
                    setMessage(message)
                    setPositiveButton("Dismiss", null)
                    setCancelable(false)
                }
            }

            // After the dialog, since this poll runs inside the job it cancels.
            googlePhotosPickerPollingJob?.cancel()
        }
    }

    /**
     * Fetches one page of at most pageSize picked items and adds each as a GooglePhotosAsset to
     * BackupData. It then calls itself with nextPageToken, and a null or empty token ends the
     * chain. If the service fills each page, 250 items take three calls returning 100, 100 and 50.
     * A failure on any page shows the error dialog and leaves earlier pages' assets in BackupData.
     */
    private suspend fun fetchPickedGooglePhotosItems(pageToken: String?) {
        try {
            if (GooglePhotosPickerNetwork.sessionId == null) {
                throw RuntimeException("Can't call `fetchPickedGooglePhotosItems()` because " +
                                       "`sessionId` is null")
            }

            val service = GooglePhotosPickerNetwork.fetchGooglePhotosPickerService()

            val pageSize = 100
            val getMediaItemsResponse = service.getMediaItems(
                sessionId = GooglePhotosPickerNetwork.sessionId!!,
                pageSize = pageSize,
                pageToken = pageToken
            )
            val mediaItemsResponse: GetMediaItemsResponse = getMediaItemsResponse.body()
                ?: throw RuntimeException(
                    "Value of getMediaItemsResponse.body() is null. " +
                    "Error body: ${getMediaItemsResponse.errorBody()}, " +
                    "message: ${getMediaItemsResponse.message()}"
                )

            val mediaItems = mediaItemsResponse.mediaItems
            val nextPageToken = mediaItemsResponse.nextPageToken

            logMessage(
                "Found ${mediaItems.size} Google Photos media items on current page."
            )

            for (i in 0 until mediaItems.size) {
                val mediaItem = mediaItems[i]

                val baseUrl = mediaItem.mediaFile.baseUrl
                val filename = mediaItem.mediaFile.filename
                val currentPickingSessionId = mediaItem.id
                // The when is used as a value with no else branch, so it must cover every Type
                // constant; TYPE_UNSPECIFIED maps to OTHER.
                val assetType = when (mediaItem.type) {
                    Type.PHOTO -> PKAssetType.PHOTO
                    Type.VIDEO -> PKAssetType.VIDEO
                    Type.TYPE_UNSPECIFIED -> PKAssetType.OTHER
                }

                // Videos whose processing status is not READY are skipped and never reach
                // BackupData. A video item with null videoMetadata throws NullPointerException at
                // the !!, ending the whole fetch in the catch below.
                if (assetType == PKAssetType.VIDEO &&
                    mediaItem.mediaFile.mediaFileMetadata.videoMetadata!!.processingStatus !=
                    VideoProcessingStatus.READY
                ) {
                    logMessage(
                        "User selected a video that is not yet processed. Skipping this file."
                    )
                    continue
                }

                val creationTime = mediaItem.createTime.parseDateFromGooglePhotosPickerApi()
                // A createTime that fails to parse falls back to the current time and the plain
                // name "Google Photos"; otherwise the name carries the year from getYearFromDate.
                val creationTimeMillis = creationTime?.time ?: System.currentTimeMillis()
                val mediaName = if (creationTime == null) {
                    "Google Photos"
                } else {
                    val year = creationTime.getYearFromDate()
                    "Google Photos from $year"
                }

                val googlePhotosAsset = GooglePhotosAsset(
                    assetType = assetType,
                    mediaName = mediaName,
                    fileName = filename,
                    currentPickingSessionId = currentPickingSessionId,
                    fileSizeBytes = 0,
                    creationTimeMillis = creationTimeMillis,
                    baseUrl = baseUrl
                )

                // Check whether the same Google Photos asset has been added to Google Drive
                // previously:
                val alreadyCopied = BackupDbHelper.instance.assetIsAlreadyInDatabase(
                    phoneAsset = googlePhotosAsset
                )
                // This flag is what startBackupOrShowAlertDialog later counts and, on Skip, uses
                // to remove assets already in the backup database.
                val detectedPreviousBackup = alreadyCopied
                googlePhotosAsset.isAssetAlreadyBackedUp = detectedPreviousBackup

                BackupData.instance.addGooglePhotosAssetToBackup(googlePhotosAsset)
            }

            // A null or empty token marks the last page; only then is the progress view dismissed
            // and the backup decision made, on Main because that shows dialogs and toasts.
            if (nextPageToken.isNullOrEmpty()) {
                withContext(Dispatchers.Main) {
                    logMessage(
                        "User picked a total of ${BackupData.instance.assetsToCopy} " +
                        "Google Photos media items"
                    )

                    dismissProgressView()
                    startBackupOrShowAlertDialog()
                }
            } else {
                // Each page adds one level of recursion. The chain runs inside the polling job, so
                // cancelling that job stops it at its next suspension point.
                fetchPickedGooglePhotosItems(pageToken = nextPageToken)
            }
        } catch (e: Throwable) {
            logMessage(
                "Failure occurred while fetching the picked photos from Google Photos Picker API: " +
                "${e.stackTraceToString()} and message: ${e.message}"
            )

            withContext(Dispatchers.Main) {
                dismissProgressView()

                val message = if (e is UnknownHostException) {
                    "Please check your network connection and try again."
                } else {
                    "An error occurred while fetching the picked photos from your Google Photos " +
                    "library: ${e.message}"
                }

                showAlertDialog {
                    setTitle("Something went wrong")
                    setMessage(message)
                    setPositiveButton("Dismiss", null)
                    setCancelable(false)
                }
            }

            // isUserPickingPhotos is already false by now, because the poll cleared it before
            // calling this. Cancelled after the dialog, since the fetch runs inside the job.
            googlePhotosPickerPollingJob?.cancel()
        }
    }

    /**
     * Runs after every page is in. With no asset added it only toasts, and with none backed up
     * before it starts the backup. Otherwise it shows a dialog to skip the earlier ones, back them
     * up again, or cancel. For example, 2 flagged of 5 selected gives the plural title, the plural
     * message with 2 and 5, and a visible Skip button.
     */
    private fun startBackupOrShowAlertDialog() {
        val selectedAssets = BackupData.instance.backupPhotos.size +
            BackupData.instance.backupVideos.size

        // Only go forth if at least one Google Photos asset was added to the backup:
        if (selectedAssets == 0) {
            logMessage("No valid Google Photos assets were added to the backup")

            Toast.makeText(
                requireActivity(),
                "No valid files were selected for backup",
                Toast.LENGTH_LONG
            ).show()

            return
        }

        val photosAlreadyBackedUp =
            BackupData.instance.backupPhotos.count { it.isAssetAlreadyBackedUp }
        val videosAlreadyBackedUp =
            BackupData.instance.backupVideos.count { it.isAssetAlreadyBackedUp }
        val alreadyBackedUpAssets = photosAlreadyBackedUp + videosAlreadyBackedUp

        if (alreadyBackedUpAssets == 0) {
            startBackup()
            return
        }

        // The alertDialog field is reused for this dialog, so any dialog it still holds is
        // dismissed first.
        alertDialog?.dismiss()

        val dialogBinding = SelectFilesAlreadyBackedUpDialogLayoutBinding.inflate(
            LayoutInflater.from(requireActivity())
        )

        dialogBinding.textViewTitle.text = if (alreadyBackedUpAssets == 1) {
            "File already backed up"
        } else {
            "Files already backed up"
        }

        // One of one and one of many have their own strings; every other case formats the plural
        // string with the backed-up count and the total.
        dialogBinding.textViewMessage.text = if (alreadyBackedUpAssets == 1 &&
                                                 selectedAssets == 1) {
            requireActivity().getString(
                R.string.select_files_backup_file_already_selected_one_of_one
            )
        } else if (alreadyBackedUpAssets == 1 &&
                   selectedAssets > 1) {
            requireActivity().getString(
                R.string.select_files_backup_file_already_selected_one_of_many
            )
        } else {
            requireActivity().getString(
                R.string.select_files_backup_file_already_selected_plural,
                alreadyBackedUpAssets,
                selectedAssets
            )
        }

        logMessage(
            "User selected Google Photos file(s) that were previously backed up. Showing them " +
            "message: \"${dialogBinding.textViewMessage.text}\""
        )

        // Skip is hidden when every selected asset is flagged, for example 3 of 3, since skipping
        // would leave nothing to copy.
        dialogBinding.buttonSkip.visibility =
            if (selectedAssets > alreadyBackedUpAssets) {
                View.VISIBLE
            } else {
                View.GONE
            }

        dialogBinding.buttonSkip.setOnClickListener {
            logMessage("User chose the option: \"Skip if already backed up\"")

            alertDialog?.dismiss()

            // Removing the flagged assets from both lists leaves only new ones; startBackup then
            // decides from assetsToCopy whether to go on.
            BackupData.instance.backupPhotos.removeIf { backupPhoto ->
                backupPhoto.isAssetAlreadyBackedUp
            }
            BackupData.instance.backupVideos.removeIf { backupVideo ->
                backupVideo.isAssetAlreadyBackedUp
            }
            startBackup()
        }

        dialogBinding.buttonBackupAgain.text = if (alreadyBackedUpAssets == 1) {
            "Backup file again"
        } else {
            "Backup these files again"
        }

        dialogBinding.buttonBackupAgain.setOnClickListener {
            logMessage("User chose option: \"${dialogBinding.buttonBackupAgain.text}\"")

            alertDialog?.dismiss()
            startBackup()
        }

        dialogBinding.buttonCancel.setOnClickListener {
            logMessage("User chose option: \"Cancel\"")

            alertDialog?.dismiss()
        }

        val dialogBuilder = AlertDialog.Builder(
            requireActivity(),
            R.style.MyAlertDialogTheme_Wide
        )

        dialogBuilder.setView(dialogBinding.root)

        alertDialog = dialogBuilder.create()

        // The full-width setting is applied to the created dialog before show, and the dialog is
        // held in alertDialog so the buttons above can dismiss it.
        setAlertDialogWidthToFull(alertDialog!!, requireActivity())

        alertDialog!!.show()
    }

    /**
     * Hands off to the copy flow only when assetsToCopy is above zero, marking the backup as
     * GOOGLE_PHOTOS first. Manual backups and ChromeOS go to BackupCopierFragment, other cases to
     * SetPhoneDownFragment, and both replace this fragment.
     */
    private fun startBackup() {
        if (BackupData.instance.assetsToCopy.get() > 0) {
            val assetsToCopy = BackupData.instance.assetsToCopy

            val photos = BackupData.instance.backupPhotos.size
            val videos = BackupData.instance.backupVideos.size
            logMessage(
                "User selected $assetsToCopy Google Photos files to backup (" +
                "$photos photos and $videos videos)"
            )

            BackupData.instance.backupType = BackupData.BackupType.GOOGLE_PHOTOS

            if (App.isManualBackup || isChromeOS()) {
                mainViewModel.replaceCurrentFragment(BackupCopierFragment())
            } else {
                mainViewModel.replaceCurrentFragment(SetPhoneDownFragment())
            }
        } else {
            logMessage("No valid Google Photos assets were added to the backup")

            Toast.makeText(
                requireActivity(),
                "No valid files were selected for backup",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    // Show progress while the picked items are fetched once the user is back from the Google
    // Photos Picker:
    override fun onStart() {
        super.onStart()

        if (GooglePhotosPickerNetwork.isUserPickingPhotos) {
            // A true isUserPickingPhotos means a session is open, so this start counts as a return
            // from the picker. The poll that repeatOnLifecycle starts for this STARTED state reads
            // the flag to choose between waiting and deleting the session.
            userHasReturnedFromPicker = true

            showProgressView("Fetching your selected photos...")
        }
    }
}
