/*
 * Renders a chosen greeting card template for preview and turns it into shareable output files.
 * onCreateView draws all four pages onto one bitmap for a zoomable preview. The send bottom sheet
 * then calls back into onShareButtonClicked, onSaveToDriveButtonClicked or
 * onSaveToPhoneButtonClicked. Each of these builds the output files on the IO dispatcher, either
 * as one two-page PDF or as four page images, then returns to the main thread to share them, save
 * them to Downloads or queue them in BackupData for a drive copy. During a drive copy, the
 * BackupCopierInterface callbacks at the end of the class report progress and the final result.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.databinding.FragmentCardPreviewBinding
import com.seltemex.picturekeeperlibrary.drive.DriveData
import com.seltemex.picturekeeperlibrary.interfaces.BackupCopierInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupCopier
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.getFormattedStringForFilename
import com.seltemex.picturekeeperlibrary.utils.shortDriveName
import com.seltemex.picturekeeperlibrary.utils.isChromeOS
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CardPreviewFragment: BaseFragment(), BackupCopierInterface, CardSendingOptionsBottomSheetListener {
    /**
     * The status bar and navigation bar are white with dark icons, and the bottom navigation view
     * is hidden while this screen is shown.
     */
    override var statusBarColor: Int = R.color.white
    override var isStatusBarColorLight: Boolean = true
    override var navigationBarColor: Int = R.color.white
    override var bottomNavigationViewVisibility: BottomNavigationViewVisibility = BottomNavigationViewVisibility.GONE

    private val mainViewModel: MainViewModel by activityViewModels()

    private var _binding: FragmentCardPreviewBinding? = null
    private val binding get() = _binding!!

    /**
     * Distance in pixels from the bottom edge of the back page up to the baseline of the "Designed
     * with" line, in the preview, the PDF and the PNG back page alike.
     */
    private val bottomMarginForBackPageText = 195f

    private lateinit var backPageTextPaint: Paint

    /**
     * Must be set before onCreateView runs, because it is read there at once; as a lateinit
     * property it otherwise throws UninitializedPropertyAccessException. newInstance is the place
     * that sets it.
     */
    internal lateinit var cardTemplateChosen: CardTemplate

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentCardPreviewBinding.inflate(inflater, container, false)

        // One paint is shared by the preview, the PDF and the image export, so the back page text
        // looks the same in all three. Longer names get half the text size: 12 + 14 = 26
        // characters is over 25, so the size is 40 instead of 80.
        backPageTextPaint = Paint().apply {
            color = cardTemplateChosen.backPageTextColor
            textAlign = Paint.Align.CENTER
            textSize = if (prefs.userFirstName.length + prefs.userLastName.length > 25) 40f else 80f
        }

        binding.buttonClose.setOnClickListener {
            showConfirmExitAlertDialog()
        }

        binding.buttonMakeChanges.setOnClickListener {
            goBack()
        }

        binding.buttonSend.setOnClickListener {
            showSendGreetingCardBottomSheet(cardTemplateChosen, this)
        }

        // If either cached page image can't be loaded, the fragment pops itself and still returns
        // the inflated root, because onCreateView must return a view.
        val overallBitmap = fetchPreviewBitmap()

        if (overallBitmap == null) {
            logMessage("overallBitmap is null, so returning early")
            Toast.makeText(requireActivity(), "Something went wrong while generating your preview", Toast.LENGTH_LONG).show()
            goBack()
            return binding.root
        }

        binding.touchImageViewPreview.setZoom(0.95f)
        binding.touchImageViewPreview.minZoom = 0.95f
        binding.touchImageViewPreview.setImageBitmap(overallBitmap)

        return binding.root
    }

    // Lays out all four card pages, with labels and fold markers, on a single bitmap
    private fun fetchPreviewBitmap(): Bitmap? {
        // The front page and inside right page are read from cached files, so a missing file makes
        // the whole preview null. The inside left page comes from the template's resource image,
        // which must not be null.
        val frontPageBitmap = getGreetingCardBitmapFromFile(requireActivity(), "card_front_page") ?: return null
        val insideLeftPageBitmap = fetchAndScaleBitmapFromResource(requireActivity(), cardTemplateChosen.insideLeftPageBackgroundImage!!)
        val insideRightPageBitmap = getGreetingCardBitmapFromFile(requireActivity(), "card_inside_right_page") ?: return null

        val textPaint = Paint().apply {
            color = Color.parseColor("#7D7D7D")
            textAlign = Paint.Align.CENTER
            textSize = 160f
        }

        // The canvas is 4040 by 7500: two 2000-wide pages with 20 pixels of margin on each side.
        // There are two 3090-tall rows, each with room above and below for shadows, labels and
        // fold markers.
        var toReturn = Bitmap.createBitmap((2*20f+4000f).toInt(), (6180f+240f*5.5).toInt(), Bitmap.Config.ARGB_8888)
        var canvas = Canvas(toReturn)

        // Shadow layers on shapes need software rendering, so the preview view is switched to a
        // software layer with this paint.
        val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.setShadowLayer(30f, 0f, 0f, Color.parseColor("#77777777"))
        }

        binding.touchImageViewPreview.setLayerType(View.LAYER_TYPE_SOFTWARE, shadowPaint)
        // The shadow rectangles are drawn first, and the pages are painted over them. Only the
        // 30-pixel blurred halo around each row of two pages stays visible.
        canvas.drawRect(20f, 240f, toReturn.width-20f, 3330f, shadowPaint)
        canvas.drawRect(20f, 3090f+4*240f, toReturn.width - 20f, 7140f, shadowPaint)

        val backPageRect = Paint().apply {
            color = cardTemplateChosen.backPageBackgroundColor
        }

        // The back page has no bitmap, only the template's background colour, so it is filled as a
        // rectangle over the left half of the top row.
        canvas.drawRect(20f, 240f, 2000f, 3330f, backPageRect)

        val madeByString = buildString {
            append("Designed with ❤ by ").append(prefs.userFirstName).append(" ").append(prefs.userLastName).append(", ").append(SimpleDateFormat("yyyy", Locale.US).format(System.currentTimeMillis()))
        }

        // x = 1020 is the centre of the back page (20 + 2000 / 2). The baseline is 3330 - 195 =
        // 3135.
        canvas.drawText(madeByString, 1020f, 3330f-bottomMarginForBackPageText, backPageTextPaint)
        // Labels sit below each row. Here the baseline is 3378 + 160 = 3538, which is 48 pixels
        // under the row's bottom edge of 3330, plus the label text size.
        canvas.drawText("Back Page", 1020f, 3378f+textPaint.textSize, textPaint)

        canvas.drawBitmap(frontPageBitmap, 2020f, 240f, null)
        canvas.drawText("Front Page", 3020f, 3378f+textPaint.textSize, textPaint)

        // The inside row starts at y = 3090 + 960 = 4050 and ends at 7140. That is the same 3090
        // height as the outside row.
        canvas.drawBitmap(insideLeftPageBitmap, 20f, 3090f+4*240f, null)
        canvas.drawText("Inside Left Page", 1020f, 7188f+textPaint.textSize, textPaint)

        canvas.drawBitmap(insideRightPageBitmap, 2020f, 3090f+4*240f, null)
        canvas.drawText("Inside Right Page", 3020f, 7188f+textPaint.textSize, textPaint)

        // The fold markers are 40-pixel gray bars centred on x = 2020, between the two pages of
        // each row. Each bar reaches 156 pixels past its row: 240 - 156 = 84 and 3330 + 156 =
        // 3486.
        canvas.drawRect(2000f, 84f, 2040f, 3486f, textPaint)
        canvas.drawRect(2000f, 3894f, 2040f, 7296f, textPaint)

        return toReturn
    }

    /**
     * Builds a two-page PDF, each page 4000 by 3090. Page 1 is the outside of the card, with the
     * back page on the left and the front on the right. Page 2 is the inside spread. Both cached
     * page images must exist, or the non-null assertions throw.
     */
    internal fun fetchFinalPdfFile(): File {
        val frontPageBitmap = getGreetingCardBitmapFromFile(requireActivity(), "card_front_page")!!
        val insideLeftPageBitmap = fetchAndScaleBitmapFromResource(requireActivity(), cardTemplateChosen.insideLeftPageBackgroundImage!!)
        val insideRightPageBitmap = getGreetingCardBitmapFromFile(requireActivity(), "card_inside_right_page")!!

        val myPdfDocument = PdfDocument()
        val myPageInfo1 = PdfDocument.PageInfo.Builder(4000, 3090, 1).create()
        val myPage1 = myPdfDocument.startPage(myPageInfo1)

        val canvas = myPage1.canvas
        val rect = Paint().apply {
            color = cardTemplateChosen.backPageBackgroundColor
        }
        canvas.drawRect(0f, 0f, 2000f, 3090f, rect)

        // Same back page text as the preview, re-centred for a page with no margin: x = 1000,
        // baseline 3090 - 195 = 2895.
        myPage1.canvas.drawText("Designed with ❤ by ${prefs.userFirstName} ${prefs.userLastName}, ${SimpleDateFormat("yyyy", Locale.US).format(System.currentTimeMillis())}", 1000f, 3090f-bottomMarginForBackPageText, backPageTextPaint)

        myPage1.canvas.drawBitmap(frontPageBitmap, 2000f, 0f, null)

        myPdfDocument.finishPage(myPage1)
        val myPageInfo2 = PdfDocument.PageInfo.Builder(4000, 3090, 2).create()
        val myPage2 = myPdfDocument.startPage(myPageInfo2)
        myPage2.canvas.drawBitmap(insideLeftPageBitmap, 0f, 0f, null)
        myPage2.canvas.drawBitmap(insideRightPageBitmap, 2000f, 0f, null)
        myPdfDocument.finishPage(myPage2)

        // The file name comes only from the occasion, so each export replaces the previous PDF in
        // the external cache folder.
        val file = File(requireContext().externalCacheDir?.path + "/${cardTemplateChosen.occasion.outputFileName}.pdf")
        val fileOutputStream = requireContext().contentResolver.openOutputStream(Uri.fromFile(file))
        fileOutputStream?.let {
            myPdfDocument.writeTo(it)
            it.close()
        }

        // The document is closed after writing, which releases the page resources PdfDocument
        // holds.
        myPdfDocument.close()

        return file
    }

    /**
     * Returns the four pages in reading order: back, front, inside left, inside right. The save
     * handlers turn this order into the "-page1" to "-page4" suffixes.
     */
    internal fun fetchFinalImageFiles(outputFileType: OutputFileType): List<File> {
        val backPageBitmap = Bitmap.createBitmap(2000, 3090, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(backPageBitmap)
        val rect = Paint().apply {
            color = cardTemplateChosen.backPageBackgroundColor
        }
        canvas.drawRect(0f, 0f, 2000f, 3090f, rect)

        canvas.drawText("Designed with ❤ by ${prefs.userFirstName} ${prefs.userLastName}, ${SimpleDateFormat("yyyy", Locale.US).format(System.currentTimeMillis())}", 1000f, 3090f-bottomMarginForBackPageText, backPageTextPaint)

        // The inside left page exists only as a template resource, so it is written to the cache
        // here, under the name the list below reads back by path.
        saveBitmapAsPngFileToCacheFolder(requireActivity(), fetchAndScaleBitmapFromResource(requireActivity(), cardTemplateChosen.insideLeftPageBackgroundImage!!), "card_inside_left_page")

        val pngImageFiles = listOf(
            saveBitmapAsPngFileToCacheFolder(requireActivity(), backPageBitmap, "card_back_page"),
            File(requireActivity().externalCacheDir!!.path+"/card_front_page.png"),
             File(requireActivity().externalCacheDir!!.path+"/card_inside_left_page.png"),
            File(requireActivity().externalCacheDir!!.path+"/card_inside_right_page.png"))

        return when (outputFileType) {
            OutputFileType.PNG -> pngImageFiles
            else -> pngImageFiles.map { fetchRenamedAndCompressedJpgFileFromPngFile(it) }
        }
    }

    /**
     * Cancel does nothing and keeps the user on the preview. The other button asks MainViewModel
     * to remove the top two fragments.
     */
    private fun showConfirmExitAlertDialog() {
        showAlertDialog {
            setTitle(resources.getString(R.string.greeting_card_alert_dialog_title_exit))
            setMessage(resources.getString(R.string.greeting_card_alert_dialog_message_exit))
            positiveButton(resources.getString(R.string.greeting_card_alert_dialog_positive_button_exit)) {

            }
            negativeButton(resources.getString(R.string.greeting_card_alert_dialog_neutral_button_exit)) {
                mainViewModel.removeTopFragments(2)
            }
        }
    }

    override fun onShareButtonClicked(outputFileType: OutputFileType) {
        // Building the files happens off the main thread. Sharing starts UI, so it switches back
        // to Main.
        lifecycleScope.launch(Dispatchers.IO) {
            val filesToShare = ArrayList<File>()

            when (outputFileType) {
                OutputFileType.JPG -> {
                    filesToShare.addAll(fetchFinalImageFiles(outputFileType = OutputFileType.JPG))
                }
                OutputFileType.PNG -> {
                    filesToShare.addAll(fetchFinalImageFiles(OutputFileType.PNG))
                }
                OutputFileType.PDF -> {
                    filesToShare.add(fetchFinalPdfFile())
                }
            }

            withContext(Dispatchers.Main) {
                shareOutputFiles(filesToShare)
            }
        }
    }

    override fun onSaveToDriveButtonClicked(outputFileType: OutputFileType) {
        // Starting with a clear BackupData means only this card's files are queued. The progress
        // text depends on whether the backup is manual or a direct drive copy.
        showProgressView(if (App.isManualBackup) "Preparing file..." else "Saving to $shortDriveName...", true)
        BackupData.instance.resetBackupData(true)

        lifecycleScope.launch(Dispatchers.IO) {
            val filesToSave = ArrayList<File>()

            when (outputFileType) {
                OutputFileType.JPG -> {
                    filesToSave.addAll(fetchFinalImageFiles(OutputFileType.JPG))
                }
                OutputFileType.PNG -> {
                    filesToSave.addAll(fetchFinalImageFiles(OutputFileType.PNG))
                }
                OutputFileType.PDF -> {
                    filesToSave.add(fetchFinalPdfFile())
                }
            }

            filesToSave.forEachIndexed { index, file ->
                val fileNameExtra = if (outputFileType == OutputFileType.PDF) "" else "-page${index + 1}"
                // For example, a JPG at index 0 becomes "<occasion>-page1-<timestamp>.jpg" under
                // "Backups/<device>/Greeting Cards/". The timestamp is taken again for each file.
                val outputFileName = "${cardTemplateChosen.occasion.outputFileName}${fileNameExtra}-${getFormattedStringForFilename(System.currentTimeMillis())}.${outputFileType.name.lowercase()}"
                val driveFilePath = "Backups/${App.deviceName}/Greeting Cards/${outputFileName}"
                BackupData.instance.addAssetToBackupFromFile(file, driveFilePath, outputFileName, "Greeting Cards")
            }

            withContext(Dispatchers.Main) {
                // The backup type is set before the copier starts. This fragment is passed as both
                // the fragment and the listener, so the callbacks below receive the results.
                BackupData.instance.backupType = BackupData.BackupType.PHOTO_TOOL
                BackupCopier.newInstance(this@CardPreviewFragment, requireActivity() as MainActivity, this@CardPreviewFragment).startBackup()
            }
        }
    }

    override fun onSaveToPhoneButtonClicked(outputFileType: OutputFileType) {
        showProgressView("Saving to phone...", true)

        lifecycleScope.launch(Dispatchers.IO) {
            val filesToSave = ArrayList<File>()

            when (outputFileType) {
                OutputFileType.JPG -> {
                    filesToSave.addAll(fetchFinalImageFiles(OutputFileType.JPG))
                }
                OutputFileType.PNG -> {
                    filesToSave.addAll(fetchFinalImageFiles(OutputFileType.PNG))
                }
                OutputFileType.PDF -> {
                    filesToSave.add(fetchFinalPdfFile())
                }
            }

            var successfulFileSaveCount = 0
            filesToSave.forEachIndexed { index, file ->
                val fileNameExtra = if (outputFileType == OutputFileType.PDF) "" else "-page${index + 1}"
                // Unlike the drive path, no extension is added here; the MIME type is passed
                // separately to describe the file.
                val outputFileName = "${cardTemplateChosen.occasion.outputFileName}${fileNameExtra}-${getFormattedStringForFilename(System.currentTimeMillis())}"
                val mimeType = when (outputFileType) {
                    OutputFileType.JPG -> "image/jpeg"
                    OutputFileType.PNG -> "image/png"
                    OutputFileType.PDF -> "application/pdf"
                }

                val wasSaveSuccessful = saveGreetingCardFileToDownloadsDirectory(requireActivity(), Uri.fromFile(file), outputFileName, mimeType)

                if (wasSaveSuccessful) {
                    successfulFileSaveCount++
                }
            }

            withContext(Dispatchers.Main) {
                dismissProgressView()

                // Success is reported only when every file was saved. If only some were saved,
                // they stay in Downloads and only the error toast is shown.
                if (successfulFileSaveCount == filesToSave.size) {
                    showAlertDialog {
                        setTitle("Success")
                        setMessage("Your greeting card has been saved to your ${if (isChromeOS()) "Chromebook's" else "phone's"} \"Download\" folder.")
                        positiveButton("OK")
                    }
                } else {
                    Toast.makeText(requireActivity(), "Something went wrong while saving your greeting card", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override suspend fun backupCopierDidStartCopyAsset(asset: PhoneAsset) {
        super.backupCopierDidStartCopyAsset(asset)
    }

    override suspend fun backupAssetDidProgress(asset: PhoneAsset, progress: Float) {
        super.backupAssetDidProgress(asset, progress)
    }

    /**
     * After each copied asset, the drive data CSV and the rescan paths file are rewritten. This
     * happens whatever the success flag says, and super is not called.
     */
    override suspend fun backupCopierDidCompleteCopyAsset(phoneAsset: PhoneAsset, success: Boolean) {
        DriveData.instance.writeConcatenatedCsvStringToDriveDataFile()
        DriveData.instance.writeRescanPathsToSyncFile()
    }

    /**
     * In a manual backup the files were only prepared, so a dialog tells the user to finish on a
     * computer. Otherwise a short toast confirms the copy.
     */
    override fun backupCopierComplete() {
        dismissProgressView()
        if (App.isManualBackup) {
            showAlertDialog {
                setTitle("Success")
                setMessage("Your greeting card was prepared for backup! You can complete the backup process on your computer.")
                positiveButton("OK")
            }
        } else {
            Toast.makeText(requireActivity(), "Your greeting card was successfully copied to your drive!", Toast.LENGTH_SHORT).show()
        }
    }

    override fun backupCopierCancelled() {
        dismissProgressView()

        showAlertDialog {
            setTitle(getString(R.string.common_error))
            setMessage("Failed to copy greeting card to drive")
            positiveButton(getString(R.string.common_ok))
        }
    }

    override fun backupCopierFailed() {
        dismissProgressView()

        // The failure message is chosen from the status BackupData recorded. Any status not listed
        // gets the generic message.
        val message = when (BackupData.instance.backupStatus) {
            BackupData.BackupStatus.FAILURE_LOW_DRIVE_STORAGE -> "Your drive is full"
            BackupData.BackupStatus.FAILURE_LOW_BATTERY -> "Not enough battery to continue"
            BackupData.BackupStatus.FAILURE_DRIVE_DISCONNECTED -> "Drive disconnected"
            else -> "Something went wrong"
        }

        Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show()
    }

    private fun goBack() {
        mainViewModel.removeCurrentFragment()
    }

    companion object {
        /**
         * Creates the fragment and sets the chosen template before it is attached, which
         * onCreateView depends on.
         */
        fun newInstance(cardTemplateChosen: CardTemplate) = CardPreviewFragment().apply {
            this.cardTemplateChosen = cardTemplateChosen
        }
    }
}
