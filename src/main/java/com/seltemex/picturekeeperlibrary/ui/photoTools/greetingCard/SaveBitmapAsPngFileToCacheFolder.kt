package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import android.content.Context
import android.graphics.Bitmap
import java.io.File

/**
 * Writes [bitmap] as "[name].png" in the app's external cache folder (the internal one when there
 * is no external storage), replacing a file of that name, and returns the file. The card screens
 * read the pages back from there by name ("card_front_page.png" …); the photo editor hands its
 * result file to the backup copier.
 */
fun saveBitmapAsPngFileToCacheFolder(context: Context, bitmap: Bitmap, name: String): File {
    val folder = context.externalCacheDir ?: context.cacheDir
    val file = File(folder, "$name.png")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}
