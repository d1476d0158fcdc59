/*
 * Inflates or wraps the permission_steps_top_instructions_item_layout layout and exposes its
 * instructions text and two buttons as final fields. Both inflate methods funnel into bind. bind
 * finds the three children by id in order and builds the object only if all exist; otherwise it
 * throws naming the first missing id. The root must be a LinearLayout.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of permission_steps_top_instructions_item_layout.xml: the first row of the drive-access walkthrough: instructions, help and video buttons
 */
public final class PermissionStepsTopInstructionsItemLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textViewSafPermissionInstructions;

  @NonNull
  public final Button buttonVideoTutorial;

  @NonNull
  public final Button buttonHelp;

  /**
   * The constructor is private and called only from bind, after every lookup has returned a view.
   */
  private PermissionStepsTopInstructionsItemLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView textViewSafPermissionInstructions, @NonNull Button buttonVideoTutorial, @NonNull Button buttonHelp) {
    this.rootView = rootView;
    this.textViewSafPermissionInstructions = textViewSafPermissionInstructions;
    this.buttonVideoTutorial = buttonVideoTutorial;
    this.buttonHelp = buttonHelp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionStepsTopInstructionsItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, layout_ attributes on the root tag of the layout have nothing to resolve
    // against and are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionStepsTopInstructionsItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent for its layout params but not attached. Attaching
    // happens on the next line only when asked, and needs a non-null parent.
    View root = inflater.inflate(R.layout.permission_steps_top_instructions_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionStepsTopInstructionsItemLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run text view, video button, help button. The first null breaks out with id still
    // set to that view's id.
    missingId: {
      id = R.id.textView_saf_permission_instructions;
      TextView textViewSafPermissionInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewSafPermissionInstructions == null) {
        break missingId;
      }

      id = R.id.button_video_tutorial;
      Button buttonVideoTutorial = ViewBindings.findChildViewById(rootView, id);
      if (buttonVideoTutorial == null) {
        break missingId;
      }

      // The help button comes last, so it is reported only when the two views before it were
      // found.
      id = R.id.button_help;
      Button buttonHelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonHelp == null) {
        break missingId;
      }

      // All three views were found. The cast demands a LinearLayout root.
      return new PermissionStepsTopInstructionsItemLayoutBinding((LinearLayout) rootView, textViewSafPermissionInstructions, buttonVideoTutorial, buttonHelp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message names the missing id by its resource name, for example ending in id/button_help.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
