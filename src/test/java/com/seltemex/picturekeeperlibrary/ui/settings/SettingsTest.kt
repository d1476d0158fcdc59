/*
 * Drives the Settings tab as a signed-in user would, with each test signing in through
 * openSettings, tapping views of the fragment on top of MainActivity's back stack, and letting
 * AppRunner run the app until the next screen or dialog shows. Outcomes are read back from the
 * server-side records in StandIns.pkcApi, from prefs, from the drive folder on disk and from the
 * latest dialog or toast. setUp starts logging, the server and a drive-less state before any
 * screen opens. Tests that need a drive call attachReadyDrive first, and tearDown removes that
 * drive folder only when one was made.
 */
package com.seltemex.picturekeeperlibrary.ui.settings

import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.seltemex.picturekeeperlibrary.AppRunner
import com.seltemex.picturekeeperlibrary.TestDrive
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.StandIns
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.drive.ScanFilesOnDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.backup.manualBackup.ManualBackupHomeFragment
import com.seltemex.picturekeeperlibrary.ui.noDrive.NoDriveFragment
import com.seltemex.picturekeeperlibrary.ui.onboarding.IntroActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.settings.reset.ResetOptionsFragment
import com.seltemex.picturekeeperlibrary.utils.SUPPORT_NUMBER
import com.seltemex.picturekeeperlibrary.utils.TEST_EMAIL
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs
import com.seltemex.picturekeeperlibrary.utils.logging.startLogging
import com.seltemex.stubs.usb.GenericUsbDriveStandIn
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.io.ByteArrayInputStream
import java.nio.file.Files
import java.util.zip.ZipInputStream

