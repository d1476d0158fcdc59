/*
 * Binds one page of a permission-instruction list. For its position it sets the item's text view
 * to a styled step string and loads the matching step image into the image view through Glide,
 * with a loading animation as placeholder. bind chooses the step from the position and from
 * isAnyUbModule(): when that is true, positions 1 to 4 use the four-step strings, and otherwise
 * positions 1 to 6 use the six-step strings. The last four helpers serve both flows by choosing
 * the string inside. Every step styles its first 12 characters; most also add bold dark ranges at
 * fixed offsets that must match the string resources.
 */
package com.seltemex.picturekeeperlibrary.ui.drivePermissions

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface.BOLD
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan

import com.bumptech.glide.request.RequestOptions
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.PermissionStepsItemLayoutBinding
import com.seltemex.picturekeeperlibrary.utils.isAnyUbModule
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp

class StepViewHolder(private var binding: PermissionStepsItemLayoutBinding):
    PermissionItemViewHolder(binding.root) {
    /**
     * Header range shared by every step string, from 0 up to but not including 12. Each step
     * string therefore needs at least 12 characters, or setSpan throws IndexOutOfBoundsException.
     */
    private val spanStartStepText = 0
    private val spanEndStepText = 12

    internal override fun bind(position: Int) {
        val context = binding.root.context

        // Example: at position 2 with isAnyUbModule() true, customizeTextForStep4ForPKCStep2ForUB
        // runs and loads the step_2_of_4 string. With it false, position 2 goes to
        // customizeTextForStep2, and position 4 reaches that same helper, which loads step_4_of_6.
        // Both cases show the same step_4 image. Positions not listed change neither view.
        if (isAnyUbModule()) {
            when (position) {
                1 -> customizeTextForStep3ForPKStep1ForUB(context)
                2 -> customizeTextForStep4ForPKCStep2ForUB(context)
                3 -> customizeTextForStep5ForPKCStep3ForUB(context)
                4 -> customizeTextForStep6ForPKCStep4ForUB(context)
            }
        } else {
            when (position) {
                1 -> customizeTextForStep1(context)
                2 -> customizeTextForStep2(context)
                3 -> customizeTextForStep3ForPKStep1ForUB(context)
                4 -> customizeTextForStep4ForPKCStep2ForUB(context)
                5 -> customizeTextForStep5ForPKCStep3ForUB(context)
                6 -> customizeTextForStep6ForPKCStep4ForUB(context)
            }
        }
    }

    /**
     * Used only in the six-step flow, at position 1. Only the header range is styled.
     */
    private fun customizeTextForStep1(context: Context) {
        val text = context.getString(R.string.saf_permission_android_10_step_1_of_6)
        val spannableString = SpannableString(text).apply {
            setSpan(RelativeSizeSpan(1.07f), spanStartStepText, spanEndStepText, 0)
            setSpan(StyleSpan(BOLD), spanStartStepText, spanEndStepText, 0)
            setSpan(ForegroundColorSpan(Color.parseColor("#FF0000")), spanStartStepText, spanEndStepText, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        binding.textView.text = spannableString

        // Glide shows the loading animation in the image view until the drawable is ready. into()
        // also cancels any request still pending on that view.
        val options = RequestOptions()
            .placeholder(R.drawable.loading_animation)
        GlideApp.with(context)
            .load(R.drawable.saf_permission_android10_step_1)
            .apply(options)
            .into(binding.imageView)
    }

    private fun customizeTextForStep2(context: Context) {
        val text = context.getString(R.string.saf_permission_android_10_step_2_of_6)
        val spannableString = SpannableString(text).apply {
            setSpan(RelativeSizeSpan(1.07f), spanStartStepText, spanEndStepText, 0)
            setSpan(StyleSpan(BOLD), spanStartStepText, spanEndStepText, 0)
            setSpan(ForegroundColorSpan(Color.parseColor("#FF0000")), spanStartStepText, spanEndStepText, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Besides the header, two more ranges, 42 to 63 and 69 to 81, are bold and mostly
            // opaque black.
            setSpan(StyleSpan(BOLD), 42, 63, 0)
            setSpan(ForegroundColorSpan(Color.parseColor("#CC000000")), 42, 63, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(StyleSpan(BOLD), 69, 81, 0)
            setSpan(ForegroundColorSpan(Color.parseColor("#CC000000")), 69, 81, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        binding.textView.text = spannableString

        val options = RequestOptions()
            .placeholder(R.drawable.loading_animation)
        GlideApp.with(context)
            .load(R.drawable.saf_permission_android10_step_2)
            .apply(options)
            .into(binding.imageView)
    }

    /**
     * isAnyUbModule() is checked again here and not passed in from bind. The chosen string matches
     * bind's mapping only while that function returns the same value across both calls.
     */
    private fun customizeTextForStep3ForPKStep1ForUB(context: Context) {
        val text = if (isAnyUbModule()) {
            context.getString(R.string.saf_permission_android_10_step_1_of_4)
        } else {
            context.getString(R.string.saf_permission_android_10_step_3_of_6)
        }
        val spannableString = SpannableString(text).apply {
            setSpan(RelativeSizeSpan(1.07f), spanStartStepText, spanEndStepText, 0)
            setSpan(StyleSpan(BOLD), spanStartStepText, spanEndStepText, 0)
            setSpan(ForegroundColorSpan(Color.parseColor("#FF0000")), spanStartStepText, spanEndStepText, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        binding.textView.text = spannableString

        val options = RequestOptions()
            .placeholder(R.drawable.loading_animation)
        GlideApp.with(context)
            .load(R.drawable.saf_permission_android10_step_3)
            .apply(options)
            .into(binding.imageView)
    }

    private fun customizeTextForStep4ForPKCStep2ForUB(context: Context) {
        val text = if (isAnyUbModule()) {
            context.getString(R.string.saf_permission_android_10_step_2_of_4)
        } else {
            context.getString(R.string.saf_permission_android_10_step_4_of_6)
        }
        val spannableString = SpannableString(text).apply {
            setSpan(RelativeSizeSpan(1.07f), spanStartStepText, spanEndStepText, 0)
            setSpan(StyleSpan(BOLD), spanStartStepText, spanEndStepText, 0)
            setSpan(ForegroundColorSpan(Color.parseColor("#FF0000")), spanStartStepText, spanEndStepText, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // Both variants start the second range at 50. It ends at 57 (7 characters) in the
            // four-step text and at 58 (8 characters) in the six-step text, so each string
            // resource must place its highlighted text at these offsets.
            val endIndex = if (isAnyUbModule()) 57 else 58
            setSpan(StyleSpan(BOLD), 50, endIndex, 0)
            setSpan(ForegroundColorSpan(Color.parseColor("#CC000000")), 50, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        binding.textView.text = spannableString

        val options = RequestOptions()
            .placeholder(R.drawable.loading_animation)
        GlideApp.with(context)
            .load(R.drawable.saf_permission_android10_step_4)
            .apply(options)
            .into(binding.imageView)
    }

    private fun customizeTextForStep5ForPKCStep3ForUB(context: Context) {
        val text = if (isAnyUbModule()) {
            context.getString(R.string.saf_permission_android_10_step_3_of_4)
        } else {
            context.getString(R.string.saf_permission_android_10_step_5_of_6)
        }
        val spannableString = SpannableString(text).apply {
            setSpan(RelativeSizeSpan(1.07f), spanStartStepText, spanEndStepText, 0)
            setSpan(StyleSpan(BOLD), spanStartStepText, spanEndStepText, 0)
            setSpan(ForegroundColorSpan(Color.parseColor("#FF0000")), spanStartStepText, spanEndStepText, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The same range, 20 to 46, is used for both the four-step and six-step strings, so
            // both texts must place the highlighted words at identical offsets.
            setSpan(StyleSpan(BOLD), 20, 46, 0)
            setSpan(ForegroundColorSpan(Color.parseColor("#CC000000")), 20, 46, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        binding.textView.text = spannableString

        val options = RequestOptions()
            .placeholder(R.drawable.loading_animation)
        GlideApp.with(context)
            .load(R.drawable.saf_permission_android10_step_5)
            .apply(options)
            .into(binding.imageView)
    }

    private fun customizeTextForStep6ForPKCStep4ForUB(context: Context) {
        val text = if (isAnyUbModule()) {
            context.getString(R.string.saf_permission_android_10_step_4_of_4)
        } else {
            context.getString(R.string.saf_permission_android_10_step_6_of_6)
        }
        val spannableString =  SpannableString(text).apply {
            setSpan(RelativeSizeSpan(1.07f), spanStartStepText, spanEndStepText, 0)
            setSpan(StyleSpan(BOLD), spanStartStepText, spanEndStepText, 0)
            setSpan(ForegroundColorSpan(Color.parseColor("#FF0000")), spanStartStepText, spanEndStepText, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // As in the other shared helpers, range 19 to 25 is used for both string variants and
            // must match both texts.
            setSpan(StyleSpan(BOLD), 19, 25, 0)
            setSpan(ForegroundColorSpan(Color.parseColor("#CC000000")), 19, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        binding.textView.text = spannableString

        val options = RequestOptions()
            .placeholder(R.drawable.loading_animation)
        GlideApp.with(context)
            .load(R.drawable.saf_permission_android10_step_6)
            .apply(options)
            .into(binding.imageView)
    }
}
