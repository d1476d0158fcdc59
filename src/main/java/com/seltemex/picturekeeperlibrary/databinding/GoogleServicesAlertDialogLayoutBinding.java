/*
 * Binds the views of a dialog layout whose root is a scroll view. The layout holds a button, a
 * text view used as "not now", a do-not-show-again check box and an instructions text. The inflate
 * methods build the tree from the layout resource and pass it to bind. bind finds each required
 * child by id, reports the first one missing, and otherwise returns an instance holding typed
 * references.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class GoogleServicesAlertDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button buttonGooglePhotosInDialog;

  @NonNull
  public final TextView buttonNotNow;

  @NonNull
  public final CheckBox checkBoxDoNotShowAgain;

  /**
   * Refers to the same object as rootView. bind fills it by casting the root itself, not by
   * looking up an id.
   */
  @NonNull
  public final ScrollView googleServicesAlertDialogRoot;

  @NonNull
  public final TextView textViewInstructions;

  private GoogleServicesAlertDialogLayoutBinding(@NonNull ScrollView rootView,
      @NonNull Button buttonGooglePhotosInDialog, @NonNull TextView buttonNotNow,
      @NonNull CheckBox checkBoxDoNotShowAgain, @NonNull ScrollView googleServicesAlertDialogRoot,
      @NonNull TextView textViewInstructions) {
    this.rootView = rootView;
    this.buttonGooglePhotosInDialog = buttonGooglePhotosInDialog;
    this.buttonNotNow = buttonNotNow;
    this.checkBoxDoNotShowAgain = checkBoxDoNotShowAgain;
    this.googleServicesAlertDialogRoot = googleServicesAlertDialogRoot;
    this.textViewInstructions = textViewInstructions;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static GoogleServicesAlertDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GoogleServicesAlertDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout parameters here. Attaching happens in the next step, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.google_services_alert_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GoogleServicesAlertDialogLayoutBinding bind(@NonNull View rootView) {
    // Any missing view leaves the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.buttonGooglePhotosInDialog;
      Button buttonGooglePhotosInDialog = ViewBindings.findChildViewById(rootView, id);
      if (buttonGooglePhotosInDialog == null) {
        break missingId;
      }

      id = R.id.button_not_now;
      TextView buttonNotNow = ViewBindings.findChildViewById(rootView, id);
      if (buttonNotNow == null) {
        break missingId;
      }

      id = R.id.checkBox_do_not_show_again;
      CheckBox checkBoxDoNotShowAgain = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxDoNotShowAgain == null) {
        break missingId;
      }

      // No lookup is made for the root, so id is not changed and this step cannot break out. A
      // root that is not a ScrollView throws a ClassCastException instead.
      ScrollView googleServicesAlertDialogRoot = (ScrollView) rootView;

      id = R.id.textView_instructions;
      TextView textViewInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewInstructions == null) {
        break missingId;
      }

      return new GoogleServicesAlertDialogLayoutBinding((ScrollView) rootView,
          buttonGooglePhotosInDialog, buttonNotNow, checkBoxDoNotShowAgain,
          googleServicesAlertDialogRoot, textViewInstructions);
    }
    // Names the first id that was not found. For example, if the check box and
    // textView_instructions are both absent, the message gives R.id.checkBox_do_not_show_again,
    // because that id is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
