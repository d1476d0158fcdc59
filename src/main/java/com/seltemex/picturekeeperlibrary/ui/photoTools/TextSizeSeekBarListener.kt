/*
 * Maps a SeekBar's progress to the font size of one DoodleText. Each change adds the minimum size
 * and records the result on the fragment as the size shown to the user. It then applies that size
 * multiplied by the fragment's scale factor and writes the unscaled number into the size label.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener

import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleText

/**
 * SeekBar event handler for changing font size of embedded text.
 *
 * @param fragment PhotoEditorFragment
 * @param minimumTextSize Int
 * @param currentDoodleText DoodleText
 */
internal class TextSizeSeekBarListener(
    val fragment: PhotoEditorFragment,
    private val minimumTextSize: Int,
    private val currentDoodleText: DoodleText
) :
    OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress starts at 0, so a minimumTextSize of 10 and a progress of 6 give 16.
        fragment.doodleTextFontSizeShownToUser = progress + minimumTextSize
        currentDoodleText.textSize =
            fragment.doodleTextFontSizeShownToUser.toFloat() * fragment.doodleTextFontSizeScaleFactor
        fragment.binding.textViewTextModeSizeSelectorValue.text = fragment.doodleTextFontSizeShownToUser.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }
}
