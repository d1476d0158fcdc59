/*
 * Drives MainActivity under Robolectric through the drive screens, then checks which fragment is
 * on top of fragmentBackStack, what text is visible and which intents were started. Every test
 * shares the PKDrive singleton and the app prefs, so setUp resets the drive, the manual-backup
 * flag and the purchase and grant prefs, and tearDown undoes the attach, the observer and the temp
 * folder. Drive scenarios attach the folder as a USB drive, ask PKDrive to look for the device,
 * launch the activity and then wait on driveStateMediator. AppRunner.idle() after each tap lets
 * posted work and fragment transactions finish before any assertion.
 */
package com.seltemex.picturekeeperlibrary.ui.noDrive

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import com.seltemex.picturekeeperlibrary.AppRunner
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.StandIns
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.HomeFragment
import com.seltemex.picturekeeperlibrary.ui.drivePermissions.PermissionVideoFragment
import com.seltemex.picturekeeperlibrary.ui.drivePermissions.SafPermissionAndroid10Fragment
import com.seltemex.picturekeeperlibrary.ui.drivePermissions.SafPermissionAndroid11Fragment
import com.seltemex.picturekeeperlibrary.ui.drivePermissions.YoutubeVideoPlayerFragment
import com.seltemex.picturekeeperlibrary.ui.ejectDrive.EjectFromNotificationInstructionsFragment
import com.seltemex.picturekeeperlibrary.ui.ejectDrive.EjectFromSamsungMyFilesAppFragment
import com.seltemex.picturekeeperlibrary.ui.ejectDrive.EjectFromStorageSettingsFragment
import com.seltemex.picturekeeperlibrary.ui.googlePhotosPicker.GooglePhotosPickerInstructionsFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.REQUEST_CODE_SAF_PERMISSION
import com.seltemex.picturekeeperlibrary.utils.fetchEjectionInstructionsFragmentToShow
import com.seltemex.picturekeeperlibrary.utils.isAnyUbModule
import com.seltemex.stubs.usb.GenericUsbDriveStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.nio.file.Files

/**
 * The drive screens as the user meets them (jobs 6, 7 and 9): the no-drive screen and its drive
 * help, the drive access (SAF) screen that leads to the system folder picker, and the eject
 * instructions that fit the phone; and the tutorial videos of the drive access screen and of the
 * Google Photos import (job 15).
 */
@RunWith(RobolectricTestRunner::class)
class DriveHelpScreensTest {

