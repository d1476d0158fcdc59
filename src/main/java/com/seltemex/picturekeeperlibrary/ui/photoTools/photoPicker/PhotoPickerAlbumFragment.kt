/*
 * Shows the device's images and, unless App.isManualBackup is set, the photos under the drive's
 * "Backups" asset, grouped into albums across two pager tabs. Nothing is built until a fragment
 * result arrives under "dateForPhotoPickerAlbumFragment". That listener wires up the pager, both
 * RecyclerViews and their adapters, then starts the fetches. Each fetch groups photos by album
 * name, copies the albums into the list bound to its adapter, and sorts them by newest photo. It
 * then refreshes the grid or shows an empty view. Tapping an album passes the received bundle plus
 * that album to PhotoPickerAlbumPhotoFragment and pushes that fragment through MainViewModel.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker

import android.Manifest
import android.content.ContentUris
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.PagerAdapter
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.databinding.FragmentPhotoPickerAlbumBinding
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoToolOperation
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhotoPickerAlbumFragment : BaseFragment() {
    private val mainViewModel : MainViewModel by activityViewModels()
    private var _binding: FragmentPhotoPickerAlbumBinding? = null
    /**
     * Throws if read before onCreateView assigns _binding.
     */
    val binding get() = _binding!!

    private lateinit var phoneAdapter: PhotoPickerAlbumAdapter
    private lateinit var driveAdapter: PhotoPickerAlbumAdapter

    private lateinit var photoToolOperation: PhotoToolOperation

    /**
     * These are the lists handed to phoneAdapter and driveAdapter; the fetches fill each one once,
     * sorted by the time of each album's newest photo.
     */
    private val phoneAlbumsToDisplay = ArrayList<Album>()
    private val driveAlbumsToDisplay = ArrayList<Album>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentPhotoPickerAlbumBinding.inflate(inflater, container, false)

        // All setup waits for this result, so photoToolOperation and both adapters stay
        // uninitialised until it arrives; the fetches use the adapters, which is why they are
        // launched only from here.
        setFragmentResultListener("dateForPhotoPickerAlbumFragment") { _, bundle ->
            photoToolOperation = bundle.getParcelable("photoToolOperation")!!

            // The pager shows views already in this layout, not fragments, and setupWithViewPager
            // takes its tab titles from getPageTitle.
            val viewPagerAdapter = ViewPagerAdapter(this)
            binding.viewPager.adapter = viewPagerAdapter
            binding.tabLayout.setupWithViewPager(binding.viewPager)
            binding.buttonBack.setOnClickListener { mainViewModel.removeCurrentFragment() }

            binding.recyclerViewPhone.layoutManager = GridLayoutManager(context, 1)
            // The click callback copies the incoming bundle, so the photo fragment gets the same
            // extras, photoToolOperation included, plus albumSelected.
            phoneAdapter = PhotoPickerAlbumAdapter(phoneAlbumsToDisplay, AlbumViewHolder.OnClickListener { albumSelected ->
                setFragmentResult(
                    "dataForPhotoPickerAlbumPhotoFragment",
                    Bundle(bundle).apply { putParcelable("albumSelected", albumSelected) }
                )
                // The result is set before the fragment is added, so it is already stored when the
                // new fragment registers its listener.
                mainViewModel.addFragment(PhotoPickerAlbumPhotoFragment())
            })
            binding.recyclerViewPhone.adapter = phoneAdapter

            // The MediaStore scan runs on the IO dispatcher; the function switches to Main itself
            // before touching views.
            lifecycleScope.launch(Dispatchers.IO) { fetchAlbumsAndPhotosFromPhone() }

            // In manual-backup mode driveAdapter is never created and the drive fetch never
            // starts; ViewPagerAdapter.getCount returns 1 to match.
            if (App.isManualBackup){
                binding.tabLayout.visibility = View.GONE
                binding.topDivider.visibility = View.GONE
            } else{
                binding.recyclerViewDrive.layoutManager = GridLayoutManager(context, 1)
                driveAdapter = PhotoPickerAlbumAdapter(driveAlbumsToDisplay, AlbumViewHolder.OnClickListener { albumSelected ->
                    setFragmentResult(
                        "dataForPhotoPickerAlbumPhotoFragment",
                        Bundle(bundle).apply { putParcelable("albumSelected", albumSelected) }
                    )
                    mainViewModel.addFragment(PhotoPickerAlbumPhotoFragment())
                })
                binding.recyclerViewDrive.adapter = driveAdapter

                // Launched without a dispatcher, so it starts on lifecycleScope's main dispatcher.
                lifecycleScope.launch { fetchAlbumsAndPhotosFromDrive() }
            }

        }

        return binding.root
    }

    /**
     * Serves the page views from the fragment's binding instead of creating them: index 0 is the
     * phone view and 1 is the drive view.
     */
    class ViewPagerAdapter(private val fragment: PhotoPickerAlbumFragment) : PagerAdapter() {
        private val tabTitles = arrayOf("Phone", "Drive")

        override fun getPageTitle(position: Int): CharSequence = tabTitles[position]

        override fun instantiateItem(collection: ViewGroup, position: Int): Any {
            // Nothing is added to collection; the returned view is the key that isViewFromObject
            // matches by equality.
            return if (position == 0) fragment.binding.frameLayoutPhone else fragment.binding.frameLayoutDrive
        }

        override fun getCount(): Int = if (App.isManualBackup) 1 else 2

        override fun isViewFromObject(view: View, obj: Any): Boolean = (view == obj)
    }

    /**
     * Below API 29 it is never checked and stays true, and only the Q branch that requests the
     * original URI reads it.
     */
    private var hasAccessMediaLocationPermission = true

    /**
     * Builds one AlbumPhoto per image row with a two-segment display path and groups the photos by
     * folder name. If the cursor is null, everything is skipped, including the empty-view update.
     */
    suspend fun fetchAlbumsAndPhotosFromPhone() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hasAccessMediaLocationPermission =
                requireActivity().checkSelfPermission(Manifest.permission.ACCESS_MEDIA_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED
        }

        val albums = mutableListOf<Album>()

        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        } else {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        val projection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_ADDED)
        } else {
            arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_ADDED)
        }
        // The selection drops rows whose SIZE is 0, and the order is by DATE_TAKEN alone.
        val query = App.appContext.contentResolver.query(uri, projection,"${MediaStore.Images.Media.SIZE} > 0", null, "${MediaStore.Images.Media.DATE_TAKEN} DESC")

        query?.apply {
            while (moveToNext()) {

                // PHOTO ===================================================================================

                val id = getLong(getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                val displayName = getString(getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME))
                // setRequireOriginal asks MediaStore for the unredacted file, which needs
                // ACCESS_MEDIA_LOCATION; without the permission the plain content URI is used.
                val originalPhotoUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && hasAccessMediaLocationPermission == true) {
                    MediaStore.setRequireOriginal(ContentUris.withAppendedId(uri, id))
                } else {
                    ContentUris.withAppendedId(uri, id)
                }
                // DATE_ADDED is in seconds, DATE_TAKEN in milliseconds
                val creationTimestamp: Long = getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN).let { columnIndex ->
                        if (isNull(columnIndex)) null else getLong(columnIndex)
                    } ?: (getLong(getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)) * 1000)
                // Rows with no display name are skipped entirely.
                if (displayName != null) {
                    // RELATIVE_PATH ends in a slash, so "DCIM/Camera/" + "IMG_1.jpg" gives
                    // "DCIM/Camera/IMG_1.jpg".
                    val fullPath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        var relativePath = getString(getColumnIndexOrThrow(MediaStore.Images.Media.RELATIVE_PATH))
                        relativePath + displayName
                    } else {
                        // Below API 29 there is no relative path column, so take the path from the file's data column
                        val filePath = getString(getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                        val uri = Uri.parse("file://$filePath") // Convert to a URI format
                        // A path that yields no URI path skips the row through continue; this
                        // local uri shadows the collection uri.
                        uri.path ?: continue
                    }
                    // Keeps the last two segments, so "DCIM/Camera/IMG_1.jpg" becomes
                    // "Camera/IMG_1.jpg"; a path without a slash stays whole.
                    val relativeOrFullPath = fullPath.split("/").takeLast(2).joinToString("/")
                    val photo = AlbumPhoto(originalPhotoUri.toString(), relativeOrFullPath, creationTimestamp)

                    // ALBUM ===================================================================================

                    val albumName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // The album name is the last non-empty segment, so "DCIM/Camera/" gives
                        // "Camera"; an empty path gives null and falls back to "Photos".
                        val relativePath = getString(getColumnIndexOrThrow(MediaStore.Images.Media.RELATIVE_PATH))
                        relativePath.split("/")
                            .filter { it.isNotEmpty() }
                            .lastOrNull()
                    } else {
                        // Below API 29 the album name is the parent folder's name; a path with no
                        // parent also falls back to "Photos".
                        File(fullPath).parentFile?.name
                    } ?: "Photos"
                    var isAddedToAnAlbum = false
                    for (album in albums) {
                        if (album.name ==  albumName) {
                            album.photos.add(photo)
                            // The cursor is ordered by DATE_TAKEN only, so a photo timed from
                            // DATE_ADDED can be newer than the album's current newest photo.
                            if (photo.creationTimestamp > album.newestPhoto.creationTimestamp) album.newestPhoto = photo
                            isAddedToAnAlbum = true
                        }
                    }
                    if (!isAddedToAnAlbum) {
                        // The album is built from its first photo, which is then appended to
                        // photos as a separate AlbumPhoto with equal values.
                        val newAlbum = Album(albumName, photo)
                        newAlbum.photos.add(AlbumPhoto(originalPhotoUri.toString(), relativeOrFullPath, creationTimestamp))
                        albums.add(newAlbum)
                    }
                }
            }
            close()

            // The display list and the views are touched only on Main, after the whole scan, so
            // the grid is refreshed once.
            withContext(Dispatchers.Main) {
               phoneAlbumsToDisplay.addAll(albums)
               phoneAlbumsToDisplay.sortByDescending { it.newestPhoto.creationTimestamp }

               // An empty result hides the grid and shows textViewPhoneEmptyView instead.
               if (phoneAlbumsToDisplay.isEmpty()) {
                   binding.textViewPhoneEmptyView.visibility = View.VISIBLE
                   binding.recyclerViewPhone.visibility = View.GONE
                } else {
                   phoneAdapter.notifyDataSetChanged()
                }
           }
        }
    }

    /**
     * Lists the photo assets under the drive's "Backups" path and groups them by each asset's own
     * albumName. It is only started when driveAdapter has been created.
     */
    suspend fun fetchAlbumsAndPhotosFromDrive() {
        val albums = mutableListOf<Album>()

        // A null asset ends the fetch after a toast, so neither the empty view nor the grid is
        // updated.
        val backupDrive = UsbAsset.getAssetAtRelativePath("Backups",true, true, false)
        if (backupDrive == null) {
            Toast.makeText(requireActivity(), "Something went wrong while fetching your photos", Toast.LENGTH_LONG).show()
            return
        }
        val photos = backupDrive.fetchRecursiveUnsortedPhotoAssets()
        for (photoAsset in photos) {
            // Uses the same two-segment shortening as the phone path, so "a/b/c.jpg" becomes
            // "b/c.jpg".
            val relativeOrFullPath = photoAsset.relativeOrFullPath.split("/").takeLast(2).joinToString("/")
            val photo = AlbumPhoto(photoAsset.uri.toString(), relativeOrFullPath, photoAsset.creationTimestamp)

            val albumName = photoAsset.albumName
            var isAddedToAnAlbum = false
            for (album in albums) {
                if (album.name ==  albumName) {
                    album.photos.add(photo)
                    if (photo.creationTimestamp > album.newestPhoto.creationTimestamp) album.newestPhoto = photo
                    isAddedToAnAlbum = true
                }
            }
            if (!isAddedToAnAlbum) {
                val newAlbum = Album(albumName, photo)
                // Here the same AlbumPhoto instance is passed to the constructor and also appended
                // to photos.
                newAlbum.photos.add(photo)
                albums.add(newAlbum)
            }
        }

        // Unlike the phone fetch, the list is filled and sorted before the switch to Main, on
        // whatever dispatcher the coroutine is running on.
        driveAlbumsToDisplay.addAll(albums)
        driveAlbumsToDisplay.sortByDescending { it.newestPhoto.creationTimestamp }

        withContext(Dispatchers.Main) {
            if (driveAlbumsToDisplay.isEmpty()) {
                binding.textViewDriveEmptyView.visibility = View.VISIBLE
                binding.recyclerViewDrive.visibility = View.GONE
            } else {driveAdapter.notifyDataSetChanged()
            }
        }
    }
}
