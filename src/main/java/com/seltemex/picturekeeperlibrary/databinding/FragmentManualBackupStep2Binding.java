/*
 * Holds typed references to the views of the fragment_manual_backup_step2 layout. The inflate
 * overloads build the layout and pass its root to bind, which finds seventeen required children by
 * id in a fixed order and only then calls the private constructor. A caller with an already
 * inflated view can call bind directly. All fields are final, so a binding keeps pointing at the
 * one view tree it was built from. If any child is absent, bind throws a NullPointerException that
 * names the first missing id, and no binding is returned.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class FragmentManualBackupStep2Binding implements ViewBinding {
  /**
   * The layout root, returned by getRoot and never looked up by id.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as ImageView, so the view with id buttonNeedHelp must be an ImageView or a subclass.
   */
  @NonNull
  public final ImageView buttonNeedHelp;

  @NonNull
  public final Button buttonStep4;

  @NonNull
  public final ConstraintLayout constraintLayoutButtonContainer;

  @NonNull
  public final ConstraintLayout constraintLayoutManualBackupProgression;

  @NonNull
  public final ConstraintLayout constraintLayoutStep3UbOnly;

  @NonNull
  public final View horizontalLineUnderStepThree;

  @NonNull
  public final LinearLayout linearLayoutManualBackupInstructions;

  @NonNull
  public final TextView textViewForgotPassword;

  /**
   * Typed as ImageView, matching the lookup of textView_step1 in bind, so the view under that id
   * in this layout must be an ImageView. The incomplete-backup binding binds the same id name as a
   * TextView, and each binding checks only its own layout.
   */
  @NonNull
  public final ImageView textViewStep1;

  @NonNull
  public final TextView textViewStep2;

  @NonNull
  public final TextView textViewStep3;

  @NonNull
  public final TextView textViewStep4;

  @NonNull
  public final TextView textViewStepThreeInstructions;

  @NonNull
  public final TextView textViewStepThreeNumber;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final TextView textViewUserEmail;

  @NonNull
  public final View viewDivider;

  /**
   * Reached only from bind after every lookup has succeeded, so every argument is non-null when
   * stored.
   */
  private FragmentManualBackupStep2Binding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView buttonNeedHelp, @NonNull Button buttonStep4,
      @NonNull ConstraintLayout constraintLayoutButtonContainer,
      @NonNull ConstraintLayout constraintLayoutManualBackupProgression,
      @NonNull ConstraintLayout constraintLayoutStep3UbOnly,
      @NonNull View horizontalLineUnderStepThree,
      @NonNull LinearLayout linearLayoutManualBackupInstructions,
      @NonNull TextView textViewForgotPassword, @NonNull ImageView textViewStep1,
      @NonNull TextView textViewStep2, @NonNull TextView textViewStep3,
      @NonNull TextView textViewStep4, @NonNull TextView textViewStepThreeInstructions,
      @NonNull TextView textViewStepThreeNumber, @NonNull TextView textViewTitle,
      @NonNull TextView textViewUserEmail, @NonNull View viewDivider) {
    this.rootView = rootView;
    this.buttonNeedHelp = buttonNeedHelp;
    this.buttonStep4 = buttonStep4;
    this.constraintLayoutButtonContainer = constraintLayoutButtonContainer;
    this.constraintLayoutManualBackupProgression = constraintLayoutManualBackupProgression;
    this.constraintLayoutStep3UbOnly = constraintLayoutStep3UbOnly;
    this.horizontalLineUnderStepThree = horizontalLineUnderStepThree;
    this.linearLayoutManualBackupInstructions = linearLayoutManualBackupInstructions;
    this.textViewForgotPassword = textViewForgotPassword;
    this.textViewStep1 = textViewStep1;
    this.textViewStep2 = textViewStep2;
    this.textViewStep3 = textViewStep3;
    this.textViewStep4 = textViewStep4;
    this.textViewStepThreeInstructions = textViewStepThreeInstructions;
    this.textViewStepThreeNumber = textViewStepThreeNumber;
    this.textViewTitle = textViewTitle;
    this.textViewUserEmail = textViewUserEmail;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes are not turned into layout params
   * until it is added to a container.
   */
  @NonNull
  public static FragmentManualBackupStep2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManualBackupStep2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root rather than the parent;
    // passing the parent still lets the inflater build suitable layout params.
    View root = inflater.inflate(R.layout.fragment_manual_backup_step2, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findChildViewById searches the root's descendants, so a root that is not a ViewGroup fails at
   * the first lookup, buttonNeedHelp. The ConstraintLayout cast happens only at construction,
   * after all seventeen lookups, so a ViewGroup root of another type throws a ClassCastException
   * there instead.
   */
  @NonNull
  public static FragmentManualBackupStep2Binding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.buttonNeedHelp;
      ImageView buttonNeedHelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonNeedHelp == null) {
        break missingId;
      }

      id = R.id.buttonStep4;
      Button buttonStep4 = ViewBindings.findChildViewById(rootView, id);
      if (buttonStep4 == null) {
        break missingId;
      }

      id = R.id.constraintLayout_button_container;
      ConstraintLayout constraintLayoutButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutButtonContainer == null) {
        break missingId;
      }

      id = R.id.constraintLayout_manual_backup_progression;
      ConstraintLayout constraintLayoutManualBackupProgression = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutManualBackupProgression == null) {
        break missingId;
      }

      // Looked up like every other child, so this view must be present in the layout even if
      // callers later hide it.
      id = R.id.constraintLayout_step_3_ub_only;
      ConstraintLayout constraintLayoutStep3UbOnly = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutStep3UbOnly == null) {
        break missingId;
      }

      id = R.id.horizontal_line_under_step_three;
      View horizontalLineUnderStepThree = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineUnderStepThree == null) {
        break missingId;
      }

      id = R.id.linearLayout_manual_backup_instructions;
      LinearLayout linearLayoutManualBackupInstructions = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutManualBackupInstructions == null) {
        break missingId;
      }

      id = R.id.textView_forgot_password;
      TextView textViewForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (textViewForgotPassword == null) {
        break missingId;
      }

      id = R.id.textView_step1;
      // The generic lookup returns whatever type the assignment asks for, so a TextView under
      // textView_step1 here would fail with a ClassCastException rather than the missing-view
      // error.
      ImageView textViewStep1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep1 == null) {
        break missingId;
      }

      id = R.id.textView_step2;
      TextView textViewStep2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep2 == null) {
        break missingId;
      }

      id = R.id.textView_step3;
      TextView textViewStep3 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep3 == null) {
        break missingId;
      }

      id = R.id.textView_step4;
      TextView textViewStep4 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep4 == null) {
        break missingId;
      }

      id = R.id.textView_step_three_instructions;
      TextView textViewStepThreeInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewStepThreeInstructions == null) {
        break missingId;
      }

      id = R.id.textView_step_three_number;
      TextView textViewStepThreeNumber = ViewBindings.findChildViewById(rootView, id);
      if (textViewStepThreeNumber == null) {
        break missingId;
      }

      id = R.id.textView_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.textView_user_email;
      TextView textViewUserEmail = ViewBindings.findChildViewById(rootView, id);
      if (textViewUserEmail == null) {
        break missingId;
      }

      id = R.id.viewDivider;
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups returned a view; the root is cast here for the
      // constructor.
      return new FragmentManualBackupStep2Binding((ConstraintLayout) rootView, buttonNeedHelp,
          buttonStep4, constraintLayoutButtonContainer, constraintLayoutManualBackupProgression,
          constraintLayoutStep3UbOnly, horizontalLineUnderStepThree,
          linearLayoutManualBackupInstructions, textViewForgotPassword, textViewStep1,
          textViewStep2, textViewStep3, textViewStep4, textViewStepThreeInstructions,
          textViewStepThreeNumber, textViewTitle, textViewUserEmail, viewDivider);
    }
    // Only a break reaches this point, so id is the first view that was not found. For example,
    // when textView_user_email is absent, the message ends with that id's package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
