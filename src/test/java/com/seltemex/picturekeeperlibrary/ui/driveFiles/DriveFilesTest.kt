package com.seltemex.picturekeeperlibrary.ui.driveFiles

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.text.format.Formatter
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.seltemex.picturekeeperlibrary.AppRunner
import com.seltemex.picturekeeperlibrary.TestDrive
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.drive.ScanFilesOnDrive
import com.seltemex.picturekeeperlibrary.interfaces.RestoreCopierInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.backup.MediaStoreStandIn
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableMediaFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.restore.RestoreCopier
import com.seltemex.picturekeeperlibrary.ui.restore.RestorePickerFragment
import com.seltemex.stubs.location.GeocoderStandIn
import com.seltemex.stubs.usb.GenericUsbDriveStandIn
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files
import java.time.Instant
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * The drive's files as the user meets them, with files already on the stand-in drive: the
 * drive-files tab lists them by kind and by day (job 18); a file opens full screen, with next and
 * previous, its file info, share and delete (job 19); and restore copies chosen files back to the
 * phone (job 17).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [GeocoderStandIn::class])
class DriveFilesTest {

    /**
     * Getters, so each access follows the folders and drive instance current at that moment.
     */
    private val driveFolder get() = TestDrive.driveFolder
    private val phoneFolder get() = TestDrive.phoneFolder
    private val drive get() = PKDrive.instance
    /**
     * Kept so tearDown can take the launched activity through pause, stop and destroy.
     */
    private var controller: ActivityController<MainActivity>? = null
    /**
     * Captured when the test object is built, before setUp switches to UTC, so tearDown can put
     * the machine's own zone back.
     */
    private val savedTimeZone = TimeZone.getDefault()

    /**
     * Three photos share this folder; the video, song and contacts each sit in a folder of their
     * own under the same device folder.
     */
    private val camera get() = File(driveFolder, "Backups/Pixel 7/Camera")

    /** Taken in Paris, with its GPS position in the EXIF. */
    private val photoWithGps get() = File(camera, "IMG_20240715_143000.jpg")
    /**
     * The two July 15 photos are six and a half hours apart, so their order under one day header
     * shows newest-first sorting within a day.
     */
    private val morningPhoto get() = File(camera, "IMG_20240715_080000.jpg")
    private val oldPhoto get() = File(camera, "IMG_20230304_091500.jpg")
    /**
     * Restore puts each file under the phone folder for its kind, keeping its drive folder: Trip
     * becomes Movies/Trip, Songs becomes Music/Songs, Camera becomes Pictures/Camera.
     */
    private val video get() = File(driveFolder, "Backups/Pixel 7/Trip/VID_20240101.mp4")
    private val song get() = File(driveFolder, "Backups/Pixel 7/Songs/Song.mp3")
    private val contacts get() = File(driveFolder, "Backups/Pixel 7/PK_Contacts/Contacts.vcf")

