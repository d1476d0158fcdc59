/*
 * Scans the device's MediaStore image and video collections on a background IO coroutine. It
 * builds PhoneAsset records page by page and, once both collections are read, replaces one shared
 * snapshot list. performPhotoLibraryScan decides under a lock whether to start a scan, cancel and
 * replace the running one, or ignore the request. The launched work calls queryMediaStoreAssets
 * twice, then compares computeAssetsHash of the new list against the old snapshot. Status moves
 * from NOT_STARTED to IN_PROGRESS and then to COMPLETE or FAILED through LiveData, and a separate
 * event is posted only when the set of asset URIs differs, so readers should take the snapshot
 * after observing COMPLETE.
 */
package com.seltemex.picturekeeperlibrary.ui.immich

import android.Manifest
import android.content.ContentResolver
import android.content.ContentUris
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.utils.PKAssetSource
import com.seltemex.picturekeeperlibrary.utils.getFileSizeUsingAssetFileDescriptor
import com.seltemex.picturekeeperlibrary.utils.parseCreationTimestampFromFileName
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.coroutineContext
import kotlin.io.use
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * A singleton class responsible for scanning the phone's MediaStore and building an
 * in-memory list of all photos and videos (`PhoneAsset` objects). This scan is performed
 * asynchronously in the background to avoid blocking the UI thread, which is critical
 * for a smooth user experience in photo gallery applications.
 *
 * The list of all assets is stored in `allAssetsFromLastCompletedScan`.
 */
class PhotosLibraryScanner {
    // This singleton class holds the in-memory list of all photos and videos scanned from the
    // device.  The scanning itself is performed asynchronously using a coroutine (the equivalent
    // of .NET's `Task.Run`), so it never blocks the UI.  Consumers of this class observe the
    // `status` LiveData to know when the scan has finished and when they can read the latest
    // snapshot from `allAssetsFromLastCompletedScan`.

    companion object {
        /**
         * Every caller goes through this one object, so the status, the running job and the
         * snapshot list are shared by the whole app.
         */
        val instance = PhotosLibraryScanner()
    }

    /**
     * Represents the various stages of the photo library scanning process.
     */
    enum class PhotosLibraryScannerStatus {
        /**
         * This is the only state in which an unforced request starts a scan; once any scan has
         * been requested, later unforced calls return without doing anything.
         */
        NOT_STARTED,
        IN_PROGRESS,
        COMPLETE,
        /**
         * After a failure, an unforced request still returns early, so only a forced request
         * retries.
         */
        FAILED,
    }

    /**
     * Publicly visible scan status, wrapped in a LiveData for observers. This allows the UI
     * to react to changes in the scanning status (e.g., show a loading indicator).
     */
    private val _status = MutableLiveData(PhotosLibraryScannerStatus.NOT_STARTED)
    /**
     * Values reach this through postValue from any thread, so observers receive them on the main
     * thread and the current value can lag behind the latest post.
     */
    val status: LiveData<PhotosLibraryScannerStatus> get() = _status

    /**
     * LiveData that fires when the hash of all assets changes, indicating a change
     * in the device's photo library.
     */
    private val _hashOfAssetsChangedEvent = SingleLiveEvent<Unit>()
    /**
     * Posted only after a completed scan whose URI hash differs from the previous snapshot. A
     * first scan that finds assets differs from the empty snapshot and posts, while a first scan
     * that finds none hashes equal to the empty list and does not post.
     */
    val hashOfAssetsChangedEvent: LiveData<Unit> get() = _hashOfAssetsChangedEvent


    // Keep track of the job that is currently performing the scan so we can avoid launching
    // multiple scans at the same time.
    private var currentScanJob: Job? = null

    /**
     * Coroutine scope used for launching photo library scans.
     *
     * `Dispatchers.IO` is specified because the work includes MediaStore queries,
     * filesystem access, and data processing, all of which should not be run on the main thread.
     *
     * `SupervisorJob()` is used to ensure that a failure in one scan does not cancel other scans.
     */
    private val scanScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * A list holding the most recently completed, comprehensive snapshot of all `PhoneAsset`
     * objects on the device. This list is populated after each successful scan.
     */
    val allAssetsFromLastCompletedScan = CopyOnWriteArrayList<PhoneAsset>()

    // Lock to avoid multiple scans running concurrently and to protect the shared `currentScanJob` reference.
    private val scanLock = Any()

