/*
 * Inflates or wraps the open_cv_settings_alert_dialog layout and exposes its eleven text fields
 * and two buttons as final fields, so callers read and write the dialog's values without their own
 * lookups. Both inflate methods end in bind. bind looks up all thirteen children by resource id in
 * a fixed order and builds the object only when every one is found. The first missing view aborts
 * with an exception naming its id, and the root must be a ScrollView because bind casts it.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of open_cv_settings_alert_dialog.xml: the document scanner's debug dialog of OpenCV tuning values.
 */
public final class OpenCvSettingsAlertDialogBinding implements ViewBinding {
  /**
   * Only getRoot exposes this view. bind fills it by casting the view it was given, so a root of
   * any other type fails there with a ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public view field below is filled by bind. None is null once the object exists, because
   * bind throws before construction if any lookup fails.
   */
  @NonNull
  public final EditText editTextEpsilonConstant;

  @NonNull
  public final EditText editTextCloseKernelSize;

  @NonNull
  public final EditText editTextCannyThresholdLow;

  @NonNull
  public final EditText editTextCannyThresholdHigh;

  @NonNull
  public final EditText editTextCutoffThreshold;

  @NonNull
  public final EditText editTextTruncateThreshold;

  @NonNull
  public final EditText editTextNormalizationMinValue;

  @NonNull
  public final EditText editTextNormalizationMaxValue;

  @NonNull
  public final EditText editTextBlurringKernelSize;

  @NonNull
  public final EditText editTextDownscaleImageSize;

  @NonNull
  public final EditText editTextFirstMaxContours;

  /**
   * This class sets no listeners on the two buttons, so callers must attach the cancel and save
   * handlers to these fields.
   */
  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonSaveChanges;

  private OpenCvSettingsAlertDialogBinding(@NonNull ScrollView rootView, @NonNull EditText editTextEpsilonConstant, @NonNull EditText editTextCloseKernelSize, @NonNull EditText editTextCannyThresholdLow, @NonNull EditText editTextCannyThresholdHigh, @NonNull EditText editTextCutoffThreshold, @NonNull EditText editTextTruncateThreshold, @NonNull EditText editTextNormalizationMinValue, @NonNull EditText editTextNormalizationMaxValue, @NonNull EditText editTextBlurringKernelSize, @NonNull EditText editTextDownscaleImageSize, @NonNull EditText editTextFirstMaxContours, @NonNull Button buttonCancel, @NonNull Button buttonSaveChanges) {
    this.rootView = rootView;
    this.editTextEpsilonConstant = editTextEpsilonConstant;
    this.editTextCloseKernelSize = editTextCloseKernelSize;
    this.editTextCannyThresholdLow = editTextCannyThresholdLow;
    this.editTextCannyThresholdHigh = editTextCannyThresholdHigh;
    this.editTextCutoffThreshold = editTextCutoffThreshold;
    this.editTextTruncateThreshold = editTextTruncateThreshold;
    this.editTextNormalizationMinValue = editTextNormalizationMinValue;
    this.editTextNormalizationMaxValue = editTextNormalizationMaxValue;
    this.editTextBlurringKernelSize = editTextBlurringKernelSize;
    this.editTextDownscaleImageSize = editTextDownscaleImageSize;
    this.editTextFirstMaxContours = editTextFirstMaxContours;
    this.buttonCancel = buttonCancel;
    this.buttonSaveChanges = buttonSaveChanges;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same ScrollView that bind received, the view to hand to whatever displays the
    // dialog.
    return rootView;
  }

