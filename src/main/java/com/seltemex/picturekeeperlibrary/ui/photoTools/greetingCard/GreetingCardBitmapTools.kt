package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.annotation.DrawableRes
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import java.io.File

private const val GREETING_CARD_TOOLS_TAG = "GreetingCardBitmapTools"

/**
 * Every card page is this many pixels: a half of a letter-size sheet at 300 dpi, so two pages
 * side by side print on one sheet. The PDF pages and the preview are laid out from it.
 */
private const val CARD_PAGE_WIDTH = 2000
private const val CARD_PAGE_HEIGHT = 3090

/**
 * Decodes a template's page art at its own size (no density scaling) and scales it to a full
 * card page, the picture a DoodleView page and the preview draw on.
 */
fun fetchAndScaleBitmapFromResource(context: Context, @DrawableRes resourceId: Int): Bitmap {
    val options = BitmapFactory.Options().apply { inScaled = false }
    val art = BitmapFactory.decodeResource(context.resources, resourceId, options)
    return Bitmap.createScaledBitmap(art, CARD_PAGE_WIDTH, CARD_PAGE_HEIGHT, true)
}

/**
 * Reads back a page that saveBitmapAsPngFileToCacheFolder wrote ("card_front_page",
 * "card_inside_right_page"), or null when the page has not been saved or can't be decoded.
 */
fun getGreetingCardBitmapFromFile(context: Context, pageName: String): Bitmap? {
    val file = File(context.externalCacheDir ?: context.cacheDir, "$pageName.png")
    if (!file.isFile) {
        logMessage(GREETING_CARD_TOOLS_TAG, "No saved card page at ${file.path}")
        return null
    }
    return BitmapFactory.decodeFile(file.path)
}

/** A flipped copy of [bitmap]: left to right for HORIZONTAL, top to bottom for VERTICAL. */
fun mirrorBitmap(bitmap: Bitmap, insidePageMirroring: InsidePageMirroring): Bitmap {
    val matrix = Matrix().apply {
        when (insidePageMirroring) {
            InsidePageMirroring.HORIZONTAL -> preScale(-1f, 1f)
            InsidePageMirroring.VERTICAL -> preScale(1f, -1f)
        }
    }
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}

/**
 * Writes a JPG copy of a card page next to [pngFile], with the same name and a .jpg extension,
 * and returns it; an earlier copy is replaced. The pages are opaque, so nothing is lost with the
 * alpha channel.
 */
fun fetchRenamedAndCompressedJpgFileFromPngFile(pngFile: File): File {
    val jpgFile = File(pngFile.parentFile, pngFile.nameWithoutExtension + ".jpg")
    val bitmap = BitmapFactory.decodeFile(pngFile.path)
    jpgFile.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    return jpgFile
}

/**
 * Copies the file at [uri] into the shared "Download" folder as [fileName] (without extension;
 * the [mimeType] gives it one). Returns whether the whole file was written. From Android 10 on it
 * goes through MediaStore and shows up only once complete; before, it is written to the folder
 * and handed to the media scanner.
 */
fun saveGreetingCardFileToDownloadsDirectory(context: Context, uri: Uri, fileName: String, mimeType: String): Boolean {
    val resolver = context.contentResolver
    return try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
            val target = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values) ?: run {
                logMessage(GREETING_CARD_TOOLS_TAG, "MediaStore refused $fileName")
                return false
            }
            try {
                val copied = resolver.openInputStream(uri)?.use { input ->
                    resolver.openOutputStream(target)?.use { output -> input.copyTo(output) }
                }
                if (copied == null) {
                    resolver.delete(target, null, null)
                    return false
                }
                values.clear()
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(target, values, null, null)
            } catch (e: Exception) {
                // A half-written entry would show up in Downloads as a broken file.
                resolver.delete(target, null, null)
                throw e
            }
            true
        } else {
            @Suppress("DEPRECATION")
            val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            downloads.mkdirs()
            val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
            val target = File(downloads, if (extension == null) fileName else "$fileName.$extension")
            val copied = resolver.openInputStream(uri)?.use { input ->
                target.outputStream().use { output -> input.copyTo(output) }
            } ?: return false
            MediaScannerConnection.scanFile(context, arrayOf(target.path), arrayOf(mimeType), null)
            copied >= 0
        }
    } catch (e: Exception) {
        logMessage(GREETING_CARD_TOOLS_TAG, "Couldn't save $fileName to Downloads: $e")
        false
    }
}
