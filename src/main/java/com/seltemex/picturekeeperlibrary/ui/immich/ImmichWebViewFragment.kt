/*
 * Shows an Immich web page in a WebView and acts on text commands that the page posts through a
 * JavaScript bridge named "Android". onCreateView turns on JavaScript and DOM storage, may inject
 * auth cookies, registers the bridge and the clients that drive the progress spinner, and then
 * loads the URL given to newInstance. Bridge messages move to the UI thread, are filtered by host,
 * and go to onMessageReceivedFromImmich. That method can close the fragment, recolour the system
 * bars, queue background downloads, or download up to 20 assets and open a share sheet. The share
 * path keeps one coroutine in shareAssetsDownloadJob, which it shares with the progress dialog's
 * Cancel button.
 */
package com.seltemex.picturekeeperlibrary.ui.immich

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentImmichWebViewBinding
import com.seltemex.picturekeeperlibrary.databinding.ImmichShareAssetsProgressAlertDialogLayoutBinding
import com.seltemex.picturekeeperlibrary.network.immichApi.ImmichDownloadableAssetsList
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.setMargins
import com.seltemex.picturekeeperlibrary.utils.showSimpleAlertDialog
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.squareup.moshi.Moshi
import java.net.URL
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The constructor is private, so within this class newInstance is the only way to build an
 * instance, and it sets urlToOpen before any view is created.
 */
class ImmichWebViewFragment private constructor() : BaseFragment() {

    /**
     * The binding getter throws whenever _binding is null, so use it only after onCreateView has
     * inflated the layout; postMessage reads _binding directly so that it can drop a message
     * instead of throwing.
     */
    private var _binding: FragmentImmichWebViewBinding? = null
    private val binding get() = _binding!!
    /**
     * Holds the share coroutine that is running, if any; a new share and the dialog's Cancel
     * button cancel it, and its own finally block clears it only while it still points at that
     * same job.
     */
    private var shareAssetsDownloadJob: Job? = null

    companion object {
        fun newInstance(
            urlToOpen: URL
        ) = ImmichWebViewFragment().apply {
            // urlToOpen is lateinit, so reading it before this assignment throws
            // UninitializedPropertyAccessException.
            this.urlToOpen = urlToOpen
        }
    }
    private lateinit var urlToOpen: URL
    /**
     * These BaseFragment overrides are var because the background commands from the page change
     * them at runtime.
     */
    override var statusBarColor = R.color.white
    override var navigationBarColor = R.color.white
    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.GONE
    private val mainViewModel: MainViewModel by activityViewModels()

    // Communication to web view
    val commandCloseWebView = "CMD_CLOSE_WINDOW"

    /**
     * The close and background commands are matched by exact equality in
     * onMessageReceivedFromImmich.
     */
    val commandSetBackgroundDark = "CMD_SETBGMODE_DARK"
    val commandSetBackgroundLight = "CMD_SETBGMODE_DEFAULT"

    /**
     * These two are matched by prefix, and the text after the prefix is parsed as JSON.
     */
    val commandDownloadAssets = "CMD_DOWNLOAD_ASSETS"
    val commandShareAssets = "CMD_SHARE_ASSETS"

    @SuppressLint("SetJavaScriptEnabled", "RestrictedApi")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentImmichWebViewBinding.inflate(inflater, container, false)

        // JavaScript is required both for the bridge and for the paint observer script that is
        // injected in onPageStarted.
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true

        // Injecting cookies
        if (ImmichManager.instance.isUsingImmichProductionServer) {
            // This runs before loadUrl further down, so the first request already carries the
            // cookies; it needs the inflated binding because it passes the WebView to
            // CookieManager.
            setImmichCookies()
        }

        // WebView calls the bridge methods on a background thread, so each one moves its work onto
        // the UI thread with runOnUiThread.
        binding.webView.addJavascriptInterface(object {
            @android.webkit.JavascriptInterface
            fun postMessage(message: String) {
                activity?.runOnUiThread {
                    // Only the host is compared, so a page on the same host passes even under a
                    // different scheme or port, and a page on any other host is logged and
                    // ignored.
                    val pageUrl = _binding?.webView?.url ?: return@runOnUiThread
                    if (Uri.parse(pageUrl).host.equals(urlToOpen.host, ignoreCase = true)) {
                        onMessageReceivedFromImmich(message)
                    } else {
                        logMessage("Ignoring bridge message from page: $pageUrl")
                    }
                }
            }

            @android.webkit.JavascriptInterface
            fun onFirstDomContentDisplayed() {
                activity?.runOnUiThread {
                    // The injected PerformanceObserver calls this on first-contentful-paint, which
                    // hides the spinner that onPageStarted showed.
                    binding.progressBar.visibility = View.GONE
                }
            }
        }, "Android")

        // The progress bar gets a bottom margin of status-bar height minus navigation-bar height;
        // for example, 24 and 48 give a margin of -24. The insets are returned unchanged so that
        // other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val topInset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            val bottomInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

            val neededMargin = topInset - bottomInset

            binding.progressBar.setMargins(bottom = neededMargin)