    /**
     * A fresh temp folder each test that holds the drive's contents, with an empty DCIM folder
     * created in it.
     */
    private lateinit var driveFolder: File
    private val drive get() = PKDrive.instance
    /**
     * A MediatorLiveData only listens to its sources while it has an active observer, so this
     * no-op observer keeps driveStateMediator.value current without a lifecycle owner.
     */
    private val mediatorObserver = Observer<DriveState> {}
    /**
     * Nullable so tearDown skips the lifecycle calls when a test never launched the activity.
     */
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        driveFolder = Files.createTempDirectory("usb-drive").toFile()
        File(driveFolder, "DCIM").mkdirs()
        // Clears any drive an earlier test left on the shared singleton without posting that state
        // to observers.
        drive.noDriveConnected(shouldPostValue = false)
        drive.driveStateMediator.observeForever(mediatorObserver)
        App.isManualBackup = false
        prefs.isAllUsbPurchased = false
        // Reset with the purchase flag so the grant test starts without a URI recorded by an
        // earlier test.
        prefs.lastRecordedPersistableUri = ""
    }

    @After
    fun tearDown() {
        // Takes the activity down through pause, stop and destroy before the drive is detached and
        // reset.
        controller?.pause()?.stop()?.destroy()
        drive.driveStateMediator.removeObserver(mediatorObserver)
        // Detached before the reset below so the next test's setUp finds no folder attached.
        GenericUsbDriveStandIn.detach(sendBroadcasts = false)
        drive.noDriveConnected(shouldPostValue = false)
        driveFolder.deleteRecursively()
    }

    /** A bought drive plugged in before the app has the grant to it: the app waits for the grant. */
    private fun launchOnDriveWithoutGrant(): MainActivity {
        // With the purchase flag set the attached drive is kept and awaits its grant; the test
        // without it ends at USB_INVALID.
        prefs.isAllUsbPurchased = true
        GenericUsbDriveStandIn.attach(driveFolder, sendBroadcasts = false)
        // The drive looks for the device before the activity starts, so the launch already finds a
        // drive.
        drive.getConnectedUsbDevice()
        val activity = launchMainActivity()
        // The state arrives asynchronously, so the test polls for it, then idles so the screen for
        // that state is in place.
        AppRunner.waitUntil { drive.driveStateMediator.value == DriveState.MISSING_SAF_PERMISSION }
        AppRunner.idle()
        return activity
    }

    private fun launchMainActivity(): MainActivity {
        // setup() takes the activity through create, start, resume and visible in one call.
        val activityController = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller = activityController
        AppRunner.idle()
        return activityController.get()
    }

    /** Taps the view [id] of the screen on top (the screens below it stay in the container). */
    private fun MainActivity.click(id: Int) {
        // The lookup is limited to the top fragment because a plain findViewById could match the
        // same id in a screen further down.
        fragmentBackStack.last().requireView().findViewById<View>(id).performClick()
        AppRunner.idle()
    }

    @Test
    fun withNoDriveTheNoDriveScreenLeadsToDriveHelpAndBack() {
        val activity = launchMainActivity()

        assertTrue(activity.fragmentBackStack.last() is NoDriveFragment)
        // While there is no drive, the connect-now layout shows and the bottom navigation is
        // hidden.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.constraintLayout_connect_now).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bottomNavigationView).visibility)

        activity.click(R.id.button_drive_help)
        assertTrue(activity.fragmentBackStack.last() is DriveHelpFragment)
        val text = AppRunner.visibleText(activity)
        // The visible text is passed as the message so a failure prints everything on screen.
        assertTrue(text.toString(), text.contains(activity.getString(R.string.drive_help_tip_restart)))

        activity.click(R.id.buttonBack)
        assertTrue(activity.fragmentBackStack.last() is NoDriveFragment)
    }

    @Test
    fun aDriveThatIsNotTheCompanysKeepsTheConnectNowLayout() {
        val activity = launchMainActivity()
        // Attached after launch and without the purchase flag, so the drive is refused instead of
        // awaited.
        GenericUsbDriveStandIn.attach(driveFolder, sendBroadcasts = false)
        drive.getConnectedUsbDevice()
        AppRunner.idle()

        assertEquals(DriveState.USB_INVALID, drive.driveStateMediator.value)
        assertTrue(activity.fragmentBackStack.last() is NoDriveFragment)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.constraintLayout_connect_now).visibility)
        // The scanning layout stays hidden: a refused drive starts no scan.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.constraintLayout_scanning).visibility)
        // Over it, the user reads why the drive isn't taken: it isn't supported.
        val text = AppRunner.visibleText(activity)
        assertTrue(text.toString(), text.contains(activity.getString(R.string.no_drive_error_message)))
    }

    @Test
    fun withoutTheGrantTheDriveAccessScreenOpensThePickerAndTheGrantedDriveIsUsed() {
        val activity = launchOnDriveWithoutGrant()
        assertTrue(activity.fragmentBackStack.last() is SafPermissionAndroid11Fragment)

        activity.click(R.id.button_open_drive_picker)

        // Because the picker was started for a result, the shadow keeps both its intent and its
        // request code.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(REQUEST_CODE_SAF_PERMISSION, picker.requestCode)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        // Recorded as soon as the picker opens, before any result comes back.
        assertEquals(
            "User clicked the \"Proceed to granting permission\" button but didn't select a folder.",
            prefs.lastSafPermissionPromptResult
        )

        // The user picks the drive's root: the app keeps the grant and goes on to read the drive.
        shadowOf(activity).receiveResult(
            picker.intent, Activity.RESULT_OK, Intent().setData(GenericUsbDriveStandIn.treeUri)
        )
        // receiveResult hands the tree URI back to the activity, and USB_READY follows
        // asynchronously.
        AppRunner.waitUntil { drive.driveStateMediator.value == DriveState.USB_READY }
        AppRunner.idle()
        // The chosen tree URI is the one stored as the persistable grant.
        assertEquals(GenericUsbDriveStandIn.treeUri.toString(), prefs.lastRecordedPersistableUri)
        // first() rather than last(): once the drive is ready, HomeFragment is at the bottom of
        // the back stack.
        assertTrue(activity.fragmentBackStack.first() is HomeFragment)
    }

    @Test
    fun theAndroid10DriveAccessScreenListsEachStepOfTheModule() {
        val activity = launchMainActivity()
        // Pushed straight through the view model, since this launch has no drive to lead to it.
        activity.mainViewModel.addFragment(SafPermissionAndroid10Fragment())
        AppRunner.idle()

        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The instructions row, then four steps for UB modules and six for the others.
        assertEquals(if (isAnyUbModule()) 5 else 7, list.adapter!!.itemCount)
        // Merely showing the screen, with no tap, records this message.
        assertEquals(
            "User was shown the SAF permission instruction screen but didn't click the \"Open Drive Picker\" button.",
            prefs.lastSafPermissionPromptResult
        )
        activity.click(R.id.button_open_drive_picker)
        // The Android 10 screen opens the same tree picker as the Android 11 one.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun theEjectInstructionsFitThePhone() {
        val activity = launchMainActivity()
        val packageManager = shadowOf(activity.packageManager)

        // A phone that can open neither Samsung's My Files nor the Storage settings.
        assertTrue(fetchEjectionInstructionsFragmentToShow(activity) is EjectFromNotificationInstructionsFragment)

        // Registers a storage settings activity that has the default category and the
        // ACTION_INTERNAL_STORAGE_SETTINGS filter; once that intent resolves, the choice moves to
        // the storage settings instructions.
        val settings = ComponentName("com.android.settings", "com.android.settings.StorageSettings")
        packageManager.addActivityIfNotPresent(settings)
        packageManager.addIntentFilterForActivity(settings, IntentFilter(Settings.ACTION_INTERNAL_STORAGE_SETTINGS).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
        })
        assertTrue(fetchEjectionInstructionsFragmentToShow(activity) is EjectFromStorageSettingsFragment)

        // Adds a launcher activity for the com.sec.android.app.myfiles package while storage
        // settings stays registered, so the last assertion shows this package is preferred over
        // settings.
        val myFiles = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "com.sec.android.app.myfiles"
                name = "com.sec.android.app.myfiles.MainActivity"
            }
        }
        packageManager.addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.sec.android.app.myfiles"),
            myFiles
        )
        assertTrue(fetchEjectionInstructionsFragmentToShow(activity) is EjectFromSamsungMyFilesAppFragment)
    }

    @Test
    fun theStorageSettingsStepsOpenSettingsAndOfferTheNotificationWay() {
        val activity = launchMainActivity()
        // Pushed directly so the test starts on the storage settings steps.
        activity.mainViewModel.addFragment(EjectFromStorageSettingsFragment())
        AppRunner.idle()

        activity.click(R.id.button_open_settings_app)
        // nextStartedActivity, not for result: settings is started as a plain launch.
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // The notification way is pushed on top, so back returns to the storage settings steps.
        activity.click(R.id.button_another_way_to_eject)
        assertTrue(activity.fragmentBackStack.last() is EjectFromNotificationInstructionsFragment)
        val text = AppRunner.visibleText(activity)
        // Finding the last step's text shows the full instructions were rendered.
        val step3 = activity.getString(R.string.eject_from_notification_instructions_step_3_of_3)
        assertTrue(text.toString(), text.contains(step3))

        activity.click(R.id.buttonBack)
        assertTrue(activity.fragmentBackStack.last() is EjectFromStorageSettingsFragment)
    }

    @Test
    fun theTutorialVideosOfTheDriveAccessAndGooglePhotosScreensOpen() {
        val activity = launchOnDriveWithoutGrant()

        // The drive access screen plays the clip bundled for this Android version and module.
        activity.click(R.id.button_video_tutorial)
        // The cast fails the test if the tap opened any other screen.
        val video = activity.fragmentBackStack.last() as PermissionVideoFragment
        val player = video.requireView().findViewById<PlayerView>(R.id.exoPlayerVideoView).player!!
        // The expected clip follows isAnyUbModule, for the Android 11 screen that is on top.
        val clip = if (isAnyUbModule()) R.raw.ultimate_backup_android_11_permission else R.raw.picture_keeper_android_11_permission
        assertEquals(RawResourceDataSource.buildRawResourceUri(clip), player.currentMediaItem!!.localConfiguration!!.uri)
        // playWhenReady shows playback starts without another tap.
        assertTrue(player.playWhenReady)
        activity.click(R.id.button_close)
        // Close pops the video and leaves the drive access screen on top again.
        assertTrue(activity.fragmentBackStack.last() is SafPermissionAndroid11Fragment)

        // The Google Photos import's instructions open the YouTube player, which builds its page
        // once the phone is online (the system tells a new network listener so; here the
        // stand-in does) and loads the picker tutorial once the page reports it is ready.
        activity.mainViewModel.addFragment(GooglePhotosPickerInstructionsFragment())
        AppRunner.idle()
        activity.click(R.id.buttonVideoTutorial)
        // Going online only after the tap checks that the player waits for the network before
        // building its page.
        StandIns.phoneOnWifi()
        val youtube = activity.fragmentBackStack.last() as YoutubeVideoPlayerFragment
        // The WebView sits nested inside the player's layout, so the fragment's view tree is
        // searched for it.
        val webView = shadowOf(webViewIn(youtube.requireView()))
        // The page is loaded as HTML through loadDataWithBaseURL.
        assertEquals("text/html", webView.lastLoadDataWithBaseURL.mimeType)
        // The bridge object the page calls into is registered under this JavaScript name; calling
        // it here acts as the page.
        val page = webView.getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge
        // API ready comes first, then ready; the video is only loaded after the second call.
        page.sendYouTubeIFrameAPIReady()
        page.sendReady()
        AppRunner.idle()
        val videoId = activity.getString(R.string.youtube_video_id_google_photos_picker)
        // Loading is a javascript: URL calling loadVideo with the video id first; the prefix check
        // leaves its other arguments unchecked.
        assertTrue(webView.lastLoadedUrl, webView.lastLoadedUrl.startsWith("javascript:loadVideo('$videoId'"))
    }

    /**
     * Depth-first search: returns the view itself if it is a WebView, else the first WebView among
     * its children in order, and null for a non-group view or when none is found.
     */
    private fun webViewIn(view: View): WebView? =
        view as? WebView ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webViewIn(group.getChildAt(it)) } }
}
