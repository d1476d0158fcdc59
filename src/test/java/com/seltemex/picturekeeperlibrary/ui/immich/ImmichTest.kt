package com.seltemex.picturekeeperlibrary.ui.immich

import android.Manifest
import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.ContactsContract
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.PersistableBundle
import android.speech.SpeechRecognizer
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.seltemex.picturekeeperlibrary.AppRunner
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.StandIns
import com.seltemex.picturekeeperlibrary.TestDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.backupOptions.BackupOptionsBottomSheet
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.NetworkMonitor
import com.seltemex.stubs.immich.ImmichStandIn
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSpeechRecognizer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Photo Search Tools (jobs 26–29): a signed-in user turns it on in the backup options sheet, the
 * phone's photos and contacts go to the library server (the Immich stand-in, reached through the
 * company API stand-in's KeepSafe sign-in), Find a Photo opens the server's search page in the web
 * view, and the page's buttons download and share. Then the rules: the quota stops uploads, a
 * refused request fails them at once while a server error is tried again and an ended session
 * signs in again, and uploads wait off Wi-Fi and go on over it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImmichTest {

    private lateinit var immich: ImmichStandIn
    private val phoneFolder get() = TestDrive.phoneFolder
    private var controller: ActivityController<MainActivity>? = null
    private val manager get() = ImmichManager.instance

    @Before
    fun setUp() {
        StandIns.start()
        immich = StandIns.startImmich()
        StandIns.pkcApi.addUser("ann@example.com", "secret1", "Ann", "Lee")
        StandIns.signIn("ann@example.com", "secret1")
        StandIns.phoneOnWifi()

        TestDrive.setUpPhone(
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.ACCESS_MEDIA_LOCATION
        )
        writePhoto("DCIM/Camera/IMG_0001.jpg", Color.RED)
        writePhoto("DCIM/Camera/IMG_0002.jpg", Color.BLUE)
        File(phoneFolder, "DCIM/Camera/VID_0003.mp4").writeBytes(ByteArray(4000) { 3 })
        // The UB SSD mode needs no drive, so its home screen offers the backup options at once.
        App.isManualBackup = true
    }

    @After
    fun tearDown() {
        StandIns.drainImmichQueue()
        controller?.pause()?.stop()?.destroy()
        App.isManualBackup = false
        StandIns.stop()
        TestDrive.tearDown()
    }

    private fun writePhoto(path: String, color: Int, folder: File = phoneFolder) {
        val file = File(folder, path).apply { parentFile!!.mkdirs() }
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /**
     * Home → "Backup options" → Photo Search Tools "Allow" → AGREE, with the photo permission
     * already granted.
     */
    private fun tapAllowPhotoSearchTools(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get()
        main.fragmentBackStack.last().requireView().findViewById<View>(R.id.button_show_backup_options).performClick()
        AppRunner.idle()
        val sheet = main.supportFragmentManager.findFragmentByTag("BackupOptionsBottomSheet") as BackupOptionsBottomSheet
        sheet.binding.buttonAllowPhotoSearchTools.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return main
    }

    /**
     * Plays the system's part of running the upload job the app schedules (Robolectric doesn't run
     * JobScheduler jobs), until the uploads reach [until].
     */
    private fun runUploadJob(main: MainActivity, until: ImmichUploadState = ImmichUploadState.COMPLETED): ImmichBackgroundUploadService {
        val scheduler = main.getSystemService(JobScheduler::class.java)
        AppRunner.waitUntil { scheduler.getPendingJob(IMMICH_UPLOAD_JOB_ID) != null }
        val service = Robolectric.setupService(ImmichBackgroundUploadService::class.java)
        service.onStartJob(
            JobParameters(null, "", IMMICH_UPLOAD_JOB_ID, PersistableBundle(), Bundle(), null, 0, false, false, true, null, null, null)
        )
        AppRunner.waitUntil(20_000) { manager.latestUploadState == until }
        return service
    }

    private fun turnOnPhotoSearchTools(until: ImmichUploadState = ImmichUploadState.COMPLETED): MainActivity =
        tapAllowPhotoSearchTools().also { runUploadJob(it, until) }

    private val storedNames get() = immich.users.single().storedAssets.map { it.originalFileName }.sorted()

    @Test
    fun `turning on Photo Search Tools uploads the phone's photos and contacts to the server once`() {
        // Ann's two raw contacts (one per account) share her lookup key, and Bob's nickname is kept
        // in Android's own field.
        ContactsStandIn.vCards = mapOf(
            "ann" to vCard("FN:Ann Lee", "TEL:(555) 010-2000") + vCard("FN:Ann Lee", "TEL:555-010-2000", "EMAIL:ann@example.com"),
            "bob" to vCard("FN:Bob Ray", "X-ANDROID-CUSTOM:vnd.android.cursor.item/nickname;Bobby;1;;;;;;;;;;;;;"),
        )
        Robolectric.setupContentProvider(ContactsStandIn::class.java, ContactsContract.AUTHORITY)
        shadowOf(App.appContext as android.app.Application).grantPermissions(Manifest.permission.READ_CONTACTS)
        turnOnPhotoSearchTools()
        awaitQueue()

        assertTrue(prefs.isPhotoSearchToolsEnabled)
        // Photo Search Tools sends photos only, as low-quality copies; the video stays on the phone.
        assertEquals(listOf("IMG_0001.jpg", "IMG_0002.jpg"), storedNames)
        assertTrue(immich.users.single().storedAssets.none { it.isOriginalQuality })
        // The contacts go up as one vCard, a card per contact, Ann's number once.
        val vcf = immich.users.single().contactsVcf!!
        val counts = listOf("BEGIN:VCARD", "TEL").map { Regex("^$it", RegexOption.MULTILINE).findAll(vcf).count() }
        assertEquals(vcf, listOf(2, 1), counts)
        assertTrue(vcf, "EMAIL:ann@example.com" in vcf && "NICKNAME:Bobby" in vcf)

        // A later run checks the server's list and sends nothing again.
        val listsBefore = immich.requestsReceived.count { it == "GET /api/assets" }
        manager.login()
        AppRunner.waitUntil {
            immich.requestsReceived.count { it == "GET /api/assets" } > listsBefore &&
                manager.latestUploadState == ImmichUploadState.COMPLETED
        }
        awaitQueue()
        val sent = listOf("POST /api/assets", "PUT /api/contacts").map { request -> immich.requestsReceived.count { it == request } }
        assertEquals(listOf(2, 1), sent)
    }

    @Test
    fun `Find a Photo opens the server's search page, whose buttons download and share the file`() {
        val main = turnOnPhotoSearchTools()
        // Find a Photo opens from the photo tools of a photo on the drive.
        writePhoto("IMG_0004.jpg", Color.GREEN, TestDrive.driveFolder)
        TestDrive.plugInReadyDrive()
        TestDrive.openPhotoToolTile(main, R.id.constraintLayout_find_photo)
        assertTrue(main.fragmentBackStack.last() is FindPhotoFragment)
        val input = main.fragmentBackStack.last().requireView().findViewById<EditText>(R.id.editText_search_input)
        input.setText("IMG_0002")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppRunner.idle()

        val webView = main.fragmentBackStack.last().requireView().findViewById<WebView>(R.id.webView)
        val url = shadowOf(webView).lastLoadedUrl
        assertEquals("${immich.baseUrl}/search", url.substringBefore('?'))
        // The page the server sends the web view for that address, signed in as the app signs it in.
        val page = (URL(url).openConnection() as HttpURLConnection).run {
            setRequestProperty("Cookie", "immich_access_token=${prefs.immichUserAccessToken}")
            inputStream.bufferedReader().readText()
        }
        assertTrue(page, "IMG_0002.jpg" in page && "IMG_0001.jpg" !in page)

        // The page's buttons talk to the app through the web view's "Android" bridge.
        val bridge = shadowOf(webView).getJavascriptInterface("Android")
        fun press(command: String) {
            val message = Regex("send\\(&quot;($command.*?)&quot;\\)").find(page)!!.groupValues[1]
                .replace("\\&quot;", "\"").replace("&quot;", "\"").replace("&amp;", "&")
            bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, message)
            AppRunner.idle()
        }
        val assetId = immich.users.single().storedAssets.single { it.originalFileName == "IMG_0002.jpg" }.id
        press("CMD_DOWNLOAD_ASSETS")
        val downloads = shadowOf(main.getSystemService(DownloadManager::class.java))
        val uris = (0 until downloads.requestCount).map { shadowOf(downloads.getRequest(it.toLong())).uri.toString() }
        assertTrue(uris.toString(), "${immich.baseUrl}/api/assets/$assetId/original" in uris)
        // Once DownloadManager has the photo, the set's ids are forgotten: the app's next start
        // removes the ids it still holds from DownloadManager, which deletes their files.
        (0 until downloads.requestCount).forEach { shadowOf(downloads.getRequest(it.toLong())).status = DownloadManager.STATUS_SUCCESSFUL }
        val notifications = shadowOf(App.appContext.getSystemService(NotificationManager::class.java))
        AppRunner.waitUntil {
            notifications.getNotification(ImmichBackgroundDownloadService.NOTIFICATION_ID)
                ?.extras?.getCharSequence(Notification.EXTRA_TITLE) == "Download complete"
        }
        assertEquals(emptySet<String>(), prefs.activeDownloadManagerIds)

        press("CMD_SHARE_ASSETS")
        AppRunner.waitUntil { shadowOf(main).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        val shared = shadowOf(main).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(shared.toString(), shared.action == Intent.ACTION_SEND || shared.action == Intent.ACTION_SEND_MULTIPLE)

        press("CMD_CLOSE_WINDOW")
        AppRunner.idle()
        assertTrue(main.fragmentBackStack.last() is FindPhotoFragment)
    }

    @Test
    fun `an empty speech result leaves the search field as it was`() {
        shadowOf(App.appContext as android.app.Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get()
        main.mainViewModel.addFragment(FindPhotoFragment())
        AppRunner.idle()
        val screen = main.fragmentBackStack.last().requireView()
        val input = screen.findViewById<EditText>(R.id.editText_search_input).apply { setText("beach") }
        screen.findViewById<View>(R.id.imageView_microphone).performClick()
        AppRunner.idle()

        // A recognizer may hear nothing it can name and report an empty list of candidates.
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        val noCandidates = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf()) }
        recognizer.triggerOnPartialResults(noCandidates)
        recognizer.triggerOnResults(noCandidates)
        AppRunner.idle()
        assertEquals("beach", input.text.toString())
        assertTrue(main.fragmentBackStack.last() is FindPhotoFragment)
    }

    @Test
    fun `an upload past the account's quota stops the uploads with the app's message`() {
        // The library server gives this account room for less than one photo.
        StandIns.pkcApi.user("ann@example.com")!!.keepSafeQuotaSizeInBytes = 100
        val main = turnOnPhotoSearchTools(until = ImmichUploadState.QUOTA_EXCEEDED)

        assertTrue(immich.users.single().storedAssets.isEmpty())
        main.mainViewModel.addFragment(FindPhotoFragment())
        AppRunner.idle()
        assertTrue(AppRunner.visibleText(main).toString(), "New photos can't be analyzed because your online storage quota " +
            "for \"Find a Photo\" has been exceeded" in AppRunner.visibleText(main))
    }

    @Test
    fun `a refused request stops the uploads at once, while a server error is tried again and an ended session signs in again`() {
        // The server refuses to list the account's files: nothing is tried again or sent.
        failOnce("GET /api/assets" to 403)
        val main = tapAllowPhotoSearchTools()
        AppRunner.waitUntil { manager.latestUploadState == ImmichUploadState.FAILED }
        assertEquals(1, immich.requestsReceived.count { it == "GET /api/assets" })
        assertTrue(immich.users.single().storedAssets.isEmpty())

        // Next time the session has ended by the time the files are listed, and the first upload
        // meets a server error.
        failOnce("GET /api/assets" to 401, "POST /api/assets" to 503)
        val signIns = StandIns.pkcApi.actionsReceived.count { it == "signInKeepSafe" }
        manager.login()
        runUploadJob(main)
        assertEquals(2, StandIns.pkcApi.actionsReceived.count { it == "signInKeepSafe" } - signIns)
        assertEquals(listOf("IMG_0001.jpg", "IMG_0002.jpg"), storedNames)
        assertEquals(3, immich.requestsReceived.count { it == "POST /api/assets" })
    }

    @Test
    fun `with the notification swiped away, the uploads still stop once Find a Photo has gone unused too long`() {
        // Each photo's upload waits until the test lets it through.
        val firstUpload = CountDownLatch(1)
        val laterUploads = CountDownLatch(1)
        val uploads = AtomicInteger()
        immich.failRequest = { request ->
            if (request == "POST /api/assets") (if (uploads.incrementAndGet() == 1) firstUpload else laterUploads).await(20, TimeUnit.SECONDS)
            null
        }
        try {
            val job = runUploadJob(tapAllowPhotoSearchTools(), until = ImmichUploadState.UPLOADING)
            App.appContext.sendBroadcast(Intent(App.appContext, ImmichBackgroundUploadService.ImmichNotificationDismissReceiver::class.java))
            AppRunner.idle()
            // Find a Photo was last opened more than 90 minutes ago when the first photo is through.
            prefs.lastVisitedFindPhotoTimestamp = System.currentTimeMillis() - FIND_PHOTO_INACTIVITY_TIMEOUT_MS - 1
            firstUpload.countDown()

            AppRunner.waitUntil { isFindPhotoPausedDueToInactivity() }
            assertTrue(shadowOf(job).isJobFinished)
        } finally {
            laterUploads.countDown()
        }
    }

    @Test
    fun `uploads wait while the phone is offline or on mobile data, and go on once it is on Wi-Fi`() {
        phoneOnNetwork(mobileData = false)
        val main = tapAllowPhotoSearchTools()
        AppRunner.waitUntil { manager.latestUploadState == ImmichUploadState.PAUSED_DUE_TO_NETWORK_STATUS }

        // On mobile data, which the user hasn't allowed for these uploads, the app signs in and
        // holds its queue.
        phoneOnNetwork(mobileData = true)
        AppRunner.waitUntil {
            manager.immichQueue.isPaused.get() && manager.latestUploadState == ImmichUploadState.PAUSED_DUE_TO_NETWORK_STATUS
        }
        assertTrue(StandIns.pkcApi.actionsReceived.contains("signInKeepSafe"))
        assertTrue(immich.requestsReceived.toString(), immich.requestsReceived.none { it.endsWith("/api/assets") })

        StandIns.phoneOnWifi()
        runUploadJob(main)
        assertEquals(listOf("IMG_0001.jpg", "IMG_0002.jpg"), storedNames)
    }

    /** Has the server answer the next request of each "METHOD path" with the status paired to it, once. */
    private fun failOnce(vararg failures: Pair<String, Int>) {
        val left = failures.toMutableList()
        immich.failRequest = { request ->
            synchronized(left) { left.firstOrNull { it.first == request }?.also { left.remove(it) }?.second }
        }
    }

    /** Waits until the upload queue has run every task given to it so far. */
    private fun awaitQueue() {
        AppRunner.waitUntil { manager.immichQueue.getPendingTaskCount() == 0 }
        var done = false
        manager.immichQueue.addTask(task = { }) { done = true }
        AppRunner.waitUntil { done }
    }

    /**
     * Moves the phone from Wi-Fi to mobile data, or off every network, as the app's NetworkMonitor
     * hears it (StandIns.phoneOnWifi brings it back).
     */
    private fun phoneOnNetwork(mobileData: Boolean) {
        val monitor = NetworkMonitor.getInstance()
        fun field(name: String) = NetworkMonitor::class.java.getDeclaredField(name).apply { isAccessible = true }.get(monitor)
        val connectivity = field("connectivityManager") as ConnectivityManager
        val network = connectivity.activeNetwork!!
        val capabilities = ShadowNetworkCapabilities.newInstance().also {
            if (mobileData) {
                shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            }
        }
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities)
        (field("networkCallback") as ConnectivityManager.NetworkCallback).onCapabilitiesChanged(network, capabilities)
        val expected = if (mobileData) NetworkMonitor.NetworkState.METERED else NetworkMonitor.NetworkState.NO_CONNECTION
        AppRunner.waitUntil { monitor.networkState.value == expected }
    }

    private fun vCard(vararg lines: String) =
        (listOf("BEGIN:VCARD", "VERSION:3.0") + lines + "END:VCARD").joinToString("\r\n", postfix = "\r\n")
}

/** The phone's contacts (ContactsContract): one contact per lookup key, exported as the vCard text given. */
private class ContactsStandIn : ContentProvider() {
    companion object {
        var vCards = mapOf<String, String>()
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
        MatrixCursor(projection).apply {
            if (uri == ContactsContract.Contacts.CONTENT_URI) vCards.keys.forEach { key ->
                // The lookup key stands for the name as well; every contact was last changed at one time.
                addRow(projection!!.map { if (it == ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP) 1L else key })
            }
        }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        File.createTempFile("contact", ".vcf").apply { writeText(vCards.getValue(uri.lastPathSegment!!)); deleteOnExit() }
            .let { ParcelFileDescriptor.open(it, ParcelFileDescriptor.MODE_READ_ONLY) }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
