/*
 * Holds typed references to the views of the fragment_keep_safe_preferences layout, so callers can
 * reach them without repeated lookups. Either inflate overload builds the view tree and hands it
 * to bind. bind can also be called directly on a tree inflated elsewhere. It finds every required
 * child by ID and passes them all to the private constructor. Instances never change after
 * construction, and one exists only if every listed view was found; otherwise bind throws before
 * any object is built.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Implements ViewBinding so that generic code holding any binding can call getRoot to get the top
 * view of the layout.
 */
public final class FragmentKeepSafePreferencesBinding implements ViewBinding {
  /**
   * Root of the bound layout, kept private and reached only through getRoot, which returns it
   * typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ConstraintLayout constraintLayoutInsideScrollViewSettings;

  @NonNull
  public final ConstraintLayout constraintLayoutMobileDataForKeepSafe;

  @NonNull
  public final ConstraintLayout constraintLayoutRequireBiometrics;

  @NonNull
  public final View horizontalLine;

  @NonNull
  public final View horizontalLineBelowMobileDataForKeepSafe;

  @NonNull
  public final ScrollView scrollViewSettings;

  /**
   * Both switches are public final, so callers attach listeners and read their checked state on
   * these references directly instead of looking the views up again.
   */
  @NonNull
  public final SwitchCompat switchMobileDataForKeepSafe;

  @NonNull
  public final SwitchCompat switchRequireBiometrics;

  @NonNull
  public final TextView textViewMobileDataForKeepSafeSubtitle;

  @NonNull
  public final TextView textViewMobileDataForKeepSafeTitle;

  @NonNull
  public final TextView textViewPageTitle;

  @NonNull
  public final TextView textViewRequireBiometricsSubtitle;

  @NonNull
  public final TextView textViewRequireBiometricsTitle;

