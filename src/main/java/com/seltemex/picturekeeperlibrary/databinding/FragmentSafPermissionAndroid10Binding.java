/*
 * Wraps one inflated copy of the Android 10 drive-access layout and exposes its root plus two
 * required children: a step list and the picker button. Both inflate overloads build the view tree
 * and pass it to bind. bind looks up each child by id in a fixed order and builds the holder only
 * when both children exist; otherwise it throws, naming the first missing id. The holder keeps no
 * other state, so one instance belongs to exactly one inflated tree.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of fragment_saf_permission_android10.xml: the step list of the drive-access screen on Android 10 and its picker button
 */
public final class FragmentSafPermissionAndroid10Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Button buttonOpenDrivePicker;

  /**
   * Private so that every instance comes from bind, which has already checked that no argument is
   * null.
   */
  private FragmentSafPermissionAndroid10Binding(@NonNull LinearLayout rootView, @NonNull RecyclerView recyclerView, @NonNull Button buttonOpenDrivePicker) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.buttonOpenDrivePicker = buttonOpenDrivePicker;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSafPermissionAndroid10Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false so the parent only supplies layout parameters, then attaches
   * by hand; passing true requires a non-null parent.
   */
  @NonNull
  public static FragmentSafPermissionAndroid10Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_saf_permission_android10, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSafPermissionAndroid10Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.button_open_drive_picker;
      Button buttonOpenDrivePicker = ViewBindings.findChildViewById(rootView, id);
      if (buttonOpenDrivePicker == null) {
        break missingId;
      }

      return new FragmentSafPermissionAndroid10Binding((LinearLayout) rootView, recyclerView, buttonOpenDrivePicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
