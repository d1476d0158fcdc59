/*
 * Wraps the paywall layout R.layout.fragment_keep_safe_paywall in an object that holds a typed,
 * final reference to each view the layout must contain, so callers reach the views as fields
 * instead of repeating lookups. Control runs from either inflate overload into bind. bind looks up
 * every required id under the given root in a fixed order and, only if all are found, hands the
 * root and the views to the private constructor. The root itself must be a ConstraintLayout,
 * because bind casts it. The first absent id stops binding with a NullPointerException naming that
 * id's resource, so a partly filled binding is never returned.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;
import com.seltemex.picturekeeperlibrary.utils.customViews.GradientView;

/**
 * Instances come only from bind, because the constructor is private. Every field is final, so each
 * reference stays fixed for the life of the binding, though the views themselves can still be
 * changed through those references.
 */
public final class FragmentKeepSafePaywallBinding implements ViewBinding {
  /**
   * The view handed to bind, cast to ConstraintLayout. It is private and reachable only through
   * getRoot, unlike the child views, which are public fields.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView buttonClose;

  /**
   * Typed as a ConstraintLayout rather than a button class. Code that treats it as the continue
   * button can only use View-level calls on it, such as click listeners, enabled state and
   * visibility.
   */
  @NonNull
  public final ConstraintLayout buttonContinue;

  /**
   * buttonOptions, buttonPrivacy and buttonTerms are plain TextViews whatever their names say. Any
   * click handling on them has to be attached by the code that uses this binding.
   */
  @NonNull
  public final TextView buttonOptions;

  @NonNull
  public final TextView buttonPrivacy;

  @NonNull
  public final TextView buttonTerms;

  @NonNull
  public final ConstraintLayout constraintLayoutAllPaywallContent;

  @NonNull
  public final ConstraintLayout constraintLayoutAnnualPlanOption;

  @NonNull
  public final ConstraintLayout constraintLayoutChooseKeepSafePlan;

  @NonNull
  public final ConstraintLayout constraintLayoutFeatures;

  @NonNull
  public final ConstraintLayout constraintLayoutForProgressBar;

  @NonNull
  public final ConstraintLayout constraintLayoutInsideScrollView;

  @NonNull
  public final ConstraintLayout constraintLayoutMonthlyPlanOption;

  @NonNull
  public final ConstraintLayout constraintLayoutSmallTextBottomOptions;

  /**
   * Held as ProgressBar. Only ProgressBar and View methods are reachable through this field,
   * whatever subclass the layout declares for this id.
   */
  @NonNull
  public final ProgressBar contentLoadingProgressBar;

  /**
   * Held as a bare View, so only generic View properties such as visibility or background can be
   * set through it.
   */
  @NonNull
  public final View horizontalLineBelowScrollView;

  /**
   * The six checkmark images, like textViewInfo1 to textViewInfo6, are separate fields rather than
   * an array. Code that touches all of them must name each one. Adding a seventh needs a new
   * field, a constructor parameter, an assignment and a lookup in bind.
   */
  @NonNull
  public final ImageView imageViewCheckmark1;

  @NonNull
  public final ImageView imageViewCheckmark2;

  @NonNull
  public final ImageView imageViewCheckmark3;

  @NonNull
  public final ImageView imageViewCheckmark4;

  @NonNull
  public final ImageView imageViewCheckmark5;

  @NonNull
  public final ImageView imageViewCheckmark6;

  @NonNull
  public final ImageView imageViewPromoCheckmark;

  @NonNull
  public final ImageView imageViewSecondBackup;

  @NonNull
  public final FrameLayout promoAppliedOverlay;

  /**
   * The two plan radio buttons are stored independently, and nothing in this class links them.
   * Keeping only one of them checked is left to the layout or to the code using the binding.
   */
  @NonNull
  public final RadioButton radioButtonAnnualPlan;

