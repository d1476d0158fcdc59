package com.seltemex.picturekeeperlibrary.ui.backup

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File

/**
 * MediaStore's images, video, audio and downloads collections served from a folder standing in
 * for the phone's shared storage: each file is a row whose RELATIVE_PATH is its folder. A query's
 * selection of the form "COLUMN = ? AND …" picks the rows whose columns equal the arguments. An
 * insert creates the file named by DISPLAY_NAME in RELATIVE_PATH, which is then opened to write.
 */
class MediaStoreStandIn : ContentProvider() {
    companion object {
        lateinit var phoneFolder: File
    }

    override fun onCreate(): Boolean = true

    private fun filesFor(uri: Uri): List<File> {
        val extensions = when {
            uri.path!!.contains("/images/") -> listOf("jpg")
            uri.path!!.contains("/video/") -> listOf("mp4")
            uri.path!!.contains("/audio/") -> listOf("mp3")
            else -> emptyList()
        }
        val isDownloads = uri.path!!.contains("/downloads")
        val files = phoneFolder.walkTopDown().filter {
            it.isFile && (it.extension in extensions || isDownloads && it.relativeTo(phoneFolder).path.startsWith("Download/"))
        }.sortedBy { it.path }.toList()
        // A URI ending in an id names one file; a collection's URI names them all.
        val id = uri.lastPathSegment?.toLongOrNull() ?: return files
        return files.filter { fileId(it) == id }
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val cursor = MatrixCursor(projection!!)
        val selectedColumns = Regex("(\\w+) = \\?").findAll(selection ?: "").map { it.groupValues[1] }.toList()
        filesFor(uri).filter { file ->
            selectedColumns.withIndex().all { (i, column) -> columnValue(file, column).toString() == selectionArgs!![i] }
        }.forEach { file ->
            cursor.addRow(projection.map { column -> columnValue(file, column) })
        }
        return cursor
    }

    private fun columnValue(file: File, column: String): Any? {
        val relativePath = file.parentFile!!.relativeTo(phoneFolder).path + "/"
        return when (column) {
            MediaStore.MediaColumns._ID -> fileId(file)
            MediaStore.MediaColumns.DISPLAY_NAME -> file.name
            MediaStore.MediaColumns.SIZE -> file.length()
            MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED -> file.lastModified() / 1000
            MediaStore.MediaColumns.DATE_TAKEN -> file.lastModified()
            MediaStore.MediaColumns.RELATIVE_PATH -> relativePath
            MediaStore.MediaColumns.VOLUME_NAME -> MediaStore.VOLUME_EXTERNAL_PRIMARY
            else -> null
        }
    }

    private fun fileId(file: File): Long = (phoneFolder.walkTopDown().filter { it.isFile }.sortedBy { it.path }.indexOf(file) + 1).toLong()

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val id = uri.lastPathSegment!!.toLong()
        val file = phoneFolder.walkTopDown().filter { it.isFile }.sortedBy { it.path }.toList()[(id - 1).toInt()]
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    override fun getType(uri: Uri): String? = when {
        uri.path!!.contains("/images/") -> "image/jpeg"
        uri.path!!.contains("/video/") -> "video/mp4"
        else -> null
    }
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Without a folder and name, MediaStore files an image in Pictures under a name of its own.
        val relativePath = values!!.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) ?: "Pictures/"
        val folder = File(phoneFolder, relativePath).apply { mkdirs() }
        val fileName = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "${System.currentTimeMillis()}.jpg"
        val file = File(folder, fileName).apply { createNewFile() }
        return ContentUris.withAppendedId(uri, fileId(file))
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val id = uri.lastPathSegment?.toLongOrNull() ?: return 0
        val file = phoneFolder.walkTopDown().filter { it.isFile }.sortedBy { it.path }.toList()[(id - 1).toInt()]
        return if (file.delete()) 1 else 0
    }

    /** IS_PENDING is all that is updated, and the stand-in shows pending files anyway. */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 1
}
