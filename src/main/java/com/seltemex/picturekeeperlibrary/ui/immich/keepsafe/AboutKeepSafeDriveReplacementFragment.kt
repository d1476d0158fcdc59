/*
 * Shows a full-height bottom sheet that explains KeepSafe drive replacement, fills its three body
 * messages with the name from getShortAppOrDriveName(), and wires a close button and a terms link.
 * onCreateDialog sizes the sheet to 99% of the screen height and opens it expanded once the dialog
 * is shown. onStart records each window's current navigation bar colour and light-icon flag in the
 * four previous* fields, then turns both the dialog and activity bars white. onDestroyView reads
 * those same fields back to restore both windows, so it relies on onStart having run first.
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
import com.seltemex.picturekeeperlibrary.databinding.FragmentAboutKeepSafeDriveReplacementBinding
import com.seltemex.picturekeeperlibrary.utils.applyKeepSafeStyling
import com.seltemex.picturekeeperlibrary.utils.getShortAppOrDriveName
import com.seltemex.picturekeeperlibrary.utils.openWebPage

class AboutKeepSafeDriveReplacementFragment : BottomSheetDialogFragment() {
  companion object {
    const val TAG = "AboutKeepSafeDriveReplacementSheet"
  }

  /**
   * Non-null only from onCreateView until onDestroyView clears it; reading binding outside that
   * span throws from the !!.
   */
  private var _binding: FragmentAboutKeepSafeDriveReplacementBinding? = null
  private val binding get() = _binding!!
  /**
   * Null means no value was captured for that window, and restoreNavigationBarWindow then leaves
   * that setting untouched.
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
    _binding =
      FragmentAboutKeepSafeDriveReplacementBinding.inflate(inflater, container, false)

    binding.textViewFirstBodyMessage.text =
      "Your files are automatically backed up to KeepSafe while you use " +
        "${getShortAppOrDriveName()}."
    binding.textViewSecondBodyMessage.text =
      "If your ${getShortAppOrDriveName()} is lost or no longer working, " +
        "you can request a replacement from the app."
    binding.textViewThirdBodyMessage.text =
      "We'll send you a replacement ${getShortAppOrDriveName()} drive pre-loaded with all " +
        "the files in your KeepSafe storage."

    // Only the first and third messages get the KeepSafe styling; the second stays plain.
    binding.textViewFirstBodyMessage.applyKeepSafeStyling()
    binding.textViewThirdBodyMessage.applyKeepSafeStyling()

    binding.buttonClose.setOnClickListener {
      dismiss()
    }

    binding.textViewTermsAndConditions.setOnClickListener {
      // requireActivity() throws if the fragment is no longer attached when the link is tapped.
      openWebPage(
        requireActivity(),
        getString(R.string.url_keep_safe_drive_replacement_policy)
      )
    }

    return binding.root
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = BottomSheetDialog(requireContext(), theme)
    // The sheet container is looked up in the show listener; if it is not found, the sheet keeps
    // its default size and behaviour.
    dialog.setOnShowListener {
      val bottomSheet =
        dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet) ?: return@setOnShowListener
      val displayMetrics = resources.displayMetrics
      // Sheet fills nearly the whole screen height and opens fully expanded
      val targetHeight = (displayMetrics.heightPixels * 0.99f).toInt()
      bottomSheet.layoutParams = bottomSheet.layoutParams.apply {
        height = targetHeight
      }
      bottomSheet.setBackgroundResource(R.drawable.bg_bottom_sheet_dialog_fragment)
      // Clips the sheet's content to the background drawable's outline so children cannot draw
      // outside its shape.
      bottomSheet.clipToOutline = true
      val behavior = BottomSheetBehavior.from(bottomSheet)
      // With peek height equal to the full height and skipCollapsed on, dragging down goes
      // straight from expanded to hidden with no collapsed middle state.
      behavior.peekHeight = targetHeight
      behavior.state = BottomSheetBehavior.STATE_EXPANDED
      behavior.skipCollapsed = true
      behavior.isDraggable = true
    }
    return dialog
  }

  override fun onStart() {
    super.onStart()
    val whiteColor =
      ContextCompat.getColor(requireContext(), R.color.white)
    // The dialog and the activity each have their own window and bar, so both are changed and
    // their previous values are stored separately.
    applyWhiteNavigationBarToWindow(
      window = dialog?.window,
      isDialogWindow = true,
      whiteColor = whiteColor
    )
    applyWhiteNavigationBarToWindow(
      window = activity?.window,
      isDialogWindow = false,
      whiteColor = whiteColor
    )
  }

  override fun onDestroyView() {
    // Restores run before super.onDestroyView, which dismisses the dialog, so dialog?.window can
    // still be reached here.
    restoreNavigationBarWindow(
      window = dialog?.window,
      isDialogWindow = true
    )
    restoreNavigationBarWindow(
      window = activity?.window,
      isDialogWindow = false
    )
    super.onDestroyView()
    // Cleared after super so the destroyed view hierarchy is no longer held.
    _binding = null
  }

  private fun applyWhiteNavigationBarToWindow(
    window: Window?,
    isDialogWindow: Boolean,
    whiteColor: Int
  ) {
    // A null window returns before anything is saved, so the matching previous* fields stay null.
    window ?: return
    val controller = WindowCompat.getInsetsController(window, window.decorView)
    if (isDialogWindow) {
      previousDialogNavigationBarColor = previousDialogNavigationBarColor ?: window.navigationBarColor
      previousDialogLightNavigationBars =
        previousDialogLightNavigationBars ?: controller.isAppearanceLightNavigationBars
    } else {
      previousActivityNavigationBarColor =
        previousActivityNavigationBarColor ?: window.navigationBarColor
      previousActivityLightNavigationBars =
        previousActivityLightNavigationBars ?: controller.isAppearanceLightNavigationBars
    }
    window.navigationBarColor = whiteColor
    // isNavigationBarContrastEnforced exists only from API 29; turning it off stops the system
    // from drawing a contrast scrim over the white bar.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      window.isNavigationBarContrastEnforced = false
    }
    // A light appearance gives dark navigation icons, which stay readable on the white bar.
    controller.isAppearanceLightNavigationBars = true
  }

  private fun restoreNavigationBarWindow(window: Window?, isDialogWindow: Boolean) {
    window ?: return
    val controller = WindowCompat.getInsetsController(window, window.decorView)
    if (isDialogWindow) {
      previousDialogNavigationBarColor?.let { window.navigationBarColor = it }
      previousDialogLightNavigationBars?.let { controller.isAppearanceLightNavigationBars = it }
    } else {
      previousActivityNavigationBarColor?.let { window.navigationBarColor = it }
      previousActivityLightNavigationBars?.let { controller.isAppearanceLightNavigationBars = it }
    }
  }
}
