/*
 * Shows a bottom sheet that collects the requester's first name, last name and email, with the
 * fields prefilled from the stored user prefs. onAttach takes the parent fragment as the Listener,
 * and onCreateView fills the fields and wires the submit button. submit() trims the input, checks
 * that both names are present and that the email matches the platform email pattern, then calls
 * the listener and dismisses. The binding is dropped in onDestroyView.
 */
package com.seltemex.picturekeeperlibrary.ui.immich.keepsafe.beneficiary

import android.content.Context
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.seltemex.picturekeeperlibrary.databinding.FragmentKeepSafeRequesterInfoBottomSheetBinding
import com.seltemex.picturekeeperlibrary.ui.prefs

/**
 * Collects requester contact info (first name, last name, email).
 */
class KeepSafeRequesterInfoBottomSheet : BottomSheetDialogFragment() {

    interface Listener {
        fun onRequesterInfoSubmitted(firstName: String, lastName: String, email: String)
    }

    private var _binding: FragmentKeepSafeRequesterInfoBottomSheetBinding? = null
    private val binding get() = _binding!!

    private lateinit var listener: Listener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws if there is no parent fragment, or if the parent does not implement Listener.
        listener = requireParentFragment() as Listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentKeepSafeRequesterInfoBottomSheetBinding.inflate(inflater, container, false)
        // Only the stored values are read here; nothing in this sheet writes edits back to prefs.
        binding.editTextFirstName.setText(prefs.userFirstName)
        binding.editTextLastName.setText(prefs.userLastName)
        binding.editTextEmail.setText(prefs.userEmail)
        binding.buttonSubmit.setOnClickListener { submit() }
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        (dialog as? BottomSheetDialog)?.findViewById<View>(
            com.google.android.material.R.id.design_bottom_sheet,
        )?.let { sheet ->
            BottomSheetBehavior.from(sheet).apply {
                state = BottomSheetBehavior.STATE_EXPANDED
                skipCollapsed = true
            }
        }
    }

    private fun submit() {
        // Trimming turns whitespace-only input into an empty string, so it fails the name check
        // below.
        val firstName = binding.editTextFirstName.text?.toString()?.trim().orEmpty()
        val lastName = binding.editTextLastName.text?.toString()?.trim().orEmpty()
        val email = binding.editTextEmail.text?.toString()?.trim().orEmpty()

        if (firstName.isEmpty() || lastName.isEmpty()) {
            Toast.makeText(requireActivity(), "Please enter your first and last name.", Toast.LENGTH_LONG).show()
            return
        }
        // An empty email is rejected before the pattern is tried; anything else must match
        // Patterns.EMAIL_ADDRESS.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(requireActivity(), "Please enter a valid email address.", Toast.LENGTH_LONG).show()
            return
        }

        // The listener receives the trimmed values, and the sheet closes only after a successful
        // validation.
        listener.onRequesterInfoSubmitted(firstName, lastName, email)
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding stops the sheet holding views after they are destroyed; any later
        // use of the binding would throw.
        _binding = null
    }

    companion object {
        const val TAG = "KeepSafeRequesterInfoBottomSheet"
    }
}