    /**
     * Initiates a photo library scan. If a scan is already in progress, this request may be ignored
     * to prevent overlapping work, unless a forced rescan is requested.
     */
    fun performPhotoLibraryScan(forceScan: Boolean, callerName: String) {
        // Holding the lock across the check, the cancel and the assignment of currentScanJob keeps
        // two concurrent callers from both seeing no active job and launching two scans.
        synchronized(scanLock) {
            // With status COMPLETE and forceScan false, the method returns here silently, before
            // the in-progress log below is reached.
            val shouldStartScan = forceScan || status.value == PhotosLibraryScannerStatus.NOT_STARTED
            if (!shouldStartScan) {
                return
            }

            val scanAlreadyInProgress = currentScanJob?.isActive == true
            if (scanAlreadyInProgress) {
                if (!forceScan) {
                    logMessage("Ignoring PhotosLibraryScanner request from $callerName because a scan is already in progress")
                    return
                }

                logMessage("Cancelling in-progress PhotosLibraryScanner before forced rescan from $callerName")
                // Cancellation is cooperative: the old job stops at its next ensureActive check and
                // rethrows, so it posts neither COMPLETE nor FAILED.
                currentScanJob?.cancel(CancellationException("Cancelled due to forced rescan"))
            }

            // postValue is used because callers may be on any thread, and the main thread applies
            // the value later.
            _status.postValue(PhotosLibraryScannerStatus.IN_PROGRESS)

            // The `launch` function is similar to `Task.Run`, as it starts a new coroutine
            // that performs the scan in the background.
            currentScanJob = scanScope.launch {
                try {
                    // ACCESS_MEDIA_LOCATION exists only on Q and later, so on older releases this
                    // is always false and plain content URIs are built.
                    val hasMediaLocationPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                        ContextCompat.checkSelfPermission(
                            App.appContext,
                            Manifest.permission.ACCESS_MEDIA_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED

                    // Columns read by `queryMediaStoreAssets`
                    val projection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // The same projection serves both the image and the video query. On Q and
                        // later it reads VOLUME_NAME and RELATIVE_PATH instead of the absolute
                        // DATA path.
                        arrayOf(
                            MediaStore.MediaColumns._ID,
                            MediaStore.MediaColumns.DISPLAY_NAME,
                            MediaStore.MediaColumns.VOLUME_NAME,
                            MediaStore.MediaColumns.SIZE,
                            MediaStore.Images.ImageColumns.DATE_TAKEN,
                            MediaStore.MediaColumns.DATE_ADDED,
                            MediaStore.MediaColumns.DATE_MODIFIED,
                            MediaStore.MediaColumns.RELATIVE_PATH,
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        arrayOf(
                            MediaStore.MediaColumns._ID,
                            MediaStore.MediaColumns.DISPLAY_NAME,
                            MediaStore.MediaColumns.SIZE,
                            MediaStore.Images.ImageColumns.DATE_TAKEN,
                            MediaStore.MediaColumns.DATE_ADDED,
                            MediaStore.MediaColumns.DATE_MODIFIED,
                            MediaStore.MediaColumns.DATA,
                        )
                    }

                    // Images come first in the combined list, followed by videos. "Pictures" and
                    // "Movies" are the album names used when no parent folder name can be derived
                    // for a row.
                    val assets = queryMediaStoreAssets(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        PKAssetType.PHOTO,
                        "Pictures",
                        hasMediaLocationPermission,
                    ) + queryMediaStoreAssets(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        PKAssetType.VIDEO,
                        "Movies",
                        hasMediaLocationPermission,
                    )

                    // Both hashes are taken before the snapshot is cleared. Because only sorted
                    // URIs are hashed, changes in order, size or timestamps do not count as a
                    // change, while additions and removals do.
                    synchronized(scanLock) {
                        ensureActive()
                        val hashChanged = computeAssetsHash(assets) != computeAssetsHash(allAssetsFromLastCompletedScan)
                        allAssetsFromLastCompletedScan.clear()
                        // The snapshot is a CopyOnWriteArrayList, so readers iterating it on other
                        // threads work on a stable copy while it is being replaced.
                        allAssetsFromLastCompletedScan.addAll(assets)

                        // COMPLETE is posted before the change event, so an observer of the event
                        // finds the new snapshot already in place.
                        _status.postValue(PhotosLibraryScannerStatus.COMPLETE)
                        if (hashChanged) {
                            _hashOfAssetsChangedEvent.postValue(Unit)
                        }
                    }
                    logMessage("PhotosLibraryScanner finished scan requested by $callerName with ${assets.size} assets")
                } catch (e: CancellationException) {
                    // Rethrowing keeps a replaced or cancelled scan from being reported as FAILED
                    // and lets the coroutine finish as cancelled.
                    throw e
                } catch (e: Exception) {
                    logMessage("PhotosLibraryScanner scan requested by $callerName failed with error: ${e.message}")
                    // Any other exception leaves the previous snapshot untouched, because the
                    // snapshot is replaced only after both queries have returned.
                    _status.postValue(PhotosLibraryScannerStatus.FAILED)
                }
            }
        }
    }



    /**
     * Queries the MediaStore for assets of a specific type (e.g., images or videos) and constructs
     * a list of `PhoneAsset` objects.
     *
     * @param collectionUri The MediaStore URI for the collection (e.g., `MediaStore.Images.Media.EXTERNAL_CONTENT_URI`).
     * @param projection The list of columns to retrieve from MediaStore for each asset.
     * @param pkAssetType The type of asset being queried (IMAGE or VIDEO), used to populate the `PhoneAsset` object.
     * @return A list of `PhoneAsset` objects corresponding to the query results.
     */
    private suspend fun queryMediaStoreAssets(
        collectionUri: Uri,
        projection: Array<String>,
        pkAssetType: PKAssetType,
        undefinedAlbumName: String,
        hasMediaLocationPermission: Boolean,
    ): List<PhoneAsset> {
        val assets = mutableListOf<PhoneAsset>()
        // Starting at -1 makes the first page's condition `_id > -1` include every row.
        var lastId = -1L
        var hasLeftoverRows: Boolean

        // The collection is read in pages of 500 rows, ordered by `_id`.  Each page fetches rows
        // with `_id > lastId`, so items already seen are not processed again.  The loop ends once a
        // page returns fewer than 500 rows.
        do {
            val cursor = try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Use the Bundle-based query overload, which supports LIMIT on API 26+.
                    val queryArgs = Bundle().apply {
                        // Rows whose size is null or zero are excluded in SQL, since `NULL > 0` is
                        // not true.
                        putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "_size > 0 AND _id > ?")
                        putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, arrayOf(lastId.toString()))
                        putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, MediaStore.MediaColumns._ID + " ASC")
                        putInt(ContentResolver.QUERY_ARG_LIMIT, 500)
                    }

