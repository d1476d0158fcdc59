/*
 * Shows a subscriber's backup status screen: a status card with pause or resume, a sync-progress
 * card, and links to browse files, help, the plan and settings. When
 * `prefs.requireBiometricsToAccessKeepSafe` is set, the content stays hidden until a biometric
 * prompt started in `onResume` succeeds. After that, each resume shows an upload-consent dialog
 * unless the user paused backup, then runs a permission chain: photos, contacts, storage,
 * `allPermissionsWereGranted`, `restartImmich`. The fields `isRequestingPermissions`,
 * `pendingIsUserUnpausing` and `lastPhotoPermissionState` carry state across the asynchronous
 * permission callbacks. Upload-state and scanner observers redraw the progress card, and a
 * subscription collector leaves the screen when the subscription ends.
 */
package com.seltemex.picturekeeperlibrary.ui.immich.keepsafe

import android.Manifest
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentKeepSafeSubscriberBinding
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.immich.ImmichManager
import com.seltemex.picturekeeperlibrary.ui.immich.ImmichUploadState
import com.seltemex.picturekeeperlibrary.ui.immich.ImmichWebViewFragment
import com.seltemex.picturekeeperlibrary.ui.immich.PhotosLibraryScanner
import com.seltemex.picturekeeperlibrary.ui.immich.fetchImmichUrlWithSessionToken
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.NetworkMonitor
import com.seltemex.picturekeeperlibrary.utils.PhotoPermissionState
import com.seltemex.picturekeeperlibrary.utils.TextViewStyle
import com.seltemex.picturekeeperlibrary.utils.applyStyles
import com.seltemex.picturekeeperlibrary.utils.authenticateWithBiometrics
import com.seltemex.picturekeeperlibrary.utils.dpToPx
import com.seltemex.picturekeeperlibrary.utils.fetchPhotoPermissionState
import com.seltemex.picturekeeperlibrary.utils.fetchPhotosPermissionsToRequest
import com.seltemex.picturekeeperlibrary.utils.isPictureKeeperConnect
import com.seltemex.picturekeeperlibrary.utils.isStoragePermissionGranted
import com.seltemex.picturekeeperlibrary.utils.longAppName
import com.seltemex.picturekeeperlibrary.utils.navigateToAppSettingsScreen
import com.seltemex.picturekeeperlibrary.utils.openWebPage
import com.seltemex.picturekeeperlibrary.utils.setPhotosPermissionStateAndMaybeRescan
import com.seltemex.picturekeeperlibrary.utils.setSubstringAsClickableLink
import com.seltemex.picturekeeperlibrary.utils.showImmichUploadConsentAlertDialog
import com.seltemex.picturekeeperlibrary.utils.userGrantedPermission
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs
import java.net.URL
import kotlinx.coroutines.launch

/**
 * The constructor is private, so instances come only from `newInstance`, which sets
 * `bottomNavigationViewVisibility` before the view is built. That value decides the layout
 * variant: a large title with the bottom bar showing, or a toolbar with a back button when the bar
 * is hidden.
 */
class KeepSafeSubscriberFragment private constructor() : BaseFragment() {

    /**
     * Null until `onCreateView` inflates the layout. The biometric callbacks test it to know
     * whether the view exists yet.
     */
    private var _binding: FragmentKeepSafeSubscriberBinding? = null

    /**
     * The `!!` throws if `_binding` is still null, so use this only after `onCreateView` has run.
     */
    private val binding get() = _binding!!

    /**
     * Defaults to VISIBLE, and `newInstance` may overwrite it. VISIBLE shows the large title and
     * makes Back jump to the first tab. GONE shows the toolbar, adds top padding and makes Back
     * pop only this fragment.
     */
    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.VISIBLE

    /**
     * Scoped to the host activity, so fragment pushes and pops here act on the activity's shared
     * back stack.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Set true only when the system photo prompt is launched, and `requestPhotosPermission`
     * returns early while it is true. The photo prompt's result clears it, as do the photo-retry,
     * storage-retry and resume-from-pause paths.
     */
    private var isRequestingPermissions: Boolean = false

    /**
     * Last photo-permission state seen. Compared whenever we see a new one to decide if we need to
     * re-scan Photos.
     */
    private var lastPhotoPermissionState: PhotoPermissionState = prefs.photoPermissionState

    /**
     * The user-vs-automatic context from the originating [requestPhotosPermission] call, consumed by
     * [allPermissionsWereGranted] once all permissions have been granted. True when the user initiated
     * un-pausing; false for an automatic restart.
     */
    private var pendingIsUserUnpausing: Boolean = false

    /**
     * True once the biometric gate (if required) has been passed for this fragment.
     */
    private var hasPassedBiometricGate: Boolean = false

    /**
     * Re-entrancy guard for the biometric gate, so [onResume] doesn't start a second prompt while one
     * is already showing. Cleared in each of the prompt's callbacks.
     */
    private var isBiometricGatePromptInFlight: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // `attachToRoot` is false because the fragment framework attaches the returned root view
        // itself.
        _binding = FragmentKeepSafeSubscriberBinding.inflate(inflater, container, false)

        // Numeric font weights handed to `applyStyles`: the first two words use the heavier one
        // and the last word the lighter one.
        val semiBoldWeight = 600
        val regularWeight = 400

        // The title is built from three separately coloured segments. The same styling goes on
        // both title views because only one of them is shown, depending on
        // `bottomNavigationViewVisibility`.
        binding.textViewTitleLarge.applyStyles(
            listOf(
                TextViewStyle(
                    "Keep",
                    color = R.color.colorKeepSafeRed,
                    fontWeight = semiBoldWeight
                ),
                TextViewStyle(
                    "Safe",
                    color = R.color.color_gray_40,
                    fontWeight = semiBoldWeight
                ),
                TextViewStyle(
                    "Backup",
                    color = R.color.color_gray_20,
                    fontWeight = regularWeight
                ),
            )
        )