  /**
   * Private so that instances come only from bind, which has already checked every argument
   * against null. The constructor just stores them and does no further work.
   */
  private FragmentKeepSafePreferencesBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonBack, @NonNull CardView cardView,
      @NonNull ConstraintLayout constraintLayoutInsideScrollViewSettings,
      @NonNull ConstraintLayout constraintLayoutMobileDataForKeepSafe,
      @NonNull ConstraintLayout constraintLayoutRequireBiometrics, @NonNull View horizontalLine,
      @NonNull View horizontalLineBelowMobileDataForKeepSafe, @NonNull ScrollView scrollViewSettings,
      @NonNull SwitchCompat switchMobileDataForKeepSafe,
      @NonNull SwitchCompat switchRequireBiometrics,
      @NonNull TextView textViewMobileDataForKeepSafeSubtitle,
      @NonNull TextView textViewMobileDataForKeepSafeTitle,
      @NonNull TextView textViewPageTitle,
      @NonNull TextView textViewRequireBiometricsSubtitle,
      @NonNull TextView textViewRequireBiometricsTitle) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.cardView = cardView;
    this.constraintLayoutInsideScrollViewSettings = constraintLayoutInsideScrollViewSettings;
    this.constraintLayoutMobileDataForKeepSafe = constraintLayoutMobileDataForKeepSafe;
    this.constraintLayoutRequireBiometrics = constraintLayoutRequireBiometrics;
    this.horizontalLine = horizontalLine;
    this.horizontalLineBelowMobileDataForKeepSafe = horizontalLineBelowMobileDataForKeepSafe;
    this.scrollViewSettings = scrollViewSettings;
    this.switchMobileDataForKeepSafe = switchMobileDataForKeepSafe;
    this.switchRequireBiometrics = switchRequireBiometrics;
    this.textViewMobileDataForKeepSafeSubtitle = textViewMobileDataForKeepSafeSubtitle;
    this.textViewMobileDataForKeepSafeTitle = textViewMobileDataForKeepSafeTitle;
    this.textViewPageTitle = textViewPageTitle;
    this.textViewRequireBiometricsSubtitle = textViewRequireBiometricsSubtitle;
    this.textViewRequireBiometricsTitle = textViewRequireBiometricsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentKeepSafePreferencesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentKeepSafePreferencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. attachToRoot
    // is always false so that the inflated root itself is returned, not the parent, and that root
    // is what bind expects.
    View root = inflater.inflate(R.layout.fragment_keep_safe_preferences, parent, false);
    // Attaching is done by hand afterwards, so parent must be non-null whenever attachToParent is
    // true, or the addView call throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentKeepSafePreferencesBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    // The labeled block lets any failed lookup jump straight past the constructor call. id always
    // holds the ID of the lookup that just ran, so after a break it names the view that was not
    // found.
    missingId: {
      id = R.id.buttonBack;
      // findChildViewById searches the views below rootView rather than rootView itself, and
      // returns null when nothing there has the ID.
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.constraintLayout_inside_scrollView_settings;
      ConstraintLayout constraintLayoutInsideScrollViewSettings = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutInsideScrollViewSettings == null) {
        break missingId;
      }

      id = R.id.constraintLayout_mobile_data_for_keep_safe;
      ConstraintLayout constraintLayoutMobileDataForKeepSafe = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutMobileDataForKeepSafe == null) {
        break missingId;
      }

      id = R.id.constraintLayout_require_biometrics;
      ConstraintLayout constraintLayoutRequireBiometrics = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutRequireBiometrics == null) {
        break missingId;
      }

      id = R.id.horizontalLine;
      View horizontalLine = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLine == null) {
        break missingId;
      }

      id = R.id.horizontal_line_below_mobile_data_for_keep_safe;
      View horizontalLineBelowMobileDataForKeepSafe = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowMobileDataForKeepSafe == null) {
        break missingId;
      }

      id = R.id.scrollView_settings;
      ScrollView scrollViewSettings = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewSettings == null) {
        break missingId;
      }

      id = R.id.switch_mobile_data_for_keep_safe;
      SwitchCompat switchMobileDataForKeepSafe = ViewBindings.findChildViewById(rootView, id);
      if (switchMobileDataForKeepSafe == null) {
        break missingId;
      }

      id = R.id.switch_require_biometrics;
      SwitchCompat switchRequireBiometrics = ViewBindings.findChildViewById(rootView, id);
      if (switchRequireBiometrics == null) {
        break missingId;
      }

      id = R.id.textView_mobile_data_for_keep_safe_subtitle;
      TextView textViewMobileDataForKeepSafeSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewMobileDataForKeepSafeSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_mobile_data_for_keep_safe_title;
      TextView textViewMobileDataForKeepSafeTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewMobileDataForKeepSafeTitle == null) {
        break missingId;
      }

      id = R.id.textView_page_title;
      TextView textViewPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPageTitle == null) {
        break missingId;
      }

      id = R.id.textView_require_biometrics_subtitle;
      TextView textViewRequireBiometricsSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewRequireBiometricsSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_require_biometrics_title;
      TextView textViewRequireBiometricsTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewRequireBiometricsTitle == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded, so every argument here is non-null,
      // matching the annotations on the fields.
      return new FragmentKeepSafePreferencesBinding((ConstraintLayout) rootView, buttonBack,
          cardView, constraintLayoutInsideScrollViewSettings, constraintLayoutMobileDataForKeepSafe,
          constraintLayoutRequireBiometrics, horizontalLine, horizontalLineBelowMobileDataForKeepSafe,
          scrollViewSettings, switchMobileDataForKeepSafe, switchRequireBiometrics,
          textViewMobileDataForKeepSafeSubtitle, textViewMobileDataForKeepSafeTitle,
          textViewPageTitle, textViewRequireBiometricsSubtitle, textViewRequireBiometricsTitle);
    }
    // For example, if every view up to switch_require_biometrics is found but that one is not, id
    // still equals R.id.switch_require_biometrics. The message then ends with its full resource
    // name in package:id/name form. It names only that first gap even when later views are missing
    // too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
