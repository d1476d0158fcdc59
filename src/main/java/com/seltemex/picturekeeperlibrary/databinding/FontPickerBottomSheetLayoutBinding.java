/*
 * Gives typed access to the close button and the typeface list of the font picker sheet, whose
 * root is a LinearLayout. inflate creates the views from the layout, optionally adds them to a
 * parent, and always ends in bind. bind finds both children below the root. It builds the binding
 * only when both are present; otherwise it throws a NullPointerException that names the missing
 * id.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of font_picker_bottom_sheet_layout.xml: Font picker sheet of the photo editor and the card designer.
 */
public final class FontPickerBottomSheetLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView buttonClose;

  @NonNull
  public final RecyclerView recyclerViewTypeface;

  private FontPickerBottomSheetLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView buttonClose, @NonNull RecyclerView recyclerViewTypeface) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.recyclerViewTypeface = recyclerViewTypeface;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FontPickerBottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FontPickerBottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets the parent only supply layout params. Attaching is
    // done by hand next, so passing true with a null parent throws a NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.font_picker_bottom_sheet_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FontPickerBottomSheetLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order close button, then typeface list. The first null breaks out with id
    // set to that lookup, so only one missing view is ever reported, even when both are absent.
    missingId: {
      id = R.id.button_close;
      ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.recyclerView_typeface;
      RecyclerView recyclerViewTypeface = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewTypeface == null) {
        break missingId;
      }

      // This point is reached only when both lookups succeeded. A root that is not a LinearLayout
      // throws ClassCastException.
      return new FontPickerBottomSheetLayoutBinding((LinearLayout) rootView, buttonClose, recyclerViewTypeface);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
