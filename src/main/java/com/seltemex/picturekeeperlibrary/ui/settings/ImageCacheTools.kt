package com.seltemex.picturekeeperlibrary.ui.settings

import android.widget.Toast
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Empties Glide's caches of thumbnails and previews, so every image is loaded afresh from the drive
 * or phone. Glide requires the disk cache to be cleared off the main thread (the caller runs this
 * on Dispatchers.Default) and the memory cache on it. Does nothing once the fragment has left its
 * activity.
 */
suspend fun clearImageCache(fragment: Fragment) {
    val context = fragment.context?.applicationContext ?: return
    Glide.get(context).clearDiskCache()
    withContext(Dispatchers.Main) {
        Glide.get(context).clearMemory()
        logMessage("ImageCacheTools", "Image cache cleared")
        fragment.context?.let {
            Toast.makeText(it, "Image cache cleared", Toast.LENGTH_SHORT).show()
        }
    }
}
