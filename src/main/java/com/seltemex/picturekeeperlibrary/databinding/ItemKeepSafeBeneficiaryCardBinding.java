/*
 * Binds one beneficiary card layout: a remove icon, a status dot and pill, and text views for
 * initials, name, phone, added info and status. The card holds no logic of its own and only
 * exposes these views once bind has confirmed that all eight exist below a ConstraintLayout root.
 * Passing a parent with attachToParent false gives the card that container's layout params without
 * adding it, leaving the adding to the caller.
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

public final class ItemKeepSafeBeneficiaryCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView buttonRemoveBeneficiary;

  /**
   * Declared as a plain View, so callers get only View methods on it without a cast.
   */
  @NonNull
  public final View statusDot;

  /**
   * findChildViewById searches the whole tree below the root, so this container and any views
   * nested inside it are found alike.
   */
  @NonNull
  public final LinearLayout statusPill;

  @NonNull
  public final TextView textViewAvatarInitials;

  @NonNull
  public final TextView textViewBeneficiaryAdded;

  @NonNull
  public final TextView textViewBeneficiaryName;

  @NonNull
  public final TextView textViewBeneficiaryPhone;

  @NonNull
  public final TextView textViewBeneficiaryStatus;

  /**
   * Private; bind is the only caller, and it passes rootView, cast to ConstraintLayout, as the
   * first argument.
   */
  private ItemKeepSafeBeneficiaryCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView buttonRemoveBeneficiary, @NonNull View statusDot,
      @NonNull LinearLayout statusPill, @NonNull TextView textViewAvatarInitials,
      @NonNull TextView textViewBeneficiaryAdded, @NonNull TextView textViewBeneficiaryName,
      @NonNull TextView textViewBeneficiaryPhone, @NonNull TextView textViewBeneficiaryStatus) {
    this.rootView = rootView;
    this.buttonRemoveBeneficiary = buttonRemoveBeneficiary;
    this.statusDot = statusDot;
    this.statusPill = statusPill;
    this.textViewAvatarInitials = textViewAvatarInitials;
    this.textViewBeneficiaryAdded = textViewBeneficiaryAdded;
    this.textViewBeneficiaryName = textViewBeneficiaryName;
    this.textViewBeneficiaryPhone = textViewBeneficiaryPhone;
    this.textViewBeneficiaryStatus = textViewBeneficiaryStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemKeepSafeBeneficiaryCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the card's root layout_ attributes have no container to apply to, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemKeepSafeBeneficiaryCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never handed to the inflater. addView runs afterwards only when asked, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_keep_safe_beneficiary_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemKeepSafeBeneficiaryCardBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run in declaration order. If only textView_beneficiary_phone and
      // textView_beneficiary_status are absent, id stops at textView_beneficiary_phone and that
      // name is the one reported.
      id = R.id.button_remove_beneficiary;
      ImageView buttonRemoveBeneficiary = ViewBindings.findChildViewById(rootView, id);
      if (buttonRemoveBeneficiary == null) {
        break missingId;
      }

      id = R.id.status_dot;
      View statusDot = ViewBindings.findChildViewById(rootView, id);
      if (statusDot == null) {
        break missingId;
      }

      id = R.id.status_pill;
      LinearLayout statusPill = ViewBindings.findChildViewById(rootView, id);
      if (statusPill == null) {
        break missingId;
      }

      id = R.id.textView_avatar_initials;
      TextView textViewAvatarInitials = ViewBindings.findChildViewById(rootView, id);
      if (textViewAvatarInitials == null) {
        break missingId;
      }

      id = R.id.textView_beneficiary_added;
      TextView textViewBeneficiaryAdded = ViewBindings.findChildViewById(rootView, id);
      if (textViewBeneficiaryAdded == null) {
        break missingId;
      }

      id = R.id.textView_beneficiary_name;
      TextView textViewBeneficiaryName = ViewBindings.findChildViewById(rootView, id);
      if (textViewBeneficiaryName == null) {
        break missingId;
      }

      id = R.id.textView_beneficiary_phone;
      TextView textViewBeneficiaryPhone = ViewBindings.findChildViewById(rootView, id);
      if (textViewBeneficiaryPhone == null) {
        break missingId;
      }

      id = R.id.textView_beneficiary_status;
      TextView textViewBeneficiaryStatus = ViewBindings.findChildViewById(rootView, id);
      if (textViewBeneficiaryStatus == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed; the root cast throws ClassCastException if
      // the layout's top view is not a ConstraintLayout.
      return new ItemKeepSafeBeneficiaryCardBinding((ConstraintLayout) rootView,
          buttonRemoveBeneficiary, statusDot, statusPill, textViewAvatarInitials,
          textViewBeneficiaryAdded, textViewBeneficiaryName, textViewBeneficiaryPhone,
          textViewBeneficiaryStatus);
    }
    // getResourceName converts the failed id into its resource name, so the message identifies the
    // view rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
