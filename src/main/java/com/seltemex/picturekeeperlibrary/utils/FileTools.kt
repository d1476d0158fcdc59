package com.seltemex.picturekeeperlibrary.utils

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.webkit.MimeTypeMap
import androidx.exifinterface.media.ExifInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import java.io.File
import java.io.IOException
import java.io.InputStream

private const val FILE_TOOLS_TAG = "FileTools"

/** The MIME type of a file whose kind is not known; document providers add no extension for it. */
private const val UNKNOWN_MIME_TYPE = "application/octet-stream"

/** FAT and exFAT drives limit a file name to 255 bytes. */
private const val MAX_FAT_FILE_NAME_BYTES = 255

private val imageFileExtensions = setOf(
    "jpg", "jpeg", "jpe", "jfif", "png", "gif", "bmp", "webp", "heic", "heif", "avif", "tif", "tiff",
    "dng", "raw", "cr2", "cr3", "nef", "arw", "orf", "rw2", "raf", "srw"
)

private val videoFileExtensions = setOf(
    "mp4", "m4v", "mov", "3gp", "3gpp", "3g2", "mkv", "webm", "avi", "wmv", "flv", "mpg", "mpeg",
    "ts", "mts", "m2ts", "vob"
)

private val audioFileExtensions = setOf(
    "mp3", "m4a", "aac", "wav", "ogg", "oga", "opus", "flac", "wma", "amr", "mid", "midi", "aif",
    "aiff", "m4b", "alac"
)

private val documentFileExtensions = setOf(
    "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "odt", "ods", "odp", "csv",
    "pages", "numbers", "key", "epub"
)

private val contactsFileExtensions = setOf("vcf", "vcard")

/**
 * The lower-case extension of [fileNameOrExtension]: callers pass either a file name ("IMG_1.JPG")
 * or a bare extension ("jpg", as MimeTypeMap gives it).
 */
private fun extensionOf(fileNameOrExtension: String): String =
    fileNameOrExtension.substringAfterLast('.').lowercase()

fun isImageFile(fileNameOrExtension: String): Boolean = extensionOf(fileNameOrExtension) in imageFileExtensions

fun isVideoFile(fileNameOrExtension: String): Boolean = extensionOf(fileNameOrExtension) in videoFileExtensions

fun isAudioFile(fileNameOrExtension: String): Boolean = extensionOf(fileNameOrExtension) in audioFileExtensions

fun isDocumentFile(fileNameOrExtension: String): Boolean = extensionOf(fileNameOrExtension) in documentFileExtensions

/** vCard files, such as the contacts backups in PK_Contacts. */
fun isContactsFile(fileNameOrExtension: String): Boolean = extensionOf(fileNameOrExtension) in contactsFileExtensions

/**
 * A folder named [name] in the app's cache, made if missing, for files that only live while a tool
 * or an upload works with them. Returns null when it can't be made.
 */
fun createTemporaryFolder(name: String): File? {
    val folder = File(App.appContext.cacheDir, name)
    if (!folder.isDirectory && !folder.mkdirs()) {
        logMessage(FILE_TOOLS_TAG, "Couldn't create temporary folder at ${folder.path}")
        return null
    }
    return folder
}

/**
 * Reads [inputStream] to its end. The caller closes the stream.
 */
fun readBytesFromInputStream(inputStream: InputStream): ByteArray = inputStream.readBytes()

/**
 * The MIME type for [fileName] from its extension, or "application/octet-stream" when unknown. A
 * document provider adds the MIME type's extension to a name whose own extension doesn't match it,
 * so the type is always taken from the name being created.
 */
fun getMimeType(fileName: String): String {
    val extension = fileName.substringAfterLast('.', "").lowercase()
    if (extension.isEmpty()) return UNKNOWN_MIME_TYPE
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: UNKNOWN_MIME_TYPE
}

