package com.seltemex.picturekeeperlibrary.ui.immich

import android.Manifest
import android.app.DownloadManager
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
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.seltemex.picturekeeperlibrary.AppRunner
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.StandIns
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.backup.MediaStoreStandIn
import com.seltemex.picturekeeperlibrary.ui.backupOptions.BackupOptionsBottomSheet
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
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
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files

/**
 * Photo Search Tools (jobs 26–29): a signed-in user turns it on in the backup options sheet, the
 * phone's photos go to the library server (the Immich stand-in, reached through the company API
 * stand-in's KeepSafe sign-in), Find a Photo opens the server's search page in the web view, and
 * the page's buttons download and share; the quota stops uploads.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImmichTest {

    private lateinit var immich: ImmichStandIn
    private lateinit var phoneFolder: File
    private var controller: ActivityController<MainActivity>? = null
    private val manager get() = ImmichManager.instance

    @Before
    fun setUp() {
        StandIns.start()
        immich = StandIns.startImmich()
        StandIns.pkcApi.addUser("ann@example.com", "secret1", "Ann", "Lee")
        StandIns.signIn("ann@example.com", "secret1")
        StandIns.phoneOnWifi()

        phoneFolder = Files.createTempDirectory("phone").toFile()
        writePhoto("DCIM/Camera/IMG_0001.jpg", Color.RED)
        writePhoto("DCIM/Camera/IMG_0002.jpg", Color.BLUE)
        File(phoneFolder, "DCIM/Camera/VID_0003.mp4").writeBytes(ByteArray(4000) { 3 })
        MediaStoreStandIn.phoneFolder = phoneFolder
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        shadowOf(App.appContext as android.app.Application).grantPermissions(
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.ACCESS_MEDIA_LOCATION
        )
        // The UB SSD mode needs no drive, so its home screen offers the backup options at once.
        App.isManualBackup = true
    }

    @After
    fun tearDown() {
        StandIns.drainImmichQueue()
        controller?.pause()?.stop()?.destroy()
        App.isManualBackup = false
        StandIns.stop()
        phoneFolder.deleteRecursively()
    }

    private fun writePhoto(path: String, color: Int) {
        val file = File(phoneFolder, path).apply { parentFile!!.mkdirs() }
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /**
     * Home → "Backup options" → Photo Search Tools "Allow" → AGREE, with the photo permission
     * already granted; then plays the system's part of running the upload job it schedules
     * (Robolectric doesn't run JobScheduler jobs), until the uploads are done.
     */
    private fun turnOnPhotoSearchTools(until: ImmichUploadState = ImmichUploadState.COMPLETED): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get()
        main.fragmentBackStack.last().requireView().findViewById<View>(R.id.button_show_backup_options).performClick()
        AppRunner.idle()
        val sheet = main.supportFragmentManager.findFragmentByTag("BackupOptionsBottomSheet") as BackupOptionsBottomSheet
        sheet.binding.buttonAllowPhotoSearchTools.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val scheduler = main.getSystemService(JobScheduler::class.java)
        AppRunner.waitUntil { scheduler.getPendingJob(101) != null }
        Robolectric.setupService(ImmichBackgroundUploadService::class.java).onStartJob(
            JobParameters(null, "", 101, PersistableBundle(), Bundle(), null, 0, false, false, true, null, null, null)
        )
        AppRunner.waitUntil(20_000) { manager.latestUploadState == until }
        return main
    }

    @Test
    fun `turning on Photo Search Tools uploads the phone's photos to the server once`() {
        turnOnPhotoSearchTools()

        assertTrue(prefs.isPhotoSearchToolsEnabled)
        val stored = immich.users.single().storedAssets
        // Photo Search Tools sends photos only, as low-quality copies; the video stays on the phone.
        assertEquals(listOf("IMG_0001.jpg", "IMG_0002.jpg"), stored.map { it.originalFileName }.sorted())
        assertTrue(stored.none { it.isOriginalQuality })

        // A later run checks the server's list and sends nothing again.
        val listsBefore = immich.requestsReceived.count { it == "GET /api/assets" }
        manager.login()
        AppRunner.waitUntil {
            immich.requestsReceived.count { it == "GET /api/assets" } > listsBefore &&
                manager.latestUploadState == ImmichUploadState.COMPLETED
        }
        assertEquals(2, immich.requestsReceived.count { it == "POST /api/assets" })
    }

    @Test
    fun `Find a Photo opens the server's search page, whose buttons download and share the file`() {
        val main = turnOnPhotoSearchTools()
        // Nothing in the app opens Find a Photo yet (jobs.md 26), so it is added as a screen is.
        main.mainViewModel.addFragment(FindPhotoFragment())
        AppRunner.idle()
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

        press("CMD_SHARE_ASSETS")
        AppRunner.waitUntil { shadowOf(main).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        val shared = shadowOf(main).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(shared.toString(), shared.action == Intent.ACTION_SEND || shared.action == Intent.ACTION_SEND_MULTIPLE)

        press("CMD_CLOSE_WINDOW")
        AppRunner.idle()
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
}
