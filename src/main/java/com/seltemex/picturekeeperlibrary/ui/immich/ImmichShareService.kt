/*
 * Downloads Immich assets into one shared temporary folder and turns the resulting files into a
 * share intent. Callers run downloadAssetsToTempFolder on a coroutine first, then pass its files
 * to createShareIntent. Each download call empties that folder, so files from an earlier call are
 * lost once a new one starts.
 */
package com.seltemex.picturekeeperlibrary.ui.immich

import android.content.ClipData
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.seltemex.picturekeeperlibrary.network.immichApi.ImmichApiService
import com.seltemex.picturekeeperlibrary.network.immichApi.ImmichDownloadableAssetItem
import com.seltemex.picturekeeperlibrary.utils.createTemporaryFolder
import java.io.File
import kotlin.io.copyTo
import kotlin.io.deleteRecursively
import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImmichShareService {
    /**
     * The class has no fields, so this shared instance only saves creating new ones.
     */
    companion object {
        val instance = ImmichShareService()
    }

    /**
     * Download one or more Immich assets to a freshly emptied temporary folder and return the downloaded files.
     */
    suspend fun downloadAssetsToTempFolder(
        assets: List<ImmichDownloadableAssetItem>,
        immichUserAccessToken: String
    ): List<File> = withContext(Dispatchers.IO) {
        val tempFolderFile = createTemporaryFolder("immich_share_assets_tmp")
            ?: throw IllegalStateException("Cannot share Immich assets because temp folder couldn't be created")

        // Clears files from an earlier share, including any left by a call that failed partway.
        tempFolderFile.listFiles()?.forEach { it.deleteRecursively() }

        buildList {
            // Assets are fetched one after another; the first failed status or null body throws
            // and ends the loop, leaving already written files until the next call.
            assets.forEachIndexed { index, asset ->
                val response = ImmichApiService.immichService.downloadAsset(
                    immichUserAccessToken,
                    asset.immichAssetTableId,
                )
                if (!response.isSuccessful) {
                    throw IllegalStateException(
                        "Immich share download failed with status code: ${response.code()} for id: ${asset.immichAssetTableId}"
                    )
                }
                val body = response.body()
                    ?: throw IllegalStateException("Immich share download returned empty body for id: ${asset.immichAssetTableId}")

                // Keep only the last path segment; the index prefix keeps equal names apart
                val sanitizedName = asset.fileName.substringAfterLast('/').substringAfterLast('\\')
                // For example, "album/IMG.jpg" at index 2 is written as "2_IMG.jpg".
                val destinationFile = File(tempFolderFile, "${index}_${sanitizedName}")
                // Both streams are closed by use even if the copy throws.
                body.byteStream().use { inputStream ->
                    destinationFile.outputStream().use { outputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }
                add(destinationFile)
            }
        }
    }

    fun createShareIntent(context: Context, files: List<File>): Intent {
        // The authority must match a FileProvider declared by the app, and each file must lie
        // under its configured paths, or getUriForFile throws IllegalArgumentException.
        val sharedUris = files.map { file ->
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.provider",
                file
            )
        }

        return Intent().apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // An empty list falls into the multiple branch, where first() throws
            // NoSuchElementException.
            if (sharedUris.size == 1) {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_STREAM, sharedUris.first())
            } else {
                action = Intent.ACTION_SEND_MULTIPLE
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(sharedUris))
                // Putting every URI in clipData lets the read-permission flag reach all of them,
                // not just the first.
                clipData = ClipData.newRawUri("", sharedUris.first()).also { clip ->
                    sharedUris.drop(1).forEach { uri ->
                        clip.addItem(ClipData.Item(uri))
                    }
                }
            }
            type = "*/*"
        }
    }
}