  @NonNull
  public final RadioButton radioButtonMonthlyPlan;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView textViewAnnualPlanPrice;

  @NonNull
  public final TextView textViewAnnualPlanTitle;

  @NonNull
  public final TextView textViewAnnualSavingsBadge;

  @NonNull
  public final TextView textViewContinueButtonSubtitle;

  @NonNull
  public final TextView textViewContinueButtonTitle;

  @NonNull
  public final TextView textViewInfo1;

  @NonNull
  public final TextView textViewInfo2;

  @NonNull
  public final TextView textViewInfo3;

  @NonNull
  public final TextView textViewInfo4;

  @NonNull
  public final TextView textViewInfo5;

  @NonNull
  public final TextView textViewInfo6;

  @NonNull
  public final TextView textViewMonthlyPlanPrice;

  /**
   * Shown only for the one-year free offering, in place of the two plan choices.
   */
  @NonNull
  public final TextView textViewOneYearFreeTrialRedemptionInfo;

  @NonNull
  public final TextView textViewMonthlyPlanTitle;

  @NonNull
  public final TextView textViewPromoApplied;

  @NonNull
  public final TextView textViewQuote;

  @NonNull
  public final TextView textViewSubtitle;

  @NonNull
  public final TextView textViewTitle;

  /**
   * GradientView is this library's own view type, so the view bind finds under
   * view_image_gradient_background must be assignable to it.
   */
  @NonNull
  public final GradientView viewImageGradientBackground;

