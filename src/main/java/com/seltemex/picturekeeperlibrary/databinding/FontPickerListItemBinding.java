/*
 * Wraps a layout whose root is a single TextView, so there are no children to look up. inflate
 * creates that view and hands it to bind, which checks it for null and casts it.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of font_picker_list_item.xml: One font of the font picker.
 */
public final class FontPickerListItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private FontPickerListItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FontPickerListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FontPickerListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.font_picker_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FontPickerListItemBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at runtime, so a null argument is caught here with the message
    // rootView rather than failing later.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // No ids are checked: the root itself is the row, and a root that is not a TextView throws
    // ClassCastException.
    return new FontPickerListItemBinding((TextView) rootView);
  }
}
