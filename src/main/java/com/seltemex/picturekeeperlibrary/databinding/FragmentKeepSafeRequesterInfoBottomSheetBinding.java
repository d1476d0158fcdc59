/*
 * Wraps one inflated layout in an object whose final fields give typed access to its views, so
 * callers read a field instead of repeating id lookups. Callers either call inflate, which builds
 * the view tree and hands its root to bind, or call bind on a tree they already hold. bind
 * resolves each required view in a fixed order and throws on the first missing id, so any instance
 * that gets constructed has every field set. The root of this layout is a NestedScrollView that
 * also fills the nestedScrollView field.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class FragmentKeepSafeRequesterInfoBottomSheetBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView buttonSubmit;

  @NonNull
  public final View dragHandle;

  @NonNull
  public final EditText editTextEmail;

  @NonNull
  public final EditText editTextFirstName;

  @NonNull
  public final EditText editTextLastName;

  /**
   * Not found by id like the other fields: bind stores the root view itself here.
   */
  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final TextView textViewEmailLabel;

  @NonNull
  public final TextView textViewFirstNameLabel;

  @NonNull
  public final TextView textViewLastNameLabel;

  @NonNull
  public final TextView textViewStepIndicator;

  @NonNull
  public final TextView textViewSubtitle;

  @NonNull
  public final TextView textViewTitle;

  /**
   * Private so instances come only from bind, which has already checked each view argument for
   * null.
   */
  private FragmentKeepSafeRequesterInfoBottomSheetBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView buttonSubmit, @NonNull View dragHandle, @NonNull EditText editTextEmail,
      @NonNull EditText editTextFirstName, @NonNull EditText editTextLastName,
      @NonNull NestedScrollView nestedScrollView, @NonNull TextView textViewEmailLabel,
      @NonNull TextView textViewFirstNameLabel, @NonNull TextView textViewLastNameLabel,
      @NonNull TextView textViewStepIndicator, @NonNull TextView textViewSubtitle,
      @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.buttonSubmit = buttonSubmit;
    this.dragHandle = dragHandle;
    this.editTextEmail = editTextEmail;
    this.editTextFirstName = editTextFirstName;
    this.editTextLastName = editTextLastName;
    this.nestedScrollView = nestedScrollView;
    this.textViewEmailLabel = textViewEmailLabel;
    this.textViewFirstNameLabel = textViewFirstNameLabel;
    this.textViewLastNameLabel = textViewLastNameLabel;
    this.textViewStepIndicator = textViewStepIndicator;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentKeepSafeRequesterInfoBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout_width and layout_height have no container to resolve
    // against, and the view is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentKeepSafeRequesterInfoBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params for the root from parent
    // while leaving attachment to the next line; parent must be non-null whenever attachToParent
    // is true, since addView is called on it directly.
    View root = inflater.inflate(R.layout.fragment_keep_safe_requester_info_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentKeepSafeRequesterInfoBottomSheetBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step sets id before its lookup, so a break leaves id naming the absent view; if both
    // button_submit and editText_email are missing, the search stops at button_submit and only
    // that id is reported.
    missingId: {
      id = R.id.button_submit;
      TextView buttonSubmit = ViewBindings.findChildViewById(rootView, id);
      if (buttonSubmit == null) {
        break missingId;
      }

      id = R.id.drag_handle;
      View dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.editText_email;
      EditText editTextEmail = ViewBindings.findChildViewById(rootView, id);
      if (editTextEmail == null) {
        break missingId;
      }

      id = R.id.editText_first_name;
      EditText editTextFirstName = ViewBindings.findChildViewById(rootView, id);
      if (editTextFirstName == null) {
        break missingId;
      }

      id = R.id.editText_last_name;
      EditText editTextLastName = ViewBindings.findChildViewById(rootView, id);
      if (editTextLastName == null) {
        break missingId;
      }

      // The root is cast rather than searched for; if it is not a NestedScrollView this throws
      // ClassCastException before the label lookups below run.
      NestedScrollView nestedScrollView = (NestedScrollView) rootView;

      id = R.id.textView_email_label;
      TextView textViewEmailLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewEmailLabel == null) {
        break missingId;
      }

      id = R.id.textView_first_name_label;
      TextView textViewFirstNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewFirstNameLabel == null) {
        break missingId;
      }

      id = R.id.textView_last_name_label;
      TextView textViewLastNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewLastNameLabel == null) {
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

      return new FragmentKeepSafeRequesterInfoBottomSheetBinding((NestedScrollView) rootView,
          buttonSubmit, dragHandle, editTextEmail, editTextFirstName, editTextLastName,
          nestedScrollView, textViewEmailLabel, textViewFirstNameLabel, textViewLastNameLabel,
          textViewStepIndicator, textViewSubtitle, textViewTitle);
    }
    // getResourceName turns the numeric id into package:type/entry form, so a missing
    // editText_email yields a message ending in :id/editText_email.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
