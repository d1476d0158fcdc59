package com.seltemex.picturekeeperlibrary.ui.settings

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import com.revenuecat.purchases.Purchases
import com.seltemex.picturekeeperlibrary.AppRunner
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.StandIns
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.MyCustomCrashScreenActivity
import com.seltemex.picturekeeperlibrary.ui.PkcFirebaseMessagingService
import com.seltemex.picturekeeperlibrary.ui.RevenueCatRedemptionTrampolineActivity
import com.seltemex.picturekeeperlibrary.ui.ShareReceiverActivity
import com.seltemex.picturekeeperlibrary.ui.immich.keepsafe.RevenueCatRepository
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.onboarding.AgreementActivity
import com.seltemex.picturekeeperlibrary.ui.onboarding.IntroActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHome
import com.seltemex.picturekeeperlibrary.utils.logging.getLoggingDirectory
import com.seltemex.picturekeeperlibrary.utils.logging.startLogging
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

/**
 * Jobs 42–44 and the activities that forward to MainActivity: phone-home reaching the company's
 * server through WorkManager, a push message landing in the log, the crash screen and its restart,
 * photos shared from another app, and a purchase redemption link.
 */
@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {

    /** WorkManager's clock, which a test moves on to let a retry's backoff pass. */
    private var now = System.currentTimeMillis()

    @Before
    fun setUp() {
        StandIns.start()
        // WorkManager's test driver stands for the phone's job scheduler: work runs when the test
        // says its constraints (a network) are met.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            App.appContext,
            Configuration.Builder().setExecutor(SynchronousExecutor()).setClock { now }.build()
        )
        PKDrive.instance.noDriveConnected(shouldPostValue = false)
        resetBilling()
    }

    @After
    fun tearDown() {
        resetBilling()
        StandIns.stop()
    }

    /**
     * The billing SDK and the app's repository are process singletons; a test starts from a
     * process in which neither has been configured yet.
     */
    private fun resetBilling() {
        Purchases::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        RevenueCatRepository.isConfigured.value = false
    }

    private fun signIn() {
        StandIns.pkcApi.addUser("ann@example.com", "secret1", "Ann", "Lee")
        StandIns.signIn("ann@example.com", "secret1")
        prefs.prominentAgreementAccepted = true
    }

    private fun phoneHomeWork(): WorkInfo =
        WorkManager.getInstance(App.appContext).getWorkInfosForUniqueWork("phone_home_send").get().single()

    private val testDriver get() = WorkManagerTestInitHelper.getTestDriver(App.appContext)!!

    /** The text of every TextView of the dialog shown last. */
    private fun latestDialogTexts(): List<String> {
        val dialog: Dialog = ShadowDialog.getLatestDialog() ?: return emptyList()
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        if (dialog.isShowing) walk(dialog.window!!.decorView)
        return texts
    }

    private fun logText(): String =
        getLoggingDirectory(App.appContext)!!.listFiles()!!.filter { it.isFile }.joinToString("\n") { it.readText() }

    @Test
    fun phoneHomeWaitsForANetworkAndPostsTheDeviceAndUserFigures() {
        signIn()

        // App.onCreate sends it at each start; the once-per-process guard has been used up by the
        // first test in this JVM, so the send it makes is made here.
        PhoneHome.getInstance().enqueuePhoneHomeSend("App launched")
        assertEquals(WorkInfo.State.ENQUEUED, phoneHomeWork().state)
        assertTrue(StandIns.pkcApi.phoneHomePosts.isEmpty())

        testDriver.setAllConstraintsMet(phoneHomeWork().id)
        AppRunner.waitUntil { StandIns.pkcApi.phoneHomePosts.isNotEmpty() }

        val post = StandIns.pkcApi.phoneHomePosts.single()
        assertEquals("ann@example.com", post["email_address"])
        assertEquals("Android", post["device_os"])
        assertEquals("0", post["is_drive_connected"])
        assertTrue(post["failure_info"]!!.startsWith("User Action: App launched"))
        AppRunner.waitUntil { phoneHomeWork().state == WorkInfo.State.SUCCEEDED }
    }

    @Test
    fun aPhoneHomeTheServerCantTakeIsRetriedNotDropped() {
        StandIns.stop()
        PhoneHome.getInstance().enqueuePhoneHomeSend("Backup complete")
        testDriver.setAllConstraintsMet(phoneHomeWork().id)
        AppRunner.waitUntil(30_000) { phoneHomeWork().runAttemptCount == 1 }
        assertEquals(WorkInfo.State.ENQUEUED, phoneHomeWork().state)

        // The server is back once the backoff (10 s) has passed.
        StandIns.start()
        now += 11_000
        testDriver.setAllConstraintsMet(phoneHomeWork().id)
        AppRunner.waitUntil { StandIns.pkcApi.phoneHomePosts.isNotEmpty() }
        assertTrue(StandIns.pkcApi.phoneHomePosts.single()["failure_info"]!!.startsWith("User Action: Backup complete"))
    }

    @Test
    fun aPushMessageIsReceivedAndLogged() {
        // A phone's storage is mounted, so the app's start writes its log file there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        startLogging(App.appContext)
        val service = Robolectric.buildService(PkcFirebaseMessagingService::class.java).create().get()

        // What the push service hands the app's messaging service when a message arrives.
        service.handleIntent(
            Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "0:1700000000000001")
                .putExtra("promo", "spring-sale")
        )

        AppRunner.waitUntil { "Message received: {promo=spring-sale}" in logText() }
    }

    @Test
    fun aCrashShowsTheCrashScreenWhoseButtonRestartsTheApp() {
        // The handler is process-wide and outlives the test that installed it, so it is installed
        // again for this test's application, as App.onCreate does on a fresh start.
        Thread.setDefaultUncaughtExceptionHandler(null)
        CustomActivityOnCrash.install(App.appContext)
        val agreement = AppRunner.launch(IntroActivity::class.java)

        Thread.getDefaultUncaughtExceptionHandler()!!
            .uncaughtException(Thread.currentThread(), IllegalStateException("Drive list went wrong"))

        val crashIntent = shadowOf(App.appContext as android.app.Application).nextStartedActivity
        assertEquals(MyCustomCrashScreenActivity::class.java.name, crashIntent.component!!.className)
        assertTrue(agreement.isFinishing)
        val crashScreen = Robolectric.buildActivity(MyCustomCrashScreenActivity::class.java, crashIntent).setup().get()
        val details = crashScreen.findViewById<TextView>(R.id.textViewStackTrace).text.toString()
        assertTrue(details, "IllegalStateException: Drive list went wrong" in details)

        crashScreen.findViewById<View>(R.id.buttonRestartApp).performClick()
        // The app starts again from its launcher, and a new user is back at the agreement.
        assertTrue(AppRunner.follow(crashScreen) is AgreementActivity)
    }

    @Test
    fun photosSharedFromAnotherAppReachTheMainScreensBackup() {
        signIn()
        val photo = Uri.parse("content://media/external/images/media/7")
        val share = Robolectric.buildActivity(
            ShareReceiverActivity::class.java,
            Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo)
        ).setup().get()

        val main = AppRunner.follow(share)

        assertTrue(main is MainActivity)
        assertTrue(share.isFinishing)
        // No drive is attached, so the backup of the shared photo asks for one.
        AppRunner.waitUntil { main.getString(R.string.backup_share_no_drive_title) in latestDialogTexts() }
    }

    @Test
    fun aRedemptionLinkReachesTheRedemptionCallWhichTheStoreRefuses() {
        signIn()
        val link = Uri.parse("rc-redemption://redeem_web_purchase?redemption_token=tok_123")
        val trampoline = Robolectric.buildActivity(
            RevenueCatRedemptionTrampolineActivity::class.java, Intent(Intent.ACTION_VIEW, link)
        ).setup().get()

        val main = AppRunner.follow(trampoline)

        assertTrue(main is MainActivity)
        AppRunner.waitUntil { main.getString(R.string.redemption_error_title) in latestDialogTexts() }
        assertTrue(latestDialogTexts().toString(), latestDialogTexts().any { it.startsWith("The purchase couldn't be redeemed") })
    }

    @Test
    fun aRedemptionLinkBeforeSigningInAsksToSignInFirst() {
        val link = Uri.parse("rc-redemption://redeem_web_purchase?redemption_token=tok_123")
        val trampoline = Robolectric.buildActivity(
            RevenueCatRedemptionTrampolineActivity::class.java, Intent(Intent.ACTION_VIEW, link)
        ).setup().get()

        val main = AppRunner.follow(trampoline)

        AppRunner.waitUntil { main.getString(R.string.redemption_sign_in_first_title) in latestDialogTexts() }
    }
}
