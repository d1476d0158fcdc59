package com.seltemex.picturekeeperlibrary.ui.drivePermissions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentYoutubeVideoPlayerBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.openWebPage

/**
 * Plays a tutorial video from YouTube: the Google Photos picker walkthrough when
 * [showingGooglePhotosPickerVideo] is set, else the drive access walkthrough. The tutorials that
 * ship inside the app play in PermissionVideoFragment instead. "Open in browser" hands the same
 * video to the browser or the YouTube app, for phones where the embedded player can't play it.
 */
class YoutubeVideoPlayerFragment : BaseFragment() {
    private var _binding: FragmentYoutubeVideoPlayerBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!
    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Set by the caller before the fragment is added; it picks which video plays.
     */
    var showingGooglePhotosPickerVideo: Boolean = false

    /**
     * The video plays on black, so both system bars are black with light icons.
     */
    override var isStatusBarColorLight: Boolean = false
    override var isNavigationBarColorLight: Boolean = false
    override var statusBarColor: Int = R.color.black
    override var navigationBarColor: Int = R.color.black

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentYoutubeVideoPlayerBinding.inflate(inflater, container, false)

        val videoId = getString(
            if (showingGooglePhotosPickerVideo) R.string.youtube_video_id_google_photos_picker
            else R.string.youtube_video_id_drive_permission
        )

        // The player view follows the view's lifecycle: it pauses when the screen is left and
        // releases its WebView when the view is destroyed.
        viewLifecycleOwner.lifecycle.addObserver(binding.youtubePlayerView)
        binding.youtubePlayerView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                logMessage(TAG, "YouTube player ready, loading tutorial video $videoId")
                youTubePlayer.loadVideo(videoId, 0f)
            }
        })

        binding.buttonClose.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        binding.buttonOpenInBrowser.setOnClickListener {
            requireActivity().openWebPage(getString(R.string.url_youtube_watch, videoId))
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
