package com.seltemex.picturekeeperlibrary.ui

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.seltemex.picturekeeperlibrary.R

/**
 * Base of every screen. The properties below tell the host activity how to draw the system bars
 * and the bottom navigation while this fragment is on top; MainActivity applies them after each
 * navigation.
 */
open class BaseFragment : Fragment() {

    /** Colour resource of the status bar. */
    open var statusBarColor: Int = R.color.pk_off_white
    /** True when the status bar is light, so its icons are drawn dark. */
    open var isStatusBarColorLight: Boolean = true
    open var navigationBarColor: Int = R.color.pk_off_white
    open var isNavigationBarColorLight: Boolean = true

    /** Older form of [bottomNavigationViewVisibility]: screens that set it true show the bar. */
    open var isBottomNavigationViewVisible: Boolean = false
    open var bottomNavigationViewVisibility: BottomNavigationViewVisibility
        get() = if (isBottomNavigationViewVisible) BottomNavigationViewVisibility.VISIBLE else BottomNavigationViewVisibility.GONE
        set(value) {
            isBottomNavigationViewVisible = value == BottomNavigationViewVisibility.VISIBLE
        }

    /** Whether the system bars' insets pad this screen; full-screen screens opt out. */
    open var applySystemTopInset: Boolean = true
    open var applySystemBottomInset: Boolean = true

    /** The dialog this screen shows, kept so that showing another first dismisses it. */
    var alertDialog: AlertDialog? = null

    /** Shows the host activity's progress overlay; callable from any thread. */
    fun showProgressView(message: String? = null, isCancelable: Boolean = false) {
        val activity = activity as? BaseActivity ?: return
        activity.runOnUiThread { activity.showProgressDialogWithMessage(message ?: "", false, isCancelable) }
    }

    fun dismissProgressView() {
        val activity = activity as? BaseActivity ?: return
        activity.runOnUiThread { activity.dismissProgressDialog() }
    }

    /** Builds a dialog in the app's theme with [block], shows it and keeps it in [alertDialog]. */
    fun showAlertDialog(block: AlertDialog.Builder.() -> Unit) {
        val context = context ?: return
        alertDialog?.dismiss()
        alertDialog = AlertDialog.Builder(context, R.style.MyAlertDialogTheme).apply(block).show()
    }

    fun AlertDialog.Builder.positiveButton(text: String = "OK", onClick: () -> Unit = {}) {
        setPositiveButton(text) { _, _ -> onClick() }
    }

    fun AlertDialog.Builder.negativeButton(text: String = "Cancel", onClick: () -> Unit = {}) {
        setNegativeButton(text) { _, _ -> onClick() }
    }

    fun AlertDialog.Builder.neutralButton(text: String, onClick: () -> Unit = {}) {
        setNeutralButton(text) { _, _ -> onClick() }
    }

    fun hideKeyboardIfNeeded() {
        val activity = activity ?: return
        val view = activity.currentFocus ?: view ?: return
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        view.clearFocus()
    }
}
