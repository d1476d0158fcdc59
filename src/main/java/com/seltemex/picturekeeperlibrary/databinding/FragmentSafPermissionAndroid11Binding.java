/*
 * Binds the drive-access layout for Android 11 and later: a LinearLayout root with three text
 * views and three buttons, all of which must be present. inflate builds the tree and hands it to
 * bind. bind fetches the six children by id in the same order as the fields, then either
 * constructs the holder with the root cast to LinearLayout or throws a NullPointerException naming
 * the first id it could not find. Nothing is looked up again after bind, so the fields stay fixed
 * for the holder's life.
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
 * Holds the views of fragment_saf_permission_android11.xml: the drive-access instructions for Android 11 and later, with picker, help and video buttons
 */
public final class FragmentSafPermissionAndroid11Binding implements ViewBinding {
  /**
   * Kept private and handed out through getRoot, which the ViewBinding interface requires; its
   * declared type fixes what getRoot returns.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textViewSafPermissionInstructions;

  @NonNull
  public final TextView textViewStep1;

  @NonNull
  public final TextView textViewStep2;

  @NonNull
  public final Button buttonVideoTutorial;

  @NonNull
  public final Button buttonHelp;

  @NonNull
  public final Button buttonOpenDrivePicker;

  private FragmentSafPermissionAndroid11Binding(@NonNull LinearLayout rootView, @NonNull TextView textViewSafPermissionInstructions, @NonNull TextView textViewStep1, @NonNull TextView textViewStep2, @NonNull Button buttonVideoTutorial, @NonNull Button buttonHelp, @NonNull Button buttonOpenDrivePicker) {
    this.rootView = rootView;
    this.textViewSafPermissionInstructions = textViewSafPermissionInstructions;
    this.textViewStep1 = textViewStep1;
    this.textViewStep2 = textViewStep2;
    this.buttonVideoTutorial = buttonVideoTutorial;
    this.buttonHelp = buttonHelp;
    this.buttonOpenDrivePicker = buttonOpenDrivePicker;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSafPermissionAndroid11Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is false the root comes back detached, and whoever receives it must add it
   * to a hierarchy; when true, parent must not be null because addView is called on it.
   */
  @NonNull
  public static FragmentSafPermissionAndroid11Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_saf_permission_android11, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each step stores the id before searching, so when a lookup returns null the break leaves that
   * id in place for the message. For example, if button_help is absent, the first four lookups
   * succeed, the fifth breaks, and the exception names button_help.
   */
  @NonNull
  public static FragmentSafPermissionAndroid11Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.textView_saf_permission_instructions;
      TextView textViewSafPermissionInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewSafPermissionInstructions == null) {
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

      id = R.id.button_video_tutorial;
      Button buttonVideoTutorial = ViewBindings.findChildViewById(rootView, id);
      if (buttonVideoTutorial == null) {
        break missingId;
      }

      id = R.id.button_help;
      Button buttonHelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonHelp == null) {
        break missingId;
      }

      id = R.id.button_open_drive_picker;
      Button buttonOpenDrivePicker = ViewBindings.findChildViewById(rootView, id);
      if (buttonOpenDrivePicker == null) {
        break missingId;
      }

      return new FragmentSafPermissionAndroid11Binding((LinearLayout) rootView, textViewSafPermissionInstructions, textViewStep1, textViewStep2, buttonVideoTutorial, buttonHelp, buttonOpenDrivePicker);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so the message names
    // the view rather than printing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
