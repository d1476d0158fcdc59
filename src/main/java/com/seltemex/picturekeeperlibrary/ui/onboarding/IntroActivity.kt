/*
 * Entry point of onboarding that routes on two stored flags. Without accepted terms it goes to
 * AgreementActivity, with a logged-in user it goes to MainActivity, and otherwise it shows
 * IntroFragment in the container. Onboarding fragments then navigate through showFragment and
 * removeCurrentFragment, and they can ask for a full-screen progress overlay that a Timer shows on
 * the main thread and dismissProgressDialog hides. Binding is inflated only on the intro branch,
 * so the overlay and back handling assume that branch ran.
 */
package com.seltemex.picturekeeperlibrary.ui.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.onesignal.OneSignal
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.ActivityIntroBinding
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.settings.ProductSelectionFragment
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask

class IntroActivity : BaseActivity() {

    lateinit var binding: ActivityIntroBinding

    /**
     * A single Timer thread runs the delayed overlay tasks, and it is cancelled in onDestroy.
     */
    private val progressTimer = Timer()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        OneSignal.promptForPushNotifications()

        if (!prefs.prominentAgreementAccepted) {
            val intent = Intent(this, AgreementActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(intent)
            finishAffinity()
        } else {
            if (prefs.isUserLoggedIn) {
                PhoneHomeData.instance.setBoolValue("is_user_signed_in", true)
                val intent = Intent(this, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(intent)
                finish()
            } else {
                binding = ActivityIntroBinding.inflate(layoutInflater)
                setContentView(binding.root)

                val introFragment = IntroFragment()
                val introFragmentClassName = introFragment.javaClass.simpleName
                // After a configuration change the fragment manager restores IntroFragment itself,
                // so it is added only on a fresh start to avoid a duplicate.
                if (savedInstanceState == null) supportFragmentManager
                    .beginTransaction()
                    .add(R.id.container, introFragment, introFragmentClassName)
                    .commit()
            }
        }
    }

    /**
     * Fragments are added on top of one another rather than replaced, and each goes on the back
     * stack under its class name. With isReplacingCurrentFragment, the queued pop runs before the
     * add, so the new fragment takes the old one's place in the stack.
     */
    fun showFragment(fragment: BaseFragment, isReplacingCurrentFragment: Boolean) {
        val className = fragment.javaClass.simpleName
        if (isReplacingCurrentFragment) {
            supportFragmentManager.popBackStack()
        }
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                R.anim.fade_in_and_slide_in_from_right,
                R.anim.fade_out_and_slide_out_to_left,
                R.anim.fade_in_and_slide_in_from_right,
                R.anim.fade_out_and_slide_out_to_left
            )
            .add(R.id.container, fragment, className)
            .addToBackStack(className)
            .commit()
    }

    fun removeCurrentFragment() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            // The immediate pop finishes synchronously, so the previous fragment is on top when
            // this returns.
            supportFragmentManager.popBackStackImmediate()
        }
    }

    override fun showProgressDialogWithMessage(title: String, withDelay: Boolean, isCancelable: Boolean) {
        // Shows the progress overlay on the main thread, optionally after a one-second delay.
        showProgressDialogTimerTask = object : TimerTask() {
            override fun run() {
                lifecycleScope.launch(Dispatchers.Main) {
                    binding.progressViewWithText.progressMessageTextView.text = title
                    binding.progressViewWithText.progressMessageTextView.visibility = if (title.trim().isEmpty()) View.GONE else View.VISIBLE
                    binding.progressViewWithText.root.bringToFront()
                    binding.progressViewWithText.root.visibility = View.VISIBLE
                    window.statusBarColor = resources.getColor(R.color.colorBlackTransparent, null)
                    insetsController?.setAppearanceLightStatusBars(false)
                    window.navigationBarColor = resources.getColor(R.color.colorBlackTransparent, null)
                    insetsController?.setAppearanceLightNavigationBars(false)
                }
            }
        }
        // The one-second delay lets a dismiss that arrives quickly cancel the task before the
        // overlay ever appears.
        progressTimer.schedule(showProgressDialogTimerTask, if (withDelay) 1000L else 0L)
    }

    override fun dismissProgressDialog() {
        // Cancelling stops a pending delayed show. An overlay that is already visible is hidden by
        // the lines that follow, which restore the off-white bars with dark icons.
        showProgressDialogTimerTask?.cancel()
        binding.progressViewWithText.root.visibility = View.GONE
        window.statusBarColor = resources.getColor(R.color.pk_off_white, null)
        insetsController?.setAppearanceLightStatusBars(true)
        window.navigationBarColor = resources.getColor(R.color.pk_off_white, null)
        insetsController?.setAppearanceLightNavigationBars(true)
    }

    override fun onBackPressed() {
        dismissProgressDialog()
        val visibleFragment = supportFragmentManager.fragments.last()
        // While ProductSelectionFragment is on top, Back dismisses the overlay but does no
        // navigation. Otherwise, with more than one back stack entry the top entry is popped;
        // IntroFragment itself was never put on the back stack.
        if (visibleFragment !is ProductSelectionFragment) {
            if (supportFragmentManager.backStackEntryCount > 1) {
                supportFragmentManager.popBackStack()
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onDestroy() {
        progressTimer.cancel()
        super.onDestroy()
    }

    fun navigateToMainActivity() {
        hideKeyboardIfNeeded()
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        overridePendingTransition(0, 0)
        // With no transition animation and finishAffinity, MainActivity replaces the onboarding
        // screens, so Back does not return to them.
        finishAffinity()
    }
}
