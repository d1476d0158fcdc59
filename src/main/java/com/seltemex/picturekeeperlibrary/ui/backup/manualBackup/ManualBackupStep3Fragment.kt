/*
 * Third step of the manual backup walkthrough. It inflates its layout through view binding and
 * wires two buttons that push further screens through the activity-scoped MainViewModel. The help
 * screen is added with false as the second argument, while the next-step button adds
 * ManualBackupStep4Fragment using the default.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.manualBackup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.activityViewModels

import com.seltemex.picturekeeperlibrary.databinding.FragmentManualBackupStep3Binding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel

/**
 * A simple [Fragment] subclass.
 */
class ManualBackupStep3Fragment : BaseFragment() {
    private var _binding: FragmentManualBackupStep3Binding? = null
    /**
     * Non-null accessor that throws if read before onCreateView assigns _binding.
     */
    private val binding get() = _binding!!
    /**
     * Scoped to the host activity, so every fragment in it that uses activityViewModels() gets
     * this same MainViewModel instance.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentManualBackupStep3Binding.inflate(inflater, container, false)

        binding.buttonNeedHelp.setOnClickListener {
            mainViewModel.addFragment(ManualBackupHelpFragment(), false)
        }
        binding.buttonStep5.setOnClickListener {
            mainViewModel.addFragment(ManualBackupStep4Fragment())
        }
        return binding.root
    }
}