        binding.textViewPageTitleSmall.applyStyles(
            listOf(
                TextViewStyle(
                    "Keep",
                    color = R.color.colorKeepSafeRed,
                    fontWeight = semiBoldWeight
                ),
                TextViewStyle(
                    "Safe",
                    color = R.color.color_gray_40,
                    fontWeight = semiBoldWeight
                ),
                TextViewStyle(
                    "Backup",
                    color = R.color.color_gray_20,
                    fontWeight = regularWeight
                ),
            )
        )

        // Draws the status card from the persisted pause flag. `userDeniedAuthorization` defaults
        // to false here, so only "Paused" or "Enabled" text can appear at creation.
        updateImmichPausedStatus(prefs.isImmichPausedByUser)
        binding.cardViewNewSubscriberTooltip.isVisible =
            prefs.showKeepSafeNewSubscriberTooltip

        // The toolbar and the large title are mutually exclusive: the toolbar only when the bottom
        // bar is GONE, the large title only when it is VISIBLE.
        binding.constraintLayoutToolbar.isVisible =
            bottomNavigationViewVisibility == BottomNavigationViewVisibility.GONE

        binding.textViewTitleLarge.isVisible =
            bottomNavigationViewVisibility == BottomNavigationViewVisibility.VISIBLE

        val paddingLeft = binding.constraintLayoutInsideScrollView.paddingLeft
        // Only the top padding changes: 0 dp under the large title, or 18 dp under the toolbar,
        // converted to pixels. Left, right and bottom keep their layout values.
        val paddingTop = dpToPx(
            if (bottomNavigationViewVisibility == BottomNavigationViewVisibility.VISIBLE) {
                0f
            } else {
                18f
            }
        )
        val paddingRight = binding.constraintLayoutInsideScrollView.paddingRight
        val paddingBottom = binding.constraintLayoutInsideScrollView.paddingBottom

        binding.constraintLayoutInsideScrollView.setPadding(
            paddingLeft, paddingTop, paddingRight, paddingBottom
        )

        // `hasPassedBiometricGate` is a field, so if the view is rebuilt after a successful
        // prompt, the content is not hidden again.
        if (prefs.requireBiometricsToAccessKeepSafe && !hasPassedBiometricGate) {
            // Keep the content hidden until the biometric gate in `onResume` has been passed.
            hideContentForBiometricGate()
        }

        // Both tooltip buttons do the same thing: hide the card and persist the choice, so later
        // `onCreateView` calls keep it hidden.
        binding.buttonNewSubscriberTooltipDismissAction.setOnClickListener {
            binding.cardViewNewSubscriberTooltip.isVisible = false
            prefs.showKeepSafeNewSubscriberTooltip = false
        }

        binding.buttonNewSubscriberTooltipClose.setOnClickListener {
            binding.cardViewNewSubscriberTooltip.isVisible = false
            prefs.showKeepSafeNewSubscriberTooltip = false
        }

        binding.buttonBack.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        binding.constraintLayoutBrowseFilesInKeepSafe.setOnClickListener {
            // Only NO_CONNECTION blocks opening the browser view; a metered connection is allowed.
            // The dialog is informational, and the click handler returns without navigating.
            if (NetworkMonitor.getInstance().networkState.value ==
                            NetworkMonitor.NetworkState.NO_CONNECTION) {
                logMessage("Not opening \"Browse Files in KeepSafe\" because user has no internet connection")
                AlertDialog.Builder(
                                requireActivity(),
                                R.style.MyAlertDialogTheme
                        )
                        .setTitle("No internet connection")
                        .setMessage("Please check your internet connection and try again.")
                        .setPositiveButton("Dismiss", null)
                        .show()
                return@setOnClickListener
            }

            // Builds "<base>/photos?inApp=1" from the manager's base URL, letting `Uri.Builder`
            // encode the query parameter.
            val immichPhotosUrl = Uri.parse(ImmichManager.instance.getImmichServerBaseUrl() + "/photos")
                .buildUpon()
                .appendQueryParameter("inApp", "1")
                .build()
                .toString()

            // The production server gets the plain URL, and any other server gets the URL returned
            // by `fetchImmichUrlWithSessionToken`. `URL(...)` throws `MalformedURLException` if
            // the base string is not a valid URL.
            val url =
                if (ImmichManager.instance.isUsingImmichProductionServer) URL(immichPhotosUrl)
                else fetchImmichUrlWithSessionToken(URL(immichPhotosUrl))

            mainViewModel.addFragment(
                ImmichWebViewFragment.newInstance(url)
            )
        }

        binding.constraintLayoutHowItWorks.setOnClickListener {
            // The help article is picked in two steps: first by which app build this is
            // (`isPictureKeeperConnect`), then by the selected product. Any product other than SSD
            // or MAX falls through to the third article of each group.
            val url = if (isPictureKeeperConnect()) {
                when (prefs.userSelectedProduct) {
                    Prefs.UserSelectedProduct.SSD -> "https://support.brand-one.example/hc/en-us/articles/49654858597915-KeepSafe-Overview?alias=Using SSD with Android"
                    Prefs.UserSelectedProduct.MAX -> "https://support.brand-one.example/hc/en-us/articles/49654845375387-KeepSafe-Overview?alias=Using MAX with Android"
                    else -> "https://support.brand-one.example/hc/en-us/articles/49654858602395-KeepSafe-Overview?alias=Using Connect with Android"
                }
            } else {
                when (prefs.userSelectedProduct) {
                    Prefs.UserSelectedProduct.SSD -> "https://support.brand-two.example/hc/en-us/articles/49666398900763-KeepSafe-Overview?alias=Using SSD with Android"
                    Prefs.UserSelectedProduct.MAX -> "https://support.brand-two.example/hc/en-us/articles/49666336336667-KeepSafe-Overview?alias=Using MAX with Android"
                    else -> "https://support.brand-two.example/hc/en-us/articles/49666398871707-KeepSafe-Overview?alias=Using 4-in-1 with Android"
                }
            }

            openWebPage(
                requireActivity(),
                url
            )
        }

