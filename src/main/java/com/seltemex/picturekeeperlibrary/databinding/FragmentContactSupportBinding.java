/*
 * Binds the contact-support screen's layout to typed view references, so callers reach its widgets
 * through fields instead of repeated id lookups. The two inflate methods build the view tree from
 * R.layout.fragment_contact_support and hand its root to bind. bind looks up every required child
 * and throws a NullPointerException naming the first absent id; otherwise it passes the root and
 * all eighteen children to the private constructor. An instance holds only final references, so it
 * stays tied to the one tree it was built from.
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

/**
 * Each public field is non-null once an instance exists, because bind is the only caller of the
 * private constructor and it rejects any absent view first.
 */
public final class FragmentContactSupportBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and exposed through getRoot to meet the ViewBinding
   * contract.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final TextView buttonSubmit;

  @NonNull
  public final CheckBox checkBoxDriveReplacementAccess;

  @NonNull
  public final ConstraintLayout constraintLayoutDriveReplacementAccess;

  @NonNull
  public final EditText editTextDescription;

  @NonNull
  public final EditText editTextEmail;

  @NonNull
  public final EditText editTextName;

  @NonNull
  public final EditText editTextOrderNumber;

  @NonNull
  public final EditText editTextPhoneNumber;

  @NonNull
  public final EditText editTextPlaceOfPurchase;

  @NonNull
  public final View horizontalLineBelowTitle;

  /**
   * Both the email and the phone scroll views are required, so bind throws if the layout lacks
   * either one; removing one from the layout means removing its lookup here as well.
   */
  @NonNull
  public final NestedScrollView scrollViewEmailSupport;

  @NonNull
  public final NestedScrollView scrollViewPhoneSupport;

  @NonNull
  public final TextView textViewCallSupportInfo;

  @NonNull
  public final TextView textViewDriveReplacementAccessInfo;

  @NonNull
  public final TextView textViewDriveReplacementTerms;

  @NonNull
  public final TextView textViewIntroInstructions;

  @NonNull
  public final TextView textViewPageTitle;

  private FragmentContactSupportBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonBack, @NonNull TextView buttonSubmit,
      @NonNull CheckBox checkBoxDriveReplacementAccess,
      @NonNull ConstraintLayout constraintLayoutDriveReplacementAccess,
      @NonNull EditText editTextDescription, @NonNull EditText editTextEmail,
      @NonNull EditText editTextName, @NonNull EditText editTextOrderNumber,
      @NonNull EditText editTextPhoneNumber, @NonNull EditText editTextPlaceOfPurchase,
      @NonNull View horizontalLineBelowTitle, @NonNull NestedScrollView scrollViewEmailSupport,
      @NonNull NestedScrollView scrollViewPhoneSupport, @NonNull TextView textViewCallSupportInfo,
      @NonNull TextView textViewDriveReplacementAccessInfo,
      @NonNull TextView textViewDriveReplacementTerms, @NonNull TextView textViewIntroInstructions,
      @NonNull TextView textViewPageTitle) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonSubmit = buttonSubmit;
    this.checkBoxDriveReplacementAccess = checkBoxDriveReplacementAccess;
    this.constraintLayoutDriveReplacementAccess = constraintLayoutDriveReplacementAccess;
    this.editTextDescription = editTextDescription;
    this.editTextEmail = editTextEmail;
    this.editTextName = editTextName;
    this.editTextOrderNumber = editTextOrderNumber;
    this.editTextPhoneNumber = editTextPhoneNumber;
    this.editTextPlaceOfPurchase = editTextPlaceOfPurchase;
    this.horizontalLineBelowTitle = horizontalLineBelowTitle;
    this.scrollViewEmailSupport = scrollViewEmailSupport;
    this.scrollViewPhoneSupport = scrollViewPhoneSupport;
    this.textViewCallSupportInfo = textViewCallSupportInfo;
    this.textViewDriveReplacementAccessInfo = textViewDriveReplacementAccessInfo;
    this.textViewDriveReplacementTerms = textViewDriveReplacementTerms;
    this.textViewIntroInstructions = textViewIntroInstructions;
    this.textViewPageTitle = textViewPageTitle;
  }

  /**
   * Returns the same ConstraintLayout that bind received, so callers can place or return the whole
   * tree from it.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's XML layout parameters are not resolved against any
   * container and nothing is attached; use the three-argument form when a parent is known.
   */
  @NonNull
  public static FragmentContactSupportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContactSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached, because LayoutInflater.inflate returns the parent instead of the
    // layout root when attaching, and bind needs the layout root.
    View root = inflater.inflate(R.layout.fragment_contact_support, parent, false);
    // Attaching is done by hand afterwards, so attachToParent true needs a non-null parent, since
    // parent.addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order and stop at the first null, so a layout lacking several views
   * reports only the earliest one; e.g. if both button_submit and editTextEmail are absent, the
   * message names button_submit.
   */
  @NonNull
  public static FragmentContactSupportBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the exception can name it.
    int id;
    missingId: {
      id = R.id.buttonBack;
      // findChildViewById casts the match to the declared type, so a view with this id but an
      // unrelated class fails with ClassCastException instead of the missing-view exception.
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      // Id names do not always match the field names (button_submit here, buttonBack above);
      // renaming an id in the layout means changing the matching R.id reference here too.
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

      id = R.id.editTextDescription;
      EditText editTextDescription = ViewBindings.findChildViewById(rootView, id);
      if (editTextDescription == null) {
        break missingId;
      }

      id = R.id.editTextEmail;
      EditText editTextEmail = ViewBindings.findChildViewById(rootView, id);
      if (editTextEmail == null) {
        break missingId;
      }

      id = R.id.editTextName;
      EditText editTextName = ViewBindings.findChildViewById(rootView, id);
      if (editTextName == null) {
        break missingId;
      }

      id = R.id.editTextOrderNumber;
      EditText editTextOrderNumber = ViewBindings.findChildViewById(rootView, id);
      if (editTextOrderNumber == null) {
        break missingId;
      }

      id = R.id.editTextPhoneNumber;
      EditText editTextPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (editTextPhoneNumber == null) {
        break missingId;
      }

      id = R.id.editText_place_of_purchase;
      EditText editTextPlaceOfPurchase = ViewBindings.findChildViewById(rootView, id);
      if (editTextPlaceOfPurchase == null) {
        break missingId;
      }

      id = R.id.horizontalLineBelowTitle;
      View horizontalLineBelowTitle = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowTitle == null) {
        break missingId;
      }

      id = R.id.scrollView_email_support;
      NestedScrollView scrollViewEmailSupport = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewEmailSupport == null) {
        break missingId;
      }

      id = R.id.scrollView_phone_support;
      NestedScrollView scrollViewPhoneSupport = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewPhoneSupport == null) {
        break missingId;
      }

      id = R.id.textView_call_support_info;
      TextView textViewCallSupportInfo = ViewBindings.findChildViewById(rootView, id);
      if (textViewCallSupportInfo == null) {
        break missingId;
      }

      id = R.id.textViewDriveReplacementAccessInfo;
      TextView textViewDriveReplacementAccessInfo = ViewBindings.findChildViewById(rootView, id);
      if (textViewDriveReplacementAccessInfo == null) {
        break missingId;
      }

      id = R.id.textViewDriveReplacementTerms;
      TextView textViewDriveReplacementTerms = ViewBindings.findChildViewById(rootView, id);
      if (textViewDriveReplacementTerms == null) {
        break missingId;
      }

      id = R.id.textViewIntroInstructions;
      TextView textViewIntroInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewIntroInstructions == null) {
        break missingId;
      }

      id = R.id.textView_page_title;
      TextView textViewPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPageTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all children were found, so a layout
      // whose top element is another type fails at this point with ClassCastException.
      return new FragmentContactSupportBinding((ConstraintLayout) rootView, buttonBack,
          buttonSubmit, checkBoxDriveReplacementAccess, constraintLayoutDriveReplacementAccess,
          editTextDescription, editTextEmail, editTextName, editTextOrderNumber,
          editTextPhoneNumber, editTextPlaceOfPurchase, horizontalLineBelowTitle,
          scrollViewEmailSupport, scrollViewPhoneSupport, textViewCallSupportInfo,
          textViewDriveReplacementAccessInfo, textViewDriveReplacementTerms, textViewIntroInstructions,
          textViewPageTitle);
    }
    // id still holds the lookup that returned null; getResourceName renders it in package:id/entry
    // form, e.g. a missing textView_page_title gives a message ending in :id/textView_page_title.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of bind or inflate get either a complete
    // binding or an exception, never a partial one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
