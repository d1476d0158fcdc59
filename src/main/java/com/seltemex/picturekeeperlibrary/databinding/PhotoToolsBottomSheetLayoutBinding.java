/*
 * Inflates or wraps the photo_tools_bottom_sheet_layout layout and exposes its close ImageView and
 * a nested binding for an included layout. bind first finds the close view by id, then finds the
 * include's root and passes it to PhotoToolsLayoutBinding.bind. The outer object is built only
 * after both steps succeed, and a missing id throws naming it.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of photo_tools_bottom_sheet_layout.xml: the photo tools sheet of the scanner screens and the full-screen viewer: its close button and the included list of tools.
 */
public final class PhotoToolsBottomSheetLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * buttonClose is an ImageView, not a Button, and is looked up and cast as one.
   */
  @NonNull
  public final ImageView buttonClose;

  /**
   * This holds a binding, not a view. Reach the included views through its fields.
   */
  @NonNull
  public final PhotoToolsLayoutBinding photoToolsLayout;

  private PhotoToolsBottomSheetLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView buttonClose, @NonNull PhotoToolsLayoutBinding photoToolsLayout) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.photoToolsLayout = photoToolsLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoToolsBottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoToolsBottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.photo_tools_bottom_sheet_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoToolsBottomSheetLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.buttonClose;
      ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.photoToolsLayout;
      // The include's root is found as a plain View, because its type is checked by the nested
      // bind below.
      View photoToolsLayout = ViewBindings.findChildViewById(rootView, id);
      if (photoToolsLayout == null) {
        break missingId;
      }
      // The nested lookups run on the included view. This line is reached only if that view
      // exists, so the nested bind is never given null.
      PhotoToolsLayoutBinding binding_photoToolsLayout = PhotoToolsLayoutBinding.bind(photoToolsLayout);

      // The outer root must be a LinearLayout for this cast.
      return new PhotoToolsBottomSheetLayoutBinding((LinearLayout) rootView, buttonClose, binding_photoToolsLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only from the two breaks above, with id naming the first view that was not found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
