package com.seltemex.picturekeeperlibrary.ui.immich

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.utils.createTemporaryFolder
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import java.io.File
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The EXIF tags carried over to the uploaded JPEG: when and where the photo was taken, which way
 * it is turned, and the camera. Size tags are left out because they describe the source pixels.
 */
private val EXIF_TAGS_TO_COPY = listOf(
    ExifInterface.TAG_DATETIME,
    ExifInterface.TAG_DATETIME_ORIGINAL,
    ExifInterface.TAG_DATETIME_DIGITIZED,
    ExifInterface.TAG_OFFSET_TIME,
    ExifInterface.TAG_OFFSET_TIME_ORIGINAL,
    ExifInterface.TAG_OFFSET_TIME_DIGITIZED,
    ExifInterface.TAG_SUBSEC_TIME,
    ExifInterface.TAG_SUBSEC_TIME_ORIGINAL,
    ExifInterface.TAG_SUBSEC_TIME_DIGITIZED,
    ExifInterface.TAG_ORIENTATION,
    ExifInterface.TAG_GPS_LATITUDE,
    ExifInterface.TAG_GPS_LATITUDE_REF,
    ExifInterface.TAG_GPS_LONGITUDE,
    ExifInterface.TAG_GPS_LONGITUDE_REF,
    ExifInterface.TAG_GPS_ALTITUDE,
    ExifInterface.TAG_GPS_ALTITUDE_REF,
    ExifInterface.TAG_GPS_TIMESTAMP,
    ExifInterface.TAG_GPS_DATESTAMP,
    ExifInterface.TAG_MAKE,
    ExifInterface.TAG_MODEL,
    ExifInterface.TAG_LENS_MAKE,
    ExifInterface.TAG_LENS_MODEL,
    ExifInterface.TAG_EXPOSURE_TIME,
    ExifInterface.TAG_F_NUMBER,
    ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY,
    ExifInterface.TAG_FOCAL_LENGTH,
    ExifInterface.TAG_FLASH,
    ExifInterface.TAG_WHITE_BALANCE,
    ExifInterface.TAG_IMAGE_DESCRIPTION,
    ExifInterface.TAG_USER_COMMENT,
)

/**
 * Writes the JPEG that UploadPhoneAssetTask uploads for a photo into the Immich temp folder and
 * returns it; the task deletes it after the upload. The picture is read from the backup copier's
 * temporary copy when there is one, else from the phone. A low-quality upload (Photo Search Tools)
 * is scaled so its longer side is at most LOW_QUALITY_IMAGE_UPLOAD_MAX_DIMENSION and compressed at
 * IMAGE_UPLOAD_COMPRESSION_RATE_LOW_QUALITY; an original-quality upload (KeepSafe) keeps its size
 * at IMAGE_UPLOAD_COMPRESSION_RATE_ORIGINAL_QUALITY. The source's EXIF data is copied over, so the
 * server still knows when, where and which way up the photo was taken. Returns null when the
 * picture can't be read or written.
 */
fun fetchScaledImageDataWithExif(
    phoneAsset: PhoneAsset,
    uriForTempFileFromBackupCopier: Uri?,
    isLowQuality: Boolean
): File? {
    val sourceUri = uriForTempFileFromBackupCopier ?: phoneAsset.uri
    val contentResolver = App.appContext.contentResolver

    try {
        // The size is read first, so a large photo is decoded already subsampled instead of at
        // full size and then scaled down.
        val boundsOptions = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(sourceUri)?.use { inputStream ->
            BitmapFactory.decodeStream(inputStream, null, boundsOptions)
        }
        val sourceMaxDimension = max(boundsOptions.outWidth, boundsOptions.outHeight)
        if (sourceMaxDimension <= 0) {
            logMessage("Couldn't read the size of the photo at $sourceUri for its Immich upload")
            return null
        }

        val targetMaxDimension = if (isLowQuality) {
            minOf(ImmichManager.LOW_QUALITY_IMAGE_UPLOAD_MAX_DIMENSION, sourceMaxDimension)
        } else {
            sourceMaxDimension
        }
        // A power of two that keeps the decoded picture at least as large as the target, e.g. a
        // 4032-pixel photo with a 1280-pixel target decodes at half size (2016 pixels).
        var inSampleSize = 1
        while (sourceMaxDimension / (inSampleSize * 2) >= targetMaxDimension) {
            inSampleSize *= 2
        }
        val decodedBitmap = contentResolver.openInputStream(sourceUri)?.use { inputStream ->
            BitmapFactory.decodeStream(inputStream, null, BitmapFactory.Options().apply {
                this.inSampleSize = inSampleSize
            })
        }
        if (decodedBitmap == null) {
            logMessage("Couldn't decode the photo at $sourceUri for its Immich upload")
            return null
        }

        val decodedMaxDimension = max(decodedBitmap.width, decodedBitmap.height)
        val uploadBitmap = if (decodedMaxDimension > targetMaxDimension) {
            val scale = targetMaxDimension.toFloat() / decodedMaxDimension
            Bitmap.createScaledBitmap(
                decodedBitmap,
                max(1, (decodedBitmap.width * scale).roundToInt()),
                max(1, (decodedBitmap.height * scale).roundToInt()),
                true
            )
        } else {
            decodedBitmap
        }

        val tempFolder = createTemporaryFolder("immich_temp_dir") ?: return null
        val uploadFile = File.createTempFile("immich_upload_", ".jpg", tempFolder)
        val compressionRate = if (isLowQuality) {
            ImmichManager.IMAGE_UPLOAD_COMPRESSION_RATE_LOW_QUALITY
        } else {
            ImmichManager.IMAGE_UPLOAD_COMPRESSION_RATE_ORIGINAL_QUALITY
        }
        uploadFile.outputStream().use { outputStream ->
            uploadBitmap.compress(Bitmap.CompressFormat.JPEG, compressionRate, outputStream)
        }
        if (uploadBitmap !== decodedBitmap) {
            uploadBitmap.recycle()
        }
        decodedBitmap.recycle()

        copyExifData(sourceUri, uploadFile)
        return uploadFile
    } catch (e: Exception) {
        logMessage("Couldn't prepare the photo at $sourceUri for its Immich upload with error: $e")
        return null
    } catch (e: OutOfMemoryError) {
        logMessage("Ran out of memory preparing the photo at $sourceUri for its Immich upload")
        return null
    }
}

/**
 * A photo without EXIF data, or one whose data can't be read, is still uploaded, so failures here
 * are only logged.
 */
private fun copyExifData(sourceUri: Uri, destinationFile: File) {
    try {
        val sourceExif = App.appContext.contentResolver.openInputStream(sourceUri)?.use { inputStream ->
            ExifInterface(inputStream)
        } ?: return
        val destinationExif = ExifInterface(destinationFile)
        EXIF_TAGS_TO_COPY.forEach { tag ->
            sourceExif.getAttribute(tag)?.let { value -> destinationExif.setAttribute(tag, value) }
        }
        destinationExif.saveAttributes()
    } catch (e: Exception) {
        logMessage("Couldn't copy the EXIF data of the photo at $sourceUri to its Immich upload with error: $e")
    }
}
