/*
 * Wraps one inflated layout in an object whose final fields give typed access to seventeen views
 * under a ConstraintLayout root, so callers read fields instead of repeating id lookups. inflate
 * builds the view tree and passes its root to bind, while bind can also be used on a tree the
 * caller already holds. bind looks up every view in a fixed order and throws on the first missing
 * id, so an instance exists only when all seventeen were found. The class holds references only;
 * it sets no text, visibility or listeners on any view.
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

public final class FragmentKeepsafeCustomerCenterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as ImageView; nothing in this class attaches a click listener, the field only exposes
   * the view.
   */
  @NonNull
  public final ImageView buttonClose;

  /**
   * Containers and the views inside them are separate fields, and the binding records no
   * parent-child relation between them; hiding a container through its field still hides whatever
   * the layout placed inside it.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutActiveSubscriptionInfo;

  @NonNull
  public final ConstraintLayout constraintLayoutAllOptions;

  @NonNull
  public final ConstraintLayout constraintLayoutAllScrollviewContent;

  @NonNull
  public final ConstraintLayout constraintLayoutOptions;

  @NonNull
  public final ConstraintLayout constraintLayoutSubscriptionInfo;

  /**
   * bind requires all five option rows, so taking a row off the screen means changing its
   * visibility rather than deleting it from the layout, which would make bind throw.
   */
  @NonNull
  public final LinearLayout linearLayoutApplyPromoCode;

  @NonNull
  public final LinearLayout linearLayoutAssignBeneficiary;

  @NonNull
  public final LinearLayout linearLayoutContactSupportTeam;

  @NonNull
  public final LinearLayout linearLayoutRequestDriveReplacement;

  @NonNull
  public final LinearLayout linearLayoutRestorePastPurchases;

  /**
   * Found through the camelCase ids R.id.subscriptionChevron and R.id.subscriptionDateLabel,
   * unlike the underscore ids used elsewhere; renaming either id in the layout means changing the
   * constant in bind to match.
   */
  @NonNull
  public final ImageView subscriptionChevron;

  @NonNull
  public final TextView subscriptionDateLabel;

  /**
   * Required like every other view, so it must be present in the layout in every state; bind
   * treats no view as optional.
   */
  @NonNull
  public final TextView textViewNoSubscriptionsFound;

  @NonNull
  public final TextView textViewSubscriptionName;

  @NonNull
  public final TextView textViewSubscriptionStatusBadge;

  @NonNull
  public final TextView textViewTitle;

  /**
   * Private so instances come only from bind, after each argument has been checked for null; it
   * only stores references.
   */
  private FragmentKeepsafeCustomerCenterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView buttonClose,
      @NonNull ConstraintLayout constraintLayoutActiveSubscriptionInfo,
      @NonNull ConstraintLayout constraintLayoutAllOptions,
      @NonNull ConstraintLayout constraintLayoutAllScrollviewContent,
      @NonNull ConstraintLayout constraintLayoutOptions,
      @NonNull ConstraintLayout constraintLayoutSubscriptionInfo,
      @NonNull LinearLayout linearLayoutApplyPromoCode,
      @NonNull LinearLayout linearLayoutAssignBeneficiary,
      @NonNull LinearLayout linearLayoutContactSupportTeam,
      @NonNull LinearLayout linearLayoutRequestDriveReplacement,
      @NonNull LinearLayout linearLayoutRestorePastPurchases, @NonNull ImageView subscriptionChevron,
      @NonNull TextView subscriptionDateLabel, @NonNull TextView textViewNoSubscriptionsFound,
      @NonNull TextView textViewSubscriptionName, @NonNull TextView textViewSubscriptionStatusBadge,
      @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.constraintLayoutActiveSubscriptionInfo = constraintLayoutActiveSubscriptionInfo;
    this.constraintLayoutAllOptions = constraintLayoutAllOptions;
    this.constraintLayoutAllScrollviewContent = constraintLayoutAllScrollviewContent;
    this.constraintLayoutOptions = constraintLayoutOptions;
    this.constraintLayoutSubscriptionInfo = constraintLayoutSubscriptionInfo;
    this.linearLayoutApplyPromoCode = linearLayoutApplyPromoCode;
    this.linearLayoutAssignBeneficiary = linearLayoutAssignBeneficiary;
    this.linearLayoutContactSupportTeam = linearLayoutContactSupportTeam;
    this.linearLayoutRequestDriveReplacement = linearLayoutRequestDriveReplacement;
    this.linearLayoutRestorePastPurchases = linearLayoutRestorePastPurchases;
    this.subscriptionChevron = subscriptionChevron;
    this.subscriptionDateLabel = subscriptionDateLabel;
    this.textViewNoSubscriptionsFound = textViewNoSubscriptionsFound;
    this.textViewSubscriptionName = textViewSubscriptionName;
    this.textViewSubscriptionStatusBadge = textViewSubscriptionStatusBadge;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentKeepsafeCustomerCenterBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is not attached and its layout_width and layout_height have no
    // container to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentKeepsafeCustomerCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed with false so the inflater derives layout params from it without attaching;
    // the attach happens below and needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_keepsafe_customer_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentKeepsafeCustomerCenterBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups run in field order and stop at the first null; if linearLayout_assign_beneficiary
    // were absent, id would hold R.id.linearLayout_assign_beneficiary when the block exits, and
    // none of the later views would be searched.
    missingId: {
      id = R.id.button_close;
      ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.constraintLayout_active_subscription_info;
      ConstraintLayout constraintLayoutActiveSubscriptionInfo = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutActiveSubscriptionInfo == null) {
        break missingId;
      }

      id = R.id.constraintLayout_all_options;
      ConstraintLayout constraintLayoutAllOptions = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutAllOptions == null) {
        break missingId;
      }

      id = R.id.constraintLayout_all_scrollview_content;
      ConstraintLayout constraintLayoutAllScrollviewContent = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutAllScrollviewContent == null) {
        break missingId;
      }

      id = R.id.constraintLayout_options;
      ConstraintLayout constraintLayoutOptions = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutOptions == null) {
        break missingId;
      }

      id = R.id.constraintLayout_subscription_info;
      ConstraintLayout constraintLayoutSubscriptionInfo = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutSubscriptionInfo == null) {
        break missingId;
      }

      id = R.id.linearLayout_apply_promo_code;
      LinearLayout linearLayoutApplyPromoCode = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutApplyPromoCode == null) {
        break missingId;
      }

      id = R.id.linearLayout_assign_beneficiary;
      LinearLayout linearLayoutAssignBeneficiary = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutAssignBeneficiary == null) {
        break missingId;
      }

      id = R.id.linearLayout_contact_support_team;
      LinearLayout linearLayoutContactSupportTeam = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutContactSupportTeam == null) {
        break missingId;
      }

      id = R.id.linearLayout_request_drive_replacement;
      LinearLayout linearLayoutRequestDriveReplacement = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutRequestDriveReplacement == null) {
        break missingId;
      }

      id = R.id.linearLayout_restore_past_purchases;
      LinearLayout linearLayoutRestorePastPurchases = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutRestorePastPurchases == null) {
        break missingId;
      }

      id = R.id.subscriptionChevron;
      ImageView subscriptionChevron = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionChevron == null) {
        break missingId;
      }

      id = R.id.subscriptionDateLabel;
      TextView subscriptionDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionDateLabel == null) {
        break missingId;
      }

      id = R.id.textView_no_subscriptions_found;
      TextView textViewNoSubscriptionsFound = ViewBindings.findChildViewById(rootView, id);
      if (textViewNoSubscriptionsFound == null) {
        break missingId;
      }

      id = R.id.textView_subscription_name;
      TextView textViewSubscriptionName = ViewBindings.findChildViewById(rootView, id);
      if (textViewSubscriptionName == null) {
        break missingId;
      }

      id = R.id.textView_subscription_status_badge;
      TextView textViewSubscriptionStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (textViewSubscriptionStatusBadge == null) {
        break missingId;
      }

      id = R.id.textView_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups succeed; the cast then throws ClassCastException
      // if the root is not a ConstraintLayout, so a root of another type fails after the searches
      // rather than before them.
      return new FragmentKeepsafeCustomerCenterBinding((ConstraintLayout) rootView, buttonClose,
          constraintLayoutActiveSubscriptionInfo, constraintLayoutAllOptions,
          constraintLayoutAllScrollviewContent, constraintLayoutOptions,
          constraintLayoutSubscriptionInfo, linearLayoutApplyPromoCode,
          linearLayoutAssignBeneficiary, linearLayoutContactSupportTeam,
          linearLayoutRequestDriveReplacement, linearLayoutRestorePastPurchases,
          subscriptionChevron, subscriptionDateLabel, textViewNoSubscriptionsFound,
          textViewSubscriptionName, textViewSubscriptionStatusBadge, textViewTitle);
    }
    // Converts the stored id to its package:type/entry name, giving for example a message ending
    // in :id/textView_title when that view is the first one missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