/**
 * Jobs 35–41 from the Settings tab, as a signed-in user goes through them: the account (name and
 * birth month kept by the company's server, account deletion), help and contact support (with the
 * zipped logs), advanced options and reset on the stand-in drive, the developer console's gate,
 * and signing out. Product choice belongs to the Ultimate Backup module, which this build isn't.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Session token of the user openSettings last created, kept so the sign-out test can check
     * afterwards that the server no longer accepts it.
     */
    private lateinit var token: String
    /**
     * Root of the attached drive's files; it stays null unless attachReadyDrive ran, which is how
     * tearDown knows whether there is a drive to remove.
     */
    private var driveFolder: File? = null

    @Before
    fun setUp() {
        // A phone's storage is mounted, so the app's start writes its log file there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        startLogging(App.appContext)
        StandIns.start()
        // Each test starts with no drive connected; attachReadyDrive is the only way a test gets
        // one.
        PKDrive.instance.noDriveConnected(shouldPostValue = false)
        // Set false both before and after each test, so no test starts or ends in manual-backup
        // mode whatever the previous one chose.
        App.isManualBackup = false
    }

    @After
    fun tearDown() {
        // TestDrive.tearDown runs only when a drive folder was set up by this test.
        driveFolder?.let { TestDrive.tearDown() }
        StandIns.stop()
        App.isManualBackup = false
    }

    /** A user who signed in earlier starts the app, and opens the Settings tab. */
    private fun openSettings(email: String = "ann@example.com"): MainActivity {
        // Only a new email is created and signed in, with the birthday 1990-03-15; a second call
        // with the same email reuses the session that already exists.
        if (StandIns.pkcApi.user(email) == null) {
            StandIns.pkcApi.addUser(email, "secret1", "Ann", "Lee", "1990-03-15")
            StandIns.signIn(email, "secret1")
            // Overwritten on each new sign-in, so after openSettings(TEST_EMAIL) it holds the test
            // account's token.
            token = prefs.userToken
            prefs.prominentAgreementAccepted = true
        }
        // With a signed-in user who has accepted the agreement, the app's start lands on
        // MainActivity; the cast throws if it lands anywhere else.
        val main = AppRunner.launch(IntroActivity::class.java) as MainActivity
        main.findViewById<View>(R.id.navigation_settings).performClick()
        AppRunner.idle()
        assertTrue(main.top() is SettingsFragment)
        // The tab's own root has nothing to go back to.
        assertFalse(main.top().requireView().findViewById<View>(R.id.buttonBack).isShown)
        return main
    }

    /**
     * The screen on top is the last entry of the main screen's fragment back stack, and every
     * helper below acts on it.
     */
    private fun MainActivity.top(): BaseFragment = fragmentBackStack.last()

    /** Taps the view [id] of the screen on top, and lets the app navigate. */
    private fun MainActivity.tap(id: Int) {
        // Looked up in the top fragment's own view, so an id that also appears in a screen further
        // down the stack is not hit by mistake.
        top().requireView().findViewById<View>(id).performClick()
        AppRunner.idle()
    }

    private fun MainActivity.type(id: Int, text: String) =
        top().requireView().findViewById<EditText>(id).setText(text)

    private fun MainActivity.textOf(id: Int): String =
        top().requireView().findViewById<TextView>(id).text.toString()

    /** Whether each field of Contact Support's email form is shown. */
    private fun MainActivity.emailFieldsShown(): List<Boolean> = listOf(
        R.id.editTextName, R.id.editTextEmail, R.id.editTextPhoneNumber, R.id.editTextOrderNumber,
        R.id.editText_place_of_purchase, R.id.editTextDescription
    ).map { top().requireView().findViewById<View>(it).isShown }

    /**
     * Null when no dialog has shown yet or the latest one is not an AlertDialog.
     */
    private fun latestDialog(): AlertDialog? = ShadowDialog.getLatestDialog() as? AlertDialog

    /** The dialog's title and message, while it shows. */
    private fun dialogTexts(): List<String> {
        // A dismissed dialog remains the latest one, so the check on isShowing returns an empty
        // list instead of the text of a closed dialog.
        val dialog = latestDialog()?.takeIf { it.isShowing } ?: return emptyList()
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(dialog.window!!.decorView)
        return texts
    }

    private fun confirmDialog() {
        // Throws if the latest dialog is not an AlertDialog; the positive button is the one each
        // confirm step in these tests uses.
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRunner.idle()
    }

    /**
     * Plugs in the stand-in drive holding [files] (path to content), with the all-drives purchase
     * and the drive's folder granted, and waits until the app has scanned it.
     */
    private fun attachReadyDrive(files: Map<String, String>) {
        TestDrive.setUpPhone()
        val folder = TestDrive.driveFolder
        driveFolder = folder
        // Parent folders are made first, so nested paths such as Backups/Pixel
        // 8/Camera/IMG_0001.jpg can be written in a single step.
        files.forEach { (path, content) -> File(folder, path).apply { parentFile!!.mkdirs() }.writeText(content) }
        TestDrive.plugInReadyDrive()
        // MainActivity checks the drive again as it starts, as on a fresh start.
        ScanFilesOnDrive.instance.status = ScanFilesOnDrive.ScanFilesStatus.NOT_STARTED
    }

    @Test
    fun editingTheNameAndBirthMonthIsKeptByTheServerAndShownAgain() {
        val main = openSettings()
        main.tap(R.id.linearLayoutAccount)
        assertTrue(main.top() is ManageAccountFragment)
        // Only the month of the seeded birthday 1990-03-15 is shown, as March.
        assertEquals("March", main.textOf(R.id.textViewBirthday))

        main.type(R.id.editTextFirstName, "Annie")
        main.tap(R.id.textViewBirthday)
        // The month picker is a dialog fragment of the account screen, so it is found in that
        // screen's child fragment manager by its tag.
        val picker = main.top().childFragmentManager.findFragmentByTag("date_picker_fragment") as DialogFragment
        // Month values count from zero: 6 is shown as July, just as the March of the seed
        // corresponds to 2.
        picker.requireView().findViewById<NumberPicker>(R.id.monthPicker).value = 6
        picker.requireView().findViewById<View>(R.id.buttonConfirmBirthday).performClick()
        AppRunner.idle()
        assertEquals("July", main.textOf(R.id.textViewBirthday))
        main.tap(R.id.buttonSaveChanges)

        AppRunner.waitUntil { main.top() is SettingsFragment }
        assertEquals(main.getString(R.string.account_update_success), ShadowToast.getTextOfLatestToast())
        val saved = StandIns.pkcApi.user("ann@example.com")!!
        assertEquals("Annie", saved.firstName)
        // Only the month is kept from the picker: July is sent as 1900-07-01, so neither the 1990
        // year nor day 15 of the seed survives.
        assertEquals("1900-07-01", saved.birthday)

        // A fresh start reads the account back, which shows that the new values come from the
        // server's record and not from the screen that was edited.
        val again = AppRunner.launch(IntroActivity::class.java) as MainActivity
        again.findViewById<View>(R.id.navigation_settings).performClick()
        AppRunner.idle()
        again.tap(R.id.linearLayoutAccount)
        assertEquals("Annie", again.textOf(R.id.editTextFirstName))
        assertEquals("July", again.textOf(R.id.textViewBirthday))
    }

    @Test
    fun aBlankNameIsRefusedBeforeReachingTheServer() {
        val main = openSettings()
        main.tap(R.id.linearLayoutAccount)
        // Whitespace alone counts as blank; the server record is then checked to be untouched,
        // with no updateUser action received.
        main.type(R.id.editTextLastName, "   ")
        main.tap(R.id.buttonSaveChanges)

        assertTrue(dialogTexts().toString(), main.getString(R.string.account_missing_full_name) in dialogTexts())
        assertFalse("updateUser" in StandIns.pkcApi.actionsReceived)
        assertEquals("Lee", StandIns.pkcApi.user("ann@example.com")!!.lastName)
    }

    @Test
    fun requestingAccountDeletionDeletesItAndReturnsToTheIntro() {
        val main = openSettings()
        main.tap(R.id.linearLayoutAccount)
        main.tap(R.id.textRequestAccountDeletion)
        confirmDialog()

        // Returns once the app has moved from main to IntroActivity, and times out otherwise.
        val intro = AppRunner.waitForActivity(main, IntroActivity::class.java)
        assertNull(StandIns.pkcApi.user("ann@example.com"))
        assertFalse(prefs.isUserLoggedIn)
        assertTrue(main.isFinishing)
        assertTrue(intro.findViewById<View>(R.id.buttonSignIn).isShown)
    }

    @Test
    fun aRefusedAccountDeletionSaysSoAndFreesTheScreen() {
        val main = openSettings()
        main.tap(R.id.linearLayoutAccount)
        // A session the server no longer knows is refused.
        prefs.userToken = "expired"
        // Deletion is sent with the token set to "expired" just above, so the server refuses it.
        main.tap(R.id.textRequestAccountDeletion)
        confirmDialog()

        AppRunner.waitUntil { AppRunner.visibleText(main).any { it.startsWith("Please try again. There was an error sending your request") } }
        // The progress overlay is hidden again after the refusal, and the user stays on the
        // account screen with the account still present.
        assertFalse(main.findViewById<View>(R.id.progressViewWithText).isShown)
        assertTrue(main.top() is ManageAccountFragment)
        assertTrue(StandIns.pkcApi.user("ann@example.com") != null)
    }

    @Test
    fun signingOutEndsTheSessionAndTheAppStartsAtTheIntro() {
        val main = openSettings()
        main.tap(R.id.linearLayoutSignOut)
        confirmDialog()

        AppRunner.waitForActivity(main, IntroActivity::class.java)
        assertFalse(prefs.isUserLoggedIn)
        // Waited for, not asserted at once, because the server may drop the token some time after
        // the local sign-out has already returned to the intro.
        AppRunner.waitUntil { !StandIns.pkcApi.isTokenValid(token) }
        assertTrue(AppRunner.launch(IntroActivity::class.java) is IntroActivity)
    }

    @Test
    fun helpOpensTheUserManualAndCallsSupport() {
        val main = openSettings()
        main.tap(R.id.linearLayoutHelp)
        assertTrue(main.top() is HelpFragment)

        main.tap(R.id.cardView_user_manual)
        // nextStartedActivity returns the intents started from main one at a time, so each tap is
        // checked against the intent it started.
        val manual = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, manual.action)
        assertEquals(main.getString(R.string.url_pkc_user_guide), manual.dataString)

        main.tap(R.id.cardView_call_support)
        assertTrue(main.top() is ContactSupportFragment)
        // Call Support shows the same screen with all six email fields hidden, and its submit
        // button dials instead of sending a form.
        assertEquals(List(6) { false }, main.emailFieldsShown())
        main.tap(R.id.button_submit)
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // Compares the part of the dial URI after its scheme with the support number.
        assertEquals(SUPPORT_NUMBER, dial.data!!.schemeSpecificPart)
    }

    @Test
    fun contactSupportSendsTheRequestWithTheZippedLogs() {
        val main = openSettings()
        main.tap(R.id.linearLayoutHelp)
        main.tap(R.id.cardView_email_support)
        // Email Support shows all six fields, with the name and email filled in from the account.
        assertEquals(List(6) { true }, main.emailFieldsShown())
        assertEquals("Ann Lee", main.textOf(R.id.editTextName))
        assertEquals("ann@example.com", main.textOf(R.id.editTextEmail))
        main.type(R.id.editTextDescription, "My backup stopped at 50%")
        main.tap(R.id.button_submit)

        AppRunner.waitUntil { "Request sent" in dialogTexts() }
        val request = StandIns.pkcApi.supportRequests.single()
        assertEquals("My backup stopped at 50%", request["description"])
        assertEquals("ann@example.com", request["email"])
        // Exactly one log upload is expected; the request's log_url must end with that upload's
        // path, which ties the request to the archive.
        val (uploadPath, archive) = StandIns.pkcApi.uploadedLogs.entries.single()
        assertTrue(request["log_url"].toString().endsWith(uploadPath))
        // generateSequence stops when nextEntry returns null, so this lists every entry name in
        // the uploaded zip.
        val entries = ZipInputStream(ByteArrayInputStream(archive)).use { zip ->
            generateSequence { zip.nextEntry }.map { it.name }.toList()
        }
        assertTrue(entries.isNotEmpty())
        // A nonzero timestamp shows that the request time was recorded in prefs.
        assertTrue(prefs.lastSupportRequestTimestamp > 0)

        confirmDialog()
        assertTrue(main.top() is HelpFragment)
    }

    @Test
    fun leavingContactSupportWhileTheRequestIsSentDropsItQuietly() {
        val main = openSettings()
        main.tap(R.id.linearLayoutHelp)
        main.tap(R.id.cardView_email_support)
        main.type(R.id.editTextDescription, "My backup stopped at 50%")
        val form = main.top()
        // The form's view scope is read before leaving the screen; going back destroys the view
        // and cancels this job, and a cancelled job also counts as completed.
        val sending = form.viewLifecycleOwner.lifecycleScope.coroutineContext.job
        form.requireView().findViewById<View>(R.id.button_submit).performClick()
        // Back is pressed before any idling, so the send is still running when the form goes away.
        main.onBackPressedDispatcher.onBackPressed()

        AppRunner.waitUntil { sending.isCompleted }
        AppRunner.idle()
        // A crash would have the app's crash screen close this one.
        assertFalse(main.isFinishing)
        assertTrue(main.top() is HelpFragment)
        assertTrue(StandIns.pkcApi.supportRequests.isEmpty())
    }

    @Test
    fun contactSupportWithoutADescriptionSaysWhatIsMissingAndSendsNothing() {
        val main = openSettings()
        main.tap(R.id.linearLayoutHelp)
        main.tap(R.id.cardView_email_support)
        main.tap(R.id.button_submit)

        assertTrue(dialogTexts().toString(), "Please tell us how we can help." in dialogTexts())
        assertTrue(StandIns.pkcApi.supportRequests.isEmpty())
        assertTrue(StandIns.pkcApi.uploadedLogs.isEmpty())
    }

    /** Presses and releases a finger on [view], as a tap on the screen does. */
    private fun touch(view: View) {
        // Sends a down and an up event at the same point, 5 by 5 pixels inside the view and 50 ms
        // apart, instead of calling performClick, so the view's own touch handling runs.
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        AppRunner.idle()
    }

    @Test
    fun advancedOptionsSwitchesAreKept() {
        val main = openSettings()
        main.tap(R.id.linearLayoutHelp)
        main.tap(R.id.buttonAdvancedOptions)
        assertTrue(main.top() is AdvancedOptionsFragment)
        // Reset needs a drive, and none is attached.
        assertEquals(View.GONE, main.top().requireView().findViewById<View>(R.id.constraintLayout_reset).visibility)

        // The first touch hits the switch itself and the second hits the surrounding row; both
        // settings are expected to flip on.
        touch(main.top().requireView().findViewById(R.id.switch_alternate_file_picker))
        // A tap anywhere on the row flips its switch, and the setting with it.
        touch(main.top().requireView().findViewById(R.id.constraintLayout_clone_backup))

        assertTrue(prefs.isAlternateFilePickerEnabled)
        assertTrue(prefs.isCloneBackupEnabled)
        main.tap(R.id.buttonBack)
        // Leaving and reopening the screen shows that the switch state is read back from prefs
        // rather than kept in the old view.
        main.tap(R.id.buttonAdvancedOptions)
        assertTrue(main.top().requireView().findViewById<SwitchCompat>(R.id.switch_clone_backup).isChecked)
    }

    @Test
    fun resetErasesTheBackedUpFilesFromTheDriveAndKeepsTheRecords() {
        attachReadyDrive(mapOf("Backups/Pixel 8/Camera/IMG_0001.jpg" to "photo", "Documents/notes.txt" to "notes"))
        // A nonzero last-backup value: erasing files must keep it, while the factory reset test
        // expects it to become 0.
        prefs.lastBackupTimestamp = 1_700_000_000_000L
        val main = openSettings()
        main.tap(R.id.linearLayoutHelp)
        main.tap(R.id.buttonAdvancedOptions)
        main.tap(R.id.constraintLayout_reset)
        assertTrue(main.top() is ResetOptionsFragment)

        main.tap(R.id.constraint_layout_erase_files)
        assertTrue("Erase all files?" in dialogTexts())
        confirmDialog()

        AppRunner.waitUntil { "Reset complete" in dialogTexts() }
        // The whole Backups folder is removed, not only the photo inside it, while the file
        // outside Backups is left with its content.
        assertFalse(File(driveFolder, "Backups").exists())
        assertEquals("notes", File(driveFolder, "Documents/notes.txt").readText())
        assertEquals(1_700_000_000_000L, prefs.lastBackupTimestamp)
    }

    @Test
    fun aFactoryResetKeepsOnlyTheDrivesIdentifierAndForgetsEveryBackup() {
        // The identifier's path on the drive is built from the app's folder and data folder string
        // resources.
        val identifier = "${App.appContext.getString(R.string.pk_dir)}/${App.appContext.getString(R.string.data_dir)}/DriveIdentifier.json"
        attachReadyDrive(mapOf(
            identifier to "{\"soldBy\":\"store\"}",
            "Backups/Pixel 8/Camera/IMG_0001.jpg" to "photo",
            "Documents/notes.txt" to "notes"
        ))
        prefs.lastBackupTimestamp = 1_700_000_000_000L
        val main = openSettings()
        main.tap(R.id.linearLayoutHelp)
        main.tap(R.id.buttonAdvancedOptions)
        main.tap(R.id.constraintLayout_reset)

        main.tap(R.id.constraintLayout_factory_reset)
        confirmDialog()

        AppRunner.waitUntil { "Reset complete" in dialogTexts() }
        // Only files are listed, so any empty folders left behind do not count; each path is
        // relative to the drive's root.
        val left = driveFolder!!.walkTopDown().filter { it.isFile }.map { it.relativeTo(driveFolder!!).path }.toList()
        assertEquals(listOf(identifier), left)
        assertEquals(0L, prefs.lastBackupTimestamp)
    }

    @Test
    fun erasingTheUploadRecordsAsksTheServerAndSaysWhenItCant() {
        attachReadyDrive(emptyMap())
        val main = openSettings()
        main.tap(R.id.linearLayoutHelp)
        main.tap(R.id.buttonAdvancedOptions)
        main.tap(R.id.constraintLayout_reset)

        main.tap(R.id.constraintLayout_erase_upload_records)
        confirmDialog()
        AppRunner.waitUntil { "Reset complete" in dialogTexts() }
        assertTrue("resetTransfers" in StandIns.pkcApi.actionsReceived)

        // A session the server no longer knows is refused.
        prefs.userToken = "expired"
        // A second erase is sent with a token the server refuses, so this time it fails with a
        // toast instead of the Reset complete dialog.
        main.tap(R.id.constraintLayout_erase_upload_records)
        confirmDialog()
        AppRunner.waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("The reset could not be completed") == true }
    }

    /** Chooses the product whose tile is [tileId] from Settings, and returns the rebuilt main screen. */
    private fun MainActivity.chooseProduct(tileId: Int): MainActivity {
        findViewById<View>(R.id.navigation_settings).performClick()
        AppRunner.idle()
        tap(R.id.linearLayout_product_selector)
        assertTrue(top() is ProductSelectorFragment)
        tap(tileId)
        tap(R.id.button_confirm_selection)
        // Choosing a product rebuilds the main screen, so the activity is read from the controller
        // that the shadow holds, which returns the instance it now has.
        return ReflectionHelpers.getField<ActivityController<MainActivity>>(shadowOf(this), "controller").get()
    }

    @Test
    fun choosingTheSsdDriveSwitchesThePhoneToManualBackupsAndMaxSwitchesBack() {
        val manual = openSettings().chooseProduct(R.id.constraintLayout_ssd_selection)
        assertEquals(Prefs.UserSelectedProduct.SSD, prefs.userSelectedProduct)
        assertTrue(prefs.performBackupsManually)
        // After the switch the back stack holds exactly one screen, the manual backup home.
        assertTrue(manual.fragmentBackStack.single() is ManualBackupHomeFragment)

        // Rebuilt with the no-drive screen in it, the main screen shows the drive home again.
        val drive = manual.chooseProduct(R.id.constraintLayout_max_selection)
        assertEquals(Prefs.UserSelectedProduct.MAX, prefs.userSelectedProduct)
        assertFalse(prefs.performBackupsManually)
        assertTrue(drive.fragmentBackStack.single() is NoDriveFragment)
        // A third switch back to SSD checks that the choice still works after the main screen has
        // been rebuilt twice.
        assertTrue(drive.chooseProduct(R.id.constraintLayout_ssd_selection).fragmentBackStack.single() is ManualBackupHomeFragment)
    }

    @Test
    fun theDeveloperConsoleIsOnlyForTheTestAccountAndItsSwitchesChangeWhatTheyName() {
        val main = openSettings()
        assertEquals(View.GONE, main.top().requireView().findViewById<View>(R.id.linearLayoutDevConsole).visibility)

        // A second user is created and signed in with the test email, and a new main screen is
        // launched, so the console row is now shown.
        val tester = openSettings(TEST_EMAIL)
        assertTrue(tester.top().requireView().findViewById<View>(R.id.linearLayoutDevConsole).isShown)
        tester.tap(R.id.linearLayoutDevConsole)
        assertTrue(tester.top() is DevConsoleFragment)
        val unlockAllDrives = tester.top().requireView().findViewById<View>(R.id.switchIsAllUsbPurchased)
        // The flag is compared with its earlier value rather than a fixed one, so the check holds
        // whichever way it starts.
        val wasUnlocked = prefs.isAllUsbPurchased
        unlockAllDrives.performClick()
        AppRunner.idle()
        assertEquals(!wasUnlocked, prefs.isAllUsbPurchased)
    }
}
