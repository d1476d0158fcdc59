package com.seltemex.picturekeeperlibrary.ui.googlePhotosPicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import androidx.browser.customtabs.CustomTabsService

import com.seltemex.picturekeeperlibrary.assets.GooglePhotosAsset
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi.GooglePhotosPickerNetwork
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

import java.io.InputStream

object GooglePhotosTools {

    /**
     * @param sessionId The session id of the Google Photos Picker API instance to delete.
     */
    suspend fun deletePickerSession(sessionId: String) {
        // Delete the Google Photos Picker session and catch errors
        try {
            // The shared session id is cleared before the network call, so it stays cleared even
            // when the delete fails.
            GooglePhotosPickerNetwork.sessionId = null

            logMessage("Deleting Google Photos Picker session with sessionId: $sessionId")
            val googlePhotosPickerService = GooglePhotosPickerNetwork.fetchGooglePhotosPickerService()
            // Failures are logged, not rethrown, so callers never learn whether the delete
            // succeeded.
            googlePhotosPickerService.deleteSession(sessionId = sessionId)
        } catch (failureOccurredWhileDeletingGooglePhotosPickerApiSessionThrowable: Throwable) {
            logMessage(
                "Failure occurred while deleting Google Photos Picker API session with sessionId: $sessionId and stack trace: ${failureOccurredWhileDeletingGooglePhotosPickerApiSessionThrowable.stackTraceToString()}"
            )
        }
    }

    /**
     * Fetches the input stream for the media file.
     *
     * @param googlePhotosAsset The Google Photos Asset corresponding to the asset to be fetched.
     * @param isDownloadingAsset Whether to download the file or to fetch it for display purposes.
     * @param desiredMaxWidth (optional) The maximum allowable width.
     * @param desiredMaxHeight (optional) The maximum allowable height.
     *
     * @return The input stream or null.
     */
    suspend fun fetchMediaFileInputStream(
        googlePhotosAsset: GooglePhotosAsset,
        isDownloadingAsset: Boolean,
        desiredMaxWidth: Int? = null,
        desiredMaxHeight: Int? = null
    ): InputStream? {
        // Downloads append "=dv" for videos and "=d" for everything else. Display requests ask for
        // a size-bounded rendition, e.g. width 512 and height 384 give "=w512-h384".
        val assetBaseUrl = if (isDownloadingAsset) {
            googlePhotosAsset.baseUrl + (if (googlePhotosAsset.assetType == PKAssetType.VIDEO) "=dv" else "=d")
        } else {
            googlePhotosAsset.baseUrl + "=w$desiredMaxWidth-h$desiredMaxHeight"

        }
        val googlePhotosPickerService = GooglePhotosPickerNetwork.fetchGooglePhotosPickerService()
        val response = googlePhotosPickerService.fetchMediaFileInputStream(url = assetBaseUrl)
        if (isDownloadingAsset) {
            // This is set before success is checked, so it is updated on failed responses too. A
            // missing or non-numeric Content-Length gives 0.
            googlePhotosAsset.fileSize = response.headers()["Content-Length"]?.toLongOrNull() ?: 0L
        }
        return if (response.isSuccessful) {
            // An empty body is logged and yields null. When a stream is returned, the caller must
            // close it.
            response.body()?.byteStream() ?: null.also {
                logMessage("Download failed for Google Photos asset with filename: ${googlePhotosAsset.assetName}: Empty response body")
            }
        } else {
            logMessage("Download failed for Google Photos asset with filename: ${googlePhotosAsset.assetName} due to error: ${response.message()}")
            null
        }
    }

    /**
     * Determines whether there is an application for handling intents that is not a browser and not a
     * resolver.
     *
     * @param context The context used to get the package manager.
     * @param intent The intent to open the app link.
     *
     * @return Whether there is an app that is neither a browser nor a resolver.
     */
    private fun hasSpecializedHandlerIntents(context: Context, intent: Intent): Boolean {
        try {
            val packageManager = context.packageManager
            val handlers = packageManager.queryIntentActivities(
                intent,
                PackageManager.GET_RESOLVED_FILTER
            )
            // No handlers at all means nothing specialized can claim the URL.
            if (handlers.isEmpty()) {
                return false
            }
            for (resolveInfo in handlers) {
                val filter = resolveInfo.filter ?: continue
                // A handler counts only if its filter declares both data authorities and data
                // paths and it has activity info.
                if (filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0) continue
                if (resolveInfo.activityInfo == null) continue
                return true
            }
        } catch (runtimeException: RuntimeException) {
            logMessage("Runtime exception while getting specialized handlers: ${runtimeException.stackTraceToString()}")
        }
        return false
    }

    /**
     * Returns a package name of an app necessary to use CustomTabs without a resolver dialog.
     *
     * @param activity The Activity to get its package manager.
     *
     * @return The package name recommended to use for connecting with the Google Photos Picker API.
     */
    fun getPackageNameForOpeningCustomTab(activity: Activity): String? {
        val packageManager = activity.packageManager
        // Get default VIEW intent handler.
        val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"))
        val defaultViewHandlerInfo = packageManager
            .resolveActivity(activityIntent, 0)
        var defaultViewHandlerPackageName: String? = null
        if (defaultViewHandlerInfo != null) {
            defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo?.packageName
        }

        // Get all apps that can handle VIEW intents.
        val resolvedActivityList = packageManager.queryIntentActivities(activityIntent, 0)
        val packagesSupportingCustomTabs: MutableList<String> = ArrayList()
        for (info in resolvedActivityList) {
            val serviceIntent = Intent()
            serviceIntent.setAction(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
            serviceIntent.setPackage(info.activityInfo.packageName)
            // A package is kept only if it also exposes a Custom Tabs connection service.
            if (packageManager.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName)
            }
        }
        // With none, the result is null. With exactly one, that package is used. With several, the
        // default handler is used only if it supports Custom Tabs and no specialized app claims
        // the URL; otherwise the result is null.
        return if (packagesSupportingCustomTabs.isEmpty()) {
            logMessage("User has no browser installed that supports custom tabs")
            null
        } else if (packagesSupportingCustomTabs.size == 1) {
            logMessage("Google Photos Picker displayed in custom tab in ${packagesSupportingCustomTabs[0]}")
            packagesSupportingCustomTabs[0]
        } else if (!defaultViewHandlerPackageName.isNullOrEmpty()
            && !hasSpecializedHandlerIntents(activity, activityIntent)
            && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)
        ) {
            logMessage("Google Photos Picker displayed in custom tab in $defaultViewHandlerPackageName")
            defaultViewHandlerPackageName
        } else {
            null
        }
    }
}
