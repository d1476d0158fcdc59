/*
 * Binds the notification-eject instructions: a back control, three step texts and a help button,
 * all children of a LinearLayout root. inflate builds the tree from
 * fragment_eject_from_notification_instructions and hands its root to bind. bind resolves the five
 * ids in the order the fields are declared and returns a binding only when all of them exist.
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
 * Holds the views of fragment_eject_from_notification_instructions.xml: the eject-from-notification steps, with Back and Help
 */
public final class FragmentEjectFromNotificationInstructionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Shares its id, R.id.buttonBack, with the back control of the other screens here; lookups are
   * scoped to this root, so the same id in another layout does not interfere.
   */
  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final TextView textViewStep1;

  @NonNull
  public final TextView textViewStep2;

  @NonNull
  public final TextView textViewStep3;

  @NonNull
  public final Button buttonHelp;

  /**
   * Takes every view already found; bind is the only caller, so no argument is null when this
   * runs.
   */
  private FragmentEjectFromNotificationInstructionsBinding(@NonNull LinearLayout rootView, @NonNull TextView buttonBack, @NonNull TextView textViewStep1, @NonNull TextView textViewStep2, @NonNull TextView textViewStep3, @NonNull Button buttonHelp) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.textViewStep1 = textViewStep1;
    this.textViewStep2 = textViewStep2;
    this.textViewStep3 = textViewStep3;
    this.buttonHelp = buttonHelp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEjectFromNotificationInstructionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEjectFromNotificationInstructionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false yields this layout's own root with layout
    // params sized for parent; with true the inflater would return parent, and the LinearLayout
    // cast in bind would fail.
    View root = inflater.inflate(R.layout.fragment_eject_from_notification_instructions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEjectFromNotificationInstructionsBinding bind(@NonNull View rootView) {
    int id;
    // A labeled block gives one exit for every failed lookup, so the throw below is written once
    // and reports whichever id was being tried.
    missingId: {
      id = R.id.buttonBack;
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.textViewStep1;
      TextView textViewStep1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep1 == null) {
        break missingId;
      }

      id = R.id.textViewStep2;
      TextView textViewStep2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep2 == null) {
        break missingId;
      }

      id = R.id.textViewStep3;
      TextView textViewStep3 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep3 == null) {
        break missingId;
      }

      // button_help is looked up last; a layout missing only this view still fails the whole bind.
      id = R.id.button_help;
      Button buttonHelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonHelp == null) {
        break missingId;
      }

      return new FragmentEjectFromNotificationInstructionsBinding((LinearLayout) rootView, buttonBack, textViewStep1, textViewStep2, textViewStep3, buttonHelp);
    }
    // Reached only by a break, never after the return, so id here always names a view that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
