/*
 * Bottom sheet that picks a birthday month and reports it to its parent fragment. The parent
 * passes the current value as year-month-day in the "formattedBirthdayString" argument, and its
 * month preselects a NumberPicker that shows MONTHS. Confirming sends the chosen month, with the
 * year fixed at 1900 and the day at 01, through DatePickerBottomSheetListener. The listener is
 * resolved in onAttach, which runs before onCreateView wires the buttons.
 */
package com.seltemex.picturekeeperlibrary.ui.onboarding

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentDatePickerBottomSheetBinding
import com.seltemex.picturekeeperlibrary.utils.MONTHS
import com.seltemex.picturekeeperlibrary.utils.isNumeric

class DatePickerBottomSheetFragment : BottomSheetDialogFragment() {

    /** Store the DatePicker in memory when the Fragment View is created. */
    private var _binding: FragmentDatePickerBottomSheetBinding? = null
    /** Always access the DatePicker as non-null. (DatePicker should only be used while it is in memory.) */
    private val binding get() = _binding!!
    /**
     * Set in onAttach from the parent fragment, so this sheet must be shown from a fragment's
     * child fragment manager.
     */
    lateinit var listener: DatePickerBottomSheetListener
    /**
     * These two strings act as a gate: getFormattedBirthdayString returns null unless both are
     * non-empty, and the day string is filled only from the argument.
     */
    var monthToDisplayString = ""
    var dayToDisplayString = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDatePickerBottomSheetBinding.inflate(inflater, container, false)

        binding.monthPicker.let {
            it.displayedValues = MONTHS
            it.minValue = 0
            it.maxValue = MONTHS.size - 1
        }
        binding.buttonConfirmBirthday.setOnClickListener {
            listener.onDatePickerSubmitButtonClicked(getFormattedBirthdayString())
            dismiss()
        }
        binding.buttonGoBack.setOnClickListener {
            dismiss()
        }
        // Keeps the month label in step with the wheel, while the submitted value is read from the
        // picker position itself.
        binding.monthPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            monthToDisplayString = MONTHS[newVal]
        }

        val formattedBirthdayString = requireArguments().getString("formattedBirthdayString")
        // A missing or empty argument falls back to "1900-01-01", which selects the first month
        // and sets the day string to "1".
        setDatePickerUsingFormattedBirthdayString(if (formattedBirthdayString.isNullOrEmpty()) "1900-01-01" else formattedBirthdayString)
        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // requireParentFragment throws IllegalStateException when there is no parent fragment;
            // only a failed cast is rethrown with this message.
            listener = requireParentFragment() as DatePickerBottomSheetListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement DatePickerBottomSheetListener")
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)

        dialog.setOnShowListener {
            val bottomSheet = dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                val layoutParams = bottomSheet.layoutParams
                bottomSheet.layoutParams = layoutParams
                // Once shown, the sheet opens fully expanded and cannot be dragged down, so the
                // two buttons are the way to dismiss it.
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.isDraggable = false
            }
        }
        return dialog
    }

    private fun setDatePickerUsingFormattedBirthdayString(formattedBirthdayString: String?) {
        if (formattedBirthdayString == null) return
        // For "1985-07-23" the parts are "1985", "07" and "23": the day string becomes "23", the
        // picker moves to index 6, and the label becomes MONTHS[6]. The month part must lie
        // between 1 and MONTHS.size for the MONTHS lookup.
        val brokenString = formattedBirthdayString.split("-")
        if (brokenString.size < 3) return
        val month = brokenString[1]
        val day = brokenString[2]
        if (month.isNumeric() && day.isNumeric()) {
            dayToDisplayString = day.toInt().toString()
            monthToDisplayString = MONTHS[month.toInt() - 1]
            binding.monthPicker.value = month.toInt() - 1
        }
    }

    private fun getFormattedBirthdayString(): String? {
        return if (monthToDisplayString.isNotEmpty() && dayToDisplayString.isNotEmpty()) {
            // Only the selected month is kept; the year is fixed to 1900 and the day to 01.
            val monthInt = binding.monthPicker.value + 1
            val formattedMonthInt = if (monthInt < 10) "0$monthInt" else "$monthInt"
            "1900-$formattedMonthInt-01"
        } else null
    }
}
