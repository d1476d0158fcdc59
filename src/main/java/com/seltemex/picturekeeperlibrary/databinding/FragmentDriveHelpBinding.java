/*
 * Exposes the help screen's back control, page title and contact-support button as typed fields
 * over a LinearLayout root. Callers go through inflate or bind; bind checks the three ids in order
 * and throws on the first that is missing.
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
 * Holds the views of fragment_drive_help.xml: tips for a drive that is not detected, with Back and Contact support
 */
public final class FragmentDriveHelpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A TextView, not a Button, so any TextView with id buttonBack satisfies bind; another view type
   * fails the assignment with ClassCastException.
   */
  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final TextView textViewPageTitle;

  @NonNull
  public final Button buttonContactSupportTeam;

  private FragmentDriveHelpBinding(@NonNull LinearLayout rootView, @NonNull TextView buttonBack, @NonNull TextView textViewPageTitle, @NonNull Button buttonContactSupportTeam) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.textViewPageTitle = textViewPageTitle;
    this.buttonContactSupportTeam = buttonContactSupportTeam;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDriveHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDriveHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout's own root, which bind casts to
    // LinearLayout; attaching, if asked for, is a separate addView on parent.
    View root = inflater.inflate(R.layout.fragment_drive_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDriveHelpBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The first lookup to return null ends the block with id still set to it, so later ids are
      // not checked.
      id = R.id.buttonBack;
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.textView_page_title;
      TextView textViewPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPageTitle == null) {
        break missingId;
      }

      id = R.id.button_contact_support_team;
      Button buttonContactSupportTeam = ViewBindings.findChildViewById(rootView, id);
      if (buttonContactSupportTeam == null) {
        break missingId;
      }

      return new FragmentDriveHelpBinding((LinearLayout) rootView, buttonBack, textViewPageTitle, buttonContactSupportTeam);
    }
    // The full resource name, not the raw int, goes into the message, so a layout missing
    // button_contact_support_team reports that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
