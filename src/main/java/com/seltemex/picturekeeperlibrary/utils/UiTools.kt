package com.seltemex.picturekeeperlibrary.utils

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import java.util.WeakHashMap
import kotlin.math.roundToInt

private const val UI_TOOLS_TAG = "UiTools"

/**
 * Callers pass -1 for a bar that stays up until its action is pressed. Snackbar's own -1 is
 * LENGTH_SHORT, so it is translated here.
 */
private const val CAFE_BAR_DURATION_INDEFINITE = -1

/**
 * Long messages (e.g. the paused-backup notice of the paywall) wrap over this many lines instead of
 * being cut after the Snackbar's default two.
 */
private const val CAFE_BAR_MAX_LINES = 5

/**
 * Shows a message bar at the bottom of [view]'s screen with one action button. [durationMs] is in
 * milliseconds; -1 keeps the bar up until the action is pressed. Pressing the action closes the
 * bar and then runs [onAction] (null for a plain "DISMISS").
 *
 * The bar is inflated with [activity]'s theme. Nothing is shown when the activity is gone or
 * finishing, which happens when a network answer arrives after the user left the screen.
 */
fun showCafeBar(
    activity: Activity?,
    view: View,
    message: String,
    actionText: String,
    durationMs: Int,
    onAction: (() -> Unit)? = null
) {
    if (activity == null || activity.isFinishing || activity.isDestroyed) return

    val duration = if (durationMs == CAFE_BAR_DURATION_INDEFINITE) Snackbar.LENGTH_INDEFINITE else durationMs

    Snackbar.make(activity, view, message, duration)
        .setAction(actionText) { onAction?.invoke() }
        .setTextMaxLines(CAFE_BAR_MAX_LINES)
        .show()
}

/**
 * An information dialog with [title], [message] and one OK button. [activity] is any context that
 * can show a window (the Immich download service passes the activity that handles its notification
 * tap). [onOk] runs after OK closes the dialog.
 */
fun showSimpleAlertDialog(
    activity: Context,
    title: String,
    message: CharSequence,
    onOk: ((DialogInterface, Int) -> Unit)? = null
) {
    // A dialog on a finishing activity would leak its window.
    if (activity is Activity && (activity.isFinishing || activity.isDestroyed)) return

    AlertDialog.Builder(activity, R.style.MyAlertDialogTheme)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton("OK") { dialog, which -> onOk?.invoke(dialog, which) }
        .show()
}

/**
 * Asks the user to agree to copies of their photos and videos being uploaded to the cloud before a
 * cloud feature starts: KeepSafe Backup when [isKeepSafe], Photo Search Tools otherwise. [title]
 * names the feature and is the dialog's title.
 *
 * Agreeing to Photo Search Tools is remembered (the backup options sheet shows its switch instead
 * of the Allow button from then on); KeepSafe asks each time its backup is started or resumed.
 * [onAccept] runs after the choice is stored, [onDecline] when the user says no.
 */
fun showImmichUploadConsentAlertDialog(
    fragment: Fragment,
    isKeepSafe: Boolean,
    title: String,
    onAccept: () -> Unit,
    onDecline: () -> Unit = {}
) {
    val activity = fragment.activity ?: return

    val message = if (isKeepSafe) {
        "To back up with KeepSafe, copies of the photos and videos on this device are uploaded to " +
            "your KeepSafe cloud storage. You can pause KeepSafe Backup at any time.\n\n" +
            "Do you agree to upload your photos and videos?"
    } else {
        "To let you search your photos by what is in them, such as people, places and things, " +
            "copies of the photos on this device are uploaded to the cloud and analyzed there. " +
            "You can turn Photo Search Tools off at any time.\n\n" +
            "Do you agree to upload your photos?"
    }

    val dialog = AlertDialog.Builder(activity, R.style.MyAlertDialogTheme_Wide)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton("AGREE") { _, _ ->
            logMessage(UI_TOOLS_TAG, "User consented to uploading photos for $title")
            if (!isKeepSafe) {
                prefs.userHasConsentedToPhotoSearchToolUploading = true
            }
            onAccept()
        }
        .setNegativeButton("NOT NOW") { _, _ ->
            logMessage(UI_TOOLS_TAG, "User declined uploading photos for $title")
            onDecline()
        }
        .create()

    setAlertDialogWidthToFull(dialog, activity)
    dialog.show()
}

