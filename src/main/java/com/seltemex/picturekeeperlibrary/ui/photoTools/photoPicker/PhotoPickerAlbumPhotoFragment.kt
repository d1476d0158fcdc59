/*
 * Shows the photos of one album as a three-column grid, newest first, and sends the tapped photo
 * on to the next photo tool. All setup waits for a fragment result under
 * "dataForPhotoPickerAlbumPhotoFragment"; that result's bundle gives the album and the operation,
 * and the same bundle is reused as the payload for the next screen. For the greeting card maker,
 * the tapped photo first goes to a UCrop activity, and the crop callback forwards the cropped
 * image. For every other operation, the photo is forwarded at once and this screen is replaced.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.core.net.toUri
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.GridLayoutManager
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentPhotoPickerAlbumPhotoBinding
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableAsset
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.photoTools.MagicEraseFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoEditorFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoToolOperation
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoToolsResultFragment
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.yalantis.ucrop.UCrop
import java.io.File

class PhotoPickerAlbumPhotoFragment : BaseFragment() {

    private var _binding: FragmentPhotoPickerAlbumPhotoBinding? = null
    /**
     * Throws if read before onCreateView assigns the binding.
     */
    private val binding get() = _binding!!

    private val mainViewModel: MainViewModel by activityViewModels()

    override var navigationBarColor: Int = R.color.pk_off_white
    override var bottomNavigationViewVisibility: BottomNavigationViewVisibility = BottomNavigationViewVisibility.GONE

    /**
     * These lateinit fields are set only inside the result listener; bundle and albumPhoto are set
     * only on the greeting card path, just before the crop is launched, because the crop callback
     * reads them.
     */
    private lateinit var photoToolOperation: PhotoToolOperation
    private lateinit var adapter: PhotoPickerAdapter
    private lateinit var album: Album
    private lateinit var albumPhoto: AlbumPhoto

    private lateinit var bundle: Bundle

    /**
     * Registered when the fragment is constructed, since result launchers must be registered
     * before the fragment is created; it is started only from the greeting card path below.
     */
    private val cropPhotoResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val resultUri = UCrop.getOutput(result.data!!)
                // For example, deviceName "Tab" and path "DCIM/a.jpg" give
                // "Backups/Tab/DCIM/a.jpg".
                val relativePath = "Backups/${App.deviceName}/${this.albumPhoto.relativeOrFullPath}"
                val swipeableAsset = SwipeableAsset(
                    uriString = resultUri!!.toString(), relativePath = relativePath, isLocalDrive = false
                )

                bundle.putParcelable("originalSwipeableAsset", swipeableAsset)

                setFragmentResult("dataForCardDesignerFragment", bundle)
                // Uses the same count of 2 as removeTopFragmentsAndReplace on the non-crop path.
                mainViewModel.removeTopFragments(2)
            } else {
                logMessage("Something went wrong when trying to crop the photo.")
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentPhotoPickerAlbumPhotoBinding.inflate(inflater, container, false)

        // The grid and back button stay unset until a result arrives under this key.
        setFragmentResultListener("dataForPhotoPickerAlbumPhotoFragment") { _, bundle ->

            album = bundle.getParcelable("albumSelected")!!
            // The newest creationTimestamp comes first in the grid.
            val photosSortedByNewest = album.photos.sortedByDescending { it.creationTimestamp }
            photoToolOperation = bundle.getParcelable("photoToolOperation")!!

            binding.buttonBack.setOnClickListener {
                mainViewModel.removeCurrentFragment()
            }

            binding.recyclerView.layoutManager = GridLayoutManager(context, 3)

            adapter = PhotoPickerAdapter(photosSortedByNewest) { albumPhoto ->
                if (photoToolOperation == PhotoToolOperation.GREETING_CARD_MAKER) {
                    this.bundle = bundle
                    this.albumPhoto = albumPhoto
                    //Launches cropping for new card photo
                    val photoXRatio =
                        bundle.getParcelable<Rect>("doodlePhotoBounds")!!.width()
                    val photoYRatio =
                        bundle.getParcelable<Rect>("doodlePhotoBounds")!!.height()
                    val isPhotoLocked = bundle.getBoolean("isLocked")
                    val originalSourceFileString = albumPhoto.uriString
                    val originalSourceFileUri = originalSourceFileString.toUri()

                    // Every crop writes to the same cache file, cropped.jpeg, so each new crop
                    // overwrites the previous one.
                    val cropPhotoDestinationUri = UCrop.of(
                        originalSourceFileUri,
                        File(App.appContext.cacheDir, "cropped.jpeg").toUri()
                    ).withAspectRatio(photoXRatio.toFloat(), photoYRatio.toFloat())

                    val options = UCrop.Options().apply {
                        // A locked card turns off free-style cropping, so the user cannot change
                        // the frame's aspect ratio.
                        isFreeStyleCropEnabled = !isPhotoLocked
                        statusBarColor = ResourcesCompat.getColor(resources, R.color.white, null)
                    }

                    val crop: UCrop =
                        cropPhotoDestinationUri.withOptions(options)
                            .withMaxResultSize(2000, 2000)

                    crop.start(requireActivity(), cropPhotoResultLauncher)
                } else {
                    val relativePath = "Backups/${App.deviceName}/${albumPhoto.relativeOrFullPath}"
                    bundle.putParcelable("originalSwipeableAsset",
                        SwipeableAsset(
                            uriString = albumPhoto.uriString, relativePath = relativePath, isLocalDrive = false
                        )
                    )

                    //Otherwise go ahead and start the photo tool
                    setFragmentResult(
                        if (photoToolOperation == PhotoToolOperation.MAGIC_ERASE)
                            "dataForMagicEraseFragment" else if (photoToolOperation == PhotoToolOperation.PHOTO_EDITOR)
                            "dataForPhotoEditorFragment" else "dataForPhotoToolsResultFragment", bundle
                    )
                    // The result is set before the swap, so the new fragment receives it once it
                    // registers its listener, because the fragment result API keeps a result until
                    // a listener exists.
                    mainViewModel.removeTopFragmentsAndReplace(
                        when (photoToolOperation) {
                            PhotoToolOperation.MAGIC_ERASE -> MagicEraseFragment()
                            PhotoToolOperation.PHOTO_EDITOR -> PhotoEditorFragment()
                            else -> PhotoToolsResultFragment()
                        }, 2
                    )
                }
            }

            binding.recyclerView.adapter = adapter
            // Redraws the grid when a later result replaces the adapter.
            adapter.notifyDataSetChanged()
        }
        return binding.root
    }
}
