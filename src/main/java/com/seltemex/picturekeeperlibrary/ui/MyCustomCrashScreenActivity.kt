/*
 * Shows the crash details carried by the intent that opened this screen. Its button restarts the
 * app with the crash handler config from the same intent.
 */
package com.seltemex.picturekeeperlibrary.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import com.seltemex.picturekeeperlibrary.databinding.ActivityMyCustomCrashScreenBinding

internal class MyCustomCrashScreenActivity : AppCompatActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		binding = ActivityMyCustomCrashScreenBinding.inflate(layoutInflater)

		setContentView(binding.root)

		// get and display the error details
		binding.textViewStackTrace.text = CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, intent)

		binding.buttonRestartApp.setOnClickListener {
			// restart the app with the crash handler's config
			val config = CustomActivityOnCrash.getConfigFromIntent(intent)!!
			CustomActivityOnCrash.restartApplication(this, config)
		}
	}

	/**
	 * Assigned first in onCreate, before any read.
	 */
	private lateinit var binding: ActivityMyCustomCrashScreenBinding
}
