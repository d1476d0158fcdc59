/*
 * Presents the backup options sheet. It has media-type switches saved straight to prefs, a
 * Contacts consent row, the Photo Search Tools opt-in, and the Google Photos connect, backup and
 * disconnect actions. onCreateView inflates the binding and wires every listener, onViewCreated
 * keeps the sheet fully expanded, and onResume re-syncs the Contacts row. For Google Photos,
 * authorizeGoogleSignIn either launches a consent intent, whose result returns through
 * authorizeGoogleSignInResultLauncher, or receives a token at once. Both routes reach
 * fetchUserInfoAndNavigateToGooglePhotosPicker on the IO dispatcher, which switches to Main for
 * any UI work. The one alertDialog field is shared, so opening a dialog here first dismisses any
 * other dialog this sheet showed.
 */
package com.seltemex.picturekeeperlibrary.ui.backupOptions

import android.Manifest
import android.app.Activity
import android.content.IntentSender
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.exceptions.ClearCredentialException
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.RevokeAccessRequest
import com.google.android.gms.common.api.Scope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.BackupOptionsBottomSheetLayoutBinding
import com.seltemex.picturekeeperlibrary.databinding.GoogleServicesAlertDialogLayoutBinding
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi.GooglePhotosPickerNetwork
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.backup.manualBackup.startBackupWithinManualBackupHomeFragment
import com.seltemex.picturekeeperlibrary.ui.googlePhotosPicker.GooglePhotosPickerInstructionsFragment
import com.seltemex.picturekeeperlibrary.ui.immich.ImmichManager
import com.seltemex.picturekeeperlibrary.ui.immich.PhotosLibraryScanner
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.customViews.ConfirmableSwitch
import com.seltemex.picturekeeperlibrary.utils.fetchCurrentBatteryPercentage
import com.seltemex.picturekeeperlibrary.utils.fetchPhotosPermissionsToRequest
import com.seltemex.picturekeeperlibrary.utils.longAppName
import com.seltemex.picturekeeperlibrary.utils.getShortAppOrDriveName
import com.seltemex.picturekeeperlibrary.utils.isAnyUbModule
import com.seltemex.picturekeeperlibrary.utils.isGooglePlayServicesAvailable
import com.seltemex.picturekeeperlibrary.utils.navigateToAppSettingsScreen
import com.seltemex.picturekeeperlibrary.utils.setAlertDialogWidthToFull
import com.seltemex.picturekeeperlibrary.utils.setPhotosPermissionStateAndMaybeRescan
import com.seltemex.picturekeeperlibrary.utils.setTextBoldAndItalic
import com.seltemex.picturekeeperlibrary.utils.showCafeBar
import com.seltemex.picturekeeperlibrary.utils.showImmichUploadConsentAlertDialog
import com.seltemex.picturekeeperlibrary.utils.showSimpleAlertDialog
import com.seltemex.picturekeeperlibrary.utils.userGrantedPermission
import com.seltemex.picturekeeperlibrary.utils.vibrateForSpecifiedTime
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHome
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Bottom sheet fragment hosted by MainActivity. Several calls cast the activity to MainActivity,
 * so it must not be shown from any other activity type.
 */
class BackupOptionsBottomSheet : BottomSheetDialogFragment() {

  /**
   * Built directly with each fragment instance. observeWhileStarted connects it to this sheet once
   * onCreateView has launched the observer.
   */
  val backupOptionsViewModel = BackupOptionsViewModel()

  /**
   * Assigned in onCreateView. The binding getter below throws if it is read before that point.
   */
  private var _binding: BackupOptionsBottomSheetLayoutBinding? = null
  /**
   * Holds the most recent dialog created here. Every dialog builder dismisses it first, so at most
   * one of these dialogs is on screen.
   */
  private var alertDialog: AlertDialog? = null

  val binding get() = _binding!!


  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    _binding = BackupOptionsBottomSheetLayoutBinding.inflate(inflater, container, false)

    // Records a screen_view analytics event whose screen name is this class's simple name.
    logAnalyticsEvent(
      "screen_view",
      Bundle().apply {
        putString("screen_name", javaClass.simpleName)
      }
    )
    PhoneHome.getInstance().setBoolValue("is_backup_options_clicked", true)

    // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed. The
    // callback is created enabled, so Back always switches MainActivity's bottom navigation to
    // index 0 instead of running the default back handling.
    requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object: OnBackPressedCallback(true) {
      override fun handleOnBackPressed() {
        (requireActivity() as MainActivity).setBottomNavigationViewIndex(0)
      }
    })

    // repeatOnLifecycle restarts the observation each time the fragment reaches STARTED and
    // cancels it on STOP, so updates are only collected while the sheet is visible.
    lifecycleScope.launch {
      repeatOnLifecycle(Lifecycle.State.STARTED) {
        backupOptionsViewModel.observeWhileStarted(this@BackupOptionsBottomSheet)
      }
    }

    val textViewPhotoSearchToolsSubtitle = binding.textViewPhotoSearchToolsSubtitle
    setTextBoldAndItalic(
      textViewPhotoSearchToolsSubtitle,
      "Find a Photo",
      R.color.color_black_opacity_9
    )

    binding.textViewConnectToGooglePhotosSubtitle.text = resources.getString(
      R.string.connect_to_google_photos_subtitle, getShortAppOrDriveName()
    )

    // Below API 27, the scroll view is given an explicit off-white background from resources.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
      binding.nestedScrollView.setBackgroundColor(resources.getColor(R.color.pk_off_white, null))
    }

    binding.buttonClose.setOnClickListener {
      dismiss()
    }

    // isChecked is set before the listener is attached, so loading the saved value neither writes
    // prefs again nor logs a change. jumpDrawablesToCurrentState skips the toggle animation for
    // this initial state.
    binding.switchPhotos.isChecked = prefs.isPhotoBackupEnabled
    binding.switchPhotos.jumpDrawablesToCurrentState()
    // Each later toggle writes the new value to prefs at once, with no confirmation step.
    binding.switchPhotos.setOnCheckedChangeListener { _, isChecked ->
      prefs.isPhotoBackupEnabled = isChecked
      logMessage("Photos backup was ${if (prefs.isPhotoBackupEnabled) "enabled" else "disabled"}")
    }

    binding.switchVideos.isChecked = prefs.isVideoBackupEnabled
    binding.switchVideos.jumpDrawablesToCurrentState()
    binding.switchVideos.setOnCheckedChangeListener { _, isChecked ->
      prefs.isVideoBackupEnabled = isChecked
      logMessage("Video backup was ${if (prefs.isVideoBackupEnabled) "enabled" else "disabled"}")

    }

    // Music is hidden in Manual Backup mode. The divider below it copies the switch's visibility
    // so no orphan line is left.
    binding.switchMusic.visibility = if (App.isManualBackup) View.GONE else View.VISIBLE
    binding.horizontalLineBelowMusicSwitch.visibility = binding.switchMusic.visibility
    binding.switchMusic.isChecked = prefs.isMusicBackupEnabled
    binding.switchMusic.jumpDrawablesToCurrentState()
    binding.switchMusic.setOnCheckedChangeListener { _, isChecked ->
      prefs.isMusicBackupEnabled = isChecked
      logMessage("Music backup was ${if (prefs.isMusicBackupEnabled) "enabled" else "disabled"}")
    }

    // Documents are only offered below Android 11 and outside Manual Backup mode
    binding.switchDocuments.visibility = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !App.isManualBackup) View.VISIBLE else View.GONE
    // The divider copies the Documents switch visibility set just above.
    binding.horizontalLineBelowDocumentsSwitch.visibility = binding.switchDocuments.visibility
    binding.switchDocuments.isChecked = prefs.isDocumentBackupEnabled
    binding.switchDocuments.jumpDrawablesToCurrentState()
    binding.switchDocuments.setOnCheckedChangeListener { _, isChecked ->
      prefs.isDocumentBackupEnabled = isChecked
      logMessage("Document backup was ${if (prefs.isDocumentBackupEnabled) "enabled" else "disabled"}")
    }

    // Contacts is hidden only when Manual Backup mode and isAnyUbModule() are both true. Either
    // condition alone leaves it visible.
    binding.switchContacts.visibility = if (App.isManualBackup && isAnyUbModule()) View.GONE else View.VISIBLE
    binding.switchContacts.isChecked = prefs.isContactsBackupEnabled
    binding.switchContacts.jumpDrawablesToCurrentState()
    binding.switchContacts.setOnCheckedChangeListener { _, isChecked ->
      prefs.isContactsBackupEnabled = isChecked
      logMessage("Contacts backup was ${if (prefs.isContactsBackupEnabled) "enabled" else "disabled"}")
    }
    // Consent and the runtime permission are handled by showAllowContactsAlertDialog, not by the
    // switch itself.
    binding.buttonAllowContacts.setOnClickListener {
      showAllowContactsAlertDialog()
    }

    // The drive check applies only outside Manual Backup mode. The sheet is dismissed before
    // either navigation route runs.
    binding.constraintLayoutSelectFilesForBackup.setOnClickListener {
      // Cannot backup to a Drive that is disconnected
      if (!App.isManualBackup && !PKDrive.instance.isDriveConnected) {
        showSimpleAlertDialog(requireActivity(), "Drive not connected", "Please insert your ${getShortAppOrDriveName()} drive before proceeding.")
        return@setOnClickListener
      }

      dismiss()

      // Manual Backup starts its backup inside the home fragment and returns, so
      // requestPermissionsAndMaybeNavigate is reached only in drive mode.
      if (App.isManualBackup) {
        (requireActivity() as MainActivity).startBackupWithinManualBackupHomeFragment(false)
        return@setOnClickListener
      }
      (activity as MainActivity).requestPermissionsAndMaybeNavigate(408)
    }

    binding.switchPhotoSearchTools.isChecked = prefs.isPhotoSearchToolsEnabled
    binding.switchPhotoSearchTools.jumpDrawablesToCurrentState()
    // The switch reports the state it will move to through onToggleAttempt. Turning off confirms
    // at once, but turning on calls confirmToggle(true) only when photoPermissionWasGranted runs.
    binding.switchPhotoSearchTools.onToggleAttemptListener = object: ConfirmableSwitch.OnToggleAttemptListener {
      override fun onToggleAttempt(willBeChecked: Boolean) {
        if (willBeChecked) {
          requestPhotosPermission()
        }
        else {
          prefs.isPhotoSearchToolsEnabled = false

          // Disabling clears the ImmichManager task queue. If isImmichUploadEnabled is still true,
          // it logs in again and forces a full library scan, passing a reason string.
          ImmichManager.instance.clearImmichTaskQueue()
          if (ImmichManager.instance.isImmichUploadEnabled) {
            ImmichManager.instance.login()
            PhotosLibraryScanner.instance.performPhotoLibraryScan(true,
              "BackupOptionsBottomSheet Photo Search Tools switch disabled"
            )
          }

          logMessage("Photo Search Tools switch was disabled")
          binding.switchPhotoSearchTools.confirmToggle(false)
        }
      }
    }
    // The switch shows only after upload consent. The Allow button uses INVISIBLE rather than
    // GONE, so it keeps its layout space when hidden.
    binding.switchPhotoSearchTools.visibility = if (prefs.userHasConsentedToPhotoSearchToolUploading) View.VISIBLE else View.GONE

    binding.buttonAllowPhotoSearchTools.visibility = if (prefs.userHasConsentedToPhotoSearchToolUploading) View.INVISIBLE else View.VISIBLE
    // Closes any open dialog from this sheet, then shows the consent dialog. Its callback starts
    // the same permission request as turning the switch on.
    binding.buttonAllowPhotoSearchTools.setOnClickListener {
      alertDialog?.dismiss()

      showImmichUploadConsentAlertDialog(
        this@BackupOptionsBottomSheet,
        false,
        "Photo Search Tools",
        {
          requestPhotosPermission()
        }
      )
    }

    // Clips the image to its background outline, so the drawn photo follows that shape.
    binding.imageViewGoogleServicesPhoto.clipToOutline = true

    binding.constraintLayoutConnectToGooglePhotos.setOnClickListener {
      showConnectToGooglePhotosJustification()
    }

    binding.buttonDisconnectFromGooglePhotos.setOnClickListener {
      disconnectFromGoogleServices()
    }

    // Guards run in order: drive connected, battery, phone storage. The progress dialog appears
    // only after all three pass, and each failure path in the auth flow dismisses it.
    binding.buttonBackupFilesFromGooglePhotos.setOnClickListener {
      // Cannot backup to a Drive that is disconnected
      if (!App.isManualBackup && !PKDrive.instance.isDriveConnected) {
        showSimpleAlertDialog(requireActivity(), "Drive not connected", "Please insert your ${getShortAppOrDriveName()} drive before proceeding.")
        return@setOnClickListener
      }

      // The threshold is strict. At 9% the backup is cancelled with an alert; at 10% it continues.
      if (fetchCurrentBatteryPercentage() < 10) {
        logMessage("Cancelling backup due to low battery with percentage: ${fetchCurrentBatteryPercentage()}")

        val activity = requireActivity() as MainActivity
        activity.showAlertDialog {
          setTitle("Low battery")
          setMessage("Your Android device's battery is too low to continue. Please charge your device and try again.")
          setPositiveButton("Dismiss") { _, _ -> }
        }
        return@setOnClickListener
      }

      // Returns with no message from this method when MainActivity reports storage is too low.
      if ((requireActivity() as MainActivity).isPhoneStorageTooLowToBackUp()) {
        return@setOnClickListener
      }

      (requireActivity() as MainActivity).showProgressDialogWithMessage(isCancelable = true)
      authorizeGoogleSignIn()
    }

    return binding.root

  }

  /**
   * Registered as a property initializer so the launcher exists before the fragment starts, which
   * the Activity Result API requires. On RESULT_OK the authorization result is read from the
   * returned intent on IO, and a non-null access token continues to user-info fetching. Any other
   * result code is logged and the progress dialog is dismissed.
   */
  private val authorizeGoogleSignInResultLauncher = registerForActivityResult(
    ActivityResultContracts.StartIntentSenderForResult()
  ) { result ->
    if (result.resultCode == Activity.RESULT_OK) {
      // Reads activity once; if the fragment is already detached, the result is dropped.
      val activity = this.activity ?: return@registerForActivityResult
      lifecycleScope.launch(Dispatchers.IO) {
        val authorizationResult = Identity.getAuthorizationClient(activity).getAuthorizationResultFromIntent(result.data)
        authorizationResult.accessToken?.let { fetchUserInfoAndNavigateToGooglePhotosPicker(it) }
      }
    } else {
      val data = result.data
      logMessage("Google Sign-In canceled or failed. resultCode: ${result.resultCode}, data: ${data?.dataString}")
      (this.activity as? MainActivity)?.dismissProgressDialog()
    }
  }

  /**
   * Branches are tried in order, and the first granted case wins. On 13+, full image or video
   * access wins. On 14+, Selected Photos counts as granted too. On older versions
   * WRITE_EXTERNAL_STORAGE is checked. Each case ends in photoPermissionWasGranted.
   */
  private val photosPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) && (permissions[Manifest.permission.READ_MEDIA_IMAGES] == true || permissions[Manifest.permission.READ_MEDIA_VIDEO] == true)) {
      logMessage("User granted \"All Photos\" permission on Android 13+")
      photoPermissionWasGranted()
    }
    else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) && (permissions[Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED] == true)) {
      logMessage("User granted \"Selected Photos\" permission on Android 14+")
      photoPermissionWasGranted()
    }
    else if (permissions[Manifest.permission.WRITE_EXTERNAL_STORAGE] == true) {
      logMessage("User granted \"All Photos\" permission on Android 12 or below")
      photoPermissionWasGranted()
    }
    else {
      // Keeps only the denied entries. If the result map is empty, this list is empty too and
      // control falls through to the Retry dialog.
      val notGrantedPermissions = permissions.filterValues { !it }

      if (notGrantedPermissions.keys.isNotEmpty()) {
        for (permission in notGrantedPermissions.keys) {
          // After a denial, a false rationale flag means the system will not prompt again, so only
          // the Settings app can grant it. The first such permission shows the Settings dialog and
          // returns, so the Retry dialog is not shown as well.
          if (!ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) {

            logMessage("User declined to grant any Photos permission again, so prompting them to enable it in the Settings app.")
            AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme)
              .setTitle("Photos permission required")
              .setMessage("To use this feature, we need permission to access your photos. Please enable this permission in the Settings app.")
              .setPositiveButton("Go to Settings app") { _, _ ->
                navigateToAppSettingsScreen(requireActivity())
              }
              .setNegativeButton("Cancel", null)
              .show()
            return@registerForActivityResult

          }
        }
      }

      // Reached when every denial still allows a rationale, or when nothing was denied. Retry
      // calls requestPhotosPermission again.
      logMessage("User declined to grant any Photos permission, so prompting them to retry.")
      AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme)
        .setTitle("Photos permission needed")
        .setMessage("We need access to your photos to use this feature.")
        .setPositiveButton("Retry") { _, _ ->
          requestPhotosPermission()
        }
        .setNegativeButton("Cancel", null)
        .show()
    }
  }

  /**
   * On 14+, if only Selected Photos is granted (no full image or video access), it sends the user
   * to the Settings app instead of requesting again. Otherwise it increments MainActivity's
   * letFragmentHandlePermissionResultCount and launches the request with
   * fetchPhotosPermissionsToRequest().
   */
  fun requestPhotosPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
      && userGrantedPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
      && !userGrantedPermission(Manifest.permission.READ_MEDIA_IMAGES)
      && !userGrantedPermission(Manifest.permission.READ_MEDIA_VIDEO)
    ) {
      logMessage("User previously granted \"Selected Photos\" permission on " +
        "Android 14+. Prompting them to change it via the Settings app.")
      AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme)
        .setTitle("$longAppName doesn’t have full access to your photos and videos.")
        .setMessage("You can follow these steps to give this app full access to your media:\n\nOpen Settings app  ➝  Permissions  ➝  Photos & Videos  ➝  Allow all\n")
        .setPositiveButton("Go to Settings app") { _, _ ->
          logMessage("User chose to go to the Settings app to hopefully " +
                  "change their \"Selected Photos\" permission.")
          navigateToAppSettingsScreen(requireActivity())
        }
        .setNegativeButton("No thanks") { _, _ ->
          logMessage("User chose not to go to the Settings app to change their " +
                  "\"Selected Photos\" permission.")
          // Declining the Settings route still continues as granted, so Photo Search Tools turns
          // on with partial access.
          photoPermissionWasGranted()
        }
        .show()
    }
    else {
      (requireActivity() as MainActivity).letFragmentHandlePermissionResultCount =
        (requireActivity() as MainActivity).letFragmentHandlePermissionResultCount + 1
      photosPermissionLauncher.launch(fetchPhotosPermissionsToRequest())
    }
  }

  /**
   * Updates the UI first (hides Allow, shows and confirms the switch), then saves the pref, logs
   * in through ImmichManager and may rescan. It uses binding, so it must run while the view
   * exists.
   */
  fun photoPermissionWasGranted() {
    logMessage("Photo Search Tools switch was enabled")
    binding.buttonAllowPhotoSearchTools.visibility = View.INVISIBLE
    binding.switchPhotoSearchTools.visibility = View.VISIBLE
    binding.switchPhotoSearchTools.confirmToggle(true)
    prefs.isPhotoSearchToolsEnabled = true

    ImmichManager.instance.login()

    setPhotosPermissionStateAndMaybeRescan(requireActivity() as MainActivity)
  }

  /**
   * Asks for Photos Picker read-only access plus profile and email. The profile and email scopes
   * let the token read the userinfo endpoint later. The task completes asynchronously on success
   * or failure.
   */
  private fun authorizeGoogleSignIn() {
    logMessage("Calling `authorizeGoogleSignIn()`")

    val activity = getActivity()
    if (activity == null) {
      logMessage("authorizeGoogleSignIn() aborted: fragment not attached to activity")
      return
    }

    val requestedScopes = listOf(
      Scope("https://www.googleapis.com/auth/photospicker.mediaitems.readonly"),
      Scope("profile"),
      Scope("email"),
    )
    // The request carries only the scopes; no account is set on it here.
    val authorizationRequest = AuthorizationRequest.builder()
      .setRequestedScopes(requestedScopes)
      .build()

    val authorizationClient = Identity.getAuthorizationClient(activity)

    authorizationClient.authorize(authorizationRequest)
      .addOnSuccessListener { authorizationResult ->
        if (authorizationResult.hasResolution()) {
          // The listener fires asynchronously, so the fragment may have been detached since
          // authorize was called.
          if (!isAdded) {
            logMessage("Cannot launch Google Sign-In consent: fragment is no longer attached")
            return@addOnSuccessListener
          }

          try {
            logMessage("Prompting user to grant Google Photos Picker access to our app via OAuth consent.")
            val pendingIntent = authorizationResult.pendingIntent!!
            val intentSenderRequest = IntentSenderRequest.Builder(pendingIntent).build()

            authorizeGoogleSignInResultLauncher.launch(intentSenderRequest)
          }
          catch (e: IntentSender.SendIntentException) {
            logMessage("Couldn't start Authorization UI due to exception: ${e.localizedMessage}")
            val activity = this.activity ?: return@addOnSuccessListener
            showCafeBar(
              activity, binding.nestedScrollView,
              "Can't authorize due to error: $e", "DISMISS", 5000, null
            )
            (activity as? MainActivity)?.dismissProgressDialog()
          }
          catch (e: IllegalStateException) {
            // Thrown by launch when the launcher is not registered. It logs and dismisses the
            // progress dialog only.
            logMessage("Cannot launch Google Sign-In: ActivityResultLauncher is not registered. ${e.localizedMessage}")
            (this.activity as? MainActivity)?.dismissProgressDialog()
          }
        }
        else {
          // Already-authorized path: same IO continuation as the consent result launcher.
          lifecycleScope.launch(Dispatchers.IO) {
            authorizationResult.accessToken?.let { fetchUserInfoAndNavigateToGooglePhotosPicker(it) }
          }
        }
      }
      .addOnFailureListener { e ->
        logMessage("Failed to authorize due to exception: $e")
        // Failure path shows the error only while attached, then dismisses the progress dialog.
        val activity = this.activity ?: return@addOnFailureListener
        showCafeBar(activity, binding.nestedScrollView, "Google sign-in error: $e", "DISMISS", 5000, null)
        (activity as? MainActivity)?.dismissProgressDialog()
      }
  }

  /**
   * Runs on IO and switches to Main for all UI work, checking isAdded each time because the sheet
   * may close during the request. A non-null body counts as success, and 401 is handled as an
   * invalid credential.
   */
  suspend fun fetchUserInfoAndNavigateToGooglePhotosPicker(accessToken: String) {
    try {
      // The service is built with the access token, then the userinfo endpoint is called by its
      // full URL.
      val googlePhotosPickerService = GooglePhotosPickerNetwork.fetchGooglePhotosPickerService(accessToken)
      val response = googlePhotosPickerService.fetchUserInfo(App.appContext.getString(R.string.url_google_userinfo))
      if (response.body() != null) {
        val fetchUserInfoResponse = response.body()!!
        val email = fetchUserInfoResponse.email
        val pictureUrl = fetchUserInfoResponse.picture

        logMessage("User connected to Google Photos with account: ${email}")

        // The picture URL is parsed to a Uri only when it is present, and null is passed
        // otherwise.
        backupOptionsViewModel.setGoogleAccountEmailAndPhoto(email,
          if (pictureUrl != null) Uri.parse(pictureUrl) else null
        )
        backupOptionsViewModel.setConnectedToGooglePhotos(true)
        // Null email or picture values are stored as empty strings, so these prefs never hold
        // null.
        prefs.lastGoogleAccountEmailUsed = email ?: ""
        prefs.lastGoogleProfilePictureUrlUsed = pictureUrl ?: ""

        // Success closes the sheet and progress dialog, then pushes the picker instructions screen
        // through mainViewModel.
        withContext(Dispatchers.Main) {
          if (!isAdded) return@withContext
          dismiss()
          (activity as? MainActivity)?.dismissProgressDialog()
          (activity as? MainActivity)?.mainViewModel?.addFragment(GooglePhotosPickerInstructionsFragment())
        }
      }
      else if (response.code() == 401) {
        withContext(Dispatchers.Main) {
          if (!isAdded) return@withContext
          val activity = activity as? MainActivity ?: return@withContext

          // Revocation runs in the dismiss listener, so it happens whether the user taps Continue
          // or dismisses the dialog another way. Success marks the view model disconnected,
          // letting the next attempt go through consent again.
          logMessage("User's Google account credential was invalid. We're revoking the credential so they can sign in again.")
          activity.showAlertDialog {
            setTitle("Something went wrong")
            setMessage("Your Google sign-in credential is invalid. Please try connecting to Google Photos again.")
            setPositiveButton("Continue", null)
            setOnDismissListener {
              val activity = this@BackupOptionsBottomSheet.activity ?: return@setOnDismissListener
              // Both revoke callbacks dismiss the progress dialog before doing anything else.
              val requestBuilder = RevokeAccessRequest.builder().build()
              Identity.getAuthorizationClient(activity)
                .revokeAccess(requestBuilder)
                .addOnSuccessListener {
                  (this@BackupOptionsBottomSheet.activity as? MainActivity)?.dismissProgressDialog()
                  logMessage("User's Google account credential was successfully revoked.")
                  backupOptionsViewModel.setConnectedToGooglePhotos(false)
                }
                .addOnFailureListener { e ->
                  (this@BackupOptionsBottomSheet.activity as? MainActivity)?.dismissProgressDialog()
                  logMessage("Call to revokeAccess() failed: ${e.message}")
                  val activity = this@BackupOptionsBottomSheet.activity ?: return@addOnFailureListener
                  // Failure shows the error message in a cafe bar on the sheet's scroll view.
                  showCafeBar(activity, this@BackupOptionsBottomSheet.binding.nestedScrollView, "Error revoking access: ${e.message}", "DISMISS", 5000, null)
                }
            }
          }
        }
      }
      else {
        withContext(Dispatchers.Main) {
          if (!isAdded) return@withContext
          val activity = activity as? MainActivity ?: return@withContext

          logMessage("Request to fetch user's Google account info failed with code: ${response.code()}")
          activity.dismissProgressDialog()
          showCafeBar(activity, binding.nestedScrollView, "Sign-in error: ${response.code()}", "DISMISS", 5000, null)
        }
      }
    }
    catch(unknownHostException: UnknownHostException) {
      withContext(Dispatchers.Main) {
        if (!isAdded) return@withContext
        val activity = activity as? MainActivity ?: return@withContext

        logMessage("Request in `fetchUserInfoAndNavigateToGooglePhotosPicker()` failed due to no network connection")

        activity.dismissProgressDialog()
        activity.showAlertDialog {
          setTitle("No internet access")
          setMessage("To backup from Google Photos, you must be connected to the internet. Check your connection and try again.")
          setPositiveButton("Dismiss", null)
        }
      }
    }
    catch(throwable: Throwable) {
      // Every other failure logs the full stack trace and shows the message in a cafe bar.
      withContext(Dispatchers.Main) {
        if (!isAdded) return@withContext
        val activity = activity as? MainActivity ?: return@withContext

        logMessage("Failure occurred while fetching user's Google account info: ${throwable.stackTraceToString()}")
        activity.dismissProgressDialog()
        showCafeBar(activity, binding.nestedScrollView, "Sign-in error: ${throwable.message}", "DISMISS", 5000, null)
      }
    }
  }

  /**
   * The layout listener runs on every layout pass and forces the sheet expanded each time. With
   * skipCollapsed set and peekHeight 0, the sheet never rests half-open.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    view.viewTreeObserver.addOnGlobalLayoutListener {
      val dialog = dialog as BottomSheetDialog
      val bottomSheet = dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)!!

      val behavioral = BottomSheetBehavior.from(bottomSheet)
      behavioral.state = BottomSheetBehavior.STATE_EXPANDED
      behavioral.skipCollapsed = true
      behavioral.peekHeight = 0
    }
  }

  /**
   * Recomputed on every resume, so a permission granted in the Settings app shows up when the user
   * returns.
   */
  override fun onResume() {
    super.onResume()

    // Refresh the Contacts consent row and toggle every time the sheet resumes
    val hasConsentedAndHasPermission = prefs.userHasConsentedToContactsAccess &&
            requireActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
    binding.linearLayoutAllowContacts.visibility = if (hasConsentedAndHasPermission) View.GONE else View.VISIBLE
    binding.switchContacts.isChecked = prefs.isContactsBackupEnabled
    binding.switchContacts.jumpDrawablesToCurrentState()
  }

  /**
   * Granted: hides the row and checks the switch, and that check fires its listener, which saves
   * isContactsBackupEnabled as true. Denied with no rationale allowed: offers the Settings app.
   * Denied with rationale: nothing happens.
   */
  private val contactsPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
    if (isGranted) {
      binding.linearLayoutAllowContacts.visibility = View.GONE
      binding.switchContacts.isChecked = true
    }
    else {
      if (!ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.READ_CONTACTS)) {
        AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme)
          .setTitle("Contacts permission required")
          .setMessage("This app needs permission to access contacts on your device. You'll need to enable this permission manually by going to the app's Settings screen.")
          .setPositiveButton("Open Settings") { _, _ ->
            navigateToAppSettingsScreen(requireActivity())
          }
          .setNegativeButton("Cancel", null)
          .show()
      }
    }
  }

  /**
   * The justification text depends on the mode. Manual Backup uses a string with the app name, and
   * drive mode adds the drive name.
   */
  private fun showAllowContactsAlertDialog() {

    alertDialog?.dismiss()

    val justification = if (App.isManualBackup) {
      getString(R.string.upload_contacts_for_manual_backup_justification,
        getString(R.string.app_name)
      )
    }
    else  {
      getString(R.string.read_contacts_justification,
        getString(R.string.app_name),
        getString(R.string.drive_name)
      )
    }

    val alertDialogBuilder = AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme_Wide)
      .setTitle(getString(R.string.allow_read_contacts_title))
      .setMessage(justification)
      .setPositiveButton("AGREE") { _, _ ->

        if (activity == null) return@setPositiveButton

        // Consent is saved and the row hidden before the permission result is known, so a later
        // denial still leaves consent recorded.
        prefs.userHasConsentedToContactsAccess = true

        binding.linearLayoutAllowContacts.visibility = View.GONE

        // If permission is already granted, checking the switch enables backup through its
        // listener. Otherwise the count is incremented and the system prompt is launched.
        if (requireActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
          binding.switchContacts.isChecked = true
        }
        else {
          (requireActivity() as MainActivity).letFragmentHandlePermissionResultCount =
            (requireActivity() as MainActivity).letFragmentHandlePermissionResultCount + 1
          contactsPermissionLauncher.launch(Manifest.permission.READ_CONTACTS)
        }
        alertDialog?.dismiss()
      }
      .setNegativeButton("NOT NOW") { _, _ ->
        alertDialog?.dismiss()
      }

    // The dialog is stored in the shared field before it is shown, so later dismiss calls can
    // reach it.
    alertDialog = alertDialogBuilder.create()
    setAlertDialogWidthToFull(alertDialog!!, requireActivity())
    alertDialog!!.show()
  }

  private fun showConnectToGooglePhotosJustification() {

    // Without Play Services, it gives a 100 ms vibration and a cafe bar instead of the dialog.
    if (isGooglePlayServicesAvailable()) {
      showGoogleServicesAlertDialog()
    }
    else {
      vibrateForSpecifiedTime(100)
      val activity = requireActivity()
      showCafeBar(activity, binding.nestedScrollView, "Can't access Google Play Services on your device", "DISMISS", 5000, null)
    }
  }

  /**
   * Uses a custom layout whose own buttons close the dialog through the shared alertDialog field.
   * That field is assigned before show(), so the buttons can always reach it.
   */
  private fun showGoogleServicesAlertDialog() {
    val activity = getActivity() ?: return

    alertDialog?.dismiss()

    val layoutInflater = LayoutInflater.from(activity)
    val alertDialogBinding = GoogleServicesAlertDialogLayoutBinding.inflate(layoutInflater)
    val alertDialogBuilder = AlertDialog.Builder(activity, R.style.MyAlertDialogTheme_Wide)

    alertDialogBuilder.setTitle("Connect to Google Photos")

    alertDialogBinding.textViewInstructions.text = String.format(
      getString(R.string.google_photos_scope_justification), getShortAppOrDriveName())

    alertDialogBinding.buttonNotNow.setOnClickListener {
      alertDialog?.dismiss()
    }

    // Confirming closes this dialog and starts the same authorization as the backup button, but
    // without first showing a progress dialog.
    alertDialogBinding.buttonGooglePhotosInDialog.setOnClickListener {
      alertDialog?.dismiss()

      logMessage("User has confirmed choice to `Connect to Google Photos`")

      // Begin the Auth flow
      authorizeGoogleSignIn()
    }

    alertDialogBuilder.setView(alertDialogBinding.root)

    alertDialog = alertDialogBuilder.create()
    setAlertDialogWidthToFull(alertDialog!!, activity)
    alertDialog!!.show()
  }

  /**
   * Marks the view model disconnected before clearing stored credentials. If clearing throws
   * ClearCredentialException, the error is only logged and the state stays disconnected. The
   * activity is captured before launching so CredentialManager and the cafe bar use the same
   * instance.
   */
  private fun disconnectFromGoogleServices() {
    val activity = getActivity() ?: return
    lifecycleScope.launch(Dispatchers.IO) {
      try {
        logMessage("User disconnected from Google Photos")
        backupOptionsViewModel.setConnectedToGooglePhotos(false)

        val credentialManager = CredentialManager.create(activity)
        val clearCredentialRequest = ClearCredentialStateRequest()
        credentialManager.clearCredentialState(clearCredentialRequest)

        // The confirmation is shown on Main, and only if the sheet is still attached.
        withContext(Dispatchers.Main) {
          if (!isAdded) return@withContext
          showCafeBar(activity, binding.nestedScrollView, "Disconnected from Google Photos", "DISMISS", 5000, null)
        }

      } catch (e: ClearCredentialException) {
        logMessage("Error occurred while clearing Google account credential with message: ${e.message} and type: ${e.type}, errorMessage: ${e.errorMessage}, and exception: $e")
      }
    }
  }
}
