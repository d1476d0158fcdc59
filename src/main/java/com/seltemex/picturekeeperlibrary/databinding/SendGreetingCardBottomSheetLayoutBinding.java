package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of send_greeting_card_bottom_sheet_layout.xml: Send sheet of a finished card: file type, share, save to the drive, save to the phone.
 */
public final class SendGreetingCardBottomSheetLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView buttonClose;

  @NonNull
  public final TextView textViewInstructions;

  @NonNull
  public final TextView textViewShowPrintingTips;

  @NonNull
  public final Spinner spinnerFileType;

  @NonNull
  public final TextView buttonShare;

  @NonNull
  public final TextView buttonSaveToDrive;

  @NonNull
  public final TextView buttonSaveToPhone;

  private SendGreetingCardBottomSheetLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView buttonClose, @NonNull TextView textViewInstructions, @NonNull TextView textViewShowPrintingTips, @NonNull Spinner spinnerFileType, @NonNull TextView buttonShare, @NonNull TextView buttonSaveToDrive, @NonNull TextView buttonSaveToPhone) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.textViewInstructions = textViewInstructions;
    this.textViewShowPrintingTips = textViewShowPrintingTips;
    this.spinnerFileType = spinnerFileType;
    this.buttonShare = buttonShare;
    this.buttonSaveToDrive = buttonSaveToDrive;
    this.buttonSaveToPhone = buttonSaveToPhone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SendGreetingCardBottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SendGreetingCardBottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.send_greeting_card_bottom_sheet_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SendGreetingCardBottomSheetLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.button_close;
      ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.textView_instructions;
      TextView textViewInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewInstructions == null) {
        break missingId;
      }

      id = R.id.textView_show_printing_tips;
      TextView textViewShowPrintingTips = ViewBindings.findChildViewById(rootView, id);
      if (textViewShowPrintingTips == null) {
        break missingId;
      }

      id = R.id.spinner_file_type;
      Spinner spinnerFileType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerFileType == null) {
        break missingId;
      }

      id = R.id.button_share;
      TextView buttonShare = ViewBindings.findChildViewById(rootView, id);
      if (buttonShare == null) {
        break missingId;
      }

      id = R.id.button_save_to_drive;
      TextView buttonSaveToDrive = ViewBindings.findChildViewById(rootView, id);
      if (buttonSaveToDrive == null) {
        break missingId;
      }

      id = R.id.button_save_to_phone;
      TextView buttonSaveToPhone = ViewBindings.findChildViewById(rootView, id);
      if (buttonSaveToPhone == null) {
        break missingId;
      }

      return new SendGreetingCardBottomSheetLayoutBinding((LinearLayout) rootView, buttonClose, textViewInstructions, textViewShowPrintingTips, spinnerFileType, buttonShare, buttonSaveToDrive, buttonSaveToPhone);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
