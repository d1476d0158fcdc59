/*
 * Holds typed references to the views of the account-deletion dialog layout, so callers can reach
 * its two text buttons, checkbox, instructions and title without repeated lookups. Either inflate
 * overload builds the view tree and hands it to bind. bind finds each required child by id and
 * builds the binding through the private constructor, or throws if any child is absent. getRoot
 * returns the ScrollView at the top of the tree.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class AccountDeletionAlertDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView buttonCancel;

  @NonNull
  public final TextView buttonRequestDeletion;

  @NonNull
  public final CheckBox checkBoxDeleteImmichAccount;

  @NonNull
  public final TextView textViewInstructions;

  @NonNull
  public final TextView textViewTitle;

  private AccountDeletionAlertDialogLayoutBinding(@NonNull ScrollView rootView,
      @NonNull TextView buttonCancel, @NonNull TextView buttonRequestDeletion,
      @NonNull CheckBox checkBoxDeleteImmichAccount, @NonNull TextView textViewInstructions,
      @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonRequestDeletion = buttonRequestDeletion;
    this.checkBoxDeleteImmichAccount = checkBoxDeleteImmichAccount;
    this.textViewInstructions = textViewInstructions;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountDeletionAlertDialogLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountDeletionAlertDialogLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater only uses parent to build layout params and returns the
    // layout's own root. Attaching is done below, so a true attachToParent needs a non-null parent
    // because addView is called on it directly.
    View root = inflater.inflate(R.layout.account_deletion_alert_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountDeletionAlertDialogLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id in id before searching, so when a view is missing the break leaves
    // id naming it. For example, if button_request_deletion is absent, the message reads Missing
    // required view with ID: followed by a resource name such as
    // <package>:id/button_request_deletion.
    missingId: {
      id = R.id.button_cancel;
      TextView buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_request_deletion;
      TextView buttonRequestDeletion = ViewBindings.findChildViewById(rootView, id);
      if (buttonRequestDeletion == null) {
        break missingId;
      }

      id = R.id.checkBox_delete_immich_account;
      CheckBox checkBoxDeleteImmichAccount = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxDeleteImmichAccount == null) {
        break missingId;
      }

      id = R.id.textView_instructions;
      TextView textViewInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewInstructions == null) {
        break missingId;
      }

      id = R.id.textView_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      return new AccountDeletionAlertDialogLayoutBinding((ScrollView) rootView, buttonCancel,
          buttonRequestDeletion, checkBoxDeleteImmichAccount, textViewInstructions, textViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
