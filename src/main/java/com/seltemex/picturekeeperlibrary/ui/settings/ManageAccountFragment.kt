/*
 * Lets the user edit their first and last name and birthday, and request deletion of their
 * account. onCreateView fills the fields from prefs.user. Save trims the names, rejects blank ones
 * with a dialog, and sends them with formattedBirthdayString to updateUser through an RxJava chain
 * observed on the main thread. The birthday comes from a child DatePickerBottomSheetFragment and
 * returns through onDatePickerSubmitButtonClicked, which stores it for the next save. Deletion
 * uses a Retrofit Callback and, on success, hands control to MainActivity. Every network callback
 * returns early when the fragment has no activity, before touching the binding or requireActivity.
 */
package com.seltemex.picturekeeperlibrary.ui.settings

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentManageAccountBinding
import com.seltemex.picturekeeperlibrary.network.pkcApi.PkcApiService
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.DeleteUserRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.UpdateUserRequest
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.onboarding.DatePickerBottomSheetFragment
import com.seltemex.picturekeeperlibrary.ui.onboarding.DatePickerBottomSheetListener
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.MONTHS
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.isChromeOS
import com.seltemex.picturekeeperlibrary.utils.isNumeric
import com.seltemex.picturekeeperlibrary.utils.showCafeBar
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.launch
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements DatePickerBottomSheetListener to receive the date chosen in the bottom sheet it opens
 * as a child fragment.
 */
class ManageAccountFragment: BaseFragment(), DatePickerBottomSheetListener {

    /**
     * Scoped to the host activity, so removeCurrentFragment and addFragment act on navigation
     * state shared with the activity rather than on this fragment alone.
     */
    private val mainViewModel: MainViewModel by activityViewModels()
    private var _binding: FragmentManageAccountBinding? = null

    /*
    Holds the birthday in the format yyyy-mm-dd, which is sent to the server when the
    account is updated.
     */
    private var formattedBirthdayString: String? = prefs.user.birthday
    /**
     * Throws if read before onCreateView has assigned _binding.
     */
    private val binding: FragmentManageAccountBinding
        get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentManageAccountBinding.inflate(inflater, container, false)

