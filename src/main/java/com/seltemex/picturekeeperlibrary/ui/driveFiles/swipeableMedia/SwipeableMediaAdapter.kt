package com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.MediaController
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.SwipeableMediaPageItemBinding
import com.seltemex.picturekeeperlibrary.utils.isImageFile
import com.seltemex.picturekeeperlibrary.utils.isVideoFile
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp

/**
 * The viewer's pages, one a file: a photo fitted to the screen; a video's first frame with a play
 * button, which plays the video in place; any other file as its icon and name. A tap on a page
 * calls [onPageTapped]. At most one video plays at a time.
 */
class SwipeableMediaAdapter(
    private val swipeableAssets: List<SwipeableAsset>,
    private val fragment: Fragment,
    private val onPageTapped: () -> Unit
) : PagerAdapter() {

    /** The page whose video is playing, if any. */
    private var playingPageBinding: SwipeableMediaPageItemBinding? = null

    override fun getCount(): Int = swipeableAssets.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val pageBinding = SwipeableMediaPageItemBinding.inflate(LayoutInflater.from(container.context), container, false)
        val swipeableAsset = swipeableAssets[position]
        val uri = Uri.parse(swipeableAsset.uriString)
        val fileName = swipeableAsset.relativePath.substringAfterLast('/')

        pageBinding.root.setOnClickListener { onPageTapped() }

        when {
            isImageFile(fileName) -> {
                GlideApp.with(fragment)
                    .load(uri)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .placeholder(R.drawable.loading_animation)
                    .error(R.drawable.icon_photos)
                    .into(pageBinding.imageViewMedia)
            }

            isVideoFile(fileName) -> {
                // Glide reads the video's first frame as its picture.
                GlideApp.with(fragment)
                    .load(uri)
                    .fitCenter()
                    .placeholder(R.drawable.loading_animation)
                    .error(R.drawable.video_icon_placeholder_grid)
                    .into(pageBinding.imageViewMedia)
                pageBinding.imageViewPlay.visibility = View.VISIBLE
                pageBinding.imageViewPlay.setOnClickListener { playVideo(pageBinding, uri) }
            }

            else -> {
                pageBinding.imageViewMedia.scaleType = ImageView.ScaleType.CENTER_INSIDE
                pageBinding.imageViewMedia.setImageResource(R.drawable.ic_document)
                pageBinding.textViewFileName.text = fileName
                pageBinding.textViewFileName.visibility = View.VISIBLE
            }
        }

        pageBinding.root.tag = pageBinding
        container.addView(pageBinding.root)
        return pageBinding.root
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val pageView = `object` as View
        val pageBinding = pageView.tag as SwipeableMediaPageItemBinding
        if (pageBinding === playingPageBinding) {
            stopVideo()
        }
        GlideApp.with(fragment).clear(pageBinding.imageViewMedia)
        container.removeView(pageView)
    }

    /**
     * Every page is made anew after a change of the list (a deleted file), since a page's
     * position can't be told from its view.
     */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    private fun playVideo(pageBinding: SwipeableMediaPageItemBinding, uri: Uri) {
        stopVideo()
        playingPageBinding = pageBinding
        pageBinding.imageViewPlay.visibility = View.GONE
        pageBinding.imageViewMedia.visibility = View.GONE

        val videoView = pageBinding.videoView
        videoView.visibility = View.VISIBLE
        val mediaController = MediaController(videoView.context)
        mediaController.setAnchorView(videoView)
        videoView.setMediaController(mediaController)
        videoView.setOnCompletionListener { stopVideo() }
        videoView.setVideoURI(uri)
        videoView.start()
    }

    /** Stops the playing video, if any, and shows its first frame and play button again. */
    fun stopVideo() {
        val pageBinding = playingPageBinding ?: return
        playingPageBinding = null
        pageBinding.videoView.stopPlayback()
        pageBinding.videoView.visibility = View.GONE
        pageBinding.imageViewMedia.visibility = View.VISIBLE
        pageBinding.imageViewPlay.visibility = View.VISIBLE
    }
}
