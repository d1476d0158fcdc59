package com.seltemex.picturekeeperlibrary.ui.driveFiles

import android.content.Intent
import android.location.Geocoder
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentViewFileInfoBinding
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ViewFileInfoFragment : BaseFragment() {

    /** This is the fragment for viewing file information, displaying the file's preview image, its
     * size, the folder location, created/modified dates/times, and location taken (if a local
     * photo includes this information). This fragment can handle a single viewed file or multiple
     * selected files rolled into one-view. The files do not actually change anything (at least on
     * the phone's files), the only options on this screen are:
     * 1. View the file location on a map, if applicable.
     * 2. Go back
     */

    private var _binding : FragmentViewFileInfoBinding? = null
    /**
     * Throws if used before onCreateView has inflated the binding.
     */
    private val binding get() = _binding!!

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentViewFileInfoBinding.inflate(inflater, container, false)

        setFragmentResultListener("fileInfoData") { _, bundle ->
            //display file preview
            val fileUriString: String? = bundle.getString("uriString")
            // A missing count defaults to -1, which is not 1 and is therefore handled as the
            // multiple-files layout.
            val fileCount = bundle.getInt("fileCount", -1)
            val folder = bundle.getString("relativePath")
            val createdDate: String?
            val cal = Calendar.getInstance()
            // With Locale.US this gives text such as "Mar 5, 2021 at 3:07 PM", whatever the device
            // language.
            val sdf = SimpleDateFormat("MMM d, yyyy 'at' h:mm a", Locale.US)
            //getting created and modified date
            val createdDateUnformatted = bundle.getLong("creationDateTimestamp", -1L)
            // A missing timestamp falls back to -1, which formats as one millisecond before the
            // epoch rather than as an empty value.
            cal.time = Date(createdDateUnformatted)
            createdDate = sdf.format(cal.time)
            val modifiedDateUnformatted = bundle.getLong("modificationDateTimestamp", -1L)
            cal.time = Date(modifiedDateUnformatted)
            val modifiedDate = sdf.format(cal.time)
            //get the selected file types if applicable
            var selectedFilesType: String?  = if (fileCount == 1) bundle.getString("fileType") else "Multiple files"
            val fileSize: String? = bundle.getString("fileSizeString")
            //error image: video placeholder for a single video, photo icon otherwise
            val errorRes = if (fileCount == 1)
                // Only the type "Video" gets the video placeholder; every other type uses the
                // photo icon.
                when (selectedFilesType) {
                    "Video" ->  R.drawable.video_icon_placeholder_grid
                    else -> R.drawable.icon_photos_with_padding
                }
            else R.drawable.icon_photos_with_padding
            GlideApp.with(requireActivity())
                .asBitmap()
                .load(fileUriString)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter()
                .placeholder(R.drawable.loading_animation)
                .error(errorRes)
                .into(binding.imageViewFilePreview)
            //binding info values and making layout visible
            binding.constraintLayoutDetails.visibility =View.VISIBLE
            binding.textViewFileSizeValue.text = fileSize
            binding.textViewFileTypeValue.text = selectedFilesType
            binding.textViewCreatedValue.text = createdDate
            binding.textViewModifiedValue.text = modifiedDate
            binding.textViewPathValue.text = folder
            // The count replaces the type text set above, and the date and path rows are hidden
            // because they describe one file only.
            if (fileCount != 1) {
                //if this is a multiple list of files: update the values and turn off views that do not apply.
                binding.textViewFileTypeLabel.text = "Count"
                binding.textViewFileTypeValue.text = "$fileCount files selected"
                binding.textViewCreatedLabel.visibility = View.GONE
                binding.textViewCreatedValue.visibility =View.GONE
                binding.textViewCreatedLabel.visibility = View.GONE
                binding.textViewCreatedValue.visibility =View.GONE
                binding.textViewPathLabel.visibility = View.GONE
                binding.textViewPathValue.visibility = View.GONE
                binding.textViewModifiedLabel.visibility = View.GONE
                binding.textViewModifiedValue.visibility = View.GONE
            }

            //if file is a photo, get the location coordinate from the file exif
            if (fileUriString != null) {
                // Only a single photo is checked for a location. With several files the type is
                // "Multiple files", so this never matches.
                if (selectedFilesType == "Photo") {
                    val uri = Uri.parse(fileUriString)
                    fetchCoordinateFromExif(uri)?.let { coordinate ->
                        initializeMap(coordinate)
                        fetchLocationName(coordinate)
                    }
                }
            }
        }
        binding.buttonBack.setOnClickListener {
            (activity as MainActivity).onBackPressed()
        }
        return binding.root
    }

    /**
     * Returns [latitude, longitude] from the photo's EXIF GPS tags. Returns null when the stream
     * cannot be opened, when reading throws IOException, or when the file has no GPS tags.
     */
    private fun fetchCoordinateFromExif(pathString: Uri): DoubleArray? {
        val inputStream = try {
            App.appContext.contentResolver.openInputStream(pathString)
        } catch (e: Exception) {
            logMessage(this@ViewFileInfoFragment.TAG, e.stackTraceToString())
            return null
        }
        inputStream?.let {
            try {
                val exif = ExifInterface(it)
                return exif.latLong
            } catch (e: IOException) {
                logMessage(this@ViewFileInfoFragment.TAG, e.stackTraceToString())
            } finally {
                // Runs on every path, including the early return above, so the content stream is
                // always closed.
                it.close()
            }
        }
        return null
    }

    private fun openCoordinateInGoogleMaps (thisFragment: ViewFileInfoFragment, coordinate: DoubleArray) {
        // Builds a geo URI, e.g. [40.7, -74.0] gives "geo:40.7,-74.0".
        val location = "${coordinate[0]},${coordinate[1]}"
        val uri = Uri.parse("geo:$location")
        val mapIntent = Intent(Intent.ACTION_VIEW, uri)
            .setPackage("com.google.android.apps.maps")
        // The intent is pinned to the Google Maps package. If that app is not installed the tap
        // does nothing, with no fallback to another map app.
        if (mapIntent.resolveActivity(thisFragment.requireActivity().packageManager) != null) {
            thisFragment.startActivity(mapIntent)
        }
    }

    /**
     * Initializes map fragment, if applicable, loads location of file with a marker and makes
     * everything visible.
     */
    private fun initializeMap(gpsCoordinate: DoubleArray) {
        // The cast throws if the layout's mapFragment is not a SupportMapFragment.
        val mapFragment = childFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment
        mapFragment.getMapAsync { googleMap ->
            val binding = _binding ?: return@getMapAsync
            binding.apply {
                root.animate()
                    .y(0f)
                    .alpha(1f)
                    .start()
            }
            binding.cardViewMap.animate()
                .alpha(1f)
                .start()
            val latLng = LatLng(gpsCoordinate[0], gpsCoordinate[1])
            val markerOptions = MarkerOptions().position(latLng)
            googleMap.addMarker(markerOptions)
            // Zoom level 14 frames the surrounding streets.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f))
            // The embedded map is a fixed preview; taps go to the listeners below instead of
            // panning or zooming.
            googleMap.uiSettings.setAllGesturesEnabled(false)
            googleMap.setOnMapClickListener {
                openCoordinateInGoogleMaps(this, gpsCoordinate)
            }
            googleMap.setOnMarkerClickListener {
                openCoordinateInGoogleMaps(this, gpsCoordinate)
                // Returning true consumes the marker click, so the map's default marker handling
                // does not run; only the external map opens.
                true
            }
        }
    }

    /**
     * Fetches location information from an array of two doubles that contain the actual
     * coordinate of the file.
     */
    private fun fetchLocationName(gpsCoordinate: DoubleArray) {
        // Geocoder lookups can block on the network, so this runs on IO and switches to Main only
        // to touch views.
        lifecycleScope.launch(Dispatchers.IO) {
            val geocoder = Geocoder(
                requireActivity(),
                Locale.getDefault()
            )
            try {
                //location null if can't find anything..
                val addresses = geocoder.getFromLocation(gpsCoordinate[0], gpsCoordinate[1], 1)
                if (!addresses.isNullOrEmpty()) {
                    val cityString = addresses[0].locality
                    val stateString = addresses[0].adminArea
                    val countryString = addresses[0].countryName
                    //any of these may be null if there was no location name to be found
                    withContext(Dispatchers.Main) {
                        showLocation(
                            cityString,
                            stateString,
                            countryString
                        )
                    }
                }
            } catch(e: IOException)  {
                // An IOException from the geocoder shows the error state. An empty result shows
                // nothing at all.
                withContext(Dispatchers.Main) {showLocationError()}
            }
        }
    }

    /**
     * Shows the place the photo was taken, from the parts the geocoder found: "City, State,
     * Country" without the missing ones. With none found, the row stays hidden. The view may
     * already be gone when the lookup finishes.
     */
    private fun showLocation(city: String?, state: String?, country: String?) {
        val binding = _binding ?: return
        val locationName = listOfNotNull(city, state, country)
            .filter { it.isNotBlank() }
            .joinToString(", ")
        if (locationName.isEmpty()) return
        binding.textViewLocationValue.text = locationName
        binding.textViewLocationLabel.visibility = View.VISIBLE
        binding.textViewLocationValue.visibility = View.VISIBLE
    }

    /**
     * The geocoder failed (no network, or no geocoder on the device), so the row says that the
     * place could not be looked up; the map, if it loads, still shows where it is.
     */
    private fun showLocationError() {
        val binding = _binding ?: return
        binding.textViewLocationValue.text = getString(R.string.file_info_location_unavailable)
        binding.textViewLocationLabel.visibility = View.VISIBLE
        binding.textViewLocationValue.visibility = View.VISIBLE
    }
}
