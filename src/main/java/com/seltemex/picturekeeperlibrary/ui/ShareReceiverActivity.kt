/*
 * Serves as a pass-through entry point for share intents. It grants read access on the shared
 * URIs, then forwards the original action and extras to MainActivity and finishes itself. No
 * layout is set, so nothing from this activity is shown.
 */
package com.seltemex.picturekeeperlibrary.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity

class ShareReceiverActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = this.intent

        // Permission granting block
        if (intent.action == Intent.ACTION_SEND
            || intent.action == Intent.ACTION_SEND_MULTIPLE) {
            // URIs are gathered from both clipData items and EXTRA_STREAM; items whose URI is null
            // are skipped.
            intent.clipData?.let { clip ->
                for (i in 0 until clip.itemCount) {
                    val uri = clip.getItemAt(i).uri
                    uri?.let {
                        grantUriPermission(packageName, it,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                }
            }
            intent.getParcelableExtra<Uri?>(Intent.EXTRA_STREAM)?.let { uri ->
                grantUriPermission(packageName, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }

        // Open the MainActivity
        val mainIntent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP combined with SINGLE_TOP lets an existing MainActivity receive the share
        // through onNewIntent instead of a new instance being stacked on top.
        mainIntent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
        mainIntent.action = intent.action
        mainIntent.putExtras(intent)
        startActivity(mainIntent)


        finish()
    }
}
