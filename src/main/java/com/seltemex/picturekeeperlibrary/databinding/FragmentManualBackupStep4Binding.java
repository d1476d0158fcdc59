/*
 * Ties the views of the fragment_manual_backup_step4 layout to typed fields. Both inflate methods
 * build the tree from that layout and pass it to bind. bind looks up twenty required child ids
 * under the root in a fixed order and hands them, with the root cast to ConstraintLayout, to the
 * private constructor. If any lookup comes back null, bind stops at that id and throws a
 * NullPointerException naming it, so no binding exists with a null field. The fields are final, so
 * a binding stays tied to its one inflated tree, and callers reach the top of it through getRoot.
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

public final class FragmentManualBackupStep4Binding implements ViewBinding {
  /**
   * The exact View passed to bind, kept as a ConstraintLayout; getRoot returns this object, and
   * every public field is a descendant of it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonGoHome;

  @NonNull
  public final ImageView buttonNeedHelp;

  @NonNull
  public final ConstraintLayout constraintLayoutButtonContainer;

  @NonNull
  public final ConstraintLayout constraintLayoutManualBackupProgression;

  @NonNull
  public final ConstraintLayout constraintLayoutStepOne;

  @NonNull
  public final ImageView imageViewStep4UbOnly;

  @NonNull
  public final ImageView imageViewTitle;

  @NonNull
  public final LinearLayout linearLayoutManualBackupInstructions;

  @NonNull
  public final LinearLayout linearLayoutStep2;

  @NonNull
  public final TextView textViewBackupCompleteMessage;

  @NonNull
  public final TextView textViewForgotPassword;

  @NonNull
  public final TextView textViewNumberOne;

  /**
   * This field and the next two step fields are ImageViews despite their text-view names; bind's
   * generic lookup casts to that type, so a layout element of another class fails with
   * ClassCastException there.
   */
  @NonNull
  public final ImageView textViewStep1;

  @NonNull
  public final ImageView textViewStep2;

  @NonNull
  public final ImageView textViewStep3;

  /**
   * The only step field here typed TextView, so text can be set on step four but not through the
   * three step fields above.
   */
  @NonNull
  public final TextView textViewStep4;

  @NonNull
  public final TextView textViewStepOneInstructions;

  @NonNull
  public final TextView textViewStepTwoInstructions;

  @NonNull
  public final TextView textViewUserEmail;

  @NonNull
  public final View viewDivider;

  /**
   * Private; bind is its only caller, and it runs only after all twenty lookups succeeded, so no
   * field of a constructed binding is ever null.
   */
  private FragmentManualBackupStep4Binding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonGoHome, @NonNull ImageView buttonNeedHelp,
      @NonNull ConstraintLayout constraintLayoutButtonContainer,
      @NonNull ConstraintLayout constraintLayoutManualBackupProgression,
      @NonNull ConstraintLayout constraintLayoutStepOne, @NonNull ImageView imageViewStep4UbOnly,
      @NonNull ImageView imageViewTitle, @NonNull LinearLayout linearLayoutManualBackupInstructions,
      @NonNull LinearLayout linearLayoutStep2, @NonNull TextView textViewBackupCompleteMessage,
      @NonNull TextView textViewForgotPassword, @NonNull TextView textViewNumberOne,
      @NonNull ImageView textViewStep1, @NonNull ImageView textViewStep2,
      @NonNull ImageView textViewStep3, @NonNull TextView textViewStep4,
      @NonNull TextView textViewStepOneInstructions, @NonNull TextView textViewStepTwoInstructions,
      @NonNull TextView textViewUserEmail, @NonNull View viewDivider) {
    this.rootView = rootView;
    this.buttonGoHome = buttonGoHome;
    this.buttonNeedHelp = buttonNeedHelp;
    this.constraintLayoutButtonContainer = constraintLayoutButtonContainer;
    this.constraintLayoutManualBackupProgression = constraintLayoutManualBackupProgression;
    this.constraintLayoutStepOne = constraintLayoutStepOne;
    this.imageViewStep4UbOnly = imageViewStep4UbOnly;
    this.imageViewTitle = imageViewTitle;
    this.linearLayoutManualBackupInstructions = linearLayoutManualBackupInstructions;
    this.linearLayoutStep2 = linearLayoutStep2;
    this.textViewBackupCompleteMessage = textViewBackupCompleteMessage;
    this.textViewForgotPassword = textViewForgotPassword;
    this.textViewNumberOne = textViewNumberOne;
    this.textViewStep1 = textViewStep1;
    this.textViewStep2 = textViewStep2;
    this.textViewStep3 = textViewStep3;
    this.textViewStep4 = textViewStep4;
    this.textViewStepOneInstructions = textViewStepOneInstructions;
    this.textViewStepTwoInstructions = textViewStepTwoInstructions;
    this.textViewUserEmail = textViewUserEmail;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience overload with no parent and no attach; LayoutInflater then drops the layout_
   * attributes of the XML root, and the caller must supply layout params when it adds the view.
   */
  @NonNull
  public static FragmentManualBackupStep4Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManualBackupStep4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; a non-null parent still lets LayoutInflater derive the
    // root's layout params, and attaching happens separately below.
    View root = inflater.inflate(R.layout.fragment_manual_backup_step4, parent, false);
    // Calling with true and a null parent fails in addView, so true needs a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups happen after attaching, so a missing id throws while the root already sits inside
    // parent.
    return bind(root);
  }

  @NonNull
  public static FragmentManualBackupStep4Binding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's id.
    int id;
    // Each step sets id before its lookup, so a break leaves id naming exactly the absent view;
    // for example, if buttonGoHome and buttonNeedHelp exist but constraintLayout_button_container
    // does not, the block exits with id equal to R.id.constraintLayout_button_container and no
    // later id is checked.
    missingId: {
      id = R.id.buttonGoHome;
      Button buttonGoHome = ViewBindings.findChildViewById(rootView, id);
      if (buttonGoHome == null) {
        break missingId;
      }

      id = R.id.buttonNeedHelp;
      ImageView buttonNeedHelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonNeedHelp == null) {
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

      id = R.id.constraintLayout_step_one;
      ConstraintLayout constraintLayoutStepOne = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutStepOne == null) {
        break missingId;
      }

      id = R.id.imageView_step_4_ub_only;
      ImageView imageViewStep4UbOnly = ViewBindings.findChildViewById(rootView, id);
      if (imageViewStep4UbOnly == null) {
        break missingId;
      }

      id = R.id.imageView_title;
      ImageView imageViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (imageViewTitle == null) {
        break missingId;
      }

      id = R.id.linearLayout_manual_backup_instructions;
      LinearLayout linearLayoutManualBackupInstructions = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutManualBackupInstructions == null) {
        break missingId;
      }

      id = R.id.linearLayoutStep2;
      LinearLayout linearLayoutStep2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutStep2 == null) {
        break missingId;
      }

      id = R.id.textViewBackupCompleteMessage;
      TextView textViewBackupCompleteMessage = ViewBindings.findChildViewById(rootView, id);
      if (textViewBackupCompleteMessage == null) {
        break missingId;
      }

      id = R.id.textView_forgot_password;
      TextView textViewForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (textViewForgotPassword == null) {
        break missingId;
      }

      id = R.id.textView_number_one;
      TextView textViewNumberOne = ViewBindings.findChildViewById(rootView, id);
      if (textViewNumberOne == null) {
        break missingId;
      }

      id = R.id.textView_step1;
      ImageView textViewStep1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep1 == null) {
        break missingId;
      }

      id = R.id.textView_step2;
      ImageView textViewStep2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep2 == null) {
        break missingId;
      }

      id = R.id.textView_step3;
      ImageView textViewStep3 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep3 == null) {
        break missingId;
      }

      id = R.id.textView_step4;
      TextView textViewStep4 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep4 == null) {
        break missingId;
      }

      id = R.id.textView_step_one_instructions;
      TextView textViewStepOneInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewStepOneInstructions == null) {
        break missingId;
      }

      id = R.id.textView_step_two_instructions;
      TextView textViewStepTwoInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewStepTwoInstructions == null) {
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

      // Reached only when all twenty lookups returned non-null; the cast then requires the layout
      // root to be a ConstraintLayout, and any other class throws ClassCastException here.
      return new FragmentManualBackupStep4Binding((ConstraintLayout) rootView, buttonGoHome,
          buttonNeedHelp, constraintLayoutButtonContainer, constraintLayoutManualBackupProgression,
          constraintLayoutStepOne, imageViewStep4UbOnly, imageViewTitle,
          linearLayoutManualBackupInstructions, linearLayoutStep2, textViewBackupCompleteMessage,
          textViewForgotPassword, textViewNumberOne, textViewStep1, textViewStep2, textViewStep3,
          textViewStep4, textViewStepOneInstructions, textViewStepTwoInstructions,
          textViewUserEmail, viewDivider);
    }
    // getResourceName converts the id captured at the break into package:type/entry form, so the
    // message ends in, for instance, id/textView_user_email when that view is the first one
    // missing. An id the resources cannot resolve makes this line throw
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
