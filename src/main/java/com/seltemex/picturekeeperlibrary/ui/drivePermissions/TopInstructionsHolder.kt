/*
 * Builds the storage-permission instructions for one list row and connects its help and
 * video-tutorial buttons to the lambdas passed into the constructor. bind reads the string
 * resource and wraps it in a SpannableString. It marks two fixed character ranges with the same
 * three spans, so the text and listeners are rebuilt every time the holder is bound.
 */
package com.seltemex.picturekeeperlibrary.ui.drivePermissions

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.PermissionStepsTopInstructionsItemLayoutBinding

/**
 * Top instructions holder for displaying the top steps when asking for storage permission.
 */
class TopInstructionsHolder(
    private var binding: PermissionStepsTopInstructionsItemLayoutBinding,
    private val helpClickLambda: () -> Unit,
    private val videoTutorialClickLambda: () -> Unit
) : PermissionItemViewHolder(binding.root) {

    /**
     * position is ignored, so every bound row gets identical text and behaviour.
     */
    override fun bind(position: Int) {
        val thisContext = binding.root.context
        val safPermissionInstructionsText = thisContext.getString(R.string.pkc_saf_permission_message)
        val wordToSpan = SpannableString(safPermissionInstructionsText)
        // Offsets index the resolved string with an inclusive start and an exclusive end, so this
        // range is characters 42 through 53. The resource must be at least 54 characters long, or
        // setSpan throws.
        val selectFolderStartIndex = 42
        val selectFolderEndIndex = 54
        // RelativeSizeSpan multiplies the inherited size, so 16sp text in the range draws at
        // 17.12sp.
        wordToSpan.setSpan(RelativeSizeSpan(1.07f), selectFolderStartIndex, selectFolderEndIndex, 0)
        wordToSpan.setSpan(StyleSpan(Typeface.BOLD), selectFolderStartIndex, selectFolderEndIndex, 0)
        // A SpannableString's characters never change, so the choice between flag 0 and
        // SPAN_EXCLUSIVE_EXCLUSIVE has no visible effect here.
        wordToSpan.setSpan(ForegroundColorSpan(Color.parseColor("#CC000000")), selectFolderStartIndex, selectFolderEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The second range is characters 116 through 132, so the string must reach at least 133
        // characters.
        val allowTextStartIndex = 116
        val allowTextEndIndex = 133
        wordToSpan.setSpan(RelativeSizeSpan(1.07f), allowTextStartIndex, allowTextEndIndex, 0)
        wordToSpan.setSpan(StyleSpan(Typeface.BOLD), allowTextStartIndex, allowTextEndIndex, 0)
        wordToSpan.setSpan(ForegroundColorSpan(Color.parseColor("#CC000000")), allowTextStartIndex, allowTextEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        binding.textViewSafPermissionInstructions.text = wordToSpan

        // setOnClickListener replaces any earlier listener, so rebinding a recycled holder never
        // stacks callbacks.
        binding.buttonHelp.setOnClickListener {
            helpClickLambda.invoke()
        }
        binding.buttonVideoTutorial.setOnClickListener {
            videoTutorialClickLambda.invoke()
        }
    }
}
