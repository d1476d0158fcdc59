/*
 * Ties the card designer's Add sheet layout to typed fields: a close button, and for each of the
 * two choices, a new photo and a new text box, a ConstraintLayout, an icon and a label. inflate
 * builds the tree and passes the root to bind, which finds the seven views in field order. It
 * throws for the first one missing, so a binding is made only when all seven are there.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of add_item_bottom_sheet_layout.xml: The card designer's Add sheet: a new photo or a new text box.
 */
public final class AddItemBottomSheetLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView buttonClose;

  @NonNull
  public final ConstraintLayout constraintLayoutNewPhoto;

  @NonNull
  public final ImageView imageViewNewPhoto;

  @NonNull
  public final TextView textViewNewPhoto;

  @NonNull
  public final ConstraintLayout constraintLayoutNewTextBox;

  @NonNull
  public final ImageView imageViewNewTextBox;

  @NonNull
  public final TextView textViewNewTextBox;

  /**
   * Private; bind calls it only after all seven lookups have returned views.
   */
  private AddItemBottomSheetLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView buttonClose, @NonNull ConstraintLayout constraintLayoutNewPhoto, @NonNull ImageView imageViewNewPhoto, @NonNull TextView textViewNewPhoto, @NonNull ConstraintLayout constraintLayoutNewTextBox, @NonNull ImageView imageViewNewTextBox, @NonNull TextView textViewNewTextBox) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.constraintLayoutNewPhoto = constraintLayoutNewPhoto;
    this.imageViewNewPhoto = imageViewNewPhoto;
    this.textViewNewPhoto = textViewNewPhoto;
    this.constraintLayoutNewTextBox = constraintLayoutNewTextBox;
    this.imageViewNewTextBox = imageViewNewTextBox;
    this.textViewNewTextBox = textViewNewTextBox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddItemBottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddItemBottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach off and added afterwards, so the root handed to bind, and later
    // returned by getRoot, is the sheet's own root and never parent; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.add_item_bottom_sheet_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddItemBottomSheetLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so a break leaves it at the failing view; for example, with the
    // text-box label missing, the six earlier lookups succeed and id ends as
    // R.id.textView_new_text_box.
    missingId: {
      id = R.id.button_close;
      // Lookups search the views under rootView, and the result is cast to the declared type on
      // assignment, so a view of another class under this id throws ClassCastException.
      ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.constraintLayout_new_photo;
      ConstraintLayout constraintLayoutNewPhoto = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutNewPhoto == null) {
        break missingId;
      }

      id = R.id.imageView_new_photo;
      ImageView imageViewNewPhoto = ViewBindings.findChildViewById(rootView, id);
      if (imageViewNewPhoto == null) {
        break missingId;
      }

      id = R.id.textView_new_photo;
      TextView textViewNewPhoto = ViewBindings.findChildViewById(rootView, id);
      if (textViewNewPhoto == null) {
        break missingId;
      }

      id = R.id.constraintLayout_new_text_box;
      ConstraintLayout constraintLayoutNewTextBox = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutNewTextBox == null) {
        break missingId;
      }

      id = R.id.imageView_new_text_box;
      ImageView imageViewNewTextBox = ViewBindings.findChildViewById(rootView, id);
      if (imageViewNewTextBox == null) {
        break missingId;
      }

      id = R.id.textView_new_text_box;
      TextView textViewNewTextBox = ViewBindings.findChildViewById(rootView, id);
      if (textViewNewTextBox == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the sheet's root is not a LinearLayout.
      return new AddItemBottomSheetLayoutBinding((LinearLayout) rootView, buttonClose, constraintLayoutNewPhoto, imageViewNewPhoto, textViewNewPhoto, constraintLayoutNewTextBox, imageViewNewTextBox, textViewNewTextBox);
    }
    // Reached only through a break; getResourceName gives the full name, such as
    // package:id/button_close, so the exception names the missing view as the layout's resources
    // know it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
