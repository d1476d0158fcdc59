/*
 * Holds typed references to the views of the fragment_keep_safe_beneficiary_info_bottom_sheet
 * layout, whose root is a NestedScrollView. inflate builds the view tree and passes its root to
 * bind, or a caller calls bind on a tree it already has. bind looks up ten child views by id,
 * takes the root itself as nestedScrollView, and hands all of them to the private constructor. A
 * missing id stops construction with a NullPointerException naming the resource, so a returned
 * binding always has every field set.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class FragmentKeepSafeBeneficiaryInfoBottomSheetBinding implements ViewBinding {
  /**
   * Holds the same object as nestedScrollView. This private reference backs getRoot.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Declared as a TextView, so only TextView methods are reachable through it, and the view with
   * id button_submit must be a TextView or a subclass.
   */
  @NonNull
  public final TextView buttonSubmit;

  @NonNull
  public final CheckBox checkBoxDriveReplacementAccess;

  @NonNull
  public final ConstraintLayout constraintLayoutDriveReplacementAccess;

  @NonNull
  public final View dragHandle;

  @NonNull
  public final EditText editTextBeneficiaryPhone;

  /**
   * Bound to the root itself rather than to a child; see the cast in bind.
   */
  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final TextView textViewDriveReplacementAccessInfo;

  @NonNull
  public final TextView textViewPhoneLabel;

  @NonNull
  public final TextView textViewStepIndicator;

  @NonNull
  public final TextView textViewSubtitle;

  @NonNull
  public final TextView textViewTitle;

  /**
   * Only bind calls this, after every lookup has succeeded. rootView and nestedScrollView receive
   * the same instance.
   */
  private FragmentKeepSafeBeneficiaryInfoBottomSheetBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView buttonSubmit, @NonNull CheckBox checkBoxDriveReplacementAccess,
      @NonNull ConstraintLayout constraintLayoutDriveReplacementAccess,
      @NonNull View dragHandle, @NonNull EditText editTextBeneficiaryPhone,
      @NonNull NestedScrollView nestedScrollView,
      @NonNull TextView textViewDriveReplacementAccessInfo, @NonNull TextView textViewPhoneLabel,
      @NonNull TextView textViewStepIndicator, @NonNull TextView textViewSubtitle,
      @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.buttonSubmit = buttonSubmit;
    this.checkBoxDriveReplacementAccess = checkBoxDriveReplacementAccess;
    this.constraintLayoutDriveReplacementAccess = constraintLayoutDriveReplacementAccess;
    this.dragHandle = dragHandle;
    this.editTextBeneficiaryPhone = editTextBeneficiaryPhone;
    this.nestedScrollView = nestedScrollView;
    this.textViewDriveReplacementAccessInfo = textViewDriveReplacementAccessInfo;
    this.textViewPhoneLabel = textViewPhoneLabel;
    this.textViewStepIndicator = textViewStepIndicator;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes get no LayoutParams from a
   * container.
   */
  @NonNull
  public static FragmentKeepSafeBeneficiaryInfoBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it
   * directly.
   */
  @NonNull
  public static FragmentKeepSafeBeneficiaryInfoBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated root as the return value, so bind searches this layout and
    // not parent, while parent still supplies LayoutParams.
    View root = inflater.inflate(R.layout.fragment_keep_safe_beneficiary_info_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentKeepSafeBeneficiaryInfoBottomSheetBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; on the first missing one, leaves the block
    // with its id so the error can name it.
    int id;
    missingId: {
      // Lookups run in this fixed order, and only the first missing id is reported.
      id = R.id.button_submit;
      TextView buttonSubmit = ViewBindings.findChildViewById(rootView, id);
      if (buttonSubmit == null) {
        break missingId;
      }

      id = R.id.checkBoxDriveReplacementAccess;
      CheckBox checkBoxDriveReplacementAccess = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxDriveReplacementAccess == null) {
        break missingId;
      }

      id = R.id.constraintLayoutDriveReplacementAccess;
      ConstraintLayout constraintLayoutDriveReplacementAccess = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutDriveReplacementAccess == null) {
        break missingId;
      }

      id = R.id.drag_handle;
      View dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.editText_beneficiary_phone;
      EditText editTextBeneficiaryPhone = ViewBindings.findChildViewById(rootView, id);
      if (editTextBeneficiaryPhone == null) {
        break missingId;
      }

      // The root is cast and used directly because findChildViewById searches only descendants and
      // would not find the root. A root that is not a NestedScrollView throws ClassCastException
      // here, before the remaining lookups run.
      NestedScrollView nestedScrollView = (NestedScrollView) rootView;

      id = R.id.textViewDriveReplacementAccessInfo;
      TextView textViewDriveReplacementAccessInfo = ViewBindings.findChildViewById(rootView, id);
      if (textViewDriveReplacementAccessInfo == null) {
        break missingId;
      }

      id = R.id.textView_phone_label;
      TextView textViewPhoneLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewPhoneLabel == null) {
        break missingId;
      }

      id = R.id.textView_step_indicator;
      TextView textViewStepIndicator = ViewBindings.findChildViewById(rootView, id);
      if (textViewStepIndicator == null) {
        break missingId;
      }

      id = R.id.textView_subtitle;
      TextView textViewSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // rootView is cast again for the first argument, so the binding holds the root in both
      // rootView and nestedScrollView.
      return new FragmentKeepSafeBeneficiaryInfoBottomSheetBinding((NestedScrollView) rootView,
          buttonSubmit, checkBoxDriveReplacementAccess, constraintLayoutDriveReplacementAccess,
          dragHandle, editTextBeneficiaryPhone, nestedScrollView, textViewDriveReplacementAccessInfo,
          textViewPhoneLabel, textViewStepIndicator, textViewSubtitle, textViewTitle);
    }
    // id still holds the first failing lookup, and the message uses its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
