/*
 * Inflates or wraps the photo_editor_text_entry_alert_dialog_layout layout and exposes its single
 * EditText as a final field. Both inflate methods end in bind, which finds the field by id, throws
 * naming the id if it is absent, and requires a FrameLayout root.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of photo_editor_text_entry_alert_dialog_layout.xml: The photo editor's text entry dialog.
 */
public final class PhotoEditorTextEntryAlertDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText editText;

  /**
   * The constructor is private, so bind is the only way to build the object, and editText is
   * non-null.
   */
  private PhotoEditorTextEntryAlertDialogLayoutBinding(@NonNull FrameLayout rootView, @NonNull EditText editText) {
    this.rootView = rootView;
    this.editText = editText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoEditorTextEntryAlertDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoEditorTextEntryAlertDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent for layout params but does not attach. attachToParent adds the view
    // manually and then needs a non-null parent.
    View root = inflater.inflate(R.layout.photo_editor_text_entry_alert_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoEditorTextEntryAlertDialogLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // edit_text is the only required child. If it is missing, the break skips the constructor
      // and falls to the throw.
      id = R.id.edit_text;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails this cast with a ClassCastException.
      return new PhotoEditorTextEntryAlertDialogLayoutBinding((FrameLayout) rootView, editText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message gives the resource name of R.id.edit_text rather than its number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
