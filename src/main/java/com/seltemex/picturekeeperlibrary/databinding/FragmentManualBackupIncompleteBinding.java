/*
 * Holds typed references to the views of the fragment_manual_backup_incomplete layout. The inflate
 * overloads build the layout and delegate to bind, which finds fifteen required children by id in
 * a fixed order and only then calls the private constructor. The fields are final, so a binding
 * stays tied to the one view tree it was built from. A child missing from the layout makes bind
 * throw a NullPointerException naming the id instead of returning a binding.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class FragmentManualBackupIncompleteBinding implements ViewBinding {
  /**
   * The layout root, returned by getRoot; it is not one of the looked-up children.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as ImageView despite its name, so the view with id buttonNeedHelp must be an ImageView
   * or a subclass, or the assignment in bind throws a ClassCastException.
   */
  @NonNull
  public final ImageView buttonNeedHelp;

  @NonNull
  public final Button buttonResumeManualBackup;

  @NonNull
  public final Button buttonSkipToNextStep;

  @NonNull
  public final ConstraintLayout constraintLayoutButtonContainer;

  @NonNull
  public final ConstraintLayout constraintLayoutManualBackupProgression;

  /**
   * A Guideline is a View, so it is found by id like the other children even though it draws
   * nothing itself.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView imageViewOverlay;

  @NonNull
  public final ImageView imageViewStatusIcon;

  @NonNull
  public final TextView textViewStep1;

  @NonNull
  public final TextView textViewStep2;

  @NonNull
  public final TextView textViewStep3;

  @NonNull
  public final TextView textViewStep4;

  @NonNull
  public final TextView textViewSubtitle;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final View viewDivider;

  /**
   * Called only from bind once every view has been found, so each argument is non-null when
   * stored.
   */
  private FragmentManualBackupIncompleteBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView buttonNeedHelp, @NonNull Button buttonResumeManualBackup,
      @NonNull Button buttonSkipToNextStep,
      @NonNull ConstraintLayout constraintLayoutButtonContainer,
      @NonNull ConstraintLayout constraintLayoutManualBackupProgression,
      @NonNull Guideline guideline, @NonNull ImageView imageViewOverlay,
      @NonNull ImageView imageViewStatusIcon, @NonNull TextView textViewStep1,
      @NonNull TextView textViewStep2, @NonNull TextView textViewStep3,
      @NonNull TextView textViewStep4, @NonNull TextView textViewSubtitle,
      @NonNull TextView textViewTitle, @NonNull View viewDivider) {
    this.rootView = rootView;
    this.buttonNeedHelp = buttonNeedHelp;
    this.buttonResumeManualBackup = buttonResumeManualBackup;
    this.buttonSkipToNextStep = buttonSkipToNextStep;
    this.constraintLayoutButtonContainer = constraintLayoutButtonContainer;
    this.constraintLayoutManualBackupProgression = constraintLayoutManualBackupProgression;
    this.guideline = guideline;
    this.imageViewOverlay = imageViewOverlay;
    this.imageViewStatusIcon = imageViewStatusIcon;
    this.textViewStep1 = textViewStep1;
    this.textViewStep2 = textViewStep2;
    this.textViewStep3 = textViewStep3;
    this.textViewStep4 = textViewStep4;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes are not turned into layout params until some
   * container adopts it.
   */
  @NonNull
  public static FragmentManualBackupIncompleteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManualBackupIncompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout root itself; passing the parent still
    // lets the inflater build matching layout params.
    View root = inflater.inflate(R.layout.fragment_manual_backup_incomplete, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it
    // without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups search below rootView, so a root that is not a ViewGroup fails at the first id,
   * buttonNeedHelp. The cast to ConstraintLayout happens only when the constructor is called,
   * after all fifteen lookups, so a ViewGroup root of another type throws a ClassCastException
   * there instead.
   */
  @NonNull
  public static FragmentManualBackupIncompleteBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      // Example: if buttonNeedHelp and buttonResumeManualBackup are found but
      // button_skip_to_next_step is not, the block exits with id still set to
      // R.id.button_skip_to_next_step, and that is the name reported.
      id = R.id.buttonNeedHelp;
      ImageView buttonNeedHelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonNeedHelp == null) {
        break missingId;
      }

      id = R.id.buttonResumeManualBackup;
      Button buttonResumeManualBackup = ViewBindings.findChildViewById(rootView, id);
      if (buttonResumeManualBackup == null) {
        break missingId;
      }

      id = R.id.button_skip_to_next_step;
      Button buttonSkipToNextStep = ViewBindings.findChildViewById(rootView, id);
      if (buttonSkipToNextStep == null) {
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

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.imageViewOverlay;
      ImageView imageViewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (imageViewOverlay == null) {
        break missingId;
      }

      id = R.id.image_view_status_icon;
      ImageView imageViewStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewStatusIcon == null) {
        break missingId;
      }

      id = R.id.textView_step1;
      TextView textViewStep1 = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.textView_subtitle;
      TextView textViewSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSubtitle == null) {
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

      return new FragmentManualBackupIncompleteBinding((ConstraintLayout) rootView,
          buttonNeedHelp, buttonResumeManualBackup, buttonSkipToNextStep,
          constraintLayoutButtonContainer, constraintLayoutManualBackupProgression,
          guideline, imageViewOverlay, imageViewStatusIcon, textViewStep1, textViewStep2,
          textViewStep3, textViewStep4, textViewSubtitle, textViewTitle, viewDivider);
    }
    // Only a break reaches this point, so id is the first view not found; getResourceName gives
    // its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
