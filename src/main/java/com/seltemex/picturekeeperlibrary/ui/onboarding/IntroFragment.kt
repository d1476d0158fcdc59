package com.seltemex.picturekeeperlibrary.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentIntroBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.utils.getAppVersionInfo
import java.util.Calendar

/* Intro screen offering to sign in or to create an account.
 */
class IntroFragment : BaseFragment() {

    private var _binding: FragmentIntroBinding? = null

    /**
     * Throws if read before onCreateView has set _binding.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentIntroBinding.inflate(inflater, container, false)

        // The cast requires the host activity to be an IntroActivity; any other host throws
        // ClassCastException when the button is tapped.
        binding.buttonSignIn.setOnClickListener {
            (requireActivity() as IntroActivity).showFragment(SignInFragment(), false)
        }

        binding.buttonCreateAccount.setOnClickListener {
            (requireActivity() as IntroActivity).showFragment(CreateAccountFragment(), false)
        }

        binding.textViewVersion.text = getAppVersionInfo(requireActivity())

        binding.textViewCopyright.text = String.format(getString(R.string.home_copyright),
            Calendar.getInstance().get(Calendar.YEAR))

        return binding.root
    }
}
