/*
 * Gives typed access to the views of the drive-replacement information fragment layout: a close
 * image, two constraint layouts, a diagram image, three feature rows and six text views. inflate
 * builds the view tree and hands it to bind. bind finds all thirteen required children by id in a
 * fixed order and passes them to the private constructor, or throws a NullPointerException naming
 * the first missing id. Compared with the beneficiary binding, the ids differ only in the diagram
 * view and an added second body message, so most lookups are the same in both.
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

public final class FragmentAboutKeepSafeDriveReplacementBinding implements ViewBinding {
  /**
   * Outer ConstraintLayout returned by getRoot. It is set only from the cast in bind, after all
   * thirteen lookups succeed.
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
  public final ImageView imageViewHowKeepSafeWorksDiagram;

  @NonNull
  public final LinearLayout linearLayoutFeature1;

  @NonNull
  public final LinearLayout linearLayoutFeature2;

  @NonNull
  public final LinearLayout linearLayoutFeature3;

  @NonNull
  public final TextView textViewFirstBodyMessage;

  /**
   * Only this binding has a second body message field, so code shared with the beneficiary binding
   * must account for it.
   */
  @NonNull
  public final TextView textViewSecondBodyMessage;

  @NonNull
  public final TextView textViewSubtitle;

  @NonNull
  public final TextView textViewTermsAndConditions;

  @NonNull
  public final TextView textViewThirdBodyMessage;

  @NonNull
  public final TextView textViewTitle;

  private FragmentAboutKeepSafeDriveReplacementBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView buttonClose, @NonNull ConstraintLayout constraintLayoutFeatures,
      @NonNull ConstraintLayout constraintLayoutInsideScrollView,
      @NonNull ImageView imageViewHowKeepSafeWorksDiagram,
      @NonNull LinearLayout linearLayoutFeature1, @NonNull LinearLayout linearLayoutFeature2,
      @NonNull LinearLayout linearLayoutFeature3, @NonNull TextView textViewFirstBodyMessage,
      @NonNull TextView textViewSecondBodyMessage, @NonNull TextView textViewSubtitle,
      @NonNull TextView textViewTermsAndConditions, @NonNull TextView textViewThirdBodyMessage,
      @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.constraintLayoutFeatures = constraintLayoutFeatures;
    this.constraintLayoutInsideScrollView = constraintLayoutInsideScrollView;
    this.imageViewHowKeepSafeWorksDiagram = imageViewHowKeepSafeWorksDiagram;
    this.linearLayoutFeature1 = linearLayoutFeature1;
    this.linearLayoutFeature2 = linearLayoutFeature2;
    this.linearLayoutFeature3 = linearLayoutFeature3;
    this.textViewFirstBodyMessage = textViewFirstBodyMessage;
    this.textViewSecondBodyMessage = textViewSecondBodyMessage;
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

  @NonNull
  public static FragmentAboutKeepSafeDriveReplacementBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attach, so the resulting root has no layout
    // params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutKeepSafeDriveReplacementBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false, so the returned view is the layout root itself rather
    // than parent. bind relies on that to cast it to ConstraintLayout.
    View root = inflater.inflate(R.layout.fragment_about_keep_safe_drive_replacement, parent, false);
    // A true flag with a null parent fails here at addView with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutKeepSafeDriveReplacementBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step writes id before its lookup, so whichever check breaks out leaves id naming the
    // absent view. For example, if textView_second_body_message is missing, the first eight
    // lookups succeed, id holds R.id.textView_second_body_message, and the remaining four lookups
    // are skipped.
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

      // This id is camel case, unlike the underscored ids around it, so a rename in the layout
      // must match this lookup exactly.
      id = R.id.imageViewHowKeepSafeWorksDiagram;
      ImageView imageViewHowKeepSafeWorksDiagram = ViewBindings.findChildViewById(rootView, id);
      if (imageViewHowKeepSafeWorksDiagram == null) {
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

      id = R.id.textView_second_body_message;
      TextView textViewSecondBodyMessage = ViewBindings.findChildViewById(rootView, id);
      if (textViewSecondBodyMessage == null) {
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

      // Construction happens only inside the labeled block, so reaching the code after it always
      // means some lookup returned null.
      return new FragmentAboutKeepSafeDriveReplacementBinding((ConstraintLayout) rootView,
          buttonClose, constraintLayoutFeatures, constraintLayoutInsideScrollView,
          imageViewHowKeepSafeWorksDiagram, linearLayoutFeature1, linearLayoutFeature2,
          linearLayoutFeature3, textViewFirstBodyMessage, textViewSecondBodyMessage, textViewSubtitle,
          textViewTermsAndConditions, textViewThirdBodyMessage, textViewTitle);
    }
    // The numeric id is converted to its package:type/entry name, so the message identifies the
    // view in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