            insets
        }

        binding.webView.apply {
            webViewClient = object : WebViewClient() {
                // The spinner is shown and the observer script injected again on each navigation,
                // because the script does not survive a page change.
                override fun onPageStarted(view: WebView?, url: String?, favicon: android.graphics.Bitmap?) {
                    binding.progressBar.visibility = View.VISIBLE
                    // buffered: true also delivers paint entries recorded before observe ran, so a
                    // paint that happened before the injection still triggers the callback.
                    binding.webView.evaluateJavascript("""
                        (function() {
                            new PerformanceObserver((list) => {
                                for (const entry of list.getEntries()) {
                                    if (entry.name === 'first-contentful-paint') {
                                        Android.onFirstDomContentDisplayed();
                                    }
                                }
                            }).observe({type: 'paint', buffered: true});
                        })();
                    """.trimIndent(), null)
                }

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    // Hiding spinner in the case of any errors.
                    // Spinner will get hidden anyway if the page loads. This just prevents it from getting stuck
                    // spinning forever.
                    binding.progressBar.visibility = View.GONE
                }
            }

            webChromeClient = object : android.webkit.WebChromeClient() {
                // Returning true marks the console message as handled after sending it to the app
                // log.
                override fun onConsoleMessage(consoleMessage: android.webkit.ConsoleMessage): Boolean {
                    logMessage("Javascript log: ${consoleMessage.message()}")
                    return true
                }
            }

            logMessage("Loading Immich URL: $urlToOpen")
            loadUrl(urlToOpen.toString())
        }

        return binding.root
    }

    /**
     * The exact-match commands are checked first and the prefix commands after them; any other
     * message is only logged.
     */
    fun onMessageReceivedFromImmich(message: String) {
        if (message == commandCloseWebView) {
            logMessage("ImmichWebViewFragment closed in response to `commandCloseWebView`")
            mainViewModel.removeCurrentFragment()
        } else if (message == commandSetBackgroundDark) {
            logMessage("ImmichWebViewFragment set bars dark in response to `commandSetBackgroundDark`")
            // The fields must be set before updateSystemUiAfterNavigating, which reapplies the bar
            // colours from them.
            statusBarColor = R.color.black
            isStatusBarColorLight = false
            navigationBarColor = R.color.black
            isNavigationBarColorLight = false
            (requireActivity() as MainActivity).updateSystemUiAfterNavigating()
        } else if (message == commandSetBackgroundLight) {
            logMessage("ImmichWebViewFragment set bars light in response to `commandSetBackgroundLight`")
            statusBarColor = R.color.white
            isStatusBarColorLight = true
            navigationBarColor = R.color.white
            isNavigationBarColorLight = true
            (requireActivity() as MainActivity).updateSystemUiAfterNavigating()
        }
        else if (message.startsWith(commandDownloadAssets)) {
            logMessage("ImmichWebViewFragment is downloading assets in response to `commandDownloadAssets`")
            // Because the message starts with the prefix, substringAfter removes exactly that
            // prefix; for example, "CMD_DOWNLOAD_ASSETS {\"assets\":[...]}" leaves the JSON
            // object.
            val downloadableAssetsListJson = message.substringAfter(commandDownloadAssets).trim()
            try {
                val moshi = Moshi.Builder().build()
                val jsonAdapter = moshi.adapter(ImmichDownloadableAssetsList::class.java)

                // fromJson returns null for a JSON null literal, and malformed JSON throws, which
                // the catch below logs.
                val downloadableAssetsList = jsonAdapter.fromJson(downloadableAssetsListJson)

                if (downloadableAssetsList == null || downloadableAssetsList.assets.isEmpty()) {
                    logMessage("Aborting attempt to download Immich assets because downloadableAssetsList: $downloadableAssetsList")
                }
                else {
                    // Initiating background download
                    ImmichBackgroundDownloadService.instance.startDownloadManager(downloadableAssetsList.assets)
                }
            }
            catch (e: Throwable) {
                logMessage("Error occurred while parsing JSON for downloadable Immich assets with message: ${e.message} and error: $e")
            }
        } else if (message.startsWith(commandShareAssets)) {
            logMessage("ImmichWebViewFragment is downloading assets for sharing in response to `commandShareAssets`")
            val downloadableAssetsListJson = message.substringAfter(commandShareAssets).trim()
            try {
                val moshi = Moshi.Builder().build()
                val jsonAdapter = moshi.adapter(ImmichDownloadableAssetsList::class.java)

                val downloadableAssetsList = jsonAdapter.fromJson(downloadableAssetsListJson)

                if (downloadableAssetsList == null || downloadableAssetsList.assets.isEmpty()) {
                    logMessage("Aborting attempt to download Immich assets for sharing because downloadableAssetsList: $downloadableAssetsList")
                } else if (downloadableAssetsList.assets.size > 20) {
                    showSimpleAlertDialog(
                        requireActivity(),
                        "Problem sharing files",
                        "20 is the maximum number of files that can be shared at a time. Please select fewer files and try again."
                    )
                } else {
                    // Any earlier share is cancelled before the new one starts; lifecycleScope
                    // also cancels the job when the fragment is destroyed.
                    shareAssetsDownloadJob?.cancel()
                    shareAssetsDownloadJob = lifecycleScope.launch {
                        showShareAssetsProgressDialog(downloadableAssetsList.assets.size)
                        // The dialog is kept in a local so that finally dismisses the dialog this
                        // job opened, even if a newer share has since replaced alertDialog.
                        val progressDialog = alertDialog
                        
                        try {
                            // The auth token is needed to download the assets
                            val authToken = prefs.immichUserAccessToken ?: 
                                throw IllegalStateException("Cannot share Immich assets because auth token is missing")
                            
                            val filesToShare = ImmichShareService.instance.downloadAssetsToTempFolder(
                                assets = downloadableAssetsList.assets,
                                immichUserAccessToken = authToken
                            )
                            
                            if (filesToShare.isEmpty()) {
                                showSimpleAlertDialog(
                                    requireActivity(),
                                    "Problem sharing files",
                                    "No files could be prepared for sharing. Please try again."
                                )
                                // Returning early still runs the finally block, so the dialog is
                                // dismissed and the job reference is cleared.
                                return@launch
                            }
                            
                            // Create and launch share sheet intent
                            val shareIntent = ImmichShareService.instance.createShareIntent(
                                requireContext(), 
                                filesToShare
                            )
                            // One file gives the title "Share file", and two to twenty give "Share
                            // files".
                            val chooserTitle = if (filesToShare.size == 1) "Share file" else "Share files"
                            startActivity(Intent.createChooser(shareIntent, chooserTitle))
                        } catch (e: Throwable) {
                            // kotlinx.coroutines.CancellationException is an alias of this class,
                            // so this branch catches coroutine cancellation, whether it comes from
                            // the Cancel button or from a newer share.
                            if (e is CancellationException) {
                                logMessage("Immich asset sharing was cancelled by user")
                            } else {
                                logMessage("Error while preparing Immich assets for sharing: ${e.stackTraceToString()}")
                                showSimpleAlertDialog(
                                    requireActivity(),
                                    "Problem sharing files",
                                    "Something went wrong while preparing your files. Please try again."
                                )
                            }
                        } finally {
                            // If share A was replaced by share B, A's finally sees a different job
                            // in the field and leaves B's reference alone.
                            if (shareAssetsDownloadJob === coroutineContext[Job]) {
                                shareAssetsDownloadJob = null
                            }
                            progressDialog?.dismiss()
                        }
                    }
                }
            }
            catch (e: Throwable) {
                logMessage("Error occurred while parsing JSON for downloadable Immich assets for sharing with message: ${e.message} and error: $e")
            }
        } else {
            logMessage("Javascript log: $message")
        }
    }

    private fun showShareAssetsProgressDialog(sharedAssetCount: Int) {
        // Does nothing while the fragment is detached, so no dialog is created.
        if (activity != null) {
            alertDialog?.dismiss() // Dismiss any previously displayed dialogs

            val binding = ImmichShareAssetsProgressAlertDialogLayoutBinding.inflate(LayoutInflater.from(requireActivity()))
            // Cancelling the job also runs its finally block, which dismisses the dialog again;
            // dismissing twice is harmless.
            binding.buttonCancel.setOnClickListener {
                shareAssetsDownloadJob?.cancel()
                alertDialog?.dismiss()
            }
            binding.textViewTitle.text = if (sharedAssetCount == 1) {
                "Preparing your file for sharing..."
            } else {
                "Preparing your files for sharing..."
            }

            val builder = androidx.appcompat.app.AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme)
            builder.setView(binding.root)
            // The dialog can't be cancelled and ignores outside touches, so only the Cancel button
            // closes it, and that button also cancels the download.
            builder.setCancelable(false)
            alertDialog = builder.create()

            alertDialog?.setCanceledOnTouchOutside(false)

            // Show the alert dialog
            alertDialog?.show()
        }
    }

    fun setImmichCookies() {
        val authToken = prefs.immichUserAccessToken

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)

        // Third-party cookies are allowed only for this WebView.
        cookieManager.setAcceptThirdPartyCookies(binding.webView, true)

        // Cookies expire after one year
        val cookieAttributes = listOf(
            "immich_access_token" to authToken,
            "immich_auth_type" to "password",
            "immich_is_authenticated" to "true"
        )

        // The expiry is 365 * 24 * 60 * 60 = 31,536,000 seconds computed as an Int, and
        // multiplying by 1000L turns it into the Long 31,536,000,000 milliseconds without
        // overflow.
        cookieAttributes.forEach { (name, value) ->
            val cookieString = "$name=$value; path=/; secure; expires=${
                java.util.Date(System.currentTimeMillis() + (365 * 24 * 60 * 60 * 1000L))
            }"

            // Each cookie is set on the server base URL, and the flush after the loop writes all
            // three to storage.
            cookieManager.setCookie(ImmichManager.instance.getImmichServerBaseUrl(), cookieString)
        }

        // Ensure cookies are written to physical storage immediately
        cookieManager.flush()
    }
}
