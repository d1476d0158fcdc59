/*
 * Shows a bottom sheet where the user picks an output file type (JPG, PNG or PDF) for a greeting
 * card, then shares it, saves it to a drive or saves it to the device. The "isSinglePageTemplate"
 * argument sets the instructions text, whether the printing-tips link appears, which spinner entry
 * starts selected and which entry carries the suggested tag. Each action button reads the
 * spinner's current position, passes the matching type to the listener taken from the parent
 * fragment in onAttach, and then dismisses the sheet. onCreateDialog makes the sheet open fully
 * expanded once it is shown.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.SendGreetingCardBottomSheetLayoutBinding
import com.seltemex.picturekeeperlibrary.utils.dpToPx
import com.seltemex.picturekeeperlibrary.utils.isChromeOS
import com.seltemex.picturekeeperlibrary.utils.openWebPage
import com.seltemex.picturekeeperlibrary.utils.shortDriveName
import kotlin.properties.Delegates

class SendGreetingCardBottomSheetFragment : BottomSheetDialogFragment() {

    private var _binding: SendGreetingCardBottomSheetLayoutBinding? = null
    /**
     * Throws a NullPointerException if read before onCreateView has assigned the binding.
     */
    private val binding
        get() = _binding!!

    /**
     * The notNull delegate throws IllegalStateException if this is read before onCreateView sets
     * it, so the adapter callbacks that read it run only after that assignment.
     */
    private var isSinglePageTemplate by Delegates.notNull<Boolean>()
    lateinit var listener: CardSendingOptionsBottomSheetListener

    /**
     * Order matters: spinner positions index straight into this list, and index 0 (JPG) and 2
     * (PDF) are hardcoded for the icon, the suggested tag and the default selection below.
     */
    val fileTypeOptions = listOf(
        OutputFileType.JPG,
        OutputFileType.PNG,
        OutputFileType.PDF
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = SendGreetingCardBottomSheetLayoutBinding.inflate(
            inflater,
            container,
            false
        )

        // requireArguments throws if the fragment has no arguments; a missing key makes getBoolean
        // return false, which selects the print layout.
        isSinglePageTemplate = requireArguments().getBoolean("isSinglePageTemplate")

        binding.buttonClose.setOnClickListener { dismiss() }

        binding.textViewInstructions.text = resources.getString(
            if (isSinglePageTemplate) R.string.greeting_card_optimized_for_digital
                else R.string.greeting_card_optimized_for_print
        )

        binding.textViewShowPrintingTips.visibility =
            if (isSinglePageTemplate) View.GONE else View.VISIBLE
        binding.textViewShowPrintingTips.setOnClickListener {
            openWebPage(
                requireActivity(),
                resources.getString(R.string.url_greeting_card_maker_printing_tips)
            )
        }

        // The spinner position maps directly to the list, so position 2 sends PDF; the other two
        // buttons work the same way.
        binding.buttonShare.setOnClickListener {
            listener.onShareButtonClicked(
                fileTypeOptions[binding.spinnerFileType.selectedItemPosition]
            )
            dismiss()
        }
        binding.buttonSaveToDrive.text = "Save to $shortDriveName"
        binding.buttonSaveToDrive.setOnClickListener {
            listener.onSaveToDriveButtonClicked(
                fileTypeOptions[binding.spinnerFileType.selectedItemPosition]
            )
            dismiss()
        }
        binding.buttonSaveToPhone.text = "Save to ${if (isChromeOS()) "Chromebook" else "Phone"}"
        binding.buttonSaveToPhone.setOnClickListener {
            listener.onSaveToPhoneButtonClicked(
                fileTypeOptions[binding.spinnerFileType.selectedItemPosition]
            )
            dismiss()
        }

        binding.spinnerFileType.adapter = object : ArrayAdapter<OutputFileType>(
            requireActivity(),
            0,
            fileTypeOptions
        ) {
            // The collapsed spinner always shows the currently selected file type
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                return getItemView(
                    position = binding.spinnerFileType.selectedItemPosition,
                    convertView,
                    parent
                )
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val itemView = getItemView(position, convertView, parent)
                // The extra padding goes only on drop-down rows, so the collapsed spinner keeps
                // the layout's own spacing.
                itemView.setPadding(dpToPx(8f), dpToPx(16f), dpToPx(20f), dpToPx(16f))
                return itemView
            }

            private fun getItemView(position: Int, convertView: View?, parent: ViewGroup): View {
                // A recycled convertView is reused as is, so the icon, name and tag visibility are
                // all set again below to avoid showing a previous row's values.
                val itemView = convertView ?: LayoutInflater.from(context).inflate(
                    R.layout.send_greeting_card_file_type_dropdown_item,
                    parent,
                    false
                )

                val fileTypeIcon = itemView.findViewById<ImageView>(R.id.imageView_file_type_icon)
                val fileTypeName = itemView.findViewById<TextView>(R.id.textView_file_type)
                val suggestedTag = itemView.findViewById<TextView>(R.id.textView_suggested_tag)

                // Only position 2 (PDF) gets the document icon; JPG and PNG share the photo icon.
                fileTypeIcon.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        if (position == 2) R.drawable.ic_document else R.drawable.ic_photo_outline,
                        null
                    )
                )
                fileTypeName.text = fileTypeOptions[position].name
                // Since && binds tighter than ||, the tag marks JPG for single-page templates and
                // PDF for the rest, which matches the default selection set below.
                suggestedTag.visibility =
                    if (position == 0 && isSinglePageTemplate ||
                        position == 2 && !isSinglePageTemplate) View.VISIBLE
                    else View.GONE

                return itemView
            }
        }
        // For example, a multi-page template opens with PDF selected and a single-page one with
        // JPG.
        binding.spinnerFileType.setSelection(if (isSinglePageTemplate) 0 else 2)

        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // requireParentFragment throws if this fragment is not hosted inside another fragment;
            // a parent that does not implement the listener is rethrown as a ClassCastException
            // with a clearer message.
            listener = requireParentFragment() as CardSendingOptionsBottomSheetListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement CardSendOptionsBottomSheetListener")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)

        // The sheet's container view exists only once the dialog is shown, so the behavior is
        // adjusted in the show listener and not at creation.
        dialog.setOnShowListener {
            val bottomSheet = dialog.findViewById<FrameLayout>(
                com.google.android.material.R.id.design_bottom_sheet
            )

            bottomSheet?.let {
                BottomSheetBehavior.from(it).apply {
                    it.layoutParams = bottomSheet.layoutParams
                    // Opens the sheet at full height instead of its collapsed peek height;
                    // dragging stays enabled, so the user can still swipe it away.
                    state = BottomSheetBehavior.STATE_EXPANDED
                    isDraggable = true
                }
            }
        }

        return dialog
    }
}