    @Before
    fun setUp() {
        // Dates on screen are in the phone's time zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // Only image and video read permissions are granted to the app.
        TestDrive.setUpPhone(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        writePhoto(photoWithGps, "2024-07-15T14:30:00Z", Color.RED, gps = GeocoderStandIn.PLACES.first())
        writePhoto(morningPhoto, "2024-07-15T08:00:00Z", Color.GREEN)
        writePhoto(oldPhoto, "2023-03-04T09:15:00Z", Color.BLUE)
        writeFile(video, "2024-01-01T12:00:00Z", ByteArray(4000) { 7 })
        // Song and contacts share one date, so each of their tabs shows the same single day
        // header.
        writeFile(song, "2022-06-01T12:00:00Z", ByteArray(3000) { 5 })
        writeFile(contacts, "2022-06-01T12:00:00Z", "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Lee\r\nEND:VCARD\r\n".toByteArray())
        // Plugged in only after every file is written, so the drive is read with all six files on
        // it.
        TestDrive.plugInReadyDrive()
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        TestDrive.tearDown()
        TimeZone.setDefault(savedTimeZone)
    }

    private fun writeFile(file: File, date: String, bytes: ByteArray) {
        file.parentFile!!.mkdirs()
        file.writeBytes(bytes)
        // Set last, after the bytes are written, so the stored date is the one given.
        file.setLastModified(Instant.parse(date).toEpochMilli())
    }

    /** A small real JPEG, with a GPS position in its EXIF when [gps] is given. */
    private fun writePhoto(file: File, date: String, color: Int, gps: GeocoderStandIn.Place? = null) {
        file.parentFile!!.mkdirs()
        // A real 16x16 JPEG of one colour, so image decoding and EXIF reading work on it.
        val bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        if (gps != null) {
            // saveAttributes rewrites the file, which is why the date is set again only after it.
            ExifInterface(file.path).apply { setLatLong(gps.latitude, gps.longitude) }.saveAttributes()
        }
        file.setLastModified(Instant.parse(date).toEpochMilli())
    }

    // ----- the app as the user works it -----

    /** Starts the app on the ready drive and opens the bottom navigation's item [itemId]. */
    private fun openTab(itemId: Int): MainActivity {
        // The status lives on the shared ScanFilesOnDrive instance, so it is reset before each
        // launch rather than left as an earlier step set it.
        ScanFilesOnDrive.instance.status = ScanFilesOnDrive.ScanFilesStatus.NOT_STARTED
        val activityController = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller = activityController
        val activity = activityController.get()
        // The tab is chosen only once the drive is ready and pending main-thread work has run.
        AppRunner.waitUntil { drive.driveStateMediator.value == DriveState.USB_READY }
        AppRunner.idle()
        // Setting selectedItemId selects the item as a tap would, so the tab's fragment is shown.
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = itemId
        AppRunner.idle()
        return activity
    }

    /** Opens the drive-files tab on the kind [mode] and waits for its list. */
    private fun openDriveFiles(mode: DriveFileFlatViewMode = DriveFileFlatViewMode.PHOTOS): MainActivity {
        val activity = openTab(R.id.navigation_drive_files)
        assertTrue(activity.top is DriveFileFlatFragment)
        // Tabs are looked up by the mode's ordinal, so the tab order must match
        // DriveFileFlatViewMode's declaration order.
        activity.top.requireView().findViewById<TabLayout>(R.id.tabLayout_view_mode).getTabAt(mode.ordinal)!!.select()
        return activity.waitForList()
    }

    /**
     * The last fragment on the app's own back stack is the screen in front.
     */
    private val MainActivity.top get() = fragmentBackStack.last()

    private fun MainActivity.view(id: Int): View = top.requireView().findViewById(id)

    private fun MainActivity.click(id: Int) {
        view(id).performClick()
        AppRunner.idle()
    }

    /** Waits for the shown list of drive files, laid out at a phone's size. */
    private fun MainActivity.waitForList(): MainActivity {
        // The progress bar disappearing marks the end of loading.
        AppRunner.waitUntil { view(R.id.progressBar).visibility == View.GONE }
        // Without this measure and layout pass the RecyclerView creates no rows; 1080 by 4000
        // pixels is tall enough for each list these tests build.
        list.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)
        )
        list.layout(0, 0, 1080, 4000)
        return this
    }

    private val MainActivity.list get() = view(R.id.recyclerView) as RecyclerView

    /**
     * Fails with a null pointer if the position has not been laid out, which waitForList ensures
     * for these small lists.
     */
    private fun MainActivity.row(position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

    /** The day headers and file names the list shows, top to bottom. */
    private fun MainActivity.listTexts(): List<String> =
        (0 until list.childCount).mapNotNull { i ->
            val row = list.getChildAt(i)
            (row.findViewById<TextView?>(R.id.textViewHeader) ?: row.findViewById<TextView?>(R.id.textViewTitle))?.text?.toString()
        }

    /** How many photo and video cells the list shows. */
    private fun MainActivity.thumbnailCount(): Int =
        (0 until list.childCount).count { list.getChildAt(it).findViewById<View?>(R.id.imageViewLargeThumbnail) != null }

    private fun MainActivity.viewPager() = view(R.id.viewPager) as ViewPager

    /**
     * Presses a button on the most recent dialog and runs the main-thread work it starts.
     */
    private fun pressDialogButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        AppRunner.idle()
    }

    // ----- job 18: the drive-files tab -----

    @Test
    fun theDriveFilesTabListsTheDrivesFilesByKindUnderTheirDays() {
        val activity = openDriveFiles()

        // Photos show as thumbnails without titles, so only the two day headers appear as text;
        // the three thumbnails are two on July 15 and one on March 4.
        assertEquals(listOf("Monday, July 15, 2024", "Saturday, March 4, 2023"), activity.listTexts())
        assertEquals(3, activity.thumbnailCount())

        val tabs = activity.view(R.id.tabLayout_view_mode) as TabLayout
        tabs.getTabAt(DriveFileFlatViewMode.VIDEOS.ordinal)!!.select()
        activity.waitForList()
        assertEquals(listOf("Monday, January 1, 2024"), activity.listTexts())
        assertEquals(1, activity.thumbnailCount())

        tabs.getTabAt(DriveFileFlatViewMode.MUSIC.ordinal)!!.select()
        activity.waitForList()
        // Music and contacts rows carry a title text, so the file name appears after its day
        // header.
        assertEquals(listOf("Wednesday, June 1, 2022", "Song.mp3"), activity.listTexts())

        tabs.getTabAt(DriveFileFlatViewMode.CONTACTS.ordinal)!!.select()
        activity.waitForList()
        assertEquals(listOf("Wednesday, June 1, 2022", "Contacts.vcf"), activity.listTexts())
        AppRunner.screenshot(activity, File("target/screenshots/drive-files-contacts.png"))
    }

    @Test
    fun filesComeNewestFirstUnderTheirDayAndRecentsMixesPhotosAndVideos() {
        // An empty path gives the cached root of the drive's tree.
        val root = findCachedDriveAsset("")!!
        // Turns the flat list into text: a header's day string or a file's name.
        fun names(mode: DriveFileFlatViewMode) = DriveFileFlatFragment.fetchFlatViewAssets(root, mode).map {
            if (it is HeaderAsset) it.headerString else (it as UsbAsset).assetName
        }

        // Within July 15 the 14:30 photo comes before the 08:00 one, and days run newest first.
        assertEquals(
            listOf("Monday, July 15, 2024", photoWithGps.name, morningPhoto.name, "Saturday, March 4, 2023", oldPhoto.name),
            names(DriveFileFlatViewMode.PHOTOS)
        )
        // Recents puts the January 1 video between the two photo days, under a day header of its
        // own.
        assertEquals(
            listOf(
                "Monday, July 15, 2024", photoWithGps.name, morningPhoto.name,
                "Monday, January 1, 2024", video.name,
                "Saturday, March 4, 2023", oldPhoto.name
            ),
            names(DriveFileFlatViewMode.RECENTS_PHOTOS_AND_VIDEOS)
        )
    }

    // ----- job 19: one file, full screen -----

    @Test
    fun aTappedPhotoOpensFullScreenAndNextAndPreviousMoveThroughTheList() {
        val activity = openDriveFiles()
        // Position 0 is the July 15 header, so position 1 is the first photo, the one with GPS
        // data.
        activity.row(1).performClick()
        AppRunner.idle()

        assertTrue(activity.top is SwipeableMediaFragment)
        // The viewer opens on the tapped photo at index 0, so there is no previous photo to go to.
        assertEquals(0, activity.viewPager().currentItem)
        assertEquals(View.GONE, activity.view(R.id.buttonPhotoNavigationPrevious).visibility)

        activity.click(R.id.buttonPhotoNavigationNext)
        activity.click(R.id.buttonPhotoNavigationNext)
        // Two steps forward reach index 2, the last of the three photos, so Next is hidden.
        assertEquals(2, activity.viewPager().currentItem)
        assertEquals(View.GONE, activity.view(R.id.buttonPhotoNavigationNext).visibility)

        activity.click(R.id.buttonPhotoNavigationPrevious)
        assertEquals(1, activity.viewPager().currentItem)
        assertEquals(View.VISIBLE, activity.view(R.id.buttonPhotoNavigationNext).visibility)
        // Lets the page slide in before the picture is taken.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        AppRunner.screenshot(activity, File("target/screenshots/drive-file-viewer.png"))
    }

    @Test
    fun fileInfoShowsTheSizeDatesFolderAndThePlaceThePhotoWasTaken() {
        val activity = openDriveFiles()
        activity.row(1).performClick()
        AppRunner.idle()

        activity.click(R.id.button_file_info)
        assertTrue(activity.top is ViewFileInfoFragment)
        fun text(id: Int) = (activity.view(id) as TextView).text.toString()
        // Formatted with the activity's own context, so the expected size matches the screen's
        // formatting.
        assertEquals(Formatter.formatFileSize(activity, photoWithGps.length()), text(R.id.textViewFileSizeValue))
        assertEquals("Photo", text(R.id.textViewFileTypeValue))
        // Shown in UTC because setUp made it the default zone.
        assertEquals("Jul 15, 2024 at 2:30 PM", text(R.id.textViewCreatedValue))
        // The path is the file's folder relative to the drive root, without the file name.
        assertEquals("Backups/Pixel 7/Camera", text(R.id.textViewPathValue))
        // The place name appears only after the location lookup returns, so the test waits for the
        // row to show.
        AppRunner.waitUntil { activity.view(R.id.textViewLocationValue).isShown }
        assertEquals("Paris, Île-de-France, France", text(R.id.textViewLocationValue))
        AppRunner.screenshot(activity, File("target/screenshots/drive-file-info.png"))
    }

    @Test
    fun fileInfoOfAPhotoGoneFromTheDriveStillShows() {
        val activity = openDriveFiles()
        activity.row(1).performClick()
        AppRunner.idle()
        // Taken off the drive by another device while it is shown.
        photoWithGps.delete()

        // The viewer still holds the deleted photo's entry, so file info opens for a file no
        // longer on the drive.
        activity.click(R.id.button_file_info)

        assertTrue(activity.top is ViewFileInfoFragment)
        assertEquals("Backups/Pixel 7/Camera", (activity.view(R.id.textViewPathValue) as TextView).text.toString())
        // With the file gone, no location row is shown, while the folder path is still filled in.
        assertFalse(activity.view(R.id.textViewLocationValue).isShown)
    }

    @Test
    fun shareHandsTheShownFileToAnotherApp() {
        val activity = openDriveFiles()
        activity.row(1).performClick()
        AppRunner.idle()

        activity.click(R.id.button_share)

        // The share is wrapped in a chooser whose EXTRA_INTENT holds the actual send.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/jpeg", send.type)
        // The read grant lets the receiving app open the content URI.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        @Suppress("DEPRECATION")
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The receiving app reads the photo itself from the drive.
        val bytes = activity.contentResolver.openInputStream(stream)!!.use { it.readBytes() }
        assertArrayEquals(photoWithGps.readBytes(), bytes)
    }

    @Test
    fun selectedFilesAreSharedTogetherAndWithNoAppToTakeThemTheUserIsTold() {
        val activity = openDriveFiles(DriveFileFlatViewMode.RECENTS_PHOTOS_AND_VIDEOS)
        // A long press starts selecting with the photo; a tap adds the video.
        activity.row(1).performLongClick()
        AppRunner.idle()
        activity.row(4).performClick()
        AppRunner.idle()
        assertEquals("2 selected", (activity.view(R.id.textView_selection_count) as TextView).text)

        activity.click(R.id.button_share_selected)
        @Suppress("DEPRECATION")
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Several files go in one SEND_MULTIPLE with a list of stream URIs.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        // A photo and a video have no narrower type in common.
        assertEquals("*/*", send.type)
        @Suppress("DEPRECATION")
        assertEquals(2, send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)

        // With this set, Robolectric throws when no activity resolves a started intent, which
        // stands for a phone with no app to take the files.
        shadowOf(activity.application).checkActivities(true)
        activity.click(R.id.button_share_selected)
        // A second share with nothing to receive it ends in this toast.
        assertEquals(activity.getString(R.string.drive_files_share_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deletingTheOnlyVideoRemovesItFromTheDriveAndTheListAndClosesTheViewer() {
        val activity = openDriveFiles(DriveFileFlatViewMode.VIDEOS)
        activity.row(1).performClick()
        AppRunner.idle()

        activity.click(R.id.button_delete)
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        // With the only video deleted, the viewer has nothing left to show and the tab comes back
        // in front.
        AppRunner.waitUntil { activity.top is DriveFileFlatFragment }
        activity.waitForList()

        assertFalse(video.exists())
        // The list is empty, not even a day header, and the empty-state text names videos.
        assertEquals(0, activity.list.adapter!!.itemCount)
        assertEquals(
            activity.getString(R.string.drive_files_no_videos),
            (activity.view(R.id.textView_no_files) as TextView).text.toString()
        )
    }

    @Test
    fun deletingSelectedFilesKeepsOneAlreadyGoneFromTheDriveAndSaysSo() {
        val activity = openDriveFiles()
        // Taken off the drive by another device since the drive was read.
        oldPhoto.delete()

        // Position 2 is the July 15 morning photo and position 4 is the March photo just deleted
        // from the drive.
        activity.row(2).performLongClick()
        AppRunner.idle()
        activity.row(4).performClick()
        AppRunner.idle()
        activity.click(R.id.button_delete_selected)
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        // The toast counts the files the drive could not delete.
        AppRunner.waitUntil { ShadowToast.showedToast("1 file could not be deleted from your drive.") }
        activity.waitForList()

        assertFalse(morningPhoto.exists())
        // The photo that is left, and the one the drive couldn't delete.
        assertEquals(2, activity.thumbnailCount())
        // The selection toolbar closes once the delete is done.
        assertEquals(View.GONE, activity.view(R.id.constraintLayout_selection_toolbar).visibility)
    }

    // ----- job 17: restore to the phone -----

    @Test
    fun restoreCopiesTheChosenFilesToThePhoneAndTheContactsIntoOneFile() {
        val activity = openTab(R.id.navigation_settings)
        activity.click(R.id.linearLayoutRestore)
        assertTrue(activity.top is RestorePickerFragment)

        // Select all picks all six drive files: three photos, the video, the song and the contacts
        // file.
        activity.click(R.id.button_select_or_deselect_all)
        assertEquals("Restore 6 files", (activity.view(R.id.button_start_restore) as TextView).text)
        activity.click(R.id.button_start_restore)
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        // The progress view hiding marks the end of the restore.
        AppRunner.waitUntil { activity.view(R.id.progress_view_with_text).visibility == View.GONE }

        assertArrayEquals(photoWithGps.readBytes(), File(phoneFolder, "Pictures/Camera/${photoWithGps.name}").readBytes())
        assertArrayEquals(oldPhoto.readBytes(), File(phoneFolder, "Pictures/Camera/${oldPhoto.name}").readBytes())
        assertArrayEquals(video.readBytes(), File(phoneFolder, "Movies/Trip/${video.name}").readBytes())
        assertArrayEquals(song.readBytes(), File(phoneFolder, "Music/Songs/${song.name}").readBytes())
        // Contacts are written under a fixed name in Download, not under their drive file name.
        assertArrayEquals(contacts.readBytes(), File(phoneFolder, "Download/Your restored contacts.VCF").readBytes())
        val result = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(
            activity.getString(R.string.restore_result_title),
            result.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
        )
        val message = result.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(message, message.startsWith("6 files of 6 were restored to your phone."))
        assertTrue(message, message.contains("Your contacts are in \"Your restored contacts.VCF\""))
    }

    @Test
    fun restoreSkipsAFileAlreadyOnThePhoneRenamesOneOfAnotherSizeAndJoinsTheContacts() {
        // One phone copy is identical to the drive file; the other shares a name but is only 10
        // bytes, so its size differs.
        File(phoneFolder, "Pictures/Camera").mkdirs()
        photoWithGps.copyTo(File(phoneFolder, "Pictures/Camera/${photoWithGps.name}"))
        File(phoneFolder, "Pictures/Camera/${morningPhoto.name}").writeBytes(ByteArray(10))
        // A second contacts file, put on the drive as a backup puts it, its cards without a final
        // line break.
        val moreCards = "BEGIN:VCARD\r\nFN:Bo Ray\r\nEND:VCARD".toByteArray()
        // Written through the drive's own asset API so the cached tree knows the new file before
        // it is listed.
        findCachedDriveAsset("Backups/Pixel 7/PK_Contacts")!!
            .createAssetInThisDirectoryAsset("More.vcf", moreCards.size.toLong(), 0L)!!
            .getOutputStream().use { it.write(moreCards) }
        val names = listOf(photoWithGps.name, morningPhoto.name, contacts.name, "More.vcf")
        // Takes only the four files under test from the recursive, unsorted list of drive files.
        val files = findCachedDriveAsset("Backups")!!.fetchRecursiveAssetsWithoutDirectoriesUnsorted()
            .filter { it.assetName in names }

        val outcomes = mutableMapOf<String, Boolean>()
        val copier = RestoreCopier(object : RestoreCopierInterface {
            override fun restoreCopierDidStartCopyAsset(asset: UsbAsset) {}
            override fun restoreCopierDidCompleteCopyAsset(asset: UsbAsset, success: Boolean) {
                outcomes[asset.assetName] = success
            }
            override fun restoreCopierAssetDidProgress(percent: Float) {}
        })
        // Runs on the main-thread scope; waitUntil keeps pumping the looper until the job
        // completes.
        val restore = MainScope().launch { copier.startRestore(files) }
        AppRunner.waitUntil { restore.isCompleted }

        // All four report success, including the photo skipped because an identical copy was
        // already on the phone.
        assertEquals(names.associateWith { true }, outcomes)
        val camera = File(phoneFolder, "Pictures/Camera")
        // The identical photo is not copied again, the 10-byte file is kept, and the drive copy of
        // the morning photo is saved with " (1)" added before its extension.
        assertEquals(
            setOf(photoWithGps.name, morningPhoto.name, "IMG_20240715_080000 (1).jpg"),
            camera.list()!!.toSet()
        )
        assertEquals(10L, File(camera, morningPhoto.name).length())
        assertArrayEquals(morningPhoto.readBytes(), File(camera, "IMG_20240715_080000 (1).jpg").readBytes())
        // The second card, saved without a final line break, gets a CRLF added, so the joined file
        // ends with one and the two files' cards do not run together.
        assertEquals(
            "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Lee\r\nEND:VCARD\r\nBEGIN:VCARD\r\nFN:Bo Ray\r\nEND:VCARD\r\n",
            File(phoneFolder, "Download/Your restored contacts.VCF").readText()
        )
    }
}
