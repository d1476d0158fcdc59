package com.seltemex.picturekeeperlibrary.ui.backup

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File

/**
 * MediaStore's images, video and audio collections served from a folder standing in for the
 * phone's shared storage: each file is a row whose RELATIVE_PATH is its folder.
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
            else -> emptyList()
        }
        val files = phoneFolder.walkTopDown().filter { it.isFile && it.extension in extensions }.sortedBy { it.path }.toList()
        // A URI ending in an id names one file; a collection's URI names them all.
        val id = uri.lastPathSegment?.toLongOrNull() ?: return files
        return files.filter { fileId(it) == id }
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val cursor = MatrixCursor(projection!!)
        filesFor(uri).forEach { file ->
            val relativePath = file.parentFile!!.relativeTo(phoneFolder).path + "/"
            cursor.addRow(projection.map { column ->
                when (column) {
                    MediaStore.MediaColumns._ID -> fileId(file)
                    MediaStore.MediaColumns.DISPLAY_NAME -> file.name
                    MediaStore.MediaColumns.SIZE -> file.length()
                    MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED -> file.lastModified() / 1000
                    MediaStore.MediaColumns.DATE_TAKEN -> file.lastModified()
                    MediaStore.MediaColumns.RELATIVE_PATH -> relativePath
                    MediaStore.MediaColumns.VOLUME_NAME -> MediaStore.VOLUME_EXTERNAL_PRIMARY
                    else -> null
                }
            })
        }
        return cursor
    }

    private fun fileId(file: File): Long = (phoneFolder.walkTopDown().filter { it.isFile }.sortedBy { it.path }.indexOf(file) + 1).toLong()

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val id = uri.lastPathSegment!!.toLong()
        val file = phoneFolder.walkTopDown().filter { it.isFile }.sortedBy { it.path }.toList()[(id - 1).toInt()]
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun getType(uri: Uri): String? = when {
        uri.path!!.contains("/images/") -> "image/jpeg"
        uri.path!!.contains("/video/") -> "video/mp4"
        else -> null
    }
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
