/*
 * Shows the user's KeepSafe beneficiaries as up to two cards, and lets the user add or remove them
 * through the PKC API. Every change ends by calling loadBeneficiaries again, which replaces the
 * cached list and redraws the cards, counter, empty slot and add button through
 * renderBeneficiaries. Adding one goes through a chain: the requester sheet collects name and
 * email, then updateUser runs if either differs from the stored prefs (with a password prompt when
 * the email changed), then the phone sheet, then addBeneficiary. Async results come back on the
 * main thread and are dropped if the view binding has already been cleared.
 */
package com.seltemex.picturekeeperlibrary.ui.immich.keepsafe.beneficiary

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentKeepSafeManageBeneficiaryBinding
import com.seltemex.picturekeeperlibrary.databinding.ItemKeepSafeBeneficiaryCardBinding
import com.seltemex.picturekeeperlibrary.databinding.PasswordPromptAlertDialogLayoutBinding
import com.seltemex.picturekeeperlibrary.network.pkcApi.PkcApiService
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.Beneficiary
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.UpdateUserRequest
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.openWebPage
import com.seltemex.picturekeeperlibrary.utils.toTitleCase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class KeepSafeManageBeneficiaryFragment: BaseFragment(), KeepSafeRequesterInfoBottomSheet.Listener, KeepSafeBeneficiaryInfoBottomSheet.Listener {
    /**
     * Throws if read before onCreateView or after onDestroyView, so async callbacks test _binding
     * rather than using this getter.
     */
    private val binding get() = _binding!!
    private var _binding: FragmentKeepSafeManageBeneficiaryBinding? = null
    private val mainViewModel: MainViewModel by activityViewModels()
    /**
     * Slot cap shared by the click guards and renderBeneficiaries; the layout only has two cards,
     * so list entries past index 1 are never shown.
     */
    private val maxBeneficiaries = 2
    /**
     * Last list loaded from the server. Index 0 feeds card 1 and index 1 feeds card 2, and both
     * remove buttons read it when tapped, so they always act on the latest load.
     */
    private var beneficiaries: List<Beneficiary> = emptyList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentKeepSafeManageBeneficiaryBinding.inflate(inflater, container, false)

        binding.buttonClose.setOnClickListener { mainViewModel.removeCurrentFragment() }
        // The guard keeps the sheet from opening when the list is already full, even if the
        // button's disabled state has not been redrawn yet.
        binding.buttonAddBeneficiary.setOnClickListener {
            if (beneficiaries.size >= maxBeneficiaries) return@setOnClickListener
            showRequesterInfoBottomSheet()
        }
        binding.emptySlot.setOnClickListener {
            if (beneficiaries.size >= maxBeneficiaries) return@setOnClickListener
            showRequesterInfoBottomSheet()
        }
        binding.textViewTerms.setOnClickListener {
            openWebPage(requireActivity(), getString(R.string.url_keep_safe_beneficiary_policy))
        }
        binding.textViewAbout.setOnClickListener {
            // The tag lookup stops a quick double tap from stacking two copies of the about sheet.
            if (parentFragmentManager.findFragmentByTag("AboutKeepSafeBeneficiarySheet") == null) {
                AboutKeepSafeBeneficiaryFragment().show(parentFragmentManager, "AboutKeepSafeBeneficiarySheet")
            }
        }
        binding.cardBeneficiary1.buttonRemoveBeneficiary.setOnClickListener {
            // getOrNull yields null when no beneficiary holds this slot, and
            // confirmRemoveBeneficiary then does nothing.
            confirmRemoveBeneficiary(beneficiaries.getOrNull(0))
        }
        binding.cardBeneficiary2.buttonRemoveBeneficiary.setOnClickListener {
            confirmRemoveBeneficiary(beneficiaries.getOrNull(1))
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first load starts once the view exists, because loadBeneficiaries writes to the
        // binding right away.
        loadBeneficiaries()
    }

    /**
     * Shows the spinner, runs fetchBeneficiaries on the IO dispatcher, then shows the content
     * again. On a success response the cached list is replaced; on any failure it is set to empty,
     * so the screen shows zero filled slots. Every path ends in renderBeneficiaries.
     */
    private fun loadBeneficiaries() {
        binding.progressBar.visibility = View.VISIBLE
        binding.constraintLayoutBeneficiaryContent.visibility = View.GONE
        viewLifecycleOwner.lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { fetchBeneficiaries() }
            // The view may have been destroyed while the request was running; going on would hit
            // the throwing binding getter.
            if (_binding == null) return@launch
            binding.progressBar.visibility = View.GONE
            binding.constraintLayoutBeneficiaryContent.visibility = View.VISIBLE
            val response = result.getOrNull()
            if (response != null && response.isSuccessful) {
                val body = response.body()
                // The HTTP call can succeed while the body reports a failure, so the body's status
                // must also equal "success" (any case). A null body fails this check.
                if (body?.status.equals("success", true)) {
                    beneficiaries = body?.beneficiaries ?: emptyList()
                    logMessage("Loaded ${beneficiaries.size} KeepSafe beneficiaries")
                } else {
                    logMessage("listKeepSafeBeneficiaries returned non-success status: ${body?.status}, message: ${body?.message}")
                    Toast.makeText(
                        requireActivity(),
                        body?.message ?: "Unable to load beneficiaries.",
                        Toast.LENGTH_LONG
                    ).show()
                    beneficiaries = emptyList()
                }
            } else {
                // Logs the thrown exception if there was one; otherwise it logs the server's error
                // body.
                logMessage("Failed to list KeepSafe beneficiaries: ${result.exceptionOrNull()?.message ?: response?.errorBody()?.string()}")
                Toast.makeText(
                    requireActivity(),
                    "Unable to load beneficiaries. Please try again.",
                    Toast.LENGTH_LONG
                ).show()
                beneficiaries = emptyList()
            }
            renderBeneficiaries()
        }
    }

    /**
     * Redraws everything that depends on the list size. For example, one beneficiary shows card 1,
     * hides card 2, sets the counter to "1 of 2 slots filled", and titles the open slot
     * "Beneficiary slot 2 · open".
     */
    private fun renderBeneficiaries() {
        val first = beneficiaries.getOrNull(0)
        val second = beneficiaries.getOrNull(1)

        binding.cardBeneficiary1.root.visibility = if (first != null) View.VISIBLE else View.GONE
        binding.cardBeneficiary2.root.visibility = if (second != null) View.VISIBLE else View.GONE

        first?.let { populateBeneficiaryCard(binding.cardBeneficiary1, it, R.drawable.bg_beneficiary_avatar_1) }
        second?.let { populateBeneficiaryCard(binding.cardBeneficiary2, it, R.drawable.bg_beneficiary_avatar_2) }

        binding.textViewSlotCounter.text = "${beneficiaries.size} of $maxBeneficiaries slots filled"

        val isFull = beneficiaries.size >= maxBeneficiaries
        binding.emptySlot.visibility = if (isFull) View.GONE else View.VISIBLE
        binding.textViewEmptySlotTitle.text = "Beneficiary slot ${beneficiaries.size + 1} · open"

        binding.buttonAddBeneficiary.isEnabled = !isFull
        // Both branches set every property in full, because the same button moves between the full
        // and open states across reloads. The open branch has to restore the plus icon and its
        // white tint after the full branch cleared them.
        if (isFull) {
            binding.buttonAddBeneficiary.text = "Both slots filled"
            binding.buttonAddBeneficiary.setBackgroundResource(R.drawable.button_rectangular_color_gray)
            binding.buttonAddBeneficiary.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_gray_90))
            binding.buttonAddBeneficiary.setCompoundDrawables(null, null, null, null)
        } else {
            binding.buttonAddBeneficiary.text = "Add a beneficiary"
            binding.buttonAddBeneficiary.setBackgroundResource(R.drawable.button_rectangular_ripple_color_primary)
            binding.buttonAddBeneficiary.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            binding.buttonAddBeneficiary.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_plus, 0, 0, 0)
            TextViewCompat.setCompoundDrawableTintList(binding.buttonAddBeneficiary,
                ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.white)))
        }
    }

    /**
     * The status test is case-insensitive, and only "completed" counts as verified; any other
     * value, including null, shows the pending pill. A null or blank name becomes "Pending
     * beneficiary", whose initials are "PB".
     */
    private fun populateBeneficiaryCard(
        card: ItemKeepSafeBeneficiaryCardBinding,
        beneficiary: Beneficiary,
        avatarBackgroundRes: Int,
    ) {
        val isCompleted = beneficiary.status.equals("completed", ignoreCase = true)
        val displayName = beneficiary.name
            ?.takeIf { it.isNotBlank() }
            ?.let { toTitleCase(it) }
            ?: "Pending beneficiary"

        card.textViewBeneficiaryName.text = displayName
        card.textViewBeneficiaryAdded.text = formatAddedDate(beneficiary.sent_at)
        card.textViewAvatarInitials.text = buildInitials(displayName)
        card.textViewAvatarInitials.setBackgroundResource(avatarBackgroundRes)
        // A missing phone becomes an empty string, which the formatter returns as empty.
        card.textViewBeneficiaryPhone.text = formatUsPhoneForDisplay(beneficiary.phone ?: "")

        if (isCompleted) {
            card.statusPill.setBackgroundResource(R.drawable.bg_status_pill_verified)
            card.statusDot.setBackgroundResource(R.drawable.bg_status_dot_verified)
            card.textViewBeneficiaryStatus.text = "Verified"
            card.textViewBeneficiaryStatus.setTextColor(0xFF2F6848.toInt())
        } else {
            card.statusPill.setBackgroundResource(R.drawable.bg_status_pill_pending)
            card.statusDot.setBackgroundResource(R.drawable.bg_status_dot_pending)
            card.textViewBeneficiaryStatus.text = "Awaiting reply"
            card.textViewBeneficiaryStatus.setTextColor(0xFF826124.toInt())
        }
    }

    /**
     * Takes the first letter of the first two whitespace-separated words, so "Jane Doe" gives "JD"
     * and "Cher" gives "C". A name with no letters falls back to its last two digits, so "555
     * 1234" gives "34"; with fewer than two digits it falls back to a phone symbol.
     */
    private fun buildInitials(displayName: String): String {
        val trimmed = displayName.trim()
        if (trimmed.isEmpty()) return "?"
        val hasAlpha = trimmed.any { it.isLetter() }
        return if (hasAlpha) {
            val parts = trimmed.split("\\s+".toRegex()).filter { it.isNotEmpty() }
            val first = parts.firstOrNull()?.firstOrNull()?.uppercaseChar() ?: '?'
            val second = parts.drop(1).firstOrNull()?.firstOrNull()?.uppercaseChar()
            if (second != null) "$first$second" else first.toString()
        } else {
            val digits = trimmed.filter { it.isDigit() }
            if (digits.length >= 2) digits.takeLast(2) else "☎"
        }
    }

    /**
     * Null, blank or unparsable input all give "Added recently". Parsing is done in UTC, but the
     * output formatter uses the device's default time zone, so the day shown is the local one.
     */
    private fun formatAddedDate(sentAt: String?): String {
        if (sentAt.isNullOrBlank()) return "Added recently"
        val parsed = parseServerTimestamp(sentAt) ?: return "Added recently"
        val formatter = SimpleDateFormat("MMM dd, yyyy", Locale.US)
        return "Added ${formatter.format(parsed)}"
    }

    /**
     * Keeps only the digits and drops a leading country code 1 from 11-digit numbers. "+1
     * 555-123-4567" gives "15551234567", then "5551234567", then "(555) 123-4567". Any other digit
     * count returns the input unchanged.
     */
    private fun formatUsPhoneForDisplay(phone: String): String {
        if (phone.isBlank()) return ""
        val digitsOnly = phone.filter { it.isDigit() }
        val tenDigits = when {
            digitsOnly.length == 11 && digitsOnly.startsWith("1") -> digitsOnly.substring(1)
            digitsOnly.length == 10 -> digitsOnly
            else -> return phone
        }
        return "(${tenDigits.substring(0, 3)}) ${tenDigits.substring(3, 6)}-${tenDigits.substring(6)}"
    }

    /**
     * SimpleDateFormat.parse accepts a match on a prefix of the text, so the longer patterns have
     * to come first. A full timestamp would otherwise match "yyyy-MM-dd" and lose its time. The
     * literal-Z pattern is tried before the XXX offset pattern, and a bare date only matches the
     * last pattern.
     */
    private fun parseServerTimestamp(raw: String): java.util.Date? {
        val formats = listOf(
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd",
        )
        for (pattern in formats) {
            try {
                val parser = SimpleDateFormat(pattern, Locale.US)
                parser.timeZone = TimeZone.getTimeZone("UTC")
                // A parse failure throws and the catch moves on to the next pattern; a null result
                // goes straight to the next pattern.
                return parser.parse(raw) ?: continue
            } catch (e: Throwable) {
                // Not this pattern; try the next one
            }
        }
        return null
    }

    private fun confirmRemoveBeneficiary(beneficiary: Beneficiary?) {
        if (beneficiary == null) return
        showAlertDialog {
            setTitle("Remove Beneficiary")
            // Shows the title-cased name when the name is non-null; otherwise it shows the
            // formatted phone.
            val nicePhone = beneficiary.name?.let { toTitleCase(it) }
                ?: formatUsPhoneForDisplay(beneficiary.phone ?: "")
            setMessage("Are you sure you want to remove this beneficiary?\n\n$nicePhone")
            positiveButton("Remove") { removeBeneficiary(beneficiary) }
            negativeButton("Cancel")
        }
    }

    /**
     * On success the list is fetched again from the server instead of being edited locally, so the
     * cards always match the server. On failure the cached list and cards stay as they were.
     */
    private fun removeBeneficiary(beneficiary: Beneficiary) {
        showProgressView()
        viewLifecycleOwner.lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { deleteBeneficiary(beneficiary) }
            if (_binding == null) return@launch
            dismissProgressView()
            val response = result.getOrNull()
            // Both the HTTP status and the body's status field must report success.
            if (response?.isSuccessful == true && response.body()?.status.equals("success", true)) {
                logMessage("Removed KeepSafe beneficiary id=${beneficiary.id}")
                Toast.makeText(requireActivity(), "Beneficiary removed", Toast.LENGTH_SHORT).show()
                loadBeneficiaries()
            } else {
                logMessage("Failed to remove KeepSafe beneficiary id=${beneficiary.id}: ${result.exceptionOrNull()?.message ?: response?.body()?.message}")
                Toast.makeText(
                    requireActivity(),
                    response?.body()?.message ?: "Failed to remove beneficiary.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun showRequesterInfoBottomSheet() {
        // The tag check keeps a second copy of the sheet from opening if it is already showing.
        if (childFragmentManager.findFragmentByTag("KeepSafeRequesterInfoBottomSheet") != null) return
        KeepSafeRequesterInfoBottomSheet().show(childFragmentManager, "KeepSafeRequesterInfoBottomSheet")
    }

    private fun showBeneficiaryInfoBottomSheet() {
        if (childFragmentManager.findFragmentByTag("KeepSafeBeneficiaryInfoBottomSheet") != null) return
        KeepSafeBeneficiaryInfoBottomSheet().show(childFragmentManager, "KeepSafeBeneficiaryInfoBottomSheet")
    }

    /**
     * Compares the submitted values with the stored prefs. An email change takes priority and
     * needs the password; a name change alone is sent without one. If both changed, one updateUser
     * call carries all the new values. With no changes the flow goes straight to the phone sheet.
     */
    override fun onRequesterInfoSubmitted(firstName: String, lastName: String, email: String) {
        val nameChanged = firstName != prefs.userFirstName || lastName != prefs.userLastName
        val emailChanged = email != prefs.userEmail

        if (emailChanged) {
            promptForPasswordThenUpdateUser(firstName, lastName, email)
        } else if (nameChanged) {
            updateUserBeforeShowingPhoneSheet(firstName, lastName, newEmail = null, password = null)
        } else {
            showBeneficiaryInfoBottomSheet()
        }
    }

    /**
     * Called by the phone sheet with a number that sheet has already normalized; it is sent to the
     * server as is.
     */
    override fun onBeneficiaryPhoneSubmitted(normalizedPhone: String) {
        addBeneficiary(normalizedPhone)
    }

    /**
     * Builds a new dialog on each call, so a retry opens a fresh instance with an empty password
     * field, plus errorMessage shown above it when given. Both the empty-password case and failed
     * updates come back here, so the user stays in the prompt until it succeeds or they cancel.
     */
    private fun promptForPasswordThenUpdateUser(
        firstName: String,
        lastName: String,
        email: String,
        errorMessage: String? = null
    ) {
        val dialogBinding = PasswordPromptAlertDialogLayoutBinding.inflate(
            LayoutInflater.from(requireActivity())
        )

        errorMessage?.let {
            dialogBinding.textViewError.text = it
            dialogBinding.textViewError.visibility = View.VISIBLE
        }

        // Captured by the toggle listener, so each dialog instance tracks its own visibility
        // state.
        var passwordVisible = false
        dialogBinding.buttonPasswordVisibility.setOnClickListener {
            passwordVisible = !passwordVisible
            if (passwordVisible) {
                dialogBinding.buttonPasswordVisibility.setImageResource(R.drawable.ic_eye_black_36dp)
                dialogBinding.editTextPassword.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                dialogBinding.buttonPasswordVisibility.setImageResource(R.drawable.ic_eye_off_black_36dp)
                dialogBinding.editTextPassword.transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
            // Changing the transformation method can move the cursor, so it is put back at the end
            // of the text.
            dialogBinding.editTextPassword.setSelection(
                dialogBinding.editTextPassword.text.length
            )
        }

        dialogBinding.buttonForgotPassword.setOnClickListener {
            openWebPage(requireActivity(), getString(R.string.url_forgot_password))
        }

        val dialog = AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme)
            .setTitle("Enter your password")
            .setMessage("Enter your current password to confirm the change to your email address:")
            .setView(dialogBinding.root)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Confirm") { _, _ ->
                val password = dialogBinding.editTextPassword.text.toString()
                // An empty password never reaches the server; the dialog reopens with an inline
                // error.
                if (password.isEmpty()) {
                    promptForPasswordThenUpdateUser(firstName, lastName, email, "Please enter your password.")
                } else {
                    updateUserBeforeShowingPhoneSheet(firstName, lastName, email, password)
                }
            }
            .create()
        // Asks for the keyboard to be visible as the dialog opens, and the focus request below
        // places it on the password field.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        dialog.show()
        dialogBinding.editTextPassword.requestFocus()
    }

    /**
     * Uses the RxJava service: the request runs on the io scheduler and both callbacks run on the
     * main thread. Birthday and token come from prefs, so only the name, email and password come
     * from this flow. newEmail being non-null marks the email-change path, which controls how
     * failures are reported.
     */
    private fun updateUserBeforeShowingPhoneSheet(
        firstName: String,
        lastName: String,
        newEmail: String?,
        password: String?
    ) {
        showProgressView()
        PkcApiService.createRxJavaPkcApiService()
            .updateUser(
                UpdateUserRequest(
                    first_name = firstName,
                    last_name = lastName,
                    birthday = prefs.userBirthday,
                    token = prefs.userToken,
                    email = newEmail,
                    password = password
                )
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // The response can arrive after the view is gone, and then the spinner and
                    // sheets are skipped.
                    if (_binding == null) return@subscribe
                    dismissProgressView()
                    if (it?.status.equals("success", true)) {
                        // Stored prefs are refreshed only when the response includes both a user
                        // and a token. Either way, success moves on to the phone sheet.
                        if (it?.user != null && it.token != null) {
                            prefs.setUserPrefsFromApiResponse(it)
                        }
                        logMessage("Successfully updated user info before adding beneficiary")
                        showBeneficiaryInfoBottomSheet()
                    } else {
                        val error = it?.message ?: "Failed to update your account info."
                        logMessage("updateUser failed with message: $error")
                        // On the email path the password dialog reopens with the server's message
                        // so the user can retry; a name-only failure just shows a toast.
                        if (newEmail != null) {
                            promptForPasswordThenUpdateUser(firstName, lastName, newEmail, error)
                        } else {
                            Toast.makeText(requireActivity(), error, Toast.LENGTH_LONG).show()
                        }
                    }
                },
                {
                    if (_binding == null) return@subscribe
                    dismissProgressView()
                    logMessage("updateUser failed with throwable: ${it.message}")
                    val errorMessage = it.localizedMessage
                        ?: "Unable to update your account info. Please try again."
                    // A thrown error follows the same split, using the throwable's localized
                    // message when it has one.
                    if (newEmail != null) {
                        promptForPasswordThenUpdateUser(firstName, lastName, newEmail, errorMessage)
                    } else {
                        Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_LONG).show()
                    }
                }
            )
    }

    /**
     * Sends the phone number through requestAddBeneficiary on the IO dispatcher. Success needs
     * both HTTP success and a body status of "success".
     */
    private fun addBeneficiary(beneficiaryPhone: String) {
        showProgressView()
        viewLifecycleOwner.lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                requestAddBeneficiary(beneficiaryPhone)
            }
            if (_binding == null) return@launch
            dismissProgressView()
            val response = result.getOrNull()
            if (response?.isSuccessful == true && response.body()?.status.equals("success", true)) {
                logMessage("Successfully added KeepSafe beneficiary with phone: $beneficiaryPhone")
                showAlertDialog {
                    setTitle("Invitation Sent")
                    setMessage("We've sent a text message to your beneficiary with a link to verify their identity.\n\nYou'll receive an email once they complete the form.")
                    // The list is reloaded when the dialog closes, by either the button or the
                    // dismiss listener, so the new pending card appears.
                    positiveButton("Okay") { loadBeneficiaries() }
                    setOnDismissListener { loadBeneficiaries() }
                }
            } else {
                // The error text prefers the server's message, then the exception's message, then
                // a generic line.
                val message = response?.body()?.message
                    ?: result.exceptionOrNull()?.message
                    ?: "Unable to add beneficiary. Please try again."
                logMessage("Failed to add KeepSafe beneficiary: $message")
                Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding here is what makes the _binding null checks in every async callback
        // work.
        _binding = null
    }
}
