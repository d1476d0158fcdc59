/*
 * Binds the views of a dialog layout rooted in a scroll view: a title, a message, an image, and
 * two text views named as cancel and select-photo buttons. inflate builds the tree from the layout
 * resource and hands it to bind. bind looks up each child by id in a fixed order. It either
 * returns an instance holding typed references or throws an exception naming the first absent id.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class PhotoToolInfoAlertDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Declared as TextView rather than Button, so only TextView members are reachable through this
   * field. Click listeners still attach, because every View accepts them.
   */
  @NonNull
  public final TextView buttonCancel;

  @NonNull
  public final TextView buttonSelectPhoto;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView textViewMessage;

  @NonNull
  public final TextView textViewTitle;

  private PhotoToolInfoAlertDialogLayoutBinding(@NonNull ScrollView rootView,
      @NonNull TextView buttonCancel, @NonNull TextView buttonSelectPhoto,
      @NonNull ImageView imageView, @NonNull TextView textViewMessage,
      @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonSelectPhoto = buttonSelectPhoto;
    this.imageView = imageView;
    this.textViewMessage = textViewMessage;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoToolInfoAlertDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, so the root gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoToolInfoAlertDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so that the layout parameters suit it. Attaching is done below,
    // and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.photo_tool_info_alert_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the ids in this order: button_cancel, button_select_photo, imageView, textView_message,
   * textView_title. The first lookup that returns null breaks out with id still set to that id.
   */
  @NonNull
  public static PhotoToolInfoAlertDialogLayoutBinding bind(@NonNull View rootView) {
    // Any missing view leaves the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.button_cancel;
      TextView buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_select_photo;
      TextView buttonSelectPhoto = ViewBindings.findChildViewById(rootView, id);
      if (buttonSelectPhoto == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.textView_message;
      TextView textViewMessage = ViewBindings.findChildViewById(rootView, id);
      if (textViewMessage == null) {
        break missingId;
      }

      id = R.id.textView_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The root must be a ScrollView. Otherwise this cast throws a ClassCastException after all
      // five children were found.
      return new PhotoToolInfoAlertDialogLayoutBinding((ScrollView) rootView, buttonCancel,
          buttonSelectPhoto, imageView, textViewMessage, textViewTitle);
    }
    // Turns the id left by the break into its full resource name. For example, a missing message
    // view yields the name of R.id.textView_message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