                    App.appContext.contentResolver.query(
                        collectionUri, projection, queryArgs, null
                    )
                } else /* below API 26: fall back to old overload without Bundle */ {
                    val sortOrder = StringBuilder().apply {
                        append(MediaStore.MediaColumns._ID).append(" ASC")
                        // Below API 26 the limit rides inside the sort-order string, producing
                        // "_id ASC LIMIT 500".
                        append(" LIMIT ").append(500)
                    }.toString()

                    App.appContext.contentResolver.query(
                        collectionUri,
                        projection,
                        "_size > 0 AND _id > ?",
                        arrayOf(lastId.toString()),
                        sortOrder
                    )
                }
            } catch (e: IllegalArgumentException) {
                // IllegalArgumentException is thrown when the storage volume we are trying to query
                // (e.g. an external SD card) has been ejected between the time the scan started and
                // this query executing.  Instead of crashing the whole scan, we abort the current
                // collection query and return the assets collected so far.
                logMessage("PhotosLibraryScanner: contentResolver.query() failed for $pkAssetType. Volume likely became unavailable with error: ${e.message}")
                // Only this collection is cut short: the other collection is still queried, and
                // the scan can still finish as COMPLETE with a partial list.
                return assets
            }

            if (cursor == null) {
                // A null cursor ends this collection with whatever earlier pages gathered.
                return assets
            }

            var pageRowCount = 0
            cursor.use {
                while (it.moveToNext()) {
                    // Cooperatively cancel long-running scans, e.g. when a forced rescan replaces them.
                    coroutineContext.ensureActive()

                    // Every row counts toward the page size, including rows skipped later for a
                    // missing name or extension, so paging continues after any full page.
                    pageRowCount++
                    val id = it.getLong(it.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
                    // Rows arrive in ascending `_id` order, so lastId ends at the last row's id.
                    // For example, a page whose 500th row has id 812 makes the next query ask for
                    // `_id > 812`.
                    if (id > lastId) {
                        lastId = id
                    }
                    val fileName =
                        it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME))

                    // The volume name is `null` when the column holds no value.
                    val volumeName =
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || it.isNull(it.getColumnIndex(MediaStore.MediaColumns.VOLUME_NAME))) null
                        else it.getString(it.getColumnIndex(MediaStore.MediaColumns.VOLUME_NAME))

                    val contentUri =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && hasMediaLocationPermission) {
                            // setRequireOriginal marks the URI so that reading it returns the file
                            // with its location metadata unredacted, which is why it is used only
                            // when the permission was granted.
                            MediaStore.setRequireOriginal(
                                ContentUris.withAppendedId(
                                    collectionUri,
                                    id
                                )
                            )
                        } else {
                            ContentUris.withAppendedId(collectionUri, id)
                        }
                    var fileSize = it.getLong(it.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE))

                    // Try to parse the creation timestamp from the filename first, then fall back to MediaStore
                    val fileNameCreationTimestampMillis = parseCreationTimestampFromFileName(fileName)
                    // The order of precedence is the timestamp parsed from the file name, then
                    // DATE_TAKEN in milliseconds, then DATE_ADDED. DATE_ADDED is stored in
                    // seconds, so 1000 becomes 1,000,000 ms.
                    val fileCreationTimestampMillis =
                        fileNameCreationTimestampMillis ?: run {
                            val dateTakenIndex =
                                it.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN)
                            val dateTaken =
                                if (it.isNull(dateTakenIndex)) null else it.getLong(dateTakenIndex)

                            // Fall back to DATE_ADDED (seconds), converted to ms
                            dateTaken ?: (it.getLong(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)) * 1000L)
                        }

                    // DATE_MODIFIED is stored in seconds since epoch, convert to ms
                    val fileModificationTimestampMillis =
                        it.getLong(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000L

                    // Rows without a display name are dropped here but were already counted in
                    // pageRowCount.
                    if (fileName != null) {
                        // Use `RELATIVE_PATH` to construct the full path on Android 10+
                        val currentFullPath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // This path is relative to its volume, not absolute. For example,
                            // "DCIM/Camera/" plus "a.jpg" gives "DCIM/Camera/a.jpg".
                            it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)) + fileName
                        } else {
                            // The absolute DATA path is used as it is, and `continue` skips the
                            // row when no path results.
                            @Suppress("DEPRECATION")
                            it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) ?: continue
                        }

                        // Derive the parent directory name from the path, handling API level differences.
                        val parentDirectoryName =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                val relativePath =
                                    it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH))
                                // Empty segments are filtered out, so "DCIM/Camera/" splits to
                                // ["DCIM", "Camera"] and yields "Camera". A blank relative path
                                // yields null and falls back to undefinedAlbumName.
                                relativePath.split("/").filter { part -> part.isNotEmpty() }
                                    .lastOrNull()
                            } else {
                                // A file at the root has no parent name, so the result is null and
                                // undefinedAlbumName is used.
                                @Suppress("DEPRECATION")
                                File(currentFullPath).parentFile?.name
                            }?.trim() ?: undefinedAlbumName

                        // A zero size from the column is replaced by the size read through a
                        // descriptor on the same content URI, with currentFullPath also passed to
                        // that helper.
                        if (fileSize == 0L) {
                            // Some files do not return sizes for the "_size" column,
                            // so use an AssetFileDescriptor to get them
                            fileSize =
                                getFileSizeUsingAssetFileDescriptor(contentUri, currentFullPath)
                        }

                        // Ensure that the file contains an extension (is this needed?)
                        if (fileName.contains(".")) {
                            // Only names containing a dot are added, so "IMG_1" is skipped while
                            // "IMG_1.jpg" is kept.
                            assets.add(
                                PhoneAsset(
                                    contentUri,
                                    currentFullPath,
                                    fileName,
                                    parentDirectoryName,
                                    pkAssetType,
                                    PKAssetSource.MEDIASTORE,
                                    fileSize,
                                    false,
                                    fileCreationTimestampMillis,
                                    fileModificationTimestampMillis,
                                    volumeName,
                                )
                            )
                        }
                    }
                }
            }

            // A full page always triggers another query. A collection with exactly 1000 matching
            // rows takes three queries, and the third returns 0 rows and ends the loop.
            hasLeftoverRows = pageRowCount >= 500
        } while (hasLeftoverRows)

        // Assets are returned in `_id` order across all pages of this collection.
        return assets
    }

    /** Returns an `SHA-256` hash representing the entire collection of assets */
    private fun computeAssetsHash(assets: List<PhoneAsset>): String {
        // A fresh digest is created on each call, so the two hashes compared in the scan never
        // share state.
        val digest = MessageDigest.getInstance("SHA-256")

        // Sorting makes the hash independent of query order, and the newline after each URI keeps
        // boundaries distinct, so "ab" followed by "c" hashes differently from "a" followed by
        // "bc".
        assets.asSequence()
            .map { it.uri.toString() }
            .sorted()
            .forEach { assetUri ->
                digest.update("$assetUri\n".toByteArray(Charsets.UTF_8))
            }

        // Each byte becomes two lowercase hex digits, giving a 64-character string. An empty list
        // always yields the same hash of no input, so two empty lists compare equal.
        return digest.digest().joinToString("") { digestByte ->
            "%02x".format(digestByte)
        }
    }
}
