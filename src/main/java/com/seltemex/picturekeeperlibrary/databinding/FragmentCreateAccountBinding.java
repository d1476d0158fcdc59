/*
 * Binds the create-account layout to typed references for its name, email, password and
 * confirm-password fields, the two password visibility buttons, the birthday and privacy texts,
 * the logo and the navigation buttons. inflate builds the tree from
 * R.layout.fragment_create_account and passes its root to bind. bind checks each required child in
 * a fixed order and throws a NullPointerException naming the first missing id.
 * signUpFragmentRootConstraintLayout is not looked up but taken from the root itself, so it and
 * getRoot always refer to the same object.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Every public field is non-null once constructed, since the private constructor is reached only
 * from bind after all lookups succeed.
 */
public final class FragmentCreateAccountBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonBack;

  /**
   * The two visibility buttons are declared with different types, and bind's generic lookup casts
   * to each declared type. So the view under button_passwordVisibility must be an
   * AppCompatImageView or a subclass of it, while this one only needs to be an ImageView.
   */
  @NonNull
  public final ImageView buttonConfirmPasswordVisibility;

  @NonNull
  public final AppCompatImageView buttonPasswordVisibility;

  @NonNull
  public final TextView buttonSignUp;

  @NonNull
  public final EditText editTextConfirmPassword;

  @NonNull
  public final EditText editTextEmail;

  @NonNull
  public final EditText editTextFirstName;

  @NonNull
  public final EditText editTextLastName;

  @NonNull
  public final EditText editTextPassword;

  @NonNull
  public final View horizontalLineBelowTitle;

  @NonNull
  public final ImageView imageViewLogo;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * Holds the root view again under a second name; it is never searched for, so it cannot be the
   * id reported as missing.
   */
  @NonNull
  public final ConstraintLayout signUpFragmentRootConstraintLayout;

  @NonNull
  public final TextView textViewBirthday;

  @NonNull
  public final TextView textViewPageTitle;

  @NonNull
  public final TextView textViewPrivacyMessage;

  private FragmentCreateAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonBack, @NonNull ImageView buttonConfirmPasswordVisibility,
      @NonNull AppCompatImageView buttonPasswordVisibility, @NonNull TextView buttonSignUp,
      @NonNull EditText editTextConfirmPassword, @NonNull EditText editTextEmail,
      @NonNull EditText editTextFirstName, @NonNull EditText editTextLastName,
      @NonNull EditText editTextPassword, @NonNull View horizontalLineBelowTitle,
      @NonNull ImageView imageViewLogo, @NonNull NestedScrollView scrollView,
      @NonNull ConstraintLayout signUpFragmentRootConstraintLayout,
      @NonNull TextView textViewBirthday, @NonNull TextView textViewPageTitle,
      @NonNull TextView textViewPrivacyMessage) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonConfirmPasswordVisibility = buttonConfirmPasswordVisibility;
    this.buttonPasswordVisibility = buttonPasswordVisibility;
    this.buttonSignUp = buttonSignUp;
    this.editTextConfirmPassword = editTextConfirmPassword;
    this.editTextEmail = editTextEmail;
    this.editTextFirstName = editTextFirstName;
    this.editTextLastName = editTextLastName;
    this.editTextPassword = editTextPassword;
    this.horizontalLineBelowTitle = horizontalLineBelowTitle;
    this.imageViewLogo = imageViewLogo;
    this.scrollView = scrollView;
    this.signUpFragmentRootConstraintLayout = signUpFragmentRootConstraintLayout;
    this.textViewBirthday = textViewBirthday;
    this.textViewPageTitle = textViewPageTitle;
    this.textViewPrivacyMessage = textViewPrivacyMessage;
  }

  /**
   * Returns the same object as signUpFragmentRootConstraintLayout, since bind passes the root for
   * both.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCreateAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's XML layout parameters are dropped and the tree is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreateAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the returned view the layout root rather than the parent, which
    // is what bind expects. Attaching, when asked, follows as a separate addView call that
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_create_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks run in the listed order and stop at the first absent view; e.g. a layout lacking both
   * editTextEmail and textViewBirthday reports only editTextEmail.
   */
  @NonNull
  public static FragmentCreateAccountBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the exception can name it.
    int id;
    missingId: {
      id = R.id.buttonBack;
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.button_confirmPasswordVisibility;
      ImageView buttonConfirmPasswordVisibility = ViewBindings.findChildViewById(rootView, id);
      if (buttonConfirmPasswordVisibility == null) {
        break missingId;
      }

      id = R.id.button_passwordVisibility;
      AppCompatImageView buttonPasswordVisibility = ViewBindings.findChildViewById(rootView, id);
      if (buttonPasswordVisibility == null) {
        break missingId;
      }

      id = R.id.button_sign_up;
      TextView buttonSignUp = ViewBindings.findChildViewById(rootView, id);
      if (buttonSignUp == null) {
        break missingId;
      }

      id = R.id.editTextConfirmPassword;
      EditText editTextConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (editTextConfirmPassword == null) {
        break missingId;
      }

      id = R.id.editTextEmail;
      EditText editTextEmail = ViewBindings.findChildViewById(rootView, id);
      if (editTextEmail == null) {
        break missingId;
      }

      id = R.id.editTextFirstName;
      EditText editTextFirstName = ViewBindings.findChildViewById(rootView, id);
      if (editTextFirstName == null) {
        break missingId;
      }

      id = R.id.editTextLastName;
      EditText editTextLastName = ViewBindings.findChildViewById(rootView, id);
      if (editTextLastName == null) {
        break missingId;
      }

      id = R.id.editTextPassword;
      EditText editTextPassword = ViewBindings.findChildViewById(rootView, id);
      if (editTextPassword == null) {
        break missingId;
      }

      id = R.id.horizontalLineBelowTitle;
      View horizontalLineBelowTitle = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowTitle == null) {
        break missingId;
      }

      id = R.id.imageView_logo;
      ImageView imageViewLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageViewLogo == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The root fills this field through a cast rather than a lookup. If the layout's top element
      // is not a ConstraintLayout, this throws ClassCastException before the textViewBirthday
      // lookup runs.
      ConstraintLayout signUpFragmentRootConstraintLayout = (ConstraintLayout) rootView;

      id = R.id.textViewBirthday;
      TextView textViewBirthday = ViewBindings.findChildViewById(rootView, id);
      if (textViewBirthday == null) {
        break missingId;
      }

      id = R.id.textView_page_title;
      TextView textViewPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPageTitle == null) {
        break missingId;
      }

      id = R.id.textViewPrivacyMessage;
      TextView textViewPrivacyMessage = ViewBindings.findChildViewById(rootView, id);
      if (textViewPrivacyMessage == null) {
        break missingId;
      }

      return new FragmentCreateAccountBinding((ConstraintLayout) rootView, buttonBack,
          buttonConfirmPasswordVisibility, buttonPasswordVisibility, buttonSignUp,
          editTextConfirmPassword, editTextEmail, editTextFirstName, editTextLastName,
          editTextPassword, horizontalLineBelowTitle, imageViewLogo, scrollView,
          signUpFragmentRootConstraintLayout, textViewBirthday, textViewPageTitle,
          textViewPrivacyMessage);
    }
    // id holds the last lookup attempted, which is the one that returned null; getResourceName
    // renders it in package:id/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
