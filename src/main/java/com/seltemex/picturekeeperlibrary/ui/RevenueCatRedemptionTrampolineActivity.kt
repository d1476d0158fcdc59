/*
 * Activity with no screen of its own: in onCreate it logs the incoming Uri, hands it to
 * MainActivity in an ACTION_VIEW intent, and then finishes.
 */
package com.seltemex.picturekeeperlibrary.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

// Forwards an incoming redemption deep link to MainActivity and closes itself.
class RevenueCatRedemptionTrampolineActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the launching intent carries no data, a null Uri is forwarded unchanged.
        val deepLinkUri: Uri? = intent?.data
        logMessage("RevenueCatRedemptionTrampolineActivity.onCreate: forwarding deep link to MainActivity, data=$deepLinkUri")
        val forwardIntent = Intent(this, MainActivity::class.java).apply {
            action = Intent.ACTION_VIEW
            data = deepLinkUri
            // With CLEAR_TOP and SINGLE_TOP together, a running MainActivity receives the link
            // through onNewIntent instead of a second copy being stacked.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        startActivity(forwardIntent)
        // Finishing right after startActivity keeps this activity off the back stack.
        finish()
    }
}
