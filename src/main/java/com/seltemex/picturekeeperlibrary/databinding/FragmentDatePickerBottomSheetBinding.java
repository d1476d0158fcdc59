/*
 * Gives typed access to a bottom sheet with a NumberPicker and two buttons, confirm and go back,
 * inside a LinearLayout root. inflate creates the views from the layout and passes the root to
 * bind. bind looks up the three children in order. If one is missing it throws a
 * NullPointerException naming that id; otherwise it builds the binding through the private
 * constructor.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of fragment_date_picker_bottom_sheet.xml.
 */
public final class FragmentDatePickerBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This field holds the only picker in the sheet, the view found by the id monthPicker.
   */
  @NonNull
  public final NumberPicker monthPicker;

  @NonNull
  public final Button buttonConfirmBirthday;

  @NonNull
  public final Button buttonGoBack;

  private FragmentDatePickerBottomSheetBinding(@NonNull LinearLayout rootView, @NonNull NumberPicker monthPicker, @NonNull Button buttonConfirmBirthday, @NonNull Button buttonGoBack) {
    this.rootView = rootView;
    this.monthPicker = monthPicker;
    this.buttonConfirmBirthday = buttonConfirmBirthday;
    this.buttonGoBack = buttonGoBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDatePickerBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDatePickerBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the parent for layout params only. When
    // attachToParent is true, parent must not be null, or addView throws.
    View root = inflater.inflate(R.layout.fragment_date_picker_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDatePickerBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    // The lookups go picker, confirm button, then back button. A null result breaks out with id
    // still set to that view, so the exception names the first one missing.
    missingId: {
      id = R.id.monthPicker;
      NumberPicker monthPicker = ViewBindings.findChildViewById(rootView, id);
      if (monthPicker == null) {
        break missingId;
      }

      id = R.id.buttonConfirmBirthday;
      Button buttonConfirmBirthday = ViewBindings.findChildViewById(rootView, id);
      if (buttonConfirmBirthday == null) {
        break missingId;
      }

      id = R.id.buttonGoBack;
      Button buttonGoBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonGoBack == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast, and any other root throws
      // ClassCastException.
      return new FragmentDatePickerBottomSheetBinding((LinearLayout) rootView, monthPicker, buttonConfirmBirthday, buttonGoBack);
    }
    // The id kept from the failed lookup becomes the resource name that is shown in the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