/**
 * Makes [dialog] as wide as [activity]'s window. Call it after create() and before show().
 *
 * The dialog is created here first: a floating window's layout is reset to WRAP_CONTENT when its
 * content is installed, so a width set before that would be lost when the dialog is shown.
 */
fun setAlertDialogWidthToFull(dialog: Dialog, activity: Activity) {
    dialog.create()

    val width = activity.window?.decorView?.width?.takeIf { it > 0 }
        ?: activity.resources.displayMetrics.widthPixels
    dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
}

/**
 * Opens [url] in the user's browser. Without an app that can open it, the user is told so instead
 * of the app crashing.
 */
fun openWebPage(activity: Activity, url: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    try {
        activity.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        logMessage(UI_TOOLS_TAG, "No app could open the web page $url: ${e.localizedMessage}")
        Toast.makeText(activity, "No app was found to open this link", Toast.LENGTH_LONG).show()
    }
}

/**
 * The receiver form of [openWebPage], which several screens call. The JVM name keeps the two
 * forms, whose JVM signatures are the same, apart.
 */
@JvmName("openWebPageFromActivity")
fun Activity.openWebPage(url: String) = openWebPage(this, url)

/**
 * Opens this app's page in the Settings app, where the user can grant a permission that Android
 * will no longer ask for.
 */
fun navigateToAppSettingsScreen(activity: Activity) {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        .setData(Uri.fromParts("package", activity.packageName, null))
    activity.startActivity(intent)
}

/**
 * Opens the phone's dialer with [SUPPORT_NUMBER] filled in; the user still presses call.
 */
fun Activity.dialSupportNumber() {
    val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", SUPPORT_NUMBER, null))
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // Tablets and Chromebooks often have no dialer.
        logMessage(UI_TOOLS_TAG, "No dialer to call support: ${e.localizedMessage}")
        Toast.makeText(this, "Please call us at $SUPPORT_NUMBER", Toast.LENGTH_LONG).show()
    }
}

/**
 * Converts density-independent pixels to whole screen pixels, as padding, margins and
 * ConstraintSet take them.
 */
fun dpToPx(dp: Float): Int = (dp * App.appContext.resources.displayMetrics.density).roundToInt()

/**
 * Converts screen pixels to whole density-independent pixels, rounded down; screens compare the
 * result with widths such as 360 dp, or divide it into whole items.
 */
fun pxToDp(px: Int, context: Context = App.appContext): Int =
    (px / context.resources.displayMetrics.density).toInt()

/**
 * Sets the margins given, in pixels, and keeps the others. Views whose parent has no margins are
 * left alone.
 */
fun View.setMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(
        left ?: params.leftMargin,
        top ?: params.topMargin,
        right ?: params.rightMargin,
        bottom ?: params.bottomMargin
    )
    layoutParams = params
}

/**
 * The margins a view had before [addSystemWindowInsetToMargin] first changed them. Screens call it
 * again on every resume, and the insets must be added to the layout's margins, not to margins that
 * already hold them. Weak keys let the views go with their screens.
 */
private val marginsBeforeSystemWindowInsets = WeakHashMap<View, Rect>()

/**
 * Keeps this view clear of the system bars by adding their size to the chosen margins, e.g. a
 * label above the navigation bar of an edge-to-edge camera screen. The insets are passed on
 * unconsumed.
 */
fun View.addSystemWindowInsetToMargin(
    left: Boolean = false,
    top: Boolean = false,
    right: Boolean = false,
    bottom: Boolean = false
) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    val initialMargins = marginsBeforeSystemWindowInsets.getOrPut(this) {
        Rect(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin)
    }

    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setMargins(
            left = initialMargins.left + if (left) systemBars.left else 0,
            top = initialMargins.top + if (top) systemBars.top else 0,
            right = initialMargins.right + if (right) systemBars.right else 0,
            bottom = initialMargins.bottom + if (bottom) systemBars.bottom else 0
        )
        insets
    }
    ViewCompat.requestApplyInsets(this)
}

/**
 * Whether the on-screen keyboard is showing in the window of [rootView].
 */
fun isKeyboardVisible(rootView: View): Boolean =
    ViewCompat.getRootWindowInsets(rootView)?.isVisible(WindowInsetsCompat.Type.ime()) == true

/**
 * Focuses [view] (an EditText) and brings up the keyboard for it.
 */
fun showKeyboard(view: View) {
    view.requestFocus()
    val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}
