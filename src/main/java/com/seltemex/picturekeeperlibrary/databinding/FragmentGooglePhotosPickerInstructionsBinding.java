/*
 * Binds the photo-picker instruction screen: back control, intro text, three steps, a button that
 * opens the picker, and a tutorial link. Unlike the eject screens, the root is a ConstraintLayout,
 * so bind requires the view it is given to be one. inflate produces that root from
 * fragment_google_photos_picker_instructions and passes it to bind. bind checks the seven ids in
 * order and throws on the first one it cannot find.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of fragment_google_photos_picker_instructions.xml: the Google Photos picker
 * instructions and the buttons that open the picker or the tutorial.
 */
public final class FragmentGooglePhotosPickerInstructionsBinding implements ViewBinding {
  /**
   * bind casts its argument to ConstraintLayout, so passing a different root type throws
   * ClassCastException after all lookups have succeeded.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final TextView textViewTopInstructions;

  @NonNull
  public final TextView textViewStep1;

  @NonNull
  public final TextView textViewStep2;

  @NonNull
  public final TextView textViewStep3;

  @NonNull
  public final Button buttonOpenGooglePhotosPicker;

  /**
   * A TextView, not a Button, while buttonOpenGooglePhotosPicker is a Button; each field's type
   * has to match the view the layout declares for that id.
   */
  @NonNull
  public final TextView buttonVideoTutorial;

  private FragmentGooglePhotosPickerInstructionsBinding(@NonNull ConstraintLayout rootView, @NonNull TextView buttonBack, @NonNull TextView textViewTopInstructions, @NonNull TextView textViewStep1, @NonNull TextView textViewStep2, @NonNull TextView textViewStep3, @NonNull Button buttonOpenGooglePhotosPicker, @NonNull TextView buttonVideoTutorial) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.textViewTopInstructions = textViewTopInstructions;
    this.textViewStep1 = textViewStep1;
    this.textViewStep2 = textViewStep2;
    this.textViewStep3 = textViewStep3;
    this.buttonOpenGooglePhotosPicker = buttonOpenGooglePhotosPicker;
    this.buttonVideoTutorial = buttonVideoTutorial;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent with no attaching, so the root's layout attributes are not resolved
   * against a container until the caller adds it somewhere.
   */
  @NonNull
  public static FragmentGooglePhotosPickerInstructionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGooglePhotosPickerInstructionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that root is this layout's ConstraintLayout; when attachToParent is
    // true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.fragment_google_photos_picker_instructions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGooglePhotosPickerInstructionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.buttonBack;
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      // Uses the camelCase id textViewTopInstructions; a layout that used
      // textView_top_instructions here would fail this lookup.
      id = R.id.textViewTopInstructions;
      TextView textViewTopInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewTopInstructions == null) {
        break missingId;
      }

      id = R.id.textViewStep1;
      TextView textViewStep1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep1 == null) {
        break missingId;
      }

      id = R.id.textViewStep2;
      TextView textViewStep2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep2 == null) {
        break missingId;
      }

      id = R.id.textViewStep3;
      TextView textViewStep3 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep3 == null) {
        break missingId;
      }

      id = R.id.buttonOpenGooglePhotosPicker;
      Button buttonOpenGooglePhotosPicker = ViewBindings.findChildViewById(rootView, id);
      if (buttonOpenGooglePhotosPicker == null) {
        break missingId;
      }

      id = R.id.buttonVideoTutorial;
      TextView buttonVideoTutorial = ViewBindings.findChildViewById(rootView, id);
      if (buttonVideoTutorial == null) {
        break missingId;
      }

      return new FragmentGooglePhotosPickerInstructionsBinding((ConstraintLayout) rootView, buttonBack, textViewTopInstructions, textViewStep1, textViewStep2, textViewStep3, buttonOpenGooglePhotosPicker, buttonVideoTutorial);
    }
    // Only reached through a break, so id names the first of the seven views in lookup order that
    // is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
