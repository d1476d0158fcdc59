/*
 * Maps a SeekBar's progress to the paint brush size. The offset value is kept on the fragment, the
 * doodle view receives it multiplied by its unit size, and the label shows the unscaled number.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener

/**
 * SeekBar event handler for changing size of a brush stroke.
 *
 * @param fragment PhotoEditorFragment
 * @param minimumBrushSize Int
 */
internal class BrushSizeSeekBarListener(
    val fragment: PhotoEditorFragment,
    private val minimumBrushSize: Int
) :
    OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Progress 0 maps to minimumBrushSize, so a minimum of 5 and a progress of 20 give 25.
        fragment.paintBrushSize = (progress + minimumBrushSize)

        // Set brush size relative to image's unit size.
        fragment.doodleView.setSize(fragment.paintBrushSize.toFloat() * fragment.doodleView.unitSize)
        fragment.binding.textViewPaintModeSizeSelectorValue.text = fragment.paintBrushSize.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }
}
