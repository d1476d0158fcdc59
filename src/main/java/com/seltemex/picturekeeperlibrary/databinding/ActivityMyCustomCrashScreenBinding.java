/*
 * Ties the crash screen's layout to typed fields for its stack-trace text and restart button.
 * inflate builds the tree and passes the root to bind. bind looks up the text view and then the
 * button under it, and throws, naming the view, for the first one it cannot find.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of activity_my_custom_crash_screen.xml: the error details and the restart
 * button of the crash screen.
 */
public final class ActivityMyCustomCrashScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textViewStackTrace;

  @NonNull
  public final Button buttonRestartApp;

  /**
   * Private, so a binding exists only once bind has found both views.
   */
  private ActivityMyCustomCrashScreenBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textViewStackTrace, @NonNull Button buttonRestartApp) {
    this.rootView = rootView;
    this.textViewStackTrace = textViewStackTrace;
    this.buttonRestartApp = buttonRestartApp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyCustomCrashScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyCustomCrashScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the root to parent itself when asked; parent must not be
    // null in that case.
    View root = inflater.inflate(R.layout.activity_my_custom_crash_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyCustomCrashScreenBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before each lookup lets the code after the block report exactly which view was
    // missing.
    missingId: {
      id = R.id.textViewStackTrace;
      TextView textViewStackTrace = ViewBindings.findChildViewById(rootView, id);
      if (textViewStackTrace == null) {
        break missingId;
      }

      id = R.id.buttonRestartApp;
      Button buttonRestartApp = ViewBindings.findChildViewById(rootView, id);
      if (buttonRestartApp == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new ActivityMyCustomCrashScreenBinding((LinearLayout) rootView, textViewStackTrace,
          buttonRestartApp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
