/*
 * Shows a bottom sheet that collects a US phone number, reformats it as the user types, and passes
 * it on as "+1" plus ten digits. onAttach takes the parent fragment as the Listener, and
 * onCreateView inflates the binding and attaches the formatter and the submit handler. onStart
 * opens the sheet fully expanded. submit() strips the input to digits, checks there are exactly
 * ten, hands the result to the listener and dismisses. The binding exists only between
 * onCreateView and onDestroyView.
 */
package com.seltemex.picturekeeperlibrary.ui.immich.keepsafe.beneficiary

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.seltemex.picturekeeperlibrary.databinding.FragmentKeepSafeBeneficiaryInfoBottomSheetBinding

/**
 * Bottom sheet collecting the beneficiary's phone number.
 *
 * The parent fragment implements [Listener] to receive the validated
 * E.164 phone string.
 */
class KeepSafeBeneficiaryInfoBottomSheet : BottomSheetDialogFragment() {

    interface Listener {
        fun onBeneficiaryPhoneSubmitted(normalizedPhone: String)
    }

    private var _binding: FragmentKeepSafeBeneficiaryInfoBottomSheetBinding? = null
    /**
     * Non-null view of the binding; it throws if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    private lateinit var listener: Listener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws if the sheet is not shown as a child fragment, or if the parent does not
        // implement Listener.
        listener = requireParentFragment() as Listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentKeepSafeBeneficiaryInfoBottomSheetBinding.inflate(inflater, container, false)

        binding.editTextBeneficiaryPhone.addTextChangedListener(UsPhoneNumberFormatter())
        binding.buttonSubmit.setOnClickListener { submit() }

        return binding.root
    }

    override fun onStart() {
        super.onStart()
        (dialog as? BottomSheetDialog)?.findViewById<View>(
            com.google.android.material.R.id.design_bottom_sheet
        )?.let { sheet ->
            BottomSheetBehavior.from(sheet).apply {
                // Opening expanded with skipCollapsed set means a drag down dismisses the sheet
                // instead of stopping at the collapsed height.
                state = BottomSheetBehavior.STATE_EXPANDED
                skipCollapsed = true
            }
        }
    }

    private fun submit() {
        // Only digits are kept, so the formatter's brackets, space and dash are dropped, e.g.
        // "(555) 010-2030" becomes "5550102030".
        val rawDigits = binding.editTextBeneficiaryPhone.text
            ?.toString()
            .orEmpty()
            .filter { it.isDigit() }

        // The formatter caps input at ten digits, so this mainly rejects numbers that are still
        // incomplete.
        if (rawDigits.length != 10) {
            Toast.makeText(
                requireActivity(),
                "Please enter a valid 10-digit US phone number.",
                Toast.LENGTH_LONG,
            ).show()
            return
        }

        // For "5550102030" the listener receives "+15550102030".
        listener.onBeneficiaryPhoneSubmitted("+1$rawDigits")
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private inner class UsPhoneNumberFormatter : TextWatcher {
        /**
         * The flag is needed because s.replace fires afterTextChanged again, which would otherwise
         * recurse.
         */
        private var isEditing = false

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            if (isEditing || s == null) return
            isEditing = true

            // A leading country code 1 is removed when more than 10 digits are present, then digits
            // past the tenth are dropped, so pasted or extra input is cut to 10.
            val allDigits = s.toString().filter { it.isDigit() }
            // Example: pasted "+1 555 010 2030" gives "15550102030", which has eleven digits and
            // starts with 1, so it becomes "5550102030".
            val digits = (if (allDigits.length > 10 && allDigits.startsWith("1")) allDigits.drop(1) else allDigits).take(10)
            val formatted = formatUsPhoneNumber(digits)

            // When the text already matches, the replace is skipped and the editable is left
            // untouched.
            if (s.toString() != formatted) {
                s.replace(0, s.length, formatted)
            }
            isEditing = false
        }
    }

    /**
     * Builds the display form from up to ten digits: "555" becomes "(555", "55501" becomes "(555)
     * 01", and "5550102" becomes "(555) 010-2".
     */
    private fun formatUsPhoneNumber(digits: String): String {
        return when {
            digits.isEmpty() -> ""
            digits.length <= 3 -> "($digits"
            digits.length <= 6 -> {
                val area = digits.substring(0, 3)
                val remainder = digits.substring(3)
                "($area) $remainder"
            }
            else -> {
                val area = digits.substring(0, 3)
                val prefix = digits.substring(3, 6)
                val line = digits.substring(6)
                "($area) $prefix-$line"
            }
        }
    }

    companion object {
        /**
         * The class's simple name, kept as a constant string.
         */
        const val TAG = "KeepSafeBeneficiaryInfoBottomSheet"
    }
}
