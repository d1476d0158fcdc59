package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import android.content.Intent
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.File

/**
 * Opens the system share sheet for the card's files (the four pages, or one PDF), shared through
 * the app's FileProvider with read access for the app the user picks.
 */
fun Fragment.shareOutputFiles(outputFiles: List<File>) {
    val activity = requireActivity()
    val uris = ArrayList(outputFiles.map {
        FileProvider.getUriForFile(activity, activity.packageName + ".provider", it)
    })
    val shareIntent = if (uris.size == 1) {
        Intent(Intent.ACTION_SEND).apply {
            type = activity.contentResolver.getType(uris.first())
            putExtra(Intent.EXTRA_STREAM, uris.first())
        }
    } else {
        Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            // All pages are of one type; "image/*" covers the mixed case all the same.
            type = uris.map { activity.contentResolver.getType(it) }.distinct().singleOrNull() ?: "image/*"
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }
    }
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    startActivity(Intent.createChooser(shareIntent, null))
}
