/*
 * Shows the terms screen that must be accepted before onboarding continues. The agreement text
 * gets two tappable links that open the terms and privacy pages through openURL. The agree button
 * records acceptance in prefs and hands over to IntroActivity, which sends users back here while
 * that flag is false.
 */
package com.seltemex.picturekeeperlibrary.ui.onboarding

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.ActivityAgreementBinding
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.openWebPage

class AgreementActivity : BaseActivity() {

    private lateinit var binding: ActivityAgreementBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAgreementBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setLinksClickable()

        // Acceptance is saved before IntroActivity starts, because IntroActivity reads the flag in
        // onCreate and would otherwise route straight back to this screen.
        binding.buttonAgreeAndContinue.setOnClickListener {
            // Set preference to true to indicate user has agreed to main Terms of Service.
            prefs.prominentAgreementAccepted = true
            val intent = Intent(this, IntroActivity::class.java)
            startActivity(intent)
            // finishAffinity closes this screen and the task's other activities with the same
            // affinity, so Back from the intro cannot return to the agreement.
            finishAffinity()
        }
    }

    private fun setLinksClickable() {
        val fullStringText = getString(R.string.prominent_agreement)
        val spannableString = SpannableString(fullStringText)
        val substringText1 = getString(R.string.account_terms_of_service)
        val substringText2 = getString(R.string.account_privacy_policy)
        // indexOf finds the first occurrence of each link label, so both labels must appear
        // verbatim in the agreement string for setSpan to get a valid range.
        val startIndexOfText1 = fullStringText.indexOf(substringText1)
        val startIndexOfText2 = fullStringText.indexOf(substringText2)

        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openURL(getString(R.string.url_terms_of_service))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true // Underline the clickable text
                ds.color = ContextCompat.getColor(applicationContext, R.color.colorPrimary)
            }
        }

        val clickableSpan2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openURL(getString(R.string.url_privacy_policy))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = ContextCompat.getColor(applicationContext, R.color.colorPrimary)
            }
        }

        // Each span runs from the label's start to start plus its length, with the end excluded; a
        // label found at index 40 with 16 characters covers characters 40 to 55.
        spannableString.setSpan(clickableSpan1, startIndexOfText1, startIndexOfText1 + substringText1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(clickableSpan2, startIndexOfText2, startIndexOfText2 + substringText2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Set the text in the TextView
        binding.textViewAgreement.apply {
            linksClickable = true
            highlightColor = Color.TRANSPARENT
            // ClickableSpan receives taps only when the TextView uses LinkMovementMethod, and the
            // transparent highlight keeps a tapped link from being shaded.
            movementMethod = LinkMovementMethod.getInstance()
            setText(spannableString, TextView.BufferType.SPANNABLE)
        }
    }

    fun openURL(url: String) {
        hideKeyboardIfNeeded()
        openWebPage(this, url)
    }
}
