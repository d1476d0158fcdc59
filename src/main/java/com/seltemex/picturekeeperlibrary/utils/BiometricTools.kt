package com.seltemex.picturekeeperlibrary.utils

import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

/**
 * Asks the user to prove it's them through the system prompt, with a biometric (fingerprint, face)
 * or the device's screen lock (PIN, pattern or password), before a protected action such as
 * opening KeepSafe. Exactly one callback runs:
 * - [onSuccess] once the user is authenticated;
 * - [onUserCancelled] when the user closes the prompt, or the system cancels it (e.g. the app went
 *   to the background);
 * - [onUnrecoverableError] when this device can't authenticate the user: no screen lock is set up
 *   (then a dialog with [unrecoverableErrorMessage] is shown first, and the callback runs once it
 *   is closed), or the prompt gave up, e.g. after too many failed attempts (the prompt itself
 *   says why).
 * A single rejected fingerprint is not an outcome: the prompt stays open for another try.
 * Biometrics are "weak" so that face unlock counts too; with the screen lock allowed as well, the
 * prompt has no cancel button of its own beyond the system's.
 */
fun authenticateWithBiometrics(
    fragment: Fragment,
    title: String,
    unrecoverableErrorMessage: String,
    onUserCancelled: () -> Unit,
    onSuccess: () -> Unit,
    onUnrecoverableError: () -> Unit
) {
    val authenticators = BIOMETRIC_WEAK or DEVICE_CREDENTIAL

    fun showCantAuthenticateDialog() {
        AlertDialog.Builder(fragment.requireActivity(), R.style.MyAlertDialogTheme)
            .setTitle("Screen Lock Needed")
            .setMessage(unrecoverableErrorMessage)
            .setPositiveButton("OK", null)
            .setOnDismissListener { onUnrecoverableError() }
            .show()
    }

    val canAuthenticate = BiometricManager.from(fragment.requireContext()).canAuthenticate(authenticators)
    if (canAuthenticate != BiometricManager.BIOMETRIC_SUCCESS) {
        logMessage("Can't ask for biometrics or the screen lock, as canAuthenticate() returned $canAuthenticate")
        showCantAuthenticateDialog()
        return
    }

    val callback = object : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            onSuccess()
        }

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            logMessage("Biometric prompt ended with error code: $errorCode, message: $errString")
            when (errorCode) {
                BiometricPrompt.ERROR_USER_CANCELED,
                BiometricPrompt.ERROR_NEGATIVE_BUTTON,
                BiometricPrompt.ERROR_CANCELED -> onUserCancelled()

                // The screen lock or the sensor went away after the check above.
                BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL,
                BiometricPrompt.ERROR_NO_BIOMETRICS,
                BiometricPrompt.ERROR_HW_NOT_PRESENT,
                BiometricPrompt.ERROR_HW_UNAVAILABLE -> showCantAuthenticateDialog()

                else -> onUnrecoverableError()
            }
        }
    }

    val promptInfo = BiometricPrompt.PromptInfo.Builder()
        .setTitle(title)
        .setAllowedAuthenticators(authenticators)
        .build()

    BiometricPrompt(fragment, ContextCompat.getMainExecutor(fragment.requireContext()), callback)
        .authenticate(promptInfo)
}
