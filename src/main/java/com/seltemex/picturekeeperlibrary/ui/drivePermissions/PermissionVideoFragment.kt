/*
 * Plays a bundled tutorial video with black status and navigation bars, and a close button that
 * asks the activity-scoped MainViewModel to remove the current fragment. The player is built in
 * onViewCreated, after onCreateView has inflated the binding. It is attached to both the video
 * view and the control view, and released in onDestroyView. A playback listener shows a replay
 * icon and dimmer when the clip ends and hides them once it is ready again. The clip is picked by
 * OS version and isAnyUbModule, then loaded from a raw resource through a progressive media
 * source.
 */
package com.seltemex.picturekeeperlibrary.ui.drivePermissions

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentPermissionVideoBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.isAnyUbModule

class PermissionVideoFragment : BaseFragment() {

    private var _binding: FragmentPermissionVideoBinding? = null

    // Non-null once onCreateView has run.
    private val binding get() = _binding!!

    override var isStatusBarColorLight: Boolean = false
    override var isNavigationBarColorLight: Boolean = false
    override var statusBarColor: Int = R.color.black
    override var navigationBarColor: Int = R.color.black


    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Kept in a field so onDestroyView can release it; it is null before initializePlayer runs and
     * after release.
     */
    private var player: ExoPlayer? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentPermissionVideoBinding.inflate(inflater, container, false)

        binding.buttonClose.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        return binding.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializePlayer()
    }

    override fun onDestroyView() {
        // Releasing before super.onDestroyView frees the player while the views it was attached to
        // are torn down; clearing the field stops a stale, released instance from being released
        // twice.
        player?.release()
        player = null
        super.onDestroyView()
    }

    private fun initializePlayer() {
        // This local val shadows the field, so the listener and the replay click capture a
        // non-null player.
        val player = ExoPlayer.Builder(requireActivity()).build()
        this.player = player
        binding.exoPlayerVideoView.player = player
        binding.exoPlayerControlView.player = player
        binding.exoPlayerControlView.setShowRewindButton(false)
        binding.exoPlayerControlView.setShowFastForwardButton(false)

        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                super.onPlaybackStateChanged(playbackState)

                // Hide the replay button when ready to play, show it when playback has ended
                when (playbackState) {
                    // READY is also reached again after a replay seek, which hides the icon and
                    // dimmer once playback can resume.
                    Player.STATE_READY -> {
                        binding.imageViewReplay.visibility = View.GONE
                        binding.frameLayoutDimmerView.visibility = View.GONE
                    }

                    Player.STATE_ENDED -> {
                        binding.imageViewReplay.visibility = View.VISIBLE
                        binding.frameLayoutDimmerView.visibility = View.VISIBLE
                    }
                }

            }
        })

        // Seeking to 0 from the ENDED state and calling play restarts the clip; the listener then
        // hides the replay icon when the state becomes READY.
        binding.imageViewReplay.setOnClickListener {
            player.seekTo(0)
            player.play()
        }


        val mediaSource = buildRawMediaSource()

        player.setMediaSource(mediaSource)

        // Prepare the player
        player.prepare()
        // Start playback.
        player.playWhenReady = true

    }

    private fun buildRawMediaSource(): MediaSource {

        // Build.VERSION_CODES.R is API 30, so Android 11 and later get the android_11 clip. For
        // example, API 29 with isAnyUbModule() false selects picture_keeper_android_10_permission.
        val rawVideoId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if(isAnyUbModule()) R.raw.ultimate_backup_android_11_permission else R.raw.picture_keeper_android_11_permission
        } else {
            if(isAnyUbModule()) R.raw.ultimate_backup_android_10_permission else R.raw.picture_keeper_android_10_permission
        }

        val dataSource = RawResourceDataSource(requireActivity())
        val dataSpec = DataSpec(RawResourceDataSource.buildRawResourceUri(rawVideoId))
        // Opening the source once turns the raw resource URI into the uri that MediaItem needs. It
        // is closed again straight after, and the player reopens it during prepare.
        dataSource.open(dataSpec)

        // uri is set after a successful open; if open failed, it would already have thrown.
        val mediaItem: MediaItem = MediaItem.fromUri(dataSource.uri!!)
        dataSource.close()

        // The factory hands back this one instance instead of creating a new
        // source.
        val factory = DataSource.Factory {
            dataSource
        }

        // A progressive source reads the single video file straight through the factory's data
        // source.
        return ProgressiveMediaSource.Factory(factory).createMediaSource(mediaItem)

    }

}
