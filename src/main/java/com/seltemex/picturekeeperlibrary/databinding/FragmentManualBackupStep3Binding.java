/*
 * Ties the views of the fragment_manual_backup_step3 layout to typed fields. Either inflate method
 * builds the view tree from that layout and hands it to bind. bind looks up fifteen required child
 * ids under the root and passes the results, with the root cast to ConstraintLayout, to the
 * private constructor. A binding therefore exists only once every id was found; otherwise bind
 * throws a NullPointerException naming the first id it could not find. The fields are final and
 * never reassigned, so a binding stays tied to the one inflated tree it was built from.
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

public final class FragmentManualBackupStep3Binding implements ViewBinding {
  /**
   * Holds the same View object that bind received; getRoot returns it, giving callers the top of
   * the tree whose children the public fields point into.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView buttonNeedHelp;

  @NonNull
  public final Button buttonStep5;

  @NonNull
  public final ConstraintLayout constraintLayoutButtonContainer;

  @NonNull
  public final ConstraintLayout constraintLayoutManualBackupProgression;

  @NonNull
  public final LinearLayout linearLayoutManualBackupInstructions;

  @NonNull
  public final LinearLayout linearLayoutStep1;

  @NonNull
  public final LinearLayout linearLayoutStep2;

  /**
   * Typed as ImageView although its id and name say text view; the generic lookup in bind casts to
   * this type, so a layout element of another class fails with ClassCastException there.
   */
  @NonNull
  public final ImageView textViewStep1;

  /**
   * Like textViewStep1, this is an ImageView rather than a TextView despite its name.
   */
  @NonNull
  public final ImageView textViewStep2;

  @NonNull
  public final TextView textViewStep3;

  @NonNull
  public final TextView textViewStep4;

  @NonNull
  public final TextView textViewStepOneInstructions;

  @NonNull
  public final TextView textViewStepTwoInstructions;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final View viewDivider;

  /**
   * Only bind calls this, and only after every lookup returned non-null, so each field of a
   * constructed binding refers to a view from the same inflated tree.
   */
  private FragmentManualBackupStep3Binding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView buttonNeedHelp, @NonNull Button buttonStep5,
      @NonNull ConstraintLayout constraintLayoutButtonContainer,
      @NonNull ConstraintLayout constraintLayoutManualBackupProgression,
      @NonNull LinearLayout linearLayoutManualBackupInstructions,
      @NonNull LinearLayout linearLayoutStep1, @NonNull LinearLayout linearLayoutStep2,
      @NonNull ImageView textViewStep1, @NonNull ImageView textViewStep2,
      @NonNull TextView textViewStep3, @NonNull TextView textViewStep4,
      @NonNull TextView textViewStepOneInstructions, @NonNull TextView textViewStepTwoInstructions,
      @NonNull TextView textViewTitle, @NonNull View viewDivider) {
    this.rootView = rootView;
    this.buttonNeedHelp = buttonNeedHelp;
    this.buttonStep5 = buttonStep5;
    this.constraintLayoutButtonContainer = constraintLayoutButtonContainer;
    this.constraintLayoutManualBackupProgression = constraintLayoutManualBackupProgression;
    this.linearLayoutManualBackupInstructions = linearLayoutManualBackupInstructions;
    this.linearLayoutStep1 = linearLayoutStep1;
    this.linearLayoutStep2 = linearLayoutStep2;
    this.textViewStep1 = textViewStep1;
    this.textViewStep2 = textViewStep2;
    this.textViewStep3 = textViewStep3;
    this.textViewStep4 = textViewStep4;
    this.textViewStepOneInstructions = textViewStepOneInstructions;
    this.textViewStepTwoInstructions = textViewStepTwoInstructions;
    this.textViewTitle = textViewTitle;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and attaches nowhere; with a null parent, LayoutInflater ignores the
   * layout_ attributes of the XML root, so the caller supplies layout params when adding the view.
   */
  @NonNull
  public static FragmentManualBackupStep3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManualBackupStep3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false and attaches by hand below; a given parent is still used by
    // LayoutInflater to build the root's layout params from its layout_ attributes.
    View root = inflater.inflate(R.layout.fragment_manual_backup_step3, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so a missing id still throws while the root has already been
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentManualBackupStep3Binding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's id.
    int id;
    missingId: {
      id = R.id.buttonNeedHelp;
      ImageView buttonNeedHelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonNeedHelp == null) {
        break missingId;
      }

      id = R.id.buttonStep5;
      Button buttonStep5 = ViewBindings.findChildViewById(rootView, id);
      if (buttonStep5 == null) {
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

      id = R.id.linearLayout_manual_backup_instructions;
      LinearLayout linearLayoutManualBackupInstructions = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutManualBackupInstructions == null) {
        break missingId;
      }

      id = R.id.linearLayoutStep1;
      LinearLayout linearLayoutStep1 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutStep1 == null) {
        break missingId;
      }

      id = R.id.linearLayoutStep2;
      LinearLayout linearLayoutStep2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutStep2 == null) {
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
      TextView textViewStep3 = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.textView_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.viewDivider;
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a ConstraintLayout; any other root class
      // throws ClassCastException here, after all lookups have passed.
      return new FragmentManualBackupStep3Binding((ConstraintLayout) rootView, buttonNeedHelp,
          buttonStep5, constraintLayoutButtonContainer, constraintLayoutManualBackupProgression,
          linearLayoutManualBackupInstructions, linearLayoutStep1, linearLayoutStep2,
          textViewStep1, textViewStep2, textViewStep3, textViewStep4, textViewStepOneInstructions,
          textViewStepTwoInstructions, textViewTitle, viewDivider);
    }
    // Reached only through a break. getResourceName turns the int id into package:type/entry text,
    // so a missing buttonStep5 yields a message ending in id/buttonStep5. It throws
    // Resources.NotFoundException if the id cannot be resolved.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
