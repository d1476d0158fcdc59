/*
 * Shows one album's photos in a three-column grid and passes the tapped photo on to a photo tool
 * screen. Nothing is set up until a fragment result keyed "dataForPhotoPickerAlbumPhotoFragment"
 * arrives with the album and the tool operation. The result listener then sorts the photos, wires
 * the back button and builds the adapter. A tap clears the back stack and posts a result for
 * either MagicEraseFragment or PhotoToolsResultFragment, depending on the operation. It then adds
 * that fragment through the activity-scoped MainViewModel.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.GridLayoutManager
import com.seltemex.picturekeeperlibrary.databinding.FragmentPhotoPickerAlbumPhotoBinding
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableAsset
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.photoTools.MagicEraseFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoToolOperation
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoToolsResultFragment

class PhotoPickerAlbumPhotosFragment : BaseFragment() {

    private var _binding: FragmentPhotoPickerAlbumPhotoBinding? = null
    /**
     * Non-null accessor, valid only once onCreateView has inflated the layout into _binding.
     */
    private val binding get() = _binding!!
    internal lateinit var photoToolOperation: PhotoToolOperation
    private lateinit var album: Album

    private lateinit var adapter: PhotoPickerAdapter
    internal val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPhotoPickerAlbumPhotoBinding.inflate(inflater, container, false)

        // All setup lives in this listener, so the grid stays empty and the back button does
        // nothing until the album and operation arrive. Both !! reads throw if the sender leaves
        // out either key.
        setFragmentResultListener("dataForPhotoPickerAlbumPhotoFragment") { _, bundle ->
            album = bundle.getParcelable<Album>("albumSelected")!!
            // Newest first: creation timestamps 100, 300, 200 are shown in the order 300, 200,
            // 100.
            val albumPhotos = album.photos.sortedByDescending { it.creationTimestamp }

            photoToolOperation = bundle.getParcelable("photoToolOperation")!!

            binding.buttonBack.setOnClickListener {
                mainViewModel.removeCurrentFragment()
            }

            binding.recyclerView.layoutManager = GridLayoutManager(context, 3)

            adapter = PhotoPickerAdapter(albumPhotos) { photoSelected ->

                (requireActivity() as MainActivity).popAllBackStack()
                // Prefixes the photo's path with the device name; for example, device "Phone1" and
                // path "DCIM/a.jpg" give "Backups/Phone1/DCIM/a.jpg".
                val pathForCopied = "Backups/${App.deviceName}/${photoSelected.relativeOrFullPath}"

                val swipeableAsset = SwipeableAsset(photoSelected.uriString, pathForCopied, false)


                // The result key is chosen by the same operation test as the fragment created
                // below, so the result is addressed to the fragment that gets added.
                setFragmentResult(
                    if (photoToolOperation == PhotoToolOperation.MAGIC_ERASE) "dataForMagicEraseFragment"
                    else "dataForPhotoToolsResultFragment",

                    bundleOf(
                        "originalSwipeableAsset" to swipeableAsset,
                        "photoToolOperation" to photoToolOperation,
                        "userCameFromPhotoToolsListFragment" to true
                    )
                )

                val fragment = if (photoToolOperation == PhotoToolOperation.MAGIC_ERASE) MagicEraseFragment()
                else PhotoToolsResultFragment()

                mainViewModel.addFragment(fragment)
            }

            binding.recyclerView.adapter = adapter
            adapter.notifyDataSetChanged()
        }

        return binding.root
    }

}