/**
 * [name] as the drive's document provider will store it. A FAT or exFAT drive can't hold control
 * characters or any of the characters " * / : < > ? \ |, so the provider replaces each with '_',
 * and it shortens the name to 255 bytes. Using this name to look up, create and check a document
 * makes all three agree.
 */
fun fetchCorrectedAssetNameForDocumentsContract(name: String): String {
    val corrected = StringBuilder(name.length)
    for (char in name) {
        corrected.append(if (isValidFatFileNameChar(char)) char else '_')
    }
    return trimToUtf8Bytes(corrected.toString(), MAX_FAT_FILE_NAME_BYTES)
}

private fun isValidFatFileNameChar(char: Char): Boolean = when {
    char.code in 0x00..0x1F -> false
    char.code == 0x7F -> false
    else -> char !in "\"*/:<>?\\|"
}

/**
 * Shortens [text] to at most [maxBytes] bytes of UTF-8 by dropping characters from the middle, so
 * the start of the name and its extension stay.
 */
private fun trimToUtf8Bytes(text: String, maxBytes: Int): String {
    if (text.toByteArray(Charsets.UTF_8).size <= maxBytes) return text
    val builder = StringBuilder(text)
    while (builder.toString().toByteArray(Charsets.UTF_8).size > maxBytes - 3) {
        val middle = builder.length / 2
        // A surrogate pair is removed whole, so no half character is left.
        val start = if (middle > 0 && Character.isLowSurrogate(builder[middle])) middle - 1 else middle
        val end = if (Character.isHighSurrogate(builder[start]) && start + 1 < builder.length) start + 2 else start + 1
        builder.delete(start, end)
    }
    builder.insert(builder.length / 2, "...")
    return builder.toString()
}

/**
 * The size of the file at [uri] read through a file descriptor, for media whose "_size" column is
 * 0. When the descriptor has no length, or can't be opened, the file at [fullPath] is measured
 * instead (0 when that isn't readable either).
 */
fun getFileSizeUsingAssetFileDescriptor(uri: Uri, fullPath: String): Long {
    try {
        App.appContext.contentResolver.openAssetFileDescriptor(uri, "r")?.use { descriptor ->
            if (descriptor.length != AssetFileDescriptor.UNKNOWN_LENGTH) return descriptor.length
        }
    } catch (e: Exception) {
        // FileNotFoundException or SecurityException: fall back to the path.
        logMessage(FILE_TOOLS_TAG, "Couldn't open a file descriptor for $uri: ${e.localizedMessage}")
    }
    return File(fullPath).length()
}

/**
 * The vCard text the contacts provider exports for [uri] (a CONTENT_VCARD_URI of one contact), or
 * null when the provider gives nothing. One string can hold several vCards.
 */
fun getContactStringForUri(context: Context, uri: Uri): String? =
    context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { descriptor ->
        descriptor.createInputStream().use { String(it.readBytes(), Charsets.UTF_8) }
    }

/**
 * Decodes the image at [uri] into a software bitmap, turned upright as its EXIF data says, ready to
 * be copied and drawn on a Canvas.
 *
 * @throws IOException when the image can't be read or decoded
 */
fun getBitmapFromUri(uri: Uri): Bitmap {
    val contentResolver = App.appContext.contentResolver
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        ImageDecoder.decodeBitmap(ImageDecoder.createSource(contentResolver, uri)) { decoder, _, _ ->
            // Hardware bitmaps can't be copied to ARGB_8888 or drawn on a software Canvas.
            decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
        }
    } else {
        val bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            ?: throw IOException("Couldn't decode an image from $uri")
        // BitmapFactory ignores EXIF orientation, which ImageDecoder applies by itself.
        val rotationDegrees = contentResolver.openInputStream(uri)?.use { ExifInterface(it).rotationDegrees } ?: 0
        if (rotationDegrees == 0) {
            bitmap
        } else {
            val matrix = Matrix().apply { postRotate(rotationDegrees.toFloat()) }
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
    }
}
