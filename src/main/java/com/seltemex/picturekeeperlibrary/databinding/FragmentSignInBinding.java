/*
 * Binds the sign-in screen's layout to typed view references, so callers never look views up by id
 * themselves. Both inflate methods end in bind, and a caller can also hand bind an already
 * inflated root. bind finds every required child in a fixed order and throws, naming the first one
 * that is absent. Otherwise it builds the only instance through the private constructor, which
 * holds nothing but final references that stay valid as long as the view tree does.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public final class FragmentSignInBinding implements ViewBinding {
  /**
   * The top-level view of the inflated layout, returned by getRoot; it is the same object as
   * signUpFragmentRootConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final Button buttonForgotPassword;

  @NonNull
  public final AppCompatImageView buttonPasswordVisibility;

  @NonNull
  public final TextView buttonSignIn;

  @NonNull
  public final EditText editTextEmail;

  @NonNull
  public final EditText editTextPassword;

  @NonNull
  public final View horizontalLineBelowTitle;

  @NonNull
  public final ImageView imageViewLogo;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * Never looked up by id: bind fills it with rootView itself, so this field and getRoot always
   * give the same layout.
   */
  @NonNull
  public final ConstraintLayout signUpFragmentRootConstraintLayout;

  @NonNull
  public final TextView textViewPageTitle;

  /**
   * Private, so bind is the only caller, and every field is known to be non-null before an
   * instance exists.
   */
  private FragmentSignInBinding(@NonNull ConstraintLayout rootView, @NonNull TextView buttonBack,
      @NonNull Button buttonForgotPassword, @NonNull AppCompatImageView buttonPasswordVisibility,
      @NonNull TextView buttonSignIn, @NonNull EditText editTextEmail,
      @NonNull EditText editTextPassword, @NonNull View horizontalLineBelowTitle,
      @NonNull ImageView imageViewLogo, @NonNull NestedScrollView scrollView,
      @NonNull ConstraintLayout signUpFragmentRootConstraintLayout,
      @NonNull TextView textViewPageTitle) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonForgotPassword = buttonForgotPassword;
    this.buttonPasswordVisibility = buttonPasswordVisibility;
    this.buttonSignIn = buttonSignIn;
    this.editTextEmail = editTextEmail;
    this.editTextPassword = editTextPassword;
    this.horizontalLineBelowTitle = horizontalLineBelowTitle;
    this.imageViewLogo = imageViewLogo;
    this.scrollView = scrollView;
    this.signUpFragmentRootConstraintLayout = signUpFragmentRootConstraintLayout;
    this.textViewPageTitle = textViewPageTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attaching, so the root's layout_ attributes have no
   * container to resolve against.
   */
  @NonNull
  public static FragmentSignInBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root, while
    // attaching is always left to the addView below. A true attachToParent therefore requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_sign_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup that returns null breaks out of the labeled block with id still holding that
   * view's id, skipping the return.
   */
  @NonNull
  public static FragmentSignInBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.buttonBack;
      // findChildViewById searches the views beneath rootView, so this view may sit at any depth,
      // for example inside the scroll view.
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonForgotPassword;
      Button buttonForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (buttonForgotPassword == null) {
        break missingId;
      }

      id = R.id.button_passwordVisibility;
      AppCompatImageView buttonPasswordVisibility = ViewBindings.findChildViewById(rootView, id);
      if (buttonPasswordVisibility == null) {
        break missingId;
      }

      id = R.id.button_sign_in;
      TextView buttonSignIn = ViewBindings.findChildViewById(rootView, id);
      if (buttonSignIn == null) {
        break missingId;
      }

      id = R.id.editTextEmail;
      EditText editTextEmail = ViewBindings.findChildViewById(rootView, id);
      if (editTextEmail == null) {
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

      // The cast happens here without a lookup, so a root that is not a ConstraintLayout fails
      // with ClassCastException rather than the missing-view error.
      ConstraintLayout signUpFragmentRootConstraintLayout = (ConstraintLayout) rootView;

      id = R.id.textView_page_title;
      TextView textViewPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPageTitle == null) {
        break missingId;
      }

      return new FragmentSignInBinding((ConstraintLayout) rootView, buttonBack, buttonForgotPassword,
          buttonPasswordVisibility, buttonSignIn, editTextEmail, editTextPassword,
          horizontalLineBelowTitle, imageViewLogo, scrollView, signUpFragmentRootConstraintLayout,
          textViewPageTitle);
    }
    // Reached only through a break. For example, if the email field is found but the password
    // field is not, id was last set to R.id.editTextPassword, and getResourceName turns it into
    // that view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException carrying the resource name, not as a null
    // return.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
