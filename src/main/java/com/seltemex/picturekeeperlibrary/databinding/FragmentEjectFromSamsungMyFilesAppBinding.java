/*
 * Binds the eject-from-My-Files screen: back control, instruction text, a control that opens
 * another app, two steps, and buttons for another way to eject and for help. inflate creates the
 * tree from fragment_eject_from_samsung_my_files_app and passes its root to bind. bind confirms
 * all seven ids in declaration order and throws on the first gap. Listeners are set on the
 * returned fields by the caller; this class only holds references.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of fragment_eject_from_samsung_my_files_app.xml: the eject-from-My-Files steps, with a button that opens the app and one to the other way
 */
public final class FragmentEjectFromSamsungMyFilesAppBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView buttonBack;

  /**
   * Found under id textView_top_instructions, an underscored id, while the picker-instructions
   * binding fills a field of the same name from textViewTopInstructions. Each layout must use the
   * id its own bind looks up.
   */
  @NonNull
  public final TextView textViewTopInstructions;

  /**
   * Typed as a TextView though it acts as a button, so the layout may use any TextView subclass
   * with this id.
   */
  @NonNull
  public final TextView buttonOpenSettingsApp;

  @NonNull
  public final TextView textViewStep1;

  @NonNull
  public final TextView textViewStep2;

  @NonNull
  public final Button buttonAnotherWayToEject;

  @NonNull
  public final Button buttonHelp;

  /**
   * Private; bind calls it only after checking all seven lookups, so every field it sets is
   * non-null.
   */
  private FragmentEjectFromSamsungMyFilesAppBinding(@NonNull LinearLayout rootView, @NonNull TextView buttonBack, @NonNull TextView textViewTopInstructions, @NonNull TextView buttonOpenSettingsApp, @NonNull TextView textViewStep1, @NonNull TextView textViewStep2, @NonNull Button buttonAnotherWayToEject, @NonNull Button buttonHelp) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.textViewTopInstructions = textViewTopInstructions;
    this.buttonOpenSettingsApp = buttonOpenSettingsApp;
    this.textViewStep1 = textViewStep1;
    this.textViewStep2 = textViewStep2;
    this.buttonAnotherWayToEject = buttonAnotherWayToEject;
    this.buttonHelp = buttonHelp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEjectFromSamsungMyFilesAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEjectFromSamsungMyFilesAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, so the returned view is this layout's LinearLayout root rather than
    // parent, which keeps the cast in bind valid.
    View root = inflater.inflate(R.layout.fragment_eject_from_samsung_my_files_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEjectFromSamsungMyFilesAppBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup sets id before searching, so when it returns null and the block is left, id
      // names that view. With buttonBack present but textView_top_instructions absent, the error
      // names textView_top_instructions.
      id = R.id.buttonBack;
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.textView_top_instructions;
      TextView textViewTopInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewTopInstructions == null) {
        break missingId;
      }

      id = R.id.button_open_settings_app;
      TextView buttonOpenSettingsApp = ViewBindings.findChildViewById(rootView, id);
      if (buttonOpenSettingsApp == null) {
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

      id = R.id.button_another_way_to_eject;
      Button buttonAnotherWayToEject = ViewBindings.findChildViewById(rootView, id);
      if (buttonAnotherWayToEject == null) {
        break missingId;
      }

      // Last of the seven lookups, so a missing button_help is reported only when the six views
      // before it exist.
      id = R.id.button_help;
      Button buttonHelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonHelp == null) {
        break missingId;
      }

      return new FragmentEjectFromSamsungMyFilesAppBinding((LinearLayout) rootView, buttonBack, textViewTopInstructions, buttonOpenSettingsApp, textViewStep1, textViewStep2, buttonAnotherWayToEject, buttonHelp);
    }
    // The int id becomes its package:type/entry name, and the NullPointerException carries it so a
    // layout change shows up at inflation time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