        if( isChromeOS() ) {
            //prevent Autofill in Chrome OS.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                binding.editTextFirstName.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO)
                binding.editTextLastName.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO)
            }
        }

        binding.buttonBack.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        binding.textViewEmail.text = prefs.user.email

        binding.editTextFirstName.setText(prefs.user.first_name)
        binding.editTextLastName.setText(prefs.user.last_name)

        binding.buttonSaveChanges.setOnClickListener {
            val firstName = binding.editTextFirstName.text
            val lastName = binding.editTextLastName.text
            // Whitespace-only names count as empty, and nothing is sent.
            if(firstName.trim().isEmpty() || lastName.trim().isEmpty() ){
                showAlertDialog {
                    setTitle("Full name not entered")
                    setMessage(getString(R.string.account_missing_full_name))
                    setPositiveButton("Dismiss", null)
                }
                return@setOnClickListener
            }
            // Trimmed values are sent, so "  Ann " goes out as "Ann". The birthday is null if
            // prefs had none and the user never picked one.
            makeUserUpdateRequest(firstName.trim().toString(), lastName.trim().toString(), formattedBirthdayString)
        }

        binding.textViewEmail.setOnClickListener {
            showAlertDialog {
                setTitle("Contact Support Team")
                setMessage("Email address can't be edited here. Please contact Support if you need this changed.")
                positiveButton("Contact Support"){
                    // Assumes the host is MainActivity; the cast throws otherwise. The back stack
                    // is cleared before the support screen is added.
                    val mainActivity = requireActivity() as MainActivity
                    mainActivity.popAllBackStack()
                    mainViewModel.addFragment(ContactSupportFragment())
                }
                negativeButton("Dismiss")
            }
        }

        /*
        When an editor action is triggered on the last name field, programmatically click on the
        birthday text view, which opens the Date Picker.
         */
        binding.editTextLastName.setOnEditorActionListener { _, _, _ ->
            binding.textViewBirthday.performClick()
            // Returning true marks any editor action as handled, so the keyboard's default action
            // does not also run.
            return@setOnEditorActionListener true
        }

        /*
        When the textViewBirthday is clicked:
        1) hide the keyboard if it is showing and
        2) open a bottom sheet with the DatePicker widget in it so the user can set the birthday
        value.
         */
        binding.textViewBirthday.setOnClickListener {
            hideKeyboardIfNeeded()
            showDatePickerBottomSheet()
        }

        binding.textRequestAccountDeletion.setOnClickListener {
            showAlertDialog {
                setTitle("Account deletion request")
                setMessage("Are you sure you want to proceed? Your entire account record, including any associated data, will be permanently deleted. You will receive an email at ${prefs.user.email} to confirm that the process has been completed.")
                positiveButton("Request Deletion"){
                    // The delete request is sent only after the user confirms in this dialog.
                    makeDeleteUserRequest()
                }
                neutralButton("Cancel"){}
            }
        }

        // Shows the stored birthday's month as soon as the view is built.
        setBirthdayTextViewUsingFormattedBirthdayString(formattedBirthdayString)

        return binding.root
    }

    /*
    A birthday string parameter in the format yyyy-mm-dd is split and the month part is retrieved
    and set in the textview for birthday as a convenience for the user. If this parameter is null
    then just set the textview the empty string.
     */
    private fun setBirthdayTextViewUsingFormattedBirthdayString(formattedBirthdayString: String?){

        if(formattedBirthdayString == null){
            binding.textViewBirthday.text = ""
            return
        }

        val items = formattedBirthdayString.split("-")
        // Unlike a null value, a string without three dash-separated parts leaves the text view's
        // current text in place.
        if( items.size < 3 ){
            return
        }
        // For "1990-03-15" the split gives ["1990", "03", "15"], so monthString is "03".
        val monthString = items[1]

        if(!monthString.isNumeric()){
            return
        }

        // "03" becomes 3, and 3 - 1 selects index 2 of MONTHS.
        val month = MONTHS[monthString.toInt()-1]

        binding.textViewBirthday.text = month
    }

    /**
     * Shows the progress view and sends the saved token. On success the progress view is not
     * dismissed here; MainActivity.onAccountDeletionConfirmed takes over. Both failure paths
     * dismiss it and show a CafeBar.
     */
    private fun makeDeleteUserRequest(){
        showProgressView()
        PkcApiService.createRxJavaPkcApiService().deleteUser(body = DeleteUserRequest(
            token = prefs.userToken)).enqueue(object: Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                // The response can arrive after the fragment is detached, when requireActivity and
                // binding would throw.
                if(activity == null){
                    return
                }
                if( response.isSuccessful ){
                    // Launched in lifecycleScope, so the work is cancelled if this fragment's
                    // lifecycle is destroyed.
                    lifecycleScope.launch {
                        val mainActivity = requireActivity() as MainActivity
                        mainActivity.onAccountDeletionConfirmed(this@ManageAccountFragment)
                    }
                } else {
                    logMessage(this.TAG, "Account deletion failed with error body: ${response.errorBody()}")
                    dismissProgressView()
                    showCafeBar(requireActivity(), binding.root, "Please try again. There was an error sending your request: ${response.message()}", "DISMISS", 5000, null)
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                if(activity == null){
                    return
                }
                logMessage(this.TAG, "Account deletion failed with error: ${t.stackTraceToString()}")
                dismissProgressView()
                showCafeBar(requireActivity(), binding.root, "Please try again. There was an error sending your request.", "DISMISS", 5000, null)
            }
        })
    }

    /**
     * The request runs on the computation scheduler, and results are observed on the main thread
     * so the UI calls below are allowed. The success branch saves the returned user and token and
     * closes the screen. A non-success status keeps the screen open with a CafeBar. Errors are
     * logged and reported with a message chosen by exception type.
     */
    fun makeUserUpdateRequest(firstName: String, lastName: String, birthday: String?){
        showProgressView()
        PkcApiService.createRxJavaPkcApiService().updateUser(body = UpdateUserRequest(first_name = firstName,
            last_name =  lastName,
            birthday = birthday,
            token =  prefs.userToken))
            .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->

                if(activity == null){
                    return@subscribe
                }

                // Dismissed before the null check, so the spinner never stays up, even when the
                // body is missing.
                dismissProgressView()

                if(response == null){
                    /*
                    This should never happen if there is no error, but just in case check for it.
                     */
                    return@subscribe
                }

                // Compared case-insensitively, so "SUCCESS" or "Success" also count.
                if (response.status.equals("success", ignoreCase = true)) {
                    //success
                    if( response.user != null && response.token != null ) {
                        prefs.user = response.user
                        prefs.userToken = response.token
                        PhoneHomeData.instance.setBoolValue("is_account_created", true)
                    }
                    Toast.makeText(context, getString(R.string.account_update_success), Toast.LENGTH_SHORT).show()
                    mainViewModel.removeCurrentFragment()

                } else {
                    // The screen stays open, so the user can edit and press Save again.
                    showCafeBar(requireActivity(), binding.root, "Failed to update account ${response.message}", "DISMISS", 5000, null)

                }
            }, { throwable ->

                if(activity == null){
                    return@subscribe
                }

                logMessage(TAG, throwable.stackTraceToString())

                //dismiss spinner view
                dismissProgressView()

                // UnknownHostException comes from a failed host lookup, which usually means there
                // is no network, so a connection hint is shown instead of the raw message.
                if( throwable is UnknownHostException ) {
                    showCafeBar(requireActivity(), binding.root, "Unable to connect. Check your internet connection and try again.", "DISMISS", 5000, null)
                } else {
                    // Falls back to "Unknown error" when the throwable has no localized message.
                    showCafeBar(requireActivity(), binding.root, throwable.localizedMessage?:"Unknown error", "DISMISS", 5000, null)
                }
            })
    }

    private fun showDatePickerBottomSheet(){
        val fragmentTag = "date_picker_fragment"
        // Returning on an existing tag stops a second sheet from opening, for example after a
        // quick double tap or an editor action followed by a click.
        val existingFragment = childFragmentManager.findFragmentByTag(fragmentTag)
        if(existingFragment != null ){
            return
        }
        val bottomSheet = DatePickerBottomSheetFragment()

        val args = Bundle()
        // The sheet receives the current value under the key formattedBirthdayString.
        args.putString("formattedBirthdayString", formattedBirthdayString)
        bottomSheet.arguments = args

        bottomSheet.show(childFragmentManager, fragmentTag)
    }

    override fun onDatePickerSubmitButtonClicked(formattedBirthdayString: String?){
        // A null result clears the birthday text and also clears the stored value, so the next
        // save sends a null birthday.
        setBirthdayTextViewUsingFormattedBirthdayString(formattedBirthdayString)
        this.formattedBirthdayString = formattedBirthdayString
    }

    override fun onStop() {
        super.onStop()
        // Hides the keyboard when the fragment stops, so it does not stay open over the next
        // screen.
        hideKeyboardIfNeeded()
    }
}
