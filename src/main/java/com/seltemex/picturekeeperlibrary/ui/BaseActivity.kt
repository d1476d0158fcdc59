package com.seltemex.picturekeeperlibrary.ui

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.seltemex.picturekeeperlibrary.R
import java.util.TimerTask

/**
 * Base of the app's activities: the progress overlay contract, the dialog helper, the keyboard
 * and the system-bar appearance.
 */
open class BaseActivity : AppCompatActivity() {

    /** A pending delayed progress overlay; cancelled when the overlay is dismissed first. */
    var showProgressDialogTimerTask: TimerTask? = null

    /** Sets whether the status and navigation bar icons are drawn dark (light bars) or light. */
    val insetsController: WindowInsetsControllerCompat?
        get() = window?.let { WindowCompat.getInsetsController(it, it.decorView) }

    /**
     * Shows the activity's progress overlay with [title]; after one second when [withDelay].
     * Activities that have an overlay override this and [dismissProgressDialog].
     */
    open fun showProgressDialogWithMessage(title: String = "", withDelay: Boolean = false, isCancelable: Boolean = false) {
    }

    open fun dismissProgressDialog() {
    }

    fun hideKeyboardIfNeeded() {
        val view = currentFocus ?: return
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        view.clearFocus()
    }

    /** Builds a dialog in the app's theme with [block] and shows it. */
    fun showAlertDialog(block: AlertDialog.Builder.() -> Unit): AlertDialog =
        AlertDialog.Builder(this, R.style.MyAlertDialogTheme).apply(block).show()
}