        binding.constraintLayoutManageKeepSafePlan.setOnClickListener {
            logMessage("User pressed \"Manage KeepSafe Subscription\" button")

            try {
                // Tries the in-app subscription screen first. Any exception falls back to opening
                // the store's management URL from the cached customer info.
                val fragment = KeepsafeCustomerCenterFragment.newInstance(bottomNavigationViewVisibility)
                mainViewModel.addFragment(fragment)
            } catch (e: Exception) {
                logMessage("Failed to launch Customer Center, so showing `managementUrl` instead with message: ${e.message} and cause: ${e.cause}")

                // Null when there is no cached customer info or it carries no management URL. In
                // both cases the user gets a toast instead of a browser.
                val managementUrl: Uri? = RevenueCatRepository.customerInfo.value?.managementURL

                if (managementUrl == null) {
                    logMessage("The `managementUrl` was null")
                    Toast.makeText(
                        requireActivity(),
                        "Something went wrong. Please try again later.",
                        Toast.LENGTH_LONG
                    ).show()
                    return@setOnClickListener
                }

                openWebPage(
                    requireActivity(),
                    managementUrl.toString()
                )
            }
        }

        // One tap target for both directions: `showPauseOrResumeAlert` reads the persisted flag to
        // decide between pausing and resuming.
        binding.constraintLayoutImmichPausedStatus.setOnClickListener {
            showPauseOrResumeAlert()
        }

        binding.constraintLayoutKeepSafeSettings.setOnClickListener {
            mainViewModel.addFragment(KeepSafePreferencesFragment())
        }