  @NonNull
  public static OpenCvSettingsAlertDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from, so layout_
    // attributes on the layout's root tag are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OpenCvSettingsAlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params and attachToRoot is false, so inflate returns
    // the layout's own root rather than the parent. Attaching is then done by hand below. When
    // attachToParent is true, parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.open_cv_settings_alert_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a lookup failure here leaves the view already added to
    // parent.
    return bind(root);
  }

  @NonNull
  public static OpenCvSettingsAlertDialogBinding bind(@NonNull View rootView) {
    // id is declared outside the labelled block so that, after a break, it still holds the id
    // whose lookup failed. Each step sets it before the lookup.
    int id;
    // Each step breaks out of missingId on the first null result and skips the rest. For example,
    // if editText_cutoff_threshold is absent, the four lookups before it succeed, id holds
    // R.id.editText_cutoff_threshold, and the throw below names it.
    missingId: {
      id = R.id.editText_epsilon_constant;
      // findChildViewById searches the views below rootView. Its generic result is cast to the
      // local's type, so a view of another class under this id fails with a ClassCastException,
      // not null.
      EditText editTextEpsilonConstant = ViewBindings.findChildViewById(rootView, id);
      if (editTextEpsilonConstant == null) {
        break missingId;
      }

      id = R.id.editText_close_kernel_size;
      EditText editTextCloseKernelSize = ViewBindings.findChildViewById(rootView, id);
      if (editTextCloseKernelSize == null) {
        break missingId;
      }

      id = R.id.editText_canny_threshold_low;
      EditText editTextCannyThresholdLow = ViewBindings.findChildViewById(rootView, id);
      if (editTextCannyThresholdLow == null) {
        break missingId;
      }

      id = R.id.editText_canny_threshold_high;
      EditText editTextCannyThresholdHigh = ViewBindings.findChildViewById(rootView, id);
      if (editTextCannyThresholdHigh == null) {
        break missingId;
      }

      id = R.id.editText_cutoff_threshold;
      EditText editTextCutoffThreshold = ViewBindings.findChildViewById(rootView, id);
      if (editTextCutoffThreshold == null) {
        break missingId;
      }

      id = R.id.editText_truncate_threshold;
      EditText editTextTruncateThreshold = ViewBindings.findChildViewById(rootView, id);
      if (editTextTruncateThreshold == null) {
        break missingId;
      }

      id = R.id.editText_normalization_min_value;
      EditText editTextNormalizationMinValue = ViewBindings.findChildViewById(rootView, id);
      if (editTextNormalizationMinValue == null) {
        break missingId;
      }

      id = R.id.editText_normalization_max_value;
      EditText editTextNormalizationMaxValue = ViewBindings.findChildViewById(rootView, id);
      if (editTextNormalizationMaxValue == null) {
        break missingId;
      }

      id = R.id.editText_blurring_kernel_size;
      EditText editTextBlurringKernelSize = ViewBindings.findChildViewById(rootView, id);
      if (editTextBlurringKernelSize == null) {
        break missingId;
      }

      id = R.id.editText_downscale_image_size;
      EditText editTextDownscaleImageSize = ViewBindings.findChildViewById(rootView, id);
      if (editTextDownscaleImageSize == null) {
        break missingId;
      }

      id = R.id.editText_first_max_contours;
      EditText editTextFirstMaxContours = ViewBindings.findChildViewById(rootView, id);
      if (editTextFirstMaxContours == null) {
        break missingId;
      }

      // The buttons are checked last, so a layout missing both a text field and a button reports
      // the text field.
      id = R.id.button_cancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_save_changes;
      Button buttonSaveChanges = ViewBindings.findChildViewById(rootView, id);
      if (buttonSaveChanges == null) {
        break missingId;
      }

      // This is reached only when all thirteen lookups succeeded.
      return new OpenCvSettingsAlertDialogBinding((ScrollView) rootView, editTextEpsilonConstant, editTextCloseKernelSize, editTextCannyThresholdLow, editTextCannyThresholdHigh, editTextCutoffThreshold, editTextTruncateThreshold, editTextNormalizationMinValue, editTextNormalizationMaxValue, editTextBlurringKernelSize, editTextDownscaleImageSize, editTextFirstMaxContours, buttonCancel, buttonSaveChanges);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message ends in
    // a name such as id/button_save_changes rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout without one of these ids fails here, at bind time, rather than later at the first
    // use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
