/*
 * The one-tap AI photo tools (retouch, colorize, renaissance, caricature, cartoon): the photo and
 * the tool arrive in the "dataForPhotoToolsResultFragment" fragment result, the photo is sent to
 * the AI photo tools service at once, and the result replaces it on screen. The user can try again
 * when the service failed, and save the result to the drive beside the original.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.databinding.FragmentPhotoToolsResultBinding
import com.seltemex.picturekeeperlibrary.drive.DriveData
import com.seltemex.picturekeeperlibrary.interfaces.BackupCopierInterface
import com.seltemex.picturekeeperlibrary.network.photoToolsApi.PhotoToolsApi
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableAsset
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard.showQuotaExceededDialog
import com.seltemex.picturekeeperlibrary.utils.logging.EVENT_PHOTO_TOOL_USED
import com.seltemex.picturekeeperlibrary.utils.logging.PARAM_PHOTO_TOOL_USED_NAME
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhotoToolsResultFragment : BaseFragment(), BackupCopierInterface {

    private var _binding: FragmentPhotoToolsResultBinding? = null
    /** Valid from onCreateView until onDestroyView. */
    private val binding get() = _binding!!

    override var isStatusBarColorLight: Boolean = false
    override var statusBarColor = R.color.black
    override var navigationBarColor = R.color.black
    override var isNavigationBarColorLight: Boolean = false
    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.GONE

    private val mainViewModel: MainViewModel by activityViewModels()

    /** Filled from the fragment result, before anything else runs. */
    private lateinit var originalSwipeableAsset: SwipeableAsset
    private lateinit var photoToolOperation: PhotoToolOperation

    private var originalPhoto: Bitmap? = null
    /** What the service made; null until it did. */
    private var resultPhoto: Bitmap? = null
    private var toolJob: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentPhotoToolsResultBinding.inflate(inflater, container, false)

        binding.buttonClose.setOnClickListener { goBack() }

        binding.buttonRetry.setOnClickListener {
            if (toolJob == null) runPhotoTool()
        }

        binding.buttonSave.setOnClickListener {
            val result = resultPhoto ?: return@setOnClickListener
            showProgressView()
            lifecycleScope.launch {
                savePhotoToolResultToDrive(result, originalSwipeableAsset, photoToolOperation.name.lowercase())
            }
        }

        setFragmentResultListener("dataForPhotoToolsResultFragment") { _, bundle ->
            if (activity == null) return@setFragmentResultListener
            originalSwipeableAsset = BundleCompat.getParcelable(bundle, "originalSwipeableAsset", SwipeableAsset::class.java)!!
            photoToolOperation = BundleCompat.getParcelable(bundle, "photoToolOperation", PhotoToolOperation::class.java)!!
            logMessage("PhotoToolsResultFragment opened for $photoToolOperation with file at path: ${originalSwipeableAsset.relativePath}")
            logAnalyticsEvent(EVENT_PHOTO_TOOL_USED, Bundle().apply {
                putString(PARAM_PHOTO_TOOL_USED_NAME, photoToolOperation.name)
            })
            binding.textViewTitle.setText(TOOL_TITLES.getValue(photoToolOperation))
            lifecycleScope.launch(Dispatchers.IO) { fetchOriginalPhotoAndRunTool() }
        }

        return binding.root
    }

    /** Decodes the photo upright and starts the tool on it; on failure the user is taken back. */
    private suspend fun fetchOriginalPhotoAndRunTool() {
        val bitmap = fetchPhotoToolOriginalOrGoBack(originalSwipeableAsset, photoToolOperation.name, ::goBack) ?: return
        withContext(Dispatchers.Main) {
            if (_binding == null) return@withContext
            originalPhoto = bitmap
            binding.imageViewResult.setImageBitmap(bitmap)
            runPhotoTool()
        }
    }

    /**
     * Sends the original photo to the service and shows what comes back. Each run counts against
     * the daily quota; past it nothing is sent, the quota dialog says when to try again, and Try
     * again stays offered.
     */
    private fun runPhotoTool() {
        val photo = originalPhoto ?: return
        if (userHasExceededPhotoToolQuota()) {
            showQuotaExceededDialog(true)
            showState(isWorking = false, message = null)
            return
        }

        showState(isWorking = true, message = getString(R.string.photo_tools_result_working))
        // Started after it is stored, so that its end always finds and clears toolJob.
        val job = viewLifecycleOwner.lifecycleScope.launch(start = CoroutineStart.LAZY) {
            try {
                val result = PhotoToolsApi.instance.applyTool(photoToolOperation, photo)
                resultPhoto = result
                binding.imageViewResult.setImageBitmap(result)
                showState(isWorking = false, message = null)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logMessage("$photoToolOperation failed: ${e.message}")
                showState(isWorking = false, message = getString(R.string.photo_tools_result_failed))
            } finally {
                toolJob = null
            }
        }
        toolJob = job
        job.start()
    }

    /**
     * While the service works, the progress shows over the photo and no button but close does
     * anything. Afterwards Save is offered once there is a result, and Try again when there is none.
     */
    private fun showState(isWorking: Boolean, message: String?) {
        binding.progressBar.visibility = if (isWorking) View.VISIBLE else View.GONE
        binding.textViewProgress.text = message ?: ""
        binding.buttonSave.visibility = if (!isWorking && resultPhoto != null) View.VISIBLE else View.GONE
        binding.buttonRetry.visibility = if (!isWorking && resultPhoto == null) View.VISIBLE else View.GONE
    }

    private fun goBack() {
        toolJob?.cancel()
        mainViewModel.removeCurrentFragment()
    }

    override suspend fun backupCopierDidCompleteCopyAsset(asset: PhoneAsset, success: Boolean) {
        // Keeps the drive's index and rescan files up to date with the new file.
        DriveData.instance.writeConcatenatedCsvStringToDriveDataFile()
        DriveData.instance.writeRescanPathsToSyncFile()
    }

    override fun backupCopierComplete() = showPhotoToolResultSaved()

    override fun backupCopierCancelled() = showPhotoToolResultNotSaved(wasCancelled = true)

    override fun backupCopierFailed() = showPhotoToolResultNotSaved(wasCancelled = false)

    override fun onDestroyView() {
        super.onDestroyView()
        toolJob?.cancel()
        _binding = null
    }

    private companion object {
        val TOOL_TITLES = mapOf(
            PhotoToolOperation.RETOUCH to R.string.photo_tools_retouch_title,
            PhotoToolOperation.COLORIZE to R.string.photo_tools_colorize_title,
            PhotoToolOperation.RENAISSANCE to R.string.photo_tools_renaissance_title,
            PhotoToolOperation.CARICATURE to R.string.photo_tools_caricature_title,
            PhotoToolOperation.CARTOON to R.string.photo_tools_cartoon_title
        )
    }
}