        // Registered with `viewLifecycleOwner`, so the callback is dropped when this view is
        // destroyed. The casts assume the host is `MainActivity`.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // As a tab root, Back switches to tab 0 and clears the stack. When pushed as a
                    // full screen, Back only removes this fragment.
                    if (bottomNavigationViewVisibility == BottomNavigationViewVisibility.VISIBLE) {
                        (requireActivity() as MainActivity).setBottomNavigationViewIndex(0)
                        (requireActivity() as MainActivity).popAllBackStack()
                    } else {
                        mainViewModel.removeCurrentFragment()
                    }
                }
            }
        )

        // `repeatOnLifecycle(RESUMED)` starts the collection on each resume and cancels it on
        // pause, so a lapsed subscription is acted on only while the screen is in front.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                launch {
                    RevenueCatRepository.subscriptionStatus.collect { eitherSubscriptionStatus ->
                        val subscriptionStatusWithMocking = RevenueCatRepository.fetchSubscriptionStatusIncludingMocking(eitherSubscriptionStatus)

                        logMessage("KeepSafeSubscriberFragment fetched subscriptionStatus: $eitherSubscriptionStatus and subscriptionStatusWithMocking: $subscriptionStatusWithMocking")

                        // Leaves the screen only when the real status is NOT_SUBSCRIBED and the
                        // mock setting is not forcing MOCK_SUBSCRIBED. The mocked status is
                        // computed only for the log line.
                        if (eitherSubscriptionStatus == KeepSafeSubscriptionStatus.NOT_SUBSCRIBED
                            && prefs.keepSafeMockSubscriptionStatus != Prefs.KeepSafeMockSubscriptionStatus.MOCK_SUBSCRIBED
                        ) {
                            navigateHomeAfterUnsubscribing()
                        }
                    }
                }
            }
        }

        // Both LiveData observers end in `updateSyncStatusView`. A scanner change re-reads the
        // current upload state and uses NOT_STARTED if none has been posted yet, because the
        // counts shown depend on the last completed scan.
        ImmichManager.instance.uploadState.observe(viewLifecycleOwner) { newUploadState ->
            updateSyncStatusView(newUploadState)
        }

        PhotosLibraryScanner.instance.status.observe(viewLifecycleOwner) { newStatus ->
            logMessage("KeepSafeSubscriberFragment observed PhotosLibraryScanner status: $newStatus")

            updateSyncStatusView(
                ImmichManager.instance.uploadState.value ?:
                ImmichUploadState.NOT_STARTED
            )
        }

        // A changed library hash restarts the upload only with storage permission granted and
        // backup not paused by the user.
        PhotosLibraryScanner.instance.hashOfAssetsChangedEvent.observe(viewLifecycleOwner) {
            logMessage("KeepSafeSubscriberFragment observed photoAssetsHashChangedEvent")

            if (isStoragePermissionGranted() && !prefs.isImmichPausedByUser) {
                restartImmich()
            }
        }

        return binding.root
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume. Until the gate has been passed once, each resume tries to show the
        // prompt, and the in-flight flag stops a duplicate.
        if (prefs.requireBiometricsToAccessKeepSafe && !hasPassedBiometricGate) {
            if (isBiometricGatePromptInFlight) {
                // A prompt is already showing; don't start a second one.
                return
            }

            isBiometricGatePromptInFlight = true
            // Every callback clears the in-flight flag first, so a later resume can prompt again.
            // Success sets `hasPassedBiometricGate` even without a view, so the next
            // `onCreateView` will not hide the content. Cancel and unrecoverable error both pop
            // this fragment when a view exists.
            authenticateWithBiometrics(
                fragment = this,
                title = "Authenticate to access KeepSafe",
                unrecoverableErrorMessage = "To access KeepSafe, please set up a screen lock " +
                        "(PIN, pattern, password, or biometric) on your device.",
                onUserCancelled = {
                    isBiometricGatePromptInFlight = false
                    // Only leave once `onCreateView` has run.
                    if (_binding != null) {
                        mainViewModel.removeCurrentFragment()
                    }
                },
                onSuccess = {
                    isBiometricGatePromptInFlight = false
                    hasPassedBiometricGate = true
                    if (_binding != null) {
                        showContentAfterBiometricGate()
                        onBiometricGatePassed()
                    }
                },
                onUnrecoverableError = {
                    isBiometricGatePromptInFlight = false
                    if (_binding != null) {
                        mainViewModel.removeCurrentFragment()
                    }
                }
            )
        } else {
            // No gate is required, or it was already passed, so the consent flow runs straight
            // away. This happens on every resume.
            onBiometricGatePassed()
        }
    }

    /**
     * Runs once the biometric gate (if required) has been passed. Unless the user paused Immich,
     * asks for upload consent and then for the needed permissions.
     */
    private fun onBiometricGatePassed() {
        // A user pause suppresses the flow. Accepting calls `requestPhotosPermission` with
        // `isUserUnpausing` false. Declining marks backup paused with the "Can't Start" wording.
        if (!prefs.isImmichPausedByUser) {
            showImmichUploadConsentAlertDialog(
                this,
                true,
                "KeepSafe Backup",
                { requestPhotosPermission() },
                { updateImmichPausedStatus(true, true) }
            )
        }
    }

    /** Hides the fragment's own views while the KeepSafe biometric gate prompt is being shown. */
    private fun hideContentForBiometricGate() {
        // `isGone` uses GONE rather than INVISIBLE, so hidden views take no layout space while the
        // prompt is up.
        binding.constraintLayoutToolbar.isGone = true
        binding.textViewTitleLarge.isGone = true
        binding.scrollView.isGone = true
    }

    /** Reverses [hideContentForBiometricGate] after a successful biometric auth. */
    private fun showContentAfterBiometricGate() {
        // Restores the same toolbar-or-title choice as `onCreateView` rather than showing both.
        binding.constraintLayoutToolbar.isVisible =
            bottomNavigationViewVisibility == BottomNavigationViewVisibility.GONE
        binding.textViewTitleLarge.isVisible =
            bottomNavigationViewVisibility == BottomNavigationViewVisibility.VISIBLE
        binding.scrollView.isVisible = true
    }

    fun showPauseOrResumeAlert() {
        // Resume path. It clears `isRequestingPermissions` so a stale flag from an earlier launch
        // cannot block the request. It passes `true` so `allPermissionsWereGranted` restarts even
        // when the upload state is no longer NOT_STARTED.
        if (prefs.isImmichPausedByUser) {
            logMessage("User manually re-enabled KeepSafe from `KeepSafeSubscriberFragment`")

            isRequestingPermissions = false

            showImmichUploadConsentAlertDialog(
                this,
                true,
                "KeepSafe Backup",
                { requestPhotosPermission(true) },
                { updateImmichPausedStatus(true, true) }
            )
        } else {
            // Pause path. Confirming only writes the paused flag and redraws the status card;
            // Cancel just logs.
            showAlertDialog {
                setTitle("Pause KeepSafe Backup?")
                setMessage(
                        "Would you like to temporarily stop backing up your photos to KeepSafe? " +
                                "New photos will not be backed up to KeepSafe, but photos already backed " +
                                "up to KeepSafe will remain in your KeepSafe storage.\n\n" +
                                "Note that pausing KeepSafe will not affect the status of your " +
                                "KeepSafe subscription plan."
                )

                positiveButton("Pause Backup") {
                    logMessage("User manually paused KeepSafe from `KeepSafeSubscriberFragment`")
                    updateImmichPausedStatus(true)
                }

                negativeButton("Cancel") {
                    logMessage("User cancelled pausing KeepSafe from `KeepSafeSubscriberFragment`")
                }
            }
        }
    }

    fun updateImmichPausedStatus(
            isImmichPausedByUserNewValue: Boolean,
            userDeniedAuthorization: Boolean = false
    ) {
        // The pref is written first, so the flag persists even though only the card is redrawn
        // here. Text priority is denied, then paused, then enabled. For example, (true, true)
        // gives "KeepSafe Can't Start", (true, false) gives "KeepSafe is Paused", and (false,
        // false) gives "KeepSafe is Enabled".
        prefs.isImmichPausedByUser = isImmichPausedByUserNewValue

        binding.textViewImmichPausedStatusTitle.text =
            when {
                userDeniedAuthorization -> "KeepSafe Can't Start"
                isImmichPausedByUserNewValue -> "KeepSafe is Paused"
                else -> "KeepSafe is Enabled"
            }

        binding.textViewImmichPausedStatusSubtitle.text =
            when {
                userDeniedAuthorization ->
                    "You haven't granted the necessary access. Tap here to fix this!"
                isImmichPausedByUserNewValue -> "Resume to continue protecting your photos!"
                else -> "KeepSafe is securely storing an extra copy of your files"
            }

        // The icon tint follows only the paused flag, with one colour for paused and another for
        // enabled. It ignores `userDeniedAuthorization`.
        binding.imageViewImmichPausedStatusIcon
            .setColorFilter(
                Color.parseColor(if (isImmichPausedByUserNewValue) "#E14737" else "#48A4DF")
            )
    }

    fun updateSyncStatusView(newUploadState: ImmichUploadState) {
        // Both counts come from other singletons at call time. Stored files are the assets in the
        // last completed scan minus those still queued for upload. For example, 120 scanned with
        // 20 queued shows "100 of 120 files" and a progress of about 0.83.
        val countOfAllPhotosInLastCompletedScan =
            PhotosLibraryScanner.instance.allAssetsFromLastCompletedScan.size

        val countOfFilesInKeepSafe =
            countOfAllPhotosInLastCompletedScan -
                ImmichManager.instance.allAssetsNeedingUpload.size

        // Before uploading starts, the card shows placeholder text, zero progress and a shimmer
        // instead of counts.
        if (
            newUploadState in
                listOf(
                    ImmichUploadState.NOT_STARTED,
                    ImmichUploadState.LOGGING_IN,
                    ImmichUploadState.CHECKING_EXISTING_ASSETS
                )
        ) {
            binding.textViewFilesStoredInKeepSafe.text = "Fetching files stored\n in your KeepSafe..."
            binding.progressViewUploadQueue.progress = 0f
            binding.progressViewUploadQueue.startProgressShimmeringAnimation()
        } else {
            // "file" is used only when the scan total is exactly 1, as in "1 of 1 file"; any other
            // total, 0 included, uses "files".
            val assetString = if (countOfAllPhotosInLastCompletedScan == 1) {
                "file"
            } else {
                "files"
            }
            binding.textViewFilesStoredInKeepSafe.text =
                "$countOfFilesInKeepSafe of $countOfAllPhotosInLastCompletedScan $assetString\nsecured in KeepSafe"

            binding.progressViewUploadQueue.stopProgressShimmeringAnimation()
            // When the total is zero the progress is set to 0 directly, avoiding the 0/0 division
            // that would produce NaN.
            if (countOfAllPhotosInLastCompletedScan > 0) {
                binding.progressViewUploadQueue.setProgress(
                    countOfFilesInKeepSafe.toFloat() / countOfAllPhotosInLastCompletedScan,
                    false
                )
            } else {
                binding.progressViewUploadQueue.setProgress(0f, false)
            }
        }

        // UPLOADING counts as in progress here, but the placeholder text above skips it, because
        // real counts exist by then.
        val isSyncInProgress =
            listOf(
                ImmichUploadState.NOT_STARTED,
                ImmichUploadState.LOGGING_IN,
                ImmichUploadState.CHECKING_EXISTING_ASSETS,
                ImmichUploadState.UPLOADING
            )
                .contains(newUploadState)

        // The two layouts swap using INVISIBLE rather than GONE, so both keep their space and the
        // card does not resize between states.
        binding.constraintLayoutSyncInProgress.visibility =
            if (isSyncInProgress) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }

        binding.constraintLayoutSyncStopped.visibility =
            if (isSyncInProgress) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }

        // Only COMPLETED gets the checkmark; every other stopped state shows the warning icon.
        binding.imageViewSyncStopped.setImageResource(
            when (newUploadState) {
                ImmichUploadState.COMPLETED -> R.drawable.ic_checkmark
                else -> R.drawable.ic_warning
            }
        )

        // The progress animation runs only while uploading. The shimmer is handled separately
        // above.
        if (newUploadState == ImmichUploadState.UPLOADING) {
            binding.progressViewUploadQueue.startProgressAnimation()
        } else {
            binding.progressViewUploadQueue.stopProgressAnimation()
        }

        // In-progress states write `textViewSyncInProgress`, and stopped states write the stopped
        // title and subtitle. Each branch sets only the views its layout shows.
        when (newUploadState) {
            ImmichUploadState.NOT_STARTED,
            ImmichUploadState.LOGGING_IN,
            ImmichUploadState.CHECKING_EXISTING_ASSETS -> {
                binding.textViewSyncInProgress.text =
                    "Checking your library for any\nnew files to backup..."
            }
            ImmichUploadState.UPLOADING -> {
                binding.textViewSyncInProgress.text =
                    "Storing an extra copy of your files\nsecurely in KeepSafe..."
            }
            ImmichUploadState.COMPLETED -> {
                binding.textViewSyncStoppedTitle.text = "You're all set!"

                // A total of 1 reads "all the files". Any other total, 0 included, reads "all N
                // files", for example "all 0 files".
                val fileCountString = if (countOfAllPhotosInLastCompletedScan == 1) {
                    "all the files"
                } else {
                    "all $countOfAllPhotosInLastCompletedScan files"
                }
                binding.textViewSyncStoppedSubtitle.text =
                    "KeepSafe is currently storing an extra copy of\n$fileCountString found on your phone."
            }
            ImmichUploadState.FAILED -> {
                binding.textViewSyncStoppedTitle.text = "We ran into a problem"
                binding.textViewSyncStoppedSubtitle.text =
                    "We were unable to backup all your files. Please try again later."
            }
            ImmichUploadState.QUOTA_EXCEEDED -> {
                binding.textViewSyncStoppedTitle.text = "Storage issue"
                binding.textViewSyncStoppedSubtitle.text =
                    "We were unable to backup all your files. Please contact our support team for help."
            }
            ImmichUploadState.PAUSED_BY_USER -> {
                binding.textViewSyncStoppedTitle.text = "KeepSafe is paused"
                binding.textViewSyncStoppedSubtitle.text =
                    "Your files aren't being backed up.\nTap here to resume."
                binding.textViewSyncStoppedSubtitle.setSubstringAsClickableLink(
                    substring = "Tap here to resume.",
                    fontWeight = 500
                ) {
                    // Checks the flag again at tap time, since the card may have been drawn before
                    // the user resumed elsewhere. The alert then takes the resume path.
                    if (prefs.isImmichPausedByUser) {
                        showPauseOrResumeAlert()
                    }
                }
            }
            ImmichUploadState.PAUSED_DUE_TO_NETWORK_STATUS -> {
                // True only for METERED, which gets the Wi-Fi wording and a link to preferences.
                // Any other network state here gets the generic no-network text.
                val isPausedEntirely =
                    NetworkMonitor.getInstance().networkState.value ==
                        NetworkMonitor.NetworkState.METERED

                binding.textViewSyncStoppedTitle.text =
                    if (isPausedEntirely) {
                        "No Wi-Fi connection"
                    } else {
                        "No network connection"
                    }

                if (isPausedEntirely) {
                    binding.textViewSyncStoppedSubtitle.text =
                        "Enable Wi-Fi on your device or tap here to use mobile data."
                    binding.textViewSyncStoppedSubtitle.setSubstringAsClickableLink(
                        substring = "tap here to use mobile data.",
                        fontWeight = 500
                    ) {
                        mainViewModel.addFragment(KeepSafePreferencesFragment())
                    }
                } else {
                    binding.textViewSyncStoppedSubtitle.text =
                        "KeepSafe requires a network connection to backup your files."
                }
            }
        }
    }

    fun navigateHomeAfterUnsubscribing() {
        // Shows the notice first, then trims the back stack down past this fragment.
        Toast.makeText(
                requireActivity(),
                "Your KeepSafe subscription has expired!",
                Toast.LENGTH_LONG
        )
                .show()

        // Null when the host is not `MainActivity`. The `isNullOrEmpty` branch then just removes
        // the current fragment.
        val fragmentBackStack = (requireActivity() as? MainActivity)?.fragmentBackStack

        if (fragmentBackStack.isNullOrEmpty()) {
            mainViewModel.removeCurrentFragment()
        } else {
            // Remove this fragment and everything above it in the back stack.
            val indexFoundKeepSafeSubscriberFragmentInBackStack =
                fragmentBackStack.indexOfLast { it == this }.takeIf { it >= 0 }
                    ?:
                    // In case `this` isn't found, default to any `KeepSafeSubscriberFragment`.
                    fragmentBackStack.indexOfLast { it is KeepSafeSubscriberFragment }

            if (indexFoundKeepSafeSubscriberFragmentInBackStack < 0) {
                // `KeepSafeSubscriberFragment` wasn't found in the back stack, so just remove the
                // current fragment.
                mainViewModel.removeCurrentFragment()
                return
            }

            // Removes this fragment and everything above it. For example, with a stack of 5 and
            // this fragment at index 2, it removes 3 fragments (indices 2, 3 and 4).
            mainViewModel.removeTopFragments(
                fragmentBackStack.count() - indexFoundKeepSafeSubscriberFragmentInBackStack
            )
        }
    }

    /**
     * Asks for photo permission; if already granted in the relevant mode, runs the same downstream
     * logic the system callback would have.
     */
    fun requestPhotosPermission(isUserUnpausing: Boolean = false) {
        // Stops a second launch while the system photo prompt is still open.
        if (isRequestingPermissions) return

        // Stored in a field because the chain continues in async callbacks.
        // `allPermissionsWereGranted` reads it at the end, and each call that passes the guard
        // overwrites it.
        pendingIsUserUnpausing = isUserUnpausing

        // When access is already granted, the system prompt is skipped and the chain continues
        // synchronously through `photoPermissionWasGranted`. Only NO_ACCESS launches the prompt
        // and sets the guard.
        when (fetchPhotoPermissionState(requireContext())) {
            PhotoPermissionState.FULL_ACCESS -> photoPermissionWasGranted(PhotoPermissionState.FULL_ACCESS)
            PhotoPermissionState.USER_SELECTED ->
                photoPermissionWasGranted(PhotoPermissionState.USER_SELECTED)
            PhotoPermissionState.NO_ACCESS -> {
                isRequestingPermissions = true
                val permissions = fetchPhotosPermissionsToRequest()
                (requireActivity() as MainActivity).let {
                    // The same counter is incremented once before each of the three permission
                    // launches in this fragment.
                    it.letFragmentHandlePermissionResultCount += 1
                }
                photosPermissionLauncher.launch(permissions)
            }
        }
    }

    /**
     * Called when the user has granted photo access (full, or partial on API 34+). Rescans Photos
     * when the permission state changes, shows the upgrade hint dialog for partial-access users,
     * then chains onto the Contacts permission check.
     */
    fun photoPermissionWasGranted(newPhotoPermissionState: PhotoPermissionState) {
        // Rescans only when the state differs from the last one seen. For example, going from
        // FULL_ACCESS to USER_SELECTED rescans and stores the new value, while a repeated
        // USER_SELECTED does nothing.
        if (lastPhotoPermissionState != newPhotoPermissionState) {
            setPhotosPermissionStateAndMaybeRescan(
                requireActivity(),
                photoPermissionWasNewlyGranted = true
            )
            lastPhotoPermissionState = newPhotoPermissionState
        }

        // Partial access detours through the upgrade dialog, which still continues to contacts on
        // every path.
        if (newPhotoPermissionState == PhotoPermissionState.USER_SELECTED) {
            maybeShowSelectedPhotosUpgradeDialog()
        } else {
            requestContactsPermission()
        }
    }

    fun requestContactsPermission() {
        // Already granted, so the chain moves straight to storage without a prompt.
        if (requireActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) == PERMISSION_GRANTED) {
            requestStoragePermission()
        } else {
            (requireActivity() as MainActivity).let {
                it.letFragmentHandlePermissionResultCount += 1
            }
            contactsPermissionLauncher.launch(Manifest.permission.READ_CONTACTS)
        }
    }

    fun requestStoragePermission() {
        // On API 29 (Q) and later the storage step is skipped and the chain ends at
        // `allPermissionsWereGranted`. Earlier versions ask for `WRITE_EXTERNAL_STORAGE`.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            allPermissionsWereGranted()
            return
        }

        (requireActivity() as MainActivity).let { it.letFragmentHandlePermissionResultCount += 1 }
        storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun maybeShowSelectedPhotosUpgradeDialog() {
        // The upgrade dialog appears only on API 34+ when user-selected access is granted and
        // neither full images nor full video is granted. Every other case goes straight on to
        // contacts.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE ||
                        !userGrantedPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) ||
                        userGrantedPermission(Manifest.permission.READ_MEDIA_IMAGES) ||
                        userGrantedPermission(Manifest.permission.READ_MEDIA_VIDEO)
        ) {
            requestContactsPermission()
            return
        }

        logMessage(
            "User only granted \"Selected Photos\" permission on Android 14+. Prompting them to upgrade to full access via the Settings app."
        )

        AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme)
            .setTitle("$longAppName doesn't have full access to your photos and videos.")
            .setMessage(
                "You can follow these steps to give this app full access to your media:\n\n" +
                    "Open Settings app  ➝  Permissions  ➝  Photos & Videos  ➝  Allow all\n",
            )
            .setPositiveButton("Open Settings") { _, _ ->
                logMessage(
                    "User chose to go to the Settings app to hopefully change their \"Selected " +
                        "Photos\" permission."
                )
                // Settings opens, and the chain continues at once without waiting for the user to
                // come back.
                navigateToAppSettingsScreen(requireActivity())
                requestContactsPermission()
            }
            .setNegativeButton("Not Now") { _, _ ->
                logMessage(
                    "User chose not to go to the Settings app to change their \"Selected Photos\" " +
                        "permission."
                )
                requestContactsPermission()
            }
            .show()
    }

    /**
     * Single photo-permission launcher covering every API level:
     *  - API 33+: READ_MEDIA_IMAGES or READ_MEDIA_VIDEO counts as full access.
     *  - API 34+: READ_MEDIA_VISUAL_USER_SELECTED counts as partial access.
     *  - Otherwise: WRITE_EXTERNAL_STORAGE counts as full access.
     */
    private val photosPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // The checks run in order: full, then partial, then legacy. A result granting both
            // full and partial access therefore counts as full. The legacy check is not limited by
            // API level, because its key appears only when it was requested.
            permissions ->
            val isFullGrant =
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    (permissions[Manifest.permission.READ_MEDIA_IMAGES] == true ||
                    permissions[Manifest.permission.READ_MEDIA_VIDEO] == true)

            val isPartialGrant =
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                            permissions[Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED] ==
                            true

            val isLegacyGrant =
                    permissions[Manifest.permission.WRITE_EXTERNAL_STORAGE] == true

            isRequestingPermissions = false

            if (isFullGrant) {
                logMessage("User granted \"All Photos\" permission on Android 13+")
                photoPermissionWasGranted(PhotoPermissionState.FULL_ACCESS)
            } else if (isPartialGrant) {
                logMessage("User granted \"Selected Photos\" permission on Android 14+")
                photoPermissionWasGranted(PhotoPermissionState.USER_SELECTED)
            } else if (isLegacyGrant) {
                logMessage("User granted \"All Photos\" permission on Android 12 or below")
                photoPermissionWasGranted(PhotoPermissionState.FULL_ACCESS)
            } else {
                // Lists the denied permissions, ignoring `ACCESS_MEDIA_LOCATION` when choosing
                // which denial dialog to show.
                val permissionsDenied =
                    permissions.filter { !it.value }.keys
                        // ACCESS_MEDIA_LOCATION is left out when deciding which prompt to show.
                        .filter {
                            it != Manifest.permission.ACCESS_MEDIA_LOCATION
                        }

                // After a denial, `shouldShowRequestPermissionRationale` returning false means the
                // system will no longer prompt. If any denied permission is in that state, the
                // user is sent to Settings instead of offered a retry.
                val isPermissionsDeniedAgain =
                    permissionsDenied.any { permission ->
                        !ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)
                    }

                if (isPermissionsDeniedAgain) {
                    logMessage(
                        "User declined to grant any Photos permission again, so prompting them to enable it in the Settings app."
                    )

                    AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme)
                        .setTitle("Photos permission required")
                        .setMessage(
                            "To use this feature, we need permission to access your photos. Please enable this permission in the Settings app."
                        )
                        .setPositiveButton("Open Settings") { _, _ ->
                            logMessage(
                                "User chose to open Settings to grant Photos permission."
                            )
                            // Both buttons mark backup paused with the denied wording. Opening
                            // Settings does not continue the chain.
                            updateImmichPausedStatus(true, true)
                            navigateToAppSettingsScreen(requireActivity())
                        }
                        .setNegativeButton("Not Now") { _, _ ->
                            logMessage(
                                "User chose not to open Settings to grant Photos permission."
                            )
                            updateImmichPausedStatus(true, true)
                        }
                        .show()
                } else {
                    logMessage(
                        "User declined to grant any Photos permission, so prompting them to retry."
                    )
                    AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme)
                        .setTitle("Photos permission needed")
                        .setMessage("We need access to your photos to use this feature.")
                        .setPositiveButton("Retry") { dialog, which ->
                            logMessage("User chose to retry granting Photos permission.")

                            // The prompt's result already cleared the guard; it is cleared again
                            // so that `requestPhotosPermission` never returns at once here.
                            isRequestingPermissions = false
                            requestPhotosPermission(pendingIsUserUnpausing)
                        }
                        .setNegativeButton("Not Now") { _, _ ->
                            logMessage(
                                "User chose not to retry granting Photos permission."
                            )
                            updateImmichPausedStatus(true, true)
                        }
                        .show()
                }
            }
        }

    /**
     * Like the other two launchers, this is registered in a property initializer during
     * construction. The Activity Result API requires registration before the fragment is created.
     */
    private val contactsPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { permissionGranted
            ->
            if (permissionGranted) {
                // A contacts denial never stops the chain. Each path either retries contacts or
                // continues to `requestStoragePermission`.
                requestStoragePermission()
            } else {
                val isPermissionDeniedAgain =
                    !ActivityCompat.shouldShowRequestPermissionRationale(
                        requireActivity(),
                        Manifest.permission.READ_CONTACTS
                    )
                if (isPermissionDeniedAgain) {
                    logMessage(
                        "User declined to grant Contacts permission again, so prompting them to enable it in the Settings app."
                    )
                    AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme)
                        .setTitle("Contacts permission not granted")
                        .setMessage(
                            "To store contacts in KeepSafe, this app needs permission to access your contacts. You can enable this permission manually in the Settings app."
                        )
                        .setPositiveButton("Open Settings") { _, _ ->
                            logMessage("User chose to open Settings to grant Contacts permission.")
                            // Opens Settings and continues to storage right away, without waiting
                            // for the user to return.
                            navigateToAppSettingsScreen(requireActivity())
                            requestStoragePermission()
                        }
                        .setNegativeButton("Not Now") { _, _ ->
                            logMessage(
                                "User chose not to open Settings to grant Contacts permission."
                            )
                            requestStoragePermission()
                        }
                        .show()
                } else {
                    logMessage(
                        "User declined to grant Contacts permission, so prompting them to retry."
                    )

                    AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme)
                        .setTitle("Contacts permission needed")
                        .setMessage(
                            "To store contacts in KeepSafe, this app needs permission to access your contacts."
                        )
                        .setPositiveButton("Retry") { _, _ ->
                            logMessage("User chose to retry granting Contacts permission.")
                            // Retry relaunches only the contacts step. `isRequestingPermissions`
                            // is not involved here.
                            requestContactsPermission()
                        }
                        .setNegativeButton("Not Now") { _, _ ->
                            logMessage("User chose not to retry granting Contacts permission.")
                            requestStoragePermission()
                        }
                        .show()
                }
            }
        }

    private val storagePermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                // Granted storage ends the chain.
                allPermissionsWereGranted()
            } else {
                val isPermissionDeniedAgain =
                    !ActivityCompat.shouldShowRequestPermissionRationale(
                        requireActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                // The Settings dialog is used only when the system will not prompt again and the
                // permission is still not granted. Otherwise the user is offered a retry.
                if (isPermissionDeniedAgain &&
                    ContextCompat.checkSelfPermission(
                        requireActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PERMISSION_GRANTED
                ) {
                    logMessage(
                        "User declined to grant any Storage permission again, so prompting them to enable it in the Settings app."
                    )
                    AlertDialog.Builder(
                                    requireActivity(),
                                    R.style.MyAlertDialogTheme
                            )
                            .setTitle("Storage permission required")
                            .setMessage(
                                    "To use this feature, we need permission to access your storage. " +
                                            "Please enable this permission in the Settings app."
                            )
                            .setPositiveButton("Open Settings") { _, _ ->
                                logMessage(
                                        "User chose to open Settings to grant Storage permission."
                                )
                                // Both buttons mark backup paused with the denied wording, as in
                                // the photo denial dialog.
                                updateImmichPausedStatus(true, true)
                                navigateToAppSettingsScreen(requireActivity())
                            }
                            .setNegativeButton("Not Now") { _, _ ->
                                logMessage("User chose not to open Settings to grant Storage permission.")
                                updateImmichPausedStatus(true, true)
                            }
                            .show()
                } else {
                    logMessage(
                        "User declined to grant any Storage permission, so prompting them to retry."
                    )

                    AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme)
                        .setTitle("Storage permission needed")
                        .setMessage("We need access to your storage to use this feature.")
                        .setPositiveButton("Retry") { _, _ ->
                            logMessage("User chose to retry granting Storage permission.")

                            // Retry restarts the whole chain from photos. With photos and contacts
                            // already granted, it passes quickly back to the storage prompt. The
                            // guard is cleared so the restart is not blocked.
                            isRequestingPermissions = false
                            requestPhotosPermission(pendingIsUserUnpausing)
                        }
                        .setNegativeButton("Not Now") { _, _ ->
                            logMessage(
                                "User chose not to retry granting Storage permission."
                            )
                            updateImmichPausedStatus(true, true)
                        }
                        .show()
                }
            }
        }

    /**
     * Restarts Immich once all permissions are granted, if uploading hasn't started yet or the user
     * is un-pausing.
     */
    fun allPermissionsWereGranted() {
        // Restarts only when uploading has not started yet or the user asked to un-pause. For
        // example, an automatic pass while the state is COMPLETED does nothing.
        if (ImmichManager.instance.uploadState.value == ImmichUploadState.NOT_STARTED || pendingIsUserUnpausing) {
            restartImmich()
        }
    }

    fun restartImmich() {
        // Clears the persisted pause flag and redraws the card before starting login, so the UI
        // shows "Enabled" while the upload begins.
        updateImmichPausedStatus(false)
        ImmichManager.instance.login()
    }

    companion object {
        /**
         * The only way to build this fragment. The visibility mode is set on the instance before
         * any view is created, so `onCreateView` reads the requested value.
         */
        fun newInstance(bottomNavigationViewVisibility: BottomNavigationViewVisibility): KeepSafeSubscriberFragment {
            val fragment = KeepSafeSubscriberFragment()
            fragment.bottomNavigationViewVisibility = bottomNavigationViewVisibility
            return fragment
        }
    }
}