  /**
   * Only stores the references it receives. A new view needs a matching parameter here and an
   * argument in the call at the end of bind. Positions must line up by hand, because many
   * neighbouring parameters share a type, such as the long run of TextViews: swapping two of them
   * still compiles, but it leaves fields pointing at the wrong views.
   */
  private FragmentKeepSafePaywallBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView buttonClose, @NonNull ConstraintLayout buttonContinue,
      @NonNull TextView buttonOptions, @NonNull TextView buttonPrivacy,
      @NonNull TextView buttonTerms, @NonNull ConstraintLayout constraintLayoutAllPaywallContent,
      @NonNull ConstraintLayout constraintLayoutAnnualPlanOption,
      @NonNull ConstraintLayout constraintLayoutChooseKeepSafePlan,
      @NonNull ConstraintLayout constraintLayoutFeatures,
      @NonNull ConstraintLayout constraintLayoutForProgressBar,
      @NonNull ConstraintLayout constraintLayoutInsideScrollView,
      @NonNull ConstraintLayout constraintLayoutMonthlyPlanOption,
      @NonNull ConstraintLayout constraintLayoutSmallTextBottomOptions,
      @NonNull ProgressBar contentLoadingProgressBar, @NonNull View horizontalLineBelowScrollView,
      @NonNull ImageView imageViewCheckmark1, @NonNull ImageView imageViewCheckmark2,
      @NonNull ImageView imageViewCheckmark3, @NonNull ImageView imageViewCheckmark4,
      @NonNull ImageView imageViewCheckmark5, @NonNull ImageView imageViewCheckmark6,
      @NonNull ImageView imageViewPromoCheckmark, @NonNull ImageView imageViewSecondBackup,
      @NonNull FrameLayout promoAppliedOverlay, @NonNull RadioButton radioButtonAnnualPlan,
      @NonNull RadioButton radioButtonMonthlyPlan, @NonNull ScrollView scrollView,
      @NonNull TextView textViewAnnualPlanPrice, @NonNull TextView textViewAnnualPlanTitle,
      @NonNull TextView textViewAnnualSavingsBadge,
      @NonNull TextView textViewContinueButtonSubtitle,
      @NonNull TextView textViewContinueButtonTitle, @NonNull TextView textViewInfo1,
      @NonNull TextView textViewInfo2, @NonNull TextView textViewInfo3,
      @NonNull TextView textViewInfo4, @NonNull TextView textViewInfo5,
      @NonNull TextView textViewInfo6, @NonNull TextView textViewMonthlyPlanPrice,
      @NonNull TextView textViewOneYearFreeTrialRedemptionInfo,
      @NonNull TextView textViewMonthlyPlanTitle, @NonNull TextView textViewPromoApplied,
      @NonNull TextView textViewQuote, @NonNull TextView textViewSubtitle,
      @NonNull TextView textViewTitle, @NonNull GradientView viewImageGradientBackground) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.buttonContinue = buttonContinue;
    this.buttonOptions = buttonOptions;
    this.buttonPrivacy = buttonPrivacy;
    this.buttonTerms = buttonTerms;
    this.constraintLayoutAllPaywallContent = constraintLayoutAllPaywallContent;
    this.constraintLayoutAnnualPlanOption = constraintLayoutAnnualPlanOption;
    this.constraintLayoutChooseKeepSafePlan = constraintLayoutChooseKeepSafePlan;
    this.constraintLayoutFeatures = constraintLayoutFeatures;
    this.constraintLayoutForProgressBar = constraintLayoutForProgressBar;
    this.constraintLayoutInsideScrollView = constraintLayoutInsideScrollView;
    this.constraintLayoutMonthlyPlanOption = constraintLayoutMonthlyPlanOption;
    this.constraintLayoutSmallTextBottomOptions = constraintLayoutSmallTextBottomOptions;
    this.contentLoadingProgressBar = contentLoadingProgressBar;
    this.horizontalLineBelowScrollView = horizontalLineBelowScrollView;
    this.imageViewCheckmark1 = imageViewCheckmark1;
    this.imageViewCheckmark2 = imageViewCheckmark2;
    this.imageViewCheckmark3 = imageViewCheckmark3;
    this.imageViewCheckmark4 = imageViewCheckmark4;
    this.imageViewCheckmark5 = imageViewCheckmark5;
    this.imageViewCheckmark6 = imageViewCheckmark6;
    this.imageViewPromoCheckmark = imageViewPromoCheckmark;
    this.imageViewSecondBackup = imageViewSecondBackup;
    this.promoAppliedOverlay = promoAppliedOverlay;
    this.radioButtonAnnualPlan = radioButtonAnnualPlan;
    this.radioButtonMonthlyPlan = radioButtonMonthlyPlan;
    this.scrollView = scrollView;
    this.textViewAnnualPlanPrice = textViewAnnualPlanPrice;
    this.textViewAnnualPlanTitle = textViewAnnualPlanTitle;
    this.textViewAnnualSavingsBadge = textViewAnnualSavingsBadge;
    this.textViewContinueButtonSubtitle = textViewContinueButtonSubtitle;
    this.textViewContinueButtonTitle = textViewContinueButtonTitle;
    this.textViewInfo1 = textViewInfo1;
    this.textViewInfo2 = textViewInfo2;
    this.textViewInfo3 = textViewInfo3;
    this.textViewInfo4 = textViewInfo4;
    this.textViewInfo5 = textViewInfo5;
    this.textViewInfo6 = textViewInfo6;
    this.textViewMonthlyPlanPrice = textViewMonthlyPlanPrice;
    this.textViewOneYearFreeTrialRedemptionInfo = textViewOneYearFreeTrialRedemptionInfo;
    this.textViewMonthlyPlanTitle = textViewMonthlyPlanTitle;
    this.textViewPromoApplied = textViewPromoApplied;
    this.textViewQuote = textViewQuote;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
    this.viewImageGradientBackground = viewImageGradientBackground;
  }

  /**
   * Returns the same ConstraintLayout on every call, the one bind received. It meets the
   * ViewBinding contract with a narrower return type than View, so callers get ConstraintLayout
   * methods without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and no attaching. LayoutInflater then gives the root no layout params from a
   * container and ignores the root element's layout_ attributes. This overload suits callers that
   * place the view themselves.
   */
  @NonNull
  public static FragmentKeepSafePaywallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentKeepSafePaywallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. With true, LayoutInflater would return the parent rather
    // than the layout's own root, and bind would search and cast the wrong view. Passing parent
    // still lets LayoutInflater build layout params of the parent's type from the root element's
    // layout_ attributes.
    View root = inflater.inflate(R.layout.fragment_keep_safe_paywall, parent, false);
    // Attaching is done by hand after inflation, so the returned root is the layout root either
    // way. parent must be non-null whenever attachToParent is true, or addView is called on null
    // and throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the inflated root whether or not it was added to parent, so the same lookups
    // and failure rules apply to both inflate paths.
    return bind(root);
  }

  /**
   * Also usable on its own, for a view of this layout that was inflated elsewhere. Each lookup
   * goes through ViewBindings.findChildViewById, which searches rootView's descendants and returns
   * the result through an unchecked generic cast. A view with the right id but an incompatible
   * class therefore throws ClassCastException at its assignment, not the missing-view error.
   */
  @NonNull
  public static FragmentKeepSafePaywallBinding bind(@NonNull View rootView) {
    // On the first missing view, leaves the block with its id set for the error message.
    int id;
    // Each successful lookup falls through to the next one. The only normal way out of the block
    // is the return at its end. Reaching the code after the block therefore always means some
    // check broke out, with id still holding the value it had at that break.
    missingId: {
      // id is reassigned before every lookup, so at any break it names the view just searched for.
      // Example: if button_close is found and button_continue is not, the break at the second
      // check leaves id equal to R.id.button_continue, and the message names that id.
      id = R.id.button_close;
      ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      // Lookups run in the same order as the constructor parameters, and only the first missing
      // one is reported. If two ids are absent, the second one shows up only after the first is
      // restored.
      id = R.id.button_continue;
      ConstraintLayout buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }

      id = R.id.button_options;
      TextView buttonOptions = ViewBindings.findChildViewById(rootView, id);
      if (buttonOptions == null) {
        break missingId;
      }

      id = R.id.button_privacy;
      TextView buttonPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (buttonPrivacy == null) {
        break missingId;
      }

      id = R.id.button_terms;
      TextView buttonTerms = ViewBindings.findChildViewById(rootView, id);
      if (buttonTerms == null) {
        break missingId;
      }

      // Container views such as the layout wrapping all paywall content are required exactly like
      // the leaf views. Removing or renaming any of them in the layout makes every call to bind
      // fail, not just the code that uses them.
      id = R.id.constraintLayout_all_paywall_content;
      ConstraintLayout constraintLayoutAllPaywallContent = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutAllPaywallContent == null) {
        break missingId;
      }

      id = R.id.constraintLayout_annual_plan_option;
      ConstraintLayout constraintLayoutAnnualPlanOption = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutAnnualPlanOption == null) {
        break missingId;
      }

      id = R.id.constraintLayout_choose_keep_safe_plan;
      ConstraintLayout constraintLayoutChooseKeepSafePlan = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutChooseKeepSafePlan == null) {
        break missingId;
      }

      id = R.id.constraintLayout_features;
      ConstraintLayout constraintLayoutFeatures = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutFeatures == null) {
        break missingId;
      }

      id = R.id.constraintLayout_for_progress_bar;
      ConstraintLayout constraintLayoutForProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutForProgressBar == null) {
        break missingId;
      }

      id = R.id.constraintLayout_inside_scrollView;
      ConstraintLayout constraintLayoutInsideScrollView = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutInsideScrollView == null) {
        break missingId;
      }

      id = R.id.constraintLayout_monthly_plan_option;
      ConstraintLayout constraintLayoutMonthlyPlanOption = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutMonthlyPlanOption == null) {
        break missingId;
      }

      id = R.id.constraintLayout_small_text_bottom_options;
      ConstraintLayout constraintLayoutSmallTextBottomOptions = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutSmallTextBottomOptions == null) {
        break missingId;
      }

      id = R.id.contentLoadingProgressBar;
      ProgressBar contentLoadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (contentLoadingProgressBar == null) {
        break missingId;
      }

      id = R.id.horizontalLine_below_scroll_view;
      View horizontalLineBelowScrollView = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowScrollView == null) {
        break missingId;
      }

      id = R.id.imageViewCheckmark1;
      ImageView imageViewCheckmark1 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCheckmark1 == null) {
        break missingId;
      }

      id = R.id.imageViewCheckmark2;
      ImageView imageViewCheckmark2 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCheckmark2 == null) {
        break missingId;
      }

      id = R.id.imageViewCheckmark3;
      ImageView imageViewCheckmark3 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCheckmark3 == null) {
        break missingId;
      }

      id = R.id.imageViewCheckmark4;
      ImageView imageViewCheckmark4 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCheckmark4 == null) {
        break missingId;
      }

      id = R.id.imageViewCheckmark5;
      ImageView imageViewCheckmark5 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCheckmark5 == null) {
        break missingId;
      }

      id = R.id.imageViewCheckmark6;
      ImageView imageViewCheckmark6 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCheckmark6 == null) {
        break missingId;
      }

      id = R.id.imageView_promo_checkmark;
      ImageView imageViewPromoCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPromoCheckmark == null) {
        break missingId;
      }

      id = R.id.imageView_second_backup;
      ImageView imageViewSecondBackup = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSecondBackup == null) {
        break missingId;
      }

      id = R.id.promoAppliedOverlay;
      FrameLayout promoAppliedOverlay = ViewBindings.findChildViewById(rootView, id);
      if (promoAppliedOverlay == null) {
        break missingId;
      }

      id = R.id.radioButton_annual_plan;
      RadioButton radioButtonAnnualPlan = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonAnnualPlan == null) {
        break missingId;
      }

      id = R.id.radioButton_monthly_plan;
      RadioButton radioButtonMonthlyPlan = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonMonthlyPlan == null) {
        break missingId;
      }

      // The scroll container is looked up by id like the others, so it must carry R.id.scrollView
      // in the layout. Its children, such as constraintLayoutInsideScrollView, are still found,
      // because the search reaches all descendants of rootView, not just its direct children.
      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.textView_annual_plan_price;
      TextView textViewAnnualPlanPrice = ViewBindings.findChildViewById(rootView, id);
      if (textViewAnnualPlanPrice == null) {
        break missingId;
      }

      id = R.id.textView_annual_plan_title;
      TextView textViewAnnualPlanTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewAnnualPlanTitle == null) {
        break missingId;
      }

      id = R.id.textView_annual_savings_badge;
      TextView textViewAnnualSavingsBadge = ViewBindings.findChildViewById(rootView, id);
      if (textViewAnnualSavingsBadge == null) {
        break missingId;
      }

      id = R.id.textView_continue_button_subtitle;
      TextView textViewContinueButtonSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewContinueButtonSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_continue_button_title;
      TextView textViewContinueButtonTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewContinueButtonTitle == null) {
        break missingId;
      }

      id = R.id.textViewInfo1;
      TextView textViewInfo1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewInfo1 == null) {
        break missingId;
      }

      id = R.id.textViewInfo2;
      TextView textViewInfo2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewInfo2 == null) {
        break missingId;
      }

      id = R.id.textViewInfo3;
      TextView textViewInfo3 = ViewBindings.findChildViewById(rootView, id);
      if (textViewInfo3 == null) {
        break missingId;
      }

      id = R.id.textViewInfo4;
      TextView textViewInfo4 = ViewBindings.findChildViewById(rootView, id);
      if (textViewInfo4 == null) {
        break missingId;
      }

      id = R.id.textViewInfo5;
      TextView textViewInfo5 = ViewBindings.findChildViewById(rootView, id);
      if (textViewInfo5 == null) {
        break missingId;
      }

      id = R.id.textViewInfo6;
      TextView textViewInfo6 = ViewBindings.findChildViewById(rootView, id);
      if (textViewInfo6 == null) {
        break missingId;
      }

      id = R.id.textView_monthly_plan_price;
      TextView textViewMonthlyPlanPrice = ViewBindings.findChildViewById(rootView, id);
      if (textViewMonthlyPlanPrice == null) {
        break missingId;
      }

      // Checked between the monthly price and the monthly title to match this view's slot in the
      // constructor. Like every other lookup, it makes bind fail if the layout lacks it, so the
      // layout must contain it even in states where it is not shown. A view marked GONE is still
      // found.
      id = R.id.textView_one_year_free_trial_redemption_info;
      TextView textViewOneYearFreeTrialRedemptionInfo = ViewBindings.findChildViewById(rootView, id);
      if (textViewOneYearFreeTrialRedemptionInfo == null) {
        break missingId;
      }

      id = R.id.textView_monthly_plan_title;
      TextView textViewMonthlyPlanTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewMonthlyPlanTitle == null) {
        break missingId;
      }

      id = R.id.textView_promo_applied;
      TextView textViewPromoApplied = ViewBindings.findChildViewById(rootView, id);
      if (textViewPromoApplied == null) {
        break missingId;
      }

      id = R.id.textView_quote;
      TextView textViewQuote = ViewBindings.findChildViewById(rootView, id);
      if (textViewQuote == null) {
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

      // The last child lookup. If the view found under this id cannot be assigned to GradientView,
      // a ClassCastException is thrown here, before the root cast below is reached.
      id = R.id.view_image_gradient_background;
      GradientView viewImageGradientBackground = ViewBindings.findChildViewById(rootView, id);
      if (viewImageGradientBackground == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null. The root cast comes after all child
      // lookups. If the layout's root is not a ConstraintLayout, binding fails here with a
      // ClassCastException, not with the missing-view message.
      return new FragmentKeepSafePaywallBinding((ConstraintLayout) rootView, buttonClose,
          buttonContinue, buttonOptions, buttonPrivacy, buttonTerms,
          constraintLayoutAllPaywallContent, constraintLayoutAnnualPlanOption,
          constraintLayoutChooseKeepSafePlan, constraintLayoutFeatures,
          constraintLayoutForProgressBar, constraintLayoutInsideScrollView,
          constraintLayoutMonthlyPlanOption, constraintLayoutSmallTextBottomOptions,
          contentLoadingProgressBar, horizontalLineBelowScrollView, imageViewCheckmark1,
          imageViewCheckmark2, imageViewCheckmark3, imageViewCheckmark4, imageViewCheckmark5,
          imageViewCheckmark6, imageViewPromoCheckmark, imageViewSecondBackup, promoAppliedOverlay,
          radioButtonAnnualPlan, radioButtonMonthlyPlan, scrollView, textViewAnnualPlanPrice,
          textViewAnnualPlanTitle, textViewAnnualSavingsBadge, textViewContinueButtonSubtitle,
          textViewContinueButtonTitle, textViewInfo1, textViewInfo2, textViewInfo3, textViewInfo4,
          textViewInfo5, textViewInfo6, textViewMonthlyPlanPrice, textViewOneYearFreeTrialRedemptionInfo,
          textViewMonthlyPlanTitle,
          textViewPromoApplied, textViewQuote, textViewSubtitle, textViewTitle,
          viewImageGradientBackground);
    }
    // getResourceName returns the name in package:type/entry form. The button_continue example
    // above yields a message ending in ":id/button_continue", which points straight at the id to
    // look for in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked exception, so callers of bind and inflate need no throws clause. A
    // missing view surfaces when the binding is created, not later on first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
