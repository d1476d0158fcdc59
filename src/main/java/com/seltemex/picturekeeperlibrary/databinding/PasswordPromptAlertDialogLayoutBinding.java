/*
 * Binds the password_prompt_alert_dialog_layout tree to typed fields. The tree is a LinearLayout
 * with a password field, a visibility toggle image, a forgot-password button and an error label.
 * inflate builds the tree and passes it to bind. bind looks up the four children in declaration
 * order and constructs the binding only when all of them exist; otherwise it throws, naming the
 * first missing ID.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class PasswordPromptAlertDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonForgotPassword;

  @NonNull
  public final AppCompatImageView buttonPasswordVisibility;

  @NonNull
  public final EditText editTextPassword;

  @NonNull
  public final TextView textViewError;

  private PasswordPromptAlertDialogLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonForgotPassword, @NonNull AppCompatImageView buttonPasswordVisibility,
      @NonNull EditText editTextPassword, @NonNull TextView textViewError) {
    this.rootView = rootView;
    this.buttonForgotPassword = buttonForgotPassword;
    this.buttonPasswordVisibility = buttonPasswordVisibility;
    this.editTextPassword = editTextPassword;
    this.textViewError = textViewError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PasswordPromptAlertDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasswordPromptAlertDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the LinearLayout root itself comes back. The parent only supplies
    // layout params for it.
    View root = inflater.inflate(R.layout.password_prompt_alert_dialog_layout, parent, false);
    // When attachToParent is true, parent must not be null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasswordPromptAlertDialogLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.buttonForgotPassword;
      Button buttonForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (buttonForgotPassword == null) {
        break missingId;
      }

      id = R.id.buttonPasswordVisibility;
      AppCompatImageView buttonPasswordVisibility = ViewBindings.findChildViewById(rootView, id);
      if (buttonPasswordVisibility == null) {
        break missingId;
      }

      id = R.id.editTextPassword;
      EditText editTextPassword = ViewBindings.findChildViewById(rootView, id);
      if (editTextPassword == null) {
        break missingId;
      }

      id = R.id.textViewError;
      TextView textViewError = ViewBindings.findChildViewById(rootView, id);
      if (textViewError == null) {
        break missingId;
      }

      // Only reached when all four lookups found a view, so no argument is null.
      return new PasswordPromptAlertDialogLayoutBinding((LinearLayout) rootView, buttonForgotPassword,
          buttonPasswordVisibility, editTextPassword, textViewError);
    }
    // id is the ID of the lookup that returned null. For example, it is R.id.editTextPassword if
    // the two buttons were found but the field was not. getResourceName turns that ID into its
    // package:id/name string for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
