/*
 * Shows a bottom sheet about the KeepSafe beneficiary feature, with a close button and a link that
 * opens the policy page. onCreateDialog makes the sheet open fully expanded at almost the full
 * screen height. While the sheet is started, both the dialog window and the host activity window
 * get a white navigation bar with dark buttons. The previous colour and light-bar flag of each
 * window are saved in four fields in onStart and written back in onDestroyView.
 */
package com.seltemex.picturekeeperlibrary.ui.immich.keepsafe.beneficiary

import android.os.Build
import android.os.Bundle
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentAboutKeepSafeBeneficiaryBinding
import com.seltemex.picturekeeperlibrary.utils.applyKeepSafeStyling
import com.seltemex.picturekeeperlibrary.utils.getShortAppOrDriveName
import com.seltemex.picturekeeperlibrary.utils.openWebPage

class AboutKeepSafeBeneficiaryFragment : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "AboutKeepSafeBeneficiarySheet"
    }

    private var _binding: FragmentAboutKeepSafeBeneficiaryBinding? = null
    private val binding get() = _binding!!

    /**
     * Values saved by applyWhiteNavigationBarToWindow and written back by
     * restoreNavigationBarWindow. Null means nothing was saved for that window, so restore leaves
     * it unchanged.
     */
    private var previousDialogNavigationBarColor: Int? = null
    private var previousDialogLightNavigationBars: Boolean? = null
    private var previousActivityNavigationBarColor: Int? = null
    private var previousActivityLightNavigationBars: Boolean? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAboutKeepSafeBeneficiaryBinding.inflate(inflater, container, false)

        // Built at run time so the message includes the name from getShortAppOrDriveName.
        binding.textViewThirdBodyMessage.text =
            "If the unexpected happens, your beneficiary can request that your files be shipped to them on a ${getShortAppOrDriveName()} drive."

        binding.textViewFirstBodyMessage.applyKeepSafeStyling()

        binding.buttonClose.setOnClickListener {
            dismiss()
        }

        binding.textViewTermsAndConditions.setOnClickListener {
            openWebPage(requireActivity(), getString(R.string.url_keep_safe_beneficiary_policy))
        }

        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)

        // The sheet view exists only once the dialog is shown, so sizing happens in the show
        // listener. If the view is not found, the sheet keeps its default layout.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheet = dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)

            if (bottomSheet != null) {
                val screenHeight = resources.displayMetrics.heightPixels
                // Uses 99% of the display height, for example 2400 px gives 2376 px, as both the
                // sheet height and the peek height.
                val targetHeight = (screenHeight * 0.99f).toInt()

                val layoutParams = bottomSheet.layoutParams
                layoutParams.height = targetHeight
                bottomSheet.layoutParams = layoutParams
                bottomSheet.setBackgroundResource(R.drawable.bg_bottom_sheet_dialog_fragment)
                // Clips the content to the background's outline so children follow its shape.
                bottomSheet.clipToOutline = true

                val behavior = BottomSheetBehavior.from(bottomSheet)

                behavior.peekHeight = targetHeight
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                // With skipCollapsed, dragging the sheet down hides it instead of stopping at a
                // collapsed state, and isDraggable keeps drag-to-dismiss working.
                behavior.skipCollapsed = true
                behavior.isDraggable = true
            }
        }

        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Both windows are styled, as the dialog window and the activity window each carry their
        // own navigation bar settings.
        val whiteNavBarColor = ContextCompat.getColor(requireContext(), R.color.white)
        applyWhiteNavigationBarToWindow(
            window = dialog?.window,
            isDialogWindow = true,
            whiteColor = whiteNavBarColor
        )
        applyWhiteNavigationBarToWindow(
            window = activity?.window,
            isDialogWindow = false,
            whiteColor = whiteNavBarColor
        )
    }

    override fun onDestroyView() {
        // Restored before super.onDestroyView, while the dialog and its window still exist.
        restoreNavigationBarWindow(
            window = dialog?.window,
            isDialogWindow = true
        )
        restoreNavigationBarWindow(
            window = activity?.window,
            isDialogWindow = false
        )
        super.onDestroyView()
        _binding = null
    }

    private fun applyWhiteNavigationBarToWindow(
        window: Window?,
        isDialogWindow: Boolean,
        whiteColor: Int
    ) {
        if (window == null) return

        // The light-bar flag is read through the insets controller before it is changed, so it can
        // be put back later.
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        if (isDialogWindow) {
            previousDialogNavigationBarColor = previousDialogNavigationBarColor ?: window.navigationBarColor
            previousDialogLightNavigationBars = previousDialogLightNavigationBars ?: insetsController.isAppearanceLightNavigationBars
        } else {
            previousActivityNavigationBarColor = previousActivityNavigationBarColor ?: window.navigationBarColor
            previousActivityLightNavigationBars = previousActivityLightNavigationBars ?: insetsController.isAppearanceLightNavigationBars
        }

        window.navigationBarColor = whiteColor
        // isNavigationBarContrastEnforced exists only from API 29 (Q), and turning it off stops
        // the system adding a scrim over the white bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }
        // Dark navigation buttons, so they stay visible on white.
        insetsController.isAppearanceLightNavigationBars = true
    }

    private fun restoreNavigationBarWindow(
        window: Window?,
        isDialogWindow: Boolean
    ) {
        if (window == null) return

        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        if (isDialogWindow) {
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
}
