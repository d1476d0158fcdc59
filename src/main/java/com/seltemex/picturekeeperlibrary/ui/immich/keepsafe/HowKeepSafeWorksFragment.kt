/*
 * Shows a bottom sheet almost as tall as the screen, with a two-colour title and a close button,
 * and keeps the navigation bar white while the sheet is open. onCreateDialog sizes and expands the
 * sheet each time the dialog is shown, and onCreateView inflates the layout and styles it. onStart
 * paints the navigation bars of both the dialog window and the host activity window white. Before
 * doing so it saves each window's earlier colour and light-icon flag in four nullable fields.
 * onDestroyView writes those saved values back before the binding is cleared.
 */
package com.seltemex.picturekeeperlibrary.ui.immich.keepsafe

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentHowKeepSafeWorksBinding
import com.seltemex.picturekeeperlibrary.utils.TextViewStyle
import com.seltemex.picturekeeperlibrary.utils.applyStyles

class HowKeepSafeWorksFragment : BottomSheetDialogFragment() {

    private var _binding: FragmentHowKeepSafeWorksBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Null means nothing has been saved yet. The elvis assignments below keep the first value
     * captured, so a later onStart cannot overwrite the original with the white already applied.
     */
    private var previousDialogNavigationBarColor: Int? = null
    private var previousDialogLightNavigationBars: Boolean? = null
    private var previousActivityNavigationBarColor: Int? = null
    private var previousActivityLightNavigationBars: Boolean? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHowKeepSafeWorksBinding.inflate(inflater, container, false)
        // The title is built from two segments at weight 600: "Keep" in the red colour and "Safe"
        // in the black colour.
        binding.textViewTitle.applyStyles(
            listOf(
                TextViewStyle(
                    text = "Keep",
                    fontWeight = 600,
                    color = R.color.colorKeepSafeRed ),
                TextViewStyle(
                    text = "Safe",
                    fontWeight = 600,
                    color = R.color.colorKeepSafeBlack ),
            )
        )

        binding.buttonClose.setOnClickListener{
            dismiss()
        }

        return binding.root
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme).apply {
            setOnShowListener {
                // If the Material sheet container is not found, the listener returns early and the
                // dialog keeps its default sizing.
                val bottomSheet = findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet) ?: return@setOnShowListener
                // The height is 99% of the display height; for example, 2400 px becomes 2376 px.
                val height = (resources.displayMetrics.heightPixels * 0.99f).toInt()
                bottomSheet.layoutParams = bottomSheet.layoutParams.apply {
                    this.height = height
                }

                bottomSheet.setBackgroundResource(R.drawable.bg_bottom_sheet_dialog_fragment)
                // Child views are clipped to the outline of the background drawable.
                bottomSheet.clipToOutline = true

                BottomSheetBehavior.from(bottomSheet).apply {
                    // With the peek height equal to the full height and skipCollapsed set, there
                    // is no shorter resting state between expanded and hidden.
                    peekHeight = height
                    state = BottomSheetBehavior.STATE_EXPANDED
                    skipCollapsed = true
                    isDraggable = true
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // The colour is resolved once and shared by both windows.
        val whiteColor = ContextCompat.getColor(requireContext(), R.color.white)
        // The dialog has a window separate from the activity's, so each window gets its own call
        // and its own saved values.
        applyWhiteNavigationBarToWindow(dialog?.window, isDialogWindow = true, whiteColor = whiteColor)
        applyWhiteNavigationBarToWindow(activity?.window, isDialogWindow = false, whiteColor = whiteColor)
    }

    override fun onDestroyView() {
        // Restoring happens before super.onDestroyView, while dialog still refers to the sheet's
        // dialog.
        restoreNavigationBarWindow(dialog?.window, isDialogWindow = true)
        restoreNavigationBarWindow(activity?.window, isDialogWindow = false)
        super.onDestroyView()
        _binding = null
    }

    private fun applyWhiteNavigationBarToWindow(
        window: Window?,
        isDialogWindow: Boolean,
        whiteColor: Int
    ) {
        // A null window is skipped, for example when there is no dialog or the fragment is
        // detached.
        window ?: return

        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        if (isDialogWindow) {
            previousDialogNavigationBarColor = previousDialogNavigationBarColor ?: window.navigationBarColor
            previousDialogLightNavigationBars = previousDialogLightNavigationBars ?: insetsController.isAppearanceLightNavigationBars
        } else {
            previousActivityNavigationBarColor = previousActivityNavigationBarColor ?: window.navigationBarColor
            previousActivityLightNavigationBars = previousActivityLightNavigationBars ?: insetsController.isAppearanceLightNavigationBars
        }

        window.navigationBarColor = whiteColor
        // isNavigationBarContrastEnforced exists only from API 29. Turning it off stops the system
        // from drawing a contrast scrim over the white bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }
        // Light navigation bars use dark icons, which stay readable on white.
        insetsController.isAppearanceLightNavigationBars = true
    }

    private fun restoreNavigationBarWindow(
        window: Window?,
        isDialogWindow: Boolean
    ) {
        window ?: return

        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        if (isDialogWindow) {
            // The saved fields are never cleared, so every restore writes back the values captured
            // on the first onStart.
            previousDialogNavigationBarColor?.let { window.navigationBarColor = it }
            previousDialogLightNavigationBars?.let {
                insetsController.isAppearanceLightNavigationBars = it
            }
        } else {
            previousActivityNavigationBarColor?.let { window.navigationBarColor = it }
            previousActivityLightNavigationBars?.let {
                insetsController.isAppearanceLightNavigationBars = it
            }
        }
    }

    companion object {
        /**
         * Tag string for this sheet.
         */
        const val TAG = "HowKeepSafeWorksSheet"
    }
}
