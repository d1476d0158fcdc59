package com.seltemex.picturekeeperlibrary.ui.backup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.databinding.FragmentSetPhoneDownBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel

/**
 * Shown before a drive backup on a phone: a moved phone is the usual way a drive comes loose
 * mid-copy, so the user is asked to lay the phone down first. The backup (already queued in
 * BackupData) starts when the user says the phone is down; cancelling drops the queue.
 */
class SetPhoneDownFragment : BaseFragment() {

    private var _binding: FragmentSetPhoneDownBinding? = null
    /**
     * Valid from onCreateView until onDestroyView.
     */
    private val binding get() = _binding!!

    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSetPhoneDownBinding.inflate(inflater, container, false)

        binding.buttonStartBackup.setOnClickListener {
            // Replacing, so Back from the copier doesn't come back here.
            mainViewModel.replaceCurrentFragment(BackupCopierFragment())
        }

        binding.buttonCancel.setOnClickListener { cancelBackup() }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                cancelBackup()
            }
        })

        return binding.root
    }

    /** Drops the queued backup, which resetBackupData(true) had marked as in progress. */
    private fun cancelBackup() {
        BackupData.instance.resetBackupData()
        mainViewModel.removeCurrentFragment()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
