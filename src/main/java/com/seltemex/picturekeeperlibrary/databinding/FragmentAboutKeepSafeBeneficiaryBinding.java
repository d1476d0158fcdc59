/*
 * Gives typed access to the views of the beneficiary information fragment layout: a close image,
 * two constraint layouts, a diagram image, three feature rows and five text views. inflate turns
 * the layout into a view tree and passes it to bind. bind looks up all twelve required children by
 * id in a fixed order and builds the binding through the private constructor, or throws a
 * NullPointerException naming the first id it cannot find. Callers then read the public final
 * fields, and getRoot returns the outer ConstraintLayout.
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

public final class FragmentAboutKeepSafeBeneficiaryBinding implements ViewBinding {
  /**
   * Outer ConstraintLayout of the tree. It is distinct from the two ConstraintLayout fields, which
   * are children found by id beneath it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView buttonClose;

  @NonNull
  public final ConstraintLayout constraintLayoutFeatures;

  @NonNull
  public final ConstraintLayout constraintLayoutInsideScrollView;

  @NonNull
  public final ImageView imageViewBeneficiaryDiagram;

  /**
   * The three feature rows are separate fields found by distinct ids. Code that handles them
   * together must refer to each one, as no list groups them.
   */
  @NonNull
  public final LinearLayout linearLayoutFeature1;

  @NonNull
  public final LinearLayout linearLayoutFeature2;

  @NonNull
  public final LinearLayout linearLayoutFeature3;

  @NonNull
  public final TextView textViewFirstBodyMessage;

  @NonNull
  public final TextView textViewSubtitle;

  @NonNull
  public final TextView textViewTermsAndConditions;

  @NonNull
  public final TextView textViewThirdBodyMessage;

  /**
   * R.id.textView_title is also used by the account-deletion dialog binding. Each bind searches
   * only beneath its own root, so the two lookups never see each other's view.
   */
  @NonNull
  public final TextView textViewTitle;

  private FragmentAboutKeepSafeBeneficiaryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView buttonClose, @NonNull ConstraintLayout constraintLayoutFeatures,
      @NonNull ConstraintLayout constraintLayoutInsideScrollView,
      @NonNull ImageView imageViewBeneficiaryDiagram, @NonNull LinearLayout linearLayoutFeature1,
      @NonNull LinearLayout linearLayoutFeature2, @NonNull LinearLayout linearLayoutFeature3,
      @NonNull TextView textViewFirstBodyMessage, @NonNull TextView textViewSubtitle,
      @NonNull TextView textViewTermsAndConditions, @NonNull TextView textViewThirdBodyMessage,
      @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.constraintLayoutFeatures = constraintLayoutFeatures;
    this.constraintLayoutInsideScrollView = constraintLayoutInsideScrollView;
    this.imageViewBeneficiaryDiagram = imageViewBeneficiaryDiagram;
    this.linearLayoutFeature1 = linearLayoutFeature1;
    this.linearLayoutFeature2 = linearLayoutFeature2;
    this.linearLayoutFeature3 = linearLayoutFeature3;
    this.textViewFirstBodyMessage = textViewFirstBodyMessage;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTermsAndConditions = textViewTermsAndConditions;
    this.textViewThirdBodyMessage = textViewThirdBodyMessage;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static FragmentAboutKeepSafeBeneficiaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutKeepSafeBeneficiaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, because the third argument is false. parent only supplies
    // layout params, and any attach is done by addView, so bind still receives the layout's own
    // root.
    View root = inflater.inflate(R.layout.fragment_about_keep_safe_beneficiary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutKeepSafeBeneficiaryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order and stop at the first missing view, so only that one id is
    // reported even if later ones are also absent. For example, with linearLayout_feature2
    // missing, id holds R.id.linearLayout_feature2 when the block is left, and the lookups for
    // feature3 onward never run.
    missingId: {
      id = R.id.buttonClose;
      ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.constraintLayout_features;
      ConstraintLayout constraintLayoutFeatures = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutFeatures == null) {
        break missingId;
      }

      id = R.id.constraintLayout_inside_scrollView;
      ConstraintLayout constraintLayoutInsideScrollView = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutInsideScrollView == null) {
        break missingId;
      }

      id = R.id.imageView_beneficiary_diagram;
      ImageView imageViewBeneficiaryDiagram = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBeneficiaryDiagram == null) {
        break missingId;
      }

      id = R.id.linearLayout_feature1;
      LinearLayout linearLayoutFeature1 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutFeature1 == null) {
        break missingId;
      }

      id = R.id.linearLayout_feature2;
      LinearLayout linearLayoutFeature2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutFeature2 == null) {
        break missingId;
      }

      id = R.id.linearLayout_feature3;
      LinearLayout linearLayoutFeature3 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutFeature3 == null) {
        break missingId;
      }

      id = R.id.textView_first_body_message;
      TextView textViewFirstBodyMessage = ViewBindings.findChildViewById(rootView, id);
      if (textViewFirstBodyMessage == null) {
        break missingId;
      }

      id = R.id.textView_subtitle;
      TextView textViewSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_terms_and_conditions;
      TextView textViewTermsAndConditions = ViewBindings.findChildViewById(rootView, id);
      if (textViewTermsAndConditions == null) {
        break missingId;
      }

      id = R.id.textView_third_body_message;
      TextView textViewThirdBodyMessage = ViewBindings.findChildViewById(rootView, id);
      if (textViewThirdBodyMessage == null) {
        break missingId;
      }

      id = R.id.textView_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The root is cast only after every lookup has succeeded, so a missing child is reported
      // before a wrong root type would raise ClassCastException.
      return new FragmentAboutKeepSafeBeneficiaryBinding((ConstraintLayout) rootView, buttonClose,
          constraintLayoutFeatures, constraintLayoutInsideScrollView, imageViewBeneficiaryDiagram,
          linearLayoutFeature1, linearLayoutFeature2, linearLayoutFeature3, textViewFirstBodyMessage,
          textViewSubtitle, textViewTermsAndConditions, textViewThirdBodyMessage, textViewTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry form, which is why id must
    // still hold the failing value at this point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
