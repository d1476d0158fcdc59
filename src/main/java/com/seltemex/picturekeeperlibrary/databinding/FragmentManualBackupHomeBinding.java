/*
 * Holds typed references to the views of the fragment_manual_backup_home layout, so callers can
 * reach them without repeated id lookups. Either inflate overload creates the layout and hands its
 * root to bind. bind looks up each required child by id in a fixed order and passes them all to
 * the private constructor, and code that already has an inflated view calls bind directly. Every
 * reference is final and set once, so one binding describes one view tree for its whole life. A
 * missing child ends bind with a NullPointerException naming that id, so bind never returns a
 * partly filled binding.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Implementing ViewBinding lets generic code call getRoot on any binding without knowing which
 * layout it wraps.
 */
public final class FragmentManualBackupHomeBinding implements ViewBinding {
  /**
   * The layout root, kept private and exposed only through getRoot, which narrows the return type
   * to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonShowBackupOptions;

  @NonNull
  public final Button buttonStartBackup;

  @NonNull
  public final ConstraintLayout constraintLayoutButtonContainer;

  @NonNull
  public final ConstraintLayout constraintLayoutInstructions;

  /**
   * Not looked up by id: bind fills it with the root view itself, so it is the same object that
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutRoot;

  @NonNull
  public final ConstraintLayout constraintLayoutUbSsdOnlyTopPortion;

  @NonNull
  public final ImageView imageViewStatusIcon;

  @NonNull
  public final ImageView imageViewUnplugDrive;

  @NonNull
  public final TextView textViewCopyright;

  @NonNull
  public final TextView textViewInstructionOne;

  @NonNull
  public final TextView textViewInstructionTwo;

  @NonNull
  public final TextView textViewNumberOne;

  @NonNull
  public final TextView textViewNumberTwo;

  @NonNull
  public final TextView textViewSubtitle;

  /**
   * Typed as AppCompatTextView, unlike the other text fields, so the view under textView_title
   * must be one or a subclass, or the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final AppCompatTextView textViewTitle;

  @NonNull
  public final TextView textViewVersion;

  @NonNull
  public final View viewHorizontalLine1;

  @NonNull
  public final View viewHorizontalLine2;

  @NonNull
  public final View viewHorizontalLine3;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no argument is null and
   * the values are stored without further checks.
   */
  private FragmentManualBackupHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonShowBackupOptions, @NonNull Button buttonStartBackup,
      @NonNull ConstraintLayout constraintLayoutButtonContainer,
      @NonNull ConstraintLayout constraintLayoutInstructions,
      @NonNull ConstraintLayout constraintLayoutRoot,
      @NonNull ConstraintLayout constraintLayoutUbSsdOnlyTopPortion,
      @NonNull ImageView imageViewStatusIcon, @NonNull ImageView imageViewUnplugDrive,
      @NonNull TextView textViewCopyright, @NonNull TextView textViewInstructionOne,
      @NonNull TextView textViewInstructionTwo, @NonNull TextView textViewNumberOne,
      @NonNull TextView textViewNumberTwo, @NonNull TextView textViewSubtitle,
      @NonNull AppCompatTextView textViewTitle, @NonNull TextView textViewVersion,
      @NonNull View viewHorizontalLine1, @NonNull View viewHorizontalLine2,
      @NonNull View viewHorizontalLine3) {
    this.rootView = rootView;
    this.buttonShowBackupOptions = buttonShowBackupOptions;
    this.buttonStartBackup = buttonStartBackup;
    this.constraintLayoutButtonContainer = constraintLayoutButtonContainer;
    this.constraintLayoutInstructions = constraintLayoutInstructions;
    this.constraintLayoutRoot = constraintLayoutRoot;
    this.constraintLayoutUbSsdOnlyTopPortion = constraintLayoutUbSsdOnlyTopPortion;
    this.imageViewStatusIcon = imageViewStatusIcon;
    this.imageViewUnplugDrive = imageViewUnplugDrive;
    this.textViewCopyright = textViewCopyright;
    this.textViewInstructionOne = textViewInstructionOne;
    this.textViewInstructionTwo = textViewInstructionTwo;
    this.textViewNumberOne = textViewNumberOne;
    this.textViewNumberTwo = textViewNumberTwo;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
    this.textViewVersion = textViewVersion;
    this.viewHorizontalLine1 = viewHorizontalLine1;
    this.viewHorizontalLine2 = viewHorizontalLine2;
    this.viewHorizontalLine3 = viewHorizontalLine3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes are not turned into layout params
   * until it is added to some container.
   */
  @NonNull
  public static FragmentManualBackupHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManualBackupHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params that suit it, but attachToRoot
    // is false so the call returns the layout's own root rather than the parent; attaching is then
    // done by hand below.
    View root = inflater.inflate(R.layout.fragment_manual_backup_home, parent, false);
    // When attachToParent is true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any View but assumes a ConstraintLayout root. findChildViewById searches the root's
   * descendants, not the root itself, so a root that is not a ViewGroup finds nothing and fails at
   * the first lookup. Lookups run in field order, so when several views are absent only the first
   * of them is reported.
   */
  @NonNull
  public static FragmentManualBackupHomeBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      // Example: if this view is found but buttonStartBackup is not, the block is left at the next
      // check with id still holding R.id.buttonStartBackup, and that name ends up in the exception
      // message.
      id = R.id.button_show_backup_options;
      Button buttonShowBackupOptions = ViewBindings.findChildViewById(rootView, id);
      if (buttonShowBackupOptions == null) {
        break missingId;
      }

      id = R.id.buttonStartBackup;
      Button buttonStartBackup = ViewBindings.findChildViewById(rootView, id);
      if (buttonStartBackup == null) {
        break missingId;
      }

      id = R.id.constraintLayout_button_container;
      ConstraintLayout constraintLayoutButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutButtonContainer == null) {
        break missingId;
      }

      id = R.id.constraintLayout_instructions;
      ConstraintLayout constraintLayoutInstructions = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutInstructions == null) {
        break missingId;
      }

      // The root is cast rather than looked up because it is not among its own descendants. A
      // ViewGroup root of another type fails here with a ClassCastException, but only after the
      // four lookups above have passed.
      ConstraintLayout constraintLayoutRoot = (ConstraintLayout) rootView;

      id = R.id.constraintLayout_ub_ssd_only_top_portion;
      ConstraintLayout constraintLayoutUbSsdOnlyTopPortion = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutUbSsdOnlyTopPortion == null) {
        break missingId;
      }

      id = R.id.image_view_status_icon;
      ImageView imageViewStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewStatusIcon == null) {
        break missingId;
      }

      id = R.id.imageView_unplug_drive;
      ImageView imageViewUnplugDrive = ViewBindings.findChildViewById(rootView, id);
      if (imageViewUnplugDrive == null) {
        break missingId;
      }

      id = R.id.textViewCopyright;
      TextView textViewCopyright = ViewBindings.findChildViewById(rootView, id);
      if (textViewCopyright == null) {
        break missingId;
      }

      id = R.id.textView_instruction_one;
      TextView textViewInstructionOne = ViewBindings.findChildViewById(rootView, id);
      if (textViewInstructionOne == null) {
        break missingId;
      }

      id = R.id.textView_instruction_two;
      TextView textViewInstructionTwo = ViewBindings.findChildViewById(rootView, id);
      if (textViewInstructionTwo == null) {
        break missingId;
      }

      id = R.id.textView_number_one;
      TextView textViewNumberOne = ViewBindings.findChildViewById(rootView, id);
      if (textViewNumberOne == null) {
        break missingId;
      }

      id = R.id.textView_number_two;
      TextView textViewNumberTwo = ViewBindings.findChildViewById(rootView, id);
      if (textViewNumberTwo == null) {
        break missingId;
      }

      id = R.id.textView_subtitle;
      TextView textViewSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_title;
      AppCompatTextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.textViewVersion;
      TextView textViewVersion = ViewBindings.findChildViewById(rootView, id);
      if (textViewVersion == null) {
        break missingId;
      }

      id = R.id.view_horizontal_line_1;
      View viewHorizontalLine1 = ViewBindings.findChildViewById(rootView, id);
      if (viewHorizontalLine1 == null) {
        break missingId;
      }

      id = R.id.view_horizontal_line_2;
      View viewHorizontalLine2 = ViewBindings.findChildViewById(rootView, id);
      if (viewHorizontalLine2 == null) {
        break missingId;
      }

      id = R.id.view_horizontal_line_3;
      View viewHorizontalLine3 = ViewBindings.findChildViewById(rootView, id);
      if (viewHorizontalLine3 == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups returned a view; the root is passed twice, once as
      // rootView and once as constraintLayoutRoot.
      return new FragmentManualBackupHomeBinding((ConstraintLayout) rootView,
          buttonShowBackupOptions, buttonStartBackup, constraintLayoutButtonContainer,
          constraintLayoutInstructions, constraintLayoutRoot, constraintLayoutUbSsdOnlyTopPortion,
          imageViewStatusIcon, imageViewUnplugDrive, textViewCopyright, textViewInstructionOne,
          textViewInstructionTwo, textViewNumberOne, textViewNumberTwo, textViewSubtitle,
          textViewTitle, textViewVersion, viewHorizontalLine1, viewHorizontalLine2,
          viewHorizontalLine3);
    }
    // Reached only through a break, so id holds the first view that was not found. getResourceName
    // turns that integer into a readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
