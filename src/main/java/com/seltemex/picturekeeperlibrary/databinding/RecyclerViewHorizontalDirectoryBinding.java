/*
 * Inflates or wraps the recycler_view_horizontal_directory layout and exposes its select image and
 * two text views as final fields. The inflate methods pass their view to bind. bind finds the
 * three children by id in order and builds the object only if all exist, throwing otherwise with
 * the first missing id. The root must be a ConstraintLayout.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of recycler_view_horizontal_directory.xml: a folder row of the select-files list: its select circle, name and file count.
 */
public final class RecyclerViewHorizontalDirectoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * buttonSelect is an ImageView, not a Button, and is looked up and cast as an ImageView.
   */
  @NonNull
  public final ImageView buttonSelect;

  @NonNull
  public final TextView textViewFileName;

  @NonNull
  public final TextView textViewFileCount;

  private RecyclerViewHorizontalDirectoryBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView buttonSelect, @NonNull TextView textViewFileName, @NonNull TextView textViewFileCount) {
    this.rootView = rootView;
    this.buttonSelect = buttonSelect;
    this.textViewFileName = textViewFileName;
    this.textViewFileCount = textViewFileCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, the root's layout_ attributes are lost. Rows meant for a list should go
   * through the overload that takes the list as parent.
   */
  @NonNull
  public static RecyclerViewHorizontalDirectoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerViewHorizontalDirectoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent but not attached. A true attachToParent attaches here by hand and
    // then needs parent non-null.
    View root = inflater.inflate(R.layout.recycler_view_horizontal_directory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerViewHorizontalDirectoryBinding bind(@NonNull View rootView) {
    int id;
    // The order is select image, name, then count. The first null breaks out with id still holding
    // that view's id.
    missingId: {
      id = R.id.buttonSelect;
      ImageView buttonSelect = ViewBindings.findChildViewById(rootView, id);
      if (buttonSelect == null) {
        break missingId;
      }

      id = R.id.textViewFileName;
      TextView textViewFileName = ViewBindings.findChildViewById(rootView, id);
      if (textViewFileName == null) {
        break missingId;
      }

      // The count view is last, so it is reported only when the other two were found.
      id = R.id.textViewFileCount;
      TextView textViewFileCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewFileCount == null) {
        break missingId;
      }

      // All three views exist. The cast fails with ClassCastException unless the root is a
      // ConstraintLayout.
      return new RecyclerViewHorizontalDirectoryBinding((ConstraintLayout) rootView, buttonSelect, textViewFileName, textViewFileCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The missing id is reported by resource name, for example ending in id/textViewFileCount.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
