/*
 * Binds the views of the fragment_keep_safe_subscriber layout to typed, non-null public fields, so
 * callers reach each view without their own lookups. Control enters through one of the two inflate
 * overloads, which inflate the layout and pass its root to bind, or through bind directly with a
 * tree inflated elsewhere. bind looks up every required child by resource id in a fixed order,
 * stops at the first one that is absent and throws, and otherwise hands all views to the private
 * constructor, which only stores them. The root must be a ConstraintLayout, and an instance holds
 * a strong reference to every listed view for as long as it is kept.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;
import com.seltemex.picturekeeperlibrary.utils.customViews.AnimatedProgressBar;

/**
 * Immutable holder: every field is final and set once by the private constructor, so an instance
 * exists only when all of its views were found.
 */
public final class FragmentKeepSafeSubscriberBinding implements ViewBinding {
  /**
   * The root of the bound tree; kept private and exposed only through getRoot, the single member
   * ViewBinding requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as TextView although its name reads as a button, so the view declared under buttonBack
   * in the layout must be a TextView or subclass, otherwise bind fails with ClassCastException.
   */
  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final ImageView buttonNewSubscriberTooltipClose;

  @NonNull
  public final TextView buttonNewSubscriberTooltipDismissAction;

  /**
   * Each card field is a view found by its own id under the root; bind does not check that the
   * views listed after it sit inside the card.
   */
  @NonNull
  public final CardView cardViewKeepSafeInfo;

  @NonNull
  public final CardView cardViewKeepSafeOptions;

  @NonNull
  public final CardView cardViewKeepSafeSync;

  @NonNull
  public final CardView cardViewNewSubscriberTooltip;

  /**
   * Not a separate child: bind assigns the root cast to ConstraintLayout here, so this field and
   * rootView always refer to the same object.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ConstraintLayout constraintLayoutBrowseFilesInKeepSafe;

  @NonNull
  public final ConstraintLayout constraintLayoutHowItWorks;

  @NonNull
  public final ConstraintLayout constraintLayoutImmichPausedStatus;

  @NonNull
  public final ConstraintLayout constraintLayoutInsideScrollView;

  @NonNull
  public final ConstraintLayout constraintLayoutInsideSyncCardView;

  @NonNull
  public final ConstraintLayout constraintLayoutKeepSafeSettings;

  @NonNull
  public final ConstraintLayout constraintLayoutManageKeepSafePlan;

  @NonNull
  public final ConstraintLayout constraintLayoutNewSubscriberTooltip;

  @NonNull
  public final ConstraintLayout constraintLayoutSyncInProgress;

  @NonNull
  public final ConstraintLayout constraintLayoutSyncStopped;

  @NonNull
  public final ConstraintLayout constraintLayoutToolbar;

  /**
   * Declared as plain View, so bind accepts any view class under these ids and fails only when the
   * id is absent.
   */
  @NonNull
  public final View horizontalLine;

  @NonNull
  public final View horizontalLineBelowBrowseFilesInKeepSafe;

  @NonNull
  public final View horizontalLineBelowHowItWorks;

  @NonNull
  public final View horizontalLineBelowManageKeepSafePlan;

  /**
   * Icon and chevron ImageViews come one per id, and each is required, so removing one from the
   * layout makes bind throw instead of leaving the field null.
   */
  @NonNull
  public final ImageView imageViewBrowseFilesInKeepSafeChevron;

  @NonNull
  public final ImageView imageViewBrowseFilesInKeepSafeIcon;

  @NonNull
  public final ImageView imageViewHowItWorksChevron;

  @NonNull
  public final ImageView imageViewHowItWorksIcon;

  @NonNull
  public final ImageView imageViewImmichPausedStatusChevron;

  @NonNull
  public final ImageView imageViewImmichPausedStatusIcon;

  @NonNull
  public final ImageView imageViewKeepSafeSettingsChevron;

  @NonNull
  public final ImageView imageViewKeepSafeSettingsIcon;

  @NonNull
  public final ImageView imageViewManageKeepSafePlan;

  @NonNull
  public final ImageView imageViewManageKeepSafePlanChevron;

  @NonNull
  public final ImageView imageViewSyncStopped;

  /**
   * LinearLayout-typed, so the layout must declare a LinearLayout or subclass under these ids;
   * another ViewGroup type under the same id fails the cast in bind.
   */
  @NonNull
  public final LinearLayout linearLayoutInsideKeepSafeInfoCardView;

  @NonNull
  public final LinearLayout linearLayoutInsideKeepSafeOptionsCardView;

  /**
   * Custom view class from the library's customViews package; the layout must declare this class
   * or a subclass under progressView_upload_queue for the typed lookup to succeed.
   */
  @NonNull
  public final AnimatedProgressBar progressViewUploadQueue;

  /**
   * Found by id from the root like every other field, so nothing here confirms that
   * constraintLayoutInsideScrollView actually sits inside this ScrollView.
   */
  @NonNull
  public final ScrollView scrollView;

  /**
   * Title and subtitle TextViews are all required fields; the non-null annotation holds because
   * bind refuses to construct an instance unless each one was found.
   */
  @NonNull
  public final TextView textViewBrowseFilesInKeepSafeSubtitle;

  @NonNull
  public final TextView textViewBrowseFilesInKeepSafeTitle;

  @NonNull
  public final TextView textViewFilesStoredInKeepSafe;

  @NonNull
  public final TextView textViewHowItWorksSubtitle;

  @NonNull
  public final TextView textViewHowItWorksTitle;

  @NonNull
  public final TextView textViewImmichPausedStatusSubtitle;

  @NonNull
  public final TextView textViewImmichPausedStatusTitle;

  @NonNull
  public final TextView textViewKeepSafeSettingsSubtitle;

  @NonNull
  public final TextView textViewKeepSafeSettingsTitle;

  @NonNull
  public final TextView textViewManageKeepSafePlanSubtitle;

  @NonNull
  public final TextView textViewManageKeepSafePlanTitle;

  @NonNull
  public final TextView textViewNewSubscriberTooltipText;

  @NonNull
  public final TextView textViewNewSubscriberTooltipTitle;

  @NonNull
  public final TextView textViewPageTitleSmall;

  @NonNull
  public final TextView textViewSyncInProgress;

  @NonNull
  public final TextView textViewSyncStoppedSubtitle;

  @NonNull
  public final TextView textViewSyncStoppedTitle;

  @NonNull
  public final TextView textViewTitleLarge;

  /**
   * Private and called only from bind after every lookup succeeded, which is what makes the
   * non-null annotations true. Many parameters share a type, so the argument order at the call in
   * bind must match this parameter order exactly; a swap would still compile and silently bind one
   * view to another field.
   */
  private FragmentKeepSafeSubscriberBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonBack, @NonNull ImageView buttonNewSubscriberTooltipClose,
      @NonNull TextView buttonNewSubscriberTooltipDismissAction,
      @NonNull CardView cardViewKeepSafeInfo, @NonNull CardView cardViewKeepSafeOptions,
      @NonNull CardView cardViewKeepSafeSync, @NonNull CardView cardViewNewSubscriberTooltip,
      @NonNull ConstraintLayout constraintLayout,
      @NonNull ConstraintLayout constraintLayoutBrowseFilesInKeepSafe,
      @NonNull ConstraintLayout constraintLayoutHowItWorks,
      @NonNull ConstraintLayout constraintLayoutImmichPausedStatus,
      @NonNull ConstraintLayout constraintLayoutInsideScrollView,
      @NonNull ConstraintLayout constraintLayoutInsideSyncCardView,
      @NonNull ConstraintLayout constraintLayoutKeepSafeSettings,
      @NonNull ConstraintLayout constraintLayoutManageKeepSafePlan,
      @NonNull ConstraintLayout constraintLayoutNewSubscriberTooltip,
      @NonNull ConstraintLayout constraintLayoutSyncInProgress,
      @NonNull ConstraintLayout constraintLayoutSyncStopped,
      @NonNull ConstraintLayout constraintLayoutToolbar, @NonNull View horizontalLine,
      @NonNull View horizontalLineBelowBrowseFilesInKeepSafe,
      @NonNull View horizontalLineBelowHowItWorks,
      @NonNull View horizontalLineBelowManageKeepSafePlan,
      @NonNull ImageView imageViewBrowseFilesInKeepSafeChevron,
      @NonNull ImageView imageViewBrowseFilesInKeepSafeIcon,
      @NonNull ImageView imageViewHowItWorksChevron, @NonNull ImageView imageViewHowItWorksIcon,
      @NonNull ImageView imageViewImmichPausedStatusChevron,
      @NonNull ImageView imageViewImmichPausedStatusIcon,
      @NonNull ImageView imageViewKeepSafeSettingsChevron,
      @NonNull ImageView imageViewKeepSafeSettingsIcon, @NonNull ImageView imageViewManageKeepSafePlan,
      @NonNull ImageView imageViewManageKeepSafePlanChevron,
      @NonNull ImageView imageViewSyncStopped,
      @NonNull LinearLayout linearLayoutInsideKeepSafeInfoCardView,
      @NonNull LinearLayout linearLayoutInsideKeepSafeOptionsCardView,
      @NonNull AnimatedProgressBar progressViewUploadQueue, @NonNull ScrollView scrollView,
      @NonNull TextView textViewBrowseFilesInKeepSafeSubtitle,
      @NonNull TextView textViewBrowseFilesInKeepSafeTitle,
      @NonNull TextView textViewFilesStoredInKeepSafe,
      @NonNull TextView textViewHowItWorksSubtitle, @NonNull TextView textViewHowItWorksTitle,
      @NonNull TextView textViewImmichPausedStatusSubtitle,
      @NonNull TextView textViewImmichPausedStatusTitle,
      @NonNull TextView textViewKeepSafeSettingsSubtitle,
      @NonNull TextView textViewKeepSafeSettingsTitle,
      @NonNull TextView textViewManageKeepSafePlanSubtitle,
      @NonNull TextView textViewManageKeepSafePlanTitle,
      @NonNull TextView textViewNewSubscriberTooltipText,
      @NonNull TextView textViewNewSubscriberTooltipTitle,
      @NonNull TextView textViewPageTitleSmall, @NonNull TextView textViewSyncInProgress,
      @NonNull TextView textViewSyncStoppedSubtitle, @NonNull TextView textViewSyncStoppedTitle,
      @NonNull TextView textViewTitleLarge) {
    // Plain assignments with no checks or side effects; non-null values are guaranteed by the
    // caller, not verified here.
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonNewSubscriberTooltipClose = buttonNewSubscriberTooltipClose;
    this.buttonNewSubscriberTooltipDismissAction = buttonNewSubscriberTooltipDismissAction;
    this.cardViewKeepSafeInfo = cardViewKeepSafeInfo;
    this.cardViewKeepSafeOptions = cardViewKeepSafeOptions;
    this.cardViewKeepSafeSync = cardViewKeepSafeSync;
    this.cardViewNewSubscriberTooltip = cardViewNewSubscriberTooltip;
    this.constraintLayout = constraintLayout;
    this.constraintLayoutBrowseFilesInKeepSafe = constraintLayoutBrowseFilesInKeepSafe;
    this.constraintLayoutHowItWorks = constraintLayoutHowItWorks;
    this.constraintLayoutImmichPausedStatus = constraintLayoutImmichPausedStatus;
    this.constraintLayoutInsideScrollView = constraintLayoutInsideScrollView;
    this.constraintLayoutInsideSyncCardView = constraintLayoutInsideSyncCardView;
    this.constraintLayoutKeepSafeSettings = constraintLayoutKeepSafeSettings;
    this.constraintLayoutManageKeepSafePlan = constraintLayoutManageKeepSafePlan;
    this.constraintLayoutNewSubscriberTooltip = constraintLayoutNewSubscriberTooltip;
    this.constraintLayoutSyncInProgress = constraintLayoutSyncInProgress;
    this.constraintLayoutSyncStopped = constraintLayoutSyncStopped;
    this.constraintLayoutToolbar = constraintLayoutToolbar;
    this.horizontalLine = horizontalLine;
    this.horizontalLineBelowBrowseFilesInKeepSafe = horizontalLineBelowBrowseFilesInKeepSafe;
    this.horizontalLineBelowHowItWorks = horizontalLineBelowHowItWorks;
    this.horizontalLineBelowManageKeepSafePlan = horizontalLineBelowManageKeepSafePlan;
    this.imageViewBrowseFilesInKeepSafeChevron = imageViewBrowseFilesInKeepSafeChevron;
    this.imageViewBrowseFilesInKeepSafeIcon = imageViewBrowseFilesInKeepSafeIcon;
    this.imageViewHowItWorksChevron = imageViewHowItWorksChevron;
    this.imageViewHowItWorksIcon = imageViewHowItWorksIcon;
    this.imageViewImmichPausedStatusChevron = imageViewImmichPausedStatusChevron;
    this.imageViewImmichPausedStatusIcon = imageViewImmichPausedStatusIcon;
    this.imageViewKeepSafeSettingsChevron = imageViewKeepSafeSettingsChevron;
    this.imageViewKeepSafeSettingsIcon = imageViewKeepSafeSettingsIcon;
    this.imageViewManageKeepSafePlan = imageViewManageKeepSafePlan;
    this.imageViewManageKeepSafePlanChevron = imageViewManageKeepSafePlanChevron;
    this.imageViewSyncStopped = imageViewSyncStopped;
    this.linearLayoutInsideKeepSafeInfoCardView = linearLayoutInsideKeepSafeInfoCardView;
    this.linearLayoutInsideKeepSafeOptionsCardView = linearLayoutInsideKeepSafeOptionsCardView;
    this.progressViewUploadQueue = progressViewUploadQueue;
    this.scrollView = scrollView;
    this.textViewBrowseFilesInKeepSafeSubtitle = textViewBrowseFilesInKeepSafeSubtitle;
    this.textViewBrowseFilesInKeepSafeTitle = textViewBrowseFilesInKeepSafeTitle;
    this.textViewFilesStoredInKeepSafe = textViewFilesStoredInKeepSafe;
    this.textViewHowItWorksSubtitle = textViewHowItWorksSubtitle;
    this.textViewHowItWorksTitle = textViewHowItWorksTitle;
    this.textViewImmichPausedStatusSubtitle = textViewImmichPausedStatusSubtitle;
    this.textViewImmichPausedStatusTitle = textViewImmichPausedStatusTitle;
    this.textViewKeepSafeSettingsSubtitle = textViewKeepSafeSettingsSubtitle;
    this.textViewKeepSafeSettingsTitle = textViewKeepSafeSettingsTitle;
    this.textViewManageKeepSafePlanSubtitle = textViewManageKeepSafePlanSubtitle;
    this.textViewManageKeepSafePlanTitle = textViewManageKeepSafePlanTitle;
    this.textViewNewSubscriberTooltipText = textViewNewSubscriberTooltipText;
    this.textViewNewSubscriberTooltipTitle = textViewNewSubscriberTooltipTitle;
    this.textViewPageTitleSmall = textViewPageTitleSmall;
    this.textViewSyncInProgress = textViewSyncInProgress;
    this.textViewSyncStoppedSubtitle = textViewSyncStoppedSubtitle;
    this.textViewSyncStoppedTitle = textViewSyncStoppedTitle;
    this.textViewTitleLarge = textViewTitleLarge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentKeepSafeSubscriberBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater has no parent to build LayoutParams from the root's
    // layout_ attributes, so the root gets default params from whichever container it is later
    // added to.
    return inflate(inflater, null, false);
  }

  /**
   * parent, when given, only lets LayoutInflater build the root's LayoutParams; attaching is done
   * by this method, not by the inflater. attachToParent true requires a non-null parent, since
   * addView is then called on it.
   */
  @NonNull
  public static FragmentKeepSafeSubscriberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the layout's own root; with true it
    // would return parent instead, and bind would cast and search the wrong view.
    View root = inflater.inflate(R.layout.fragment_keep_safe_subscriber, parent, false);
    if (attachToParent) {
      // Attached before bind runs; the lookups in bind search from root downward and do not depend
      // on whether root has been added to parent.
      parent.addView(root);
    }
    // If any required view is missing, bind throws here, after root may already have been added to
    // parent.
    return bind(root);
  }

  /**
   * Works on any already inflated tree of this layout, not only the one made by inflate; rootView
   * must be a ConstraintLayout and contain every listed id below it.
   */
  @NonNull
  public static FragmentKeepSafeSubscriberBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each step writes id before searching, so that value is already in place when break leaves
    // the block; the return at the end of the block is the only path that skips the throw below.
    missingId: {
      id = R.id.buttonBack;
      // The generic result type is fixed by the variable, so a view of another class under this id
      // throws ClassCastException at this assignment rather than reaching the missing-view error.
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      // Checks run strictly top to bottom: if both this view and textView_title_large are absent,
      // the error names only button_new_subscriber_tooltip_close, because the earlier break wins.
      id = R.id.button_new_subscriber_tooltip_close;
      ImageView buttonNewSubscriberTooltipClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonNewSubscriberTooltipClose == null) {
        break missingId;
      }

      id = R.id.button_new_subscriber_tooltip_dismiss_action;
      TextView buttonNewSubscriberTooltipDismissAction = ViewBindings.findChildViewById(rootView, id);
      if (buttonNewSubscriberTooltipDismissAction == null) {
        break missingId;
      }

      id = R.id.cardView_keep_safe_info;
      CardView cardViewKeepSafeInfo = ViewBindings.findChildViewById(rootView, id);
      if (cardViewKeepSafeInfo == null) {
        break missingId;
      }

      id = R.id.cardView_keep_safe_options;
      CardView cardViewKeepSafeOptions = ViewBindings.findChildViewById(rootView, id);
      if (cardViewKeepSafeOptions == null) {
        break missingId;
      }

      id = R.id.cardView_keep_safe_sync;
      CardView cardViewKeepSafeSync = ViewBindings.findChildViewById(rootView, id);
      if (cardViewKeepSafeSync == null) {
        break missingId;
      }

      id = R.id.cardView_new_subscriber_tooltip;
      CardView cardViewNewSubscriberTooltip = ViewBindings.findChildViewById(rootView, id);
      if (cardViewNewSubscriberTooltip == null) {
        break missingId;
      }

      // Taken by casting the root instead of a lookup, so it can never be reported missing. A root
      // of another class throws ClassCastException here, but only after the seven lookups above
      // succeeded; if one of those failed, the missing-view error comes first.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.constraintLayout_browse_files_in_keep_safe;
      ConstraintLayout constraintLayoutBrowseFilesInKeepSafe = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutBrowseFilesInKeepSafe == null) {
        break missingId;
      }

      id = R.id.constraintLayout_how_it_works;
      ConstraintLayout constraintLayoutHowItWorks = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutHowItWorks == null) {
        break missingId;
      }

      // Ids mix naming styles, constraint_layout_ here against constraintLayout_ elsewhere; the
      // R.id name must match the layout exactly, while the field name is camel-cased the same way
      // for both styles.
      id = R.id.constraint_layout_immich_paused_status;
      ConstraintLayout constraintLayoutImmichPausedStatus = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutImmichPausedStatus == null) {
        break missingId;
      }

      id = R.id.constraintLayout_inside_scrollView;
      ConstraintLayout constraintLayoutInsideScrollView = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutInsideScrollView == null) {
        break missingId;
      }

      id = R.id.constraintLayout_inside_sync_cardView;
      ConstraintLayout constraintLayoutInsideSyncCardView = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutInsideSyncCardView == null) {
        break missingId;
      }

      id = R.id.constraintLayout_keep_safe_settings;
      ConstraintLayout constraintLayoutKeepSafeSettings = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutKeepSafeSettings == null) {
        break missingId;
      }

      id = R.id.constraintLayout_manage_keep_safe_plan;
      ConstraintLayout constraintLayoutManageKeepSafePlan = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutManageKeepSafePlan == null) {
        break missingId;
      }

      id = R.id.constraintLayout_new_subscriber_tooltip;
      ConstraintLayout constraintLayoutNewSubscriberTooltip = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutNewSubscriberTooltip == null) {
        break missingId;
      }

      id = R.id.constraintLayout_sync_in_progress;
      ConstraintLayout constraintLayoutSyncInProgress = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutSyncInProgress == null) {
        break missingId;
      }

      id = R.id.constraintLayout_sync_stopped;
      ConstraintLayout constraintLayoutSyncStopped = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutSyncStopped == null) {
        break missingId;
      }

      id = R.id.constraintLayout_toolbar;
      ConstraintLayout constraintLayoutToolbar = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutToolbar == null) {
        break missingId;
      }

      // This and the next three lookups are typed as View, so they never fail on class and only
      // break out when the id is absent.
      id = R.id.horizontalLine;
      View horizontalLine = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLine == null) {
        break missingId;
      }

      id = R.id.horizontal_line_below_browse_files_in_keep_safe;
      View horizontalLineBelowBrowseFilesInKeepSafe = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowBrowseFilesInKeepSafe == null) {
        break missingId;
      }

      id = R.id.horizontal_line_below_how_it_works;
      View horizontalLineBelowHowItWorks = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowHowItWorks == null) {
        break missingId;
      }

      id = R.id.horizontal_line_below_manage_keep_safe_plan;
      View horizontalLineBelowManageKeepSafePlan = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowManageKeepSafePlan == null) {
        break missingId;
      }

      id = R.id.imageView_browse_files_in_keep_safe_chevron;
      ImageView imageViewBrowseFilesInKeepSafeChevron = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBrowseFilesInKeepSafeChevron == null) {
        break missingId;
      }

      id = R.id.imageView_browse_files_in_keep_safe_icon;
      ImageView imageViewBrowseFilesInKeepSafeIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBrowseFilesInKeepSafeIcon == null) {
        break missingId;
      }

      id = R.id.imageView_how_it_works_chevron;
      ImageView imageViewHowItWorksChevron = ViewBindings.findChildViewById(rootView, id);
      if (imageViewHowItWorksChevron == null) {
        break missingId;
      }

      id = R.id.imageView_how_it_works_icon;
      ImageView imageViewHowItWorksIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewHowItWorksIcon == null) {
        break missingId;
      }

      id = R.id.imageView_immich_paused_status_chevron;
      ImageView imageViewImmichPausedStatusChevron = ViewBindings.findChildViewById(rootView, id);
      if (imageViewImmichPausedStatusChevron == null) {
        break missingId;
      }

      id = R.id.imageView_immich_paused_status_icon;
      ImageView imageViewImmichPausedStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewImmichPausedStatusIcon == null) {
        break missingId;
      }

      id = R.id.imageView_keep_safe_settings_chevron;
      ImageView imageViewKeepSafeSettingsChevron = ViewBindings.findChildViewById(rootView, id);
      if (imageViewKeepSafeSettingsChevron == null) {
        break missingId;
      }

      id = R.id.imageView_keep_safe_settings_icon;
      ImageView imageViewKeepSafeSettingsIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewKeepSafeSettingsIcon == null) {
        break missingId;
      }

      // Unlike its neighbours this ImageView id has no _icon suffix; it is still a separate lookup
      // from the chevron id that follows.
      id = R.id.imageView_manage_keep_safe_plan;
      ImageView imageViewManageKeepSafePlan = ViewBindings.findChildViewById(rootView, id);
      if (imageViewManageKeepSafePlan == null) {
        break missingId;
      }

      id = R.id.imageView_manage_keep_safe_plan_chevron;
      ImageView imageViewManageKeepSafePlanChevron = ViewBindings.findChildViewById(rootView, id);
      if (imageViewManageKeepSafePlanChevron == null) {
        break missingId;
      }

      id = R.id.imageView_sync_stopped;
      ImageView imageViewSyncStopped = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSyncStopped == null) {
        break missingId;
      }

      id = R.id.linearLayout_inside_keep_safe_info_cardView;
      LinearLayout linearLayoutInsideKeepSafeInfoCardView = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutInsideKeepSafeInfoCardView == null) {
        break missingId;
      }

      id = R.id.linearLayout_inside_keep_safe_options_cardView;
      LinearLayout linearLayoutInsideKeepSafeOptionsCardView = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutInsideKeepSafeOptionsCardView == null) {
        break missingId;
      }

      // Resolves to AnimatedProgressBar; a different view class declared under this id makes the
      // assignment throw ClassCastException rather than break out.
      id = R.id.progressView_upload_queue;
      AnimatedProgressBar progressViewUploadQueue = ViewBindings.findChildViewById(rootView, id);
      if (progressViewUploadQueue == null) {
        break missingId;
      }

      // Searched from rootView, not from constraintLayoutInsideScrollView or its parent, so the
      // order of these lookups carries no nesting meaning.
      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.textView_browse_files_in_keep_safe_subtitle;
      TextView textViewBrowseFilesInKeepSafeSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewBrowseFilesInKeepSafeSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_browse_files_in_keep_safe_title;
      TextView textViewBrowseFilesInKeepSafeTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewBrowseFilesInKeepSafeTitle == null) {
        break missingId;
      }

      id = R.id.textView_files_stored_in_keep_safe;
      TextView textViewFilesStoredInKeepSafe = ViewBindings.findChildViewById(rootView, id);
      if (textViewFilesStoredInKeepSafe == null) {
        break missingId;
      }

      id = R.id.textView_how_it_works_subtitle;
      TextView textViewHowItWorksSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewHowItWorksSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_how_it_works_title;
      TextView textViewHowItWorksTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewHowItWorksTitle == null) {
        break missingId;
      }

      id = R.id.textView_immich_paused_status_subtitle;
      TextView textViewImmichPausedStatusSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewImmichPausedStatusSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_immich_paused_status_title;
      TextView textViewImmichPausedStatusTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewImmichPausedStatusTitle == null) {
        break missingId;
      }

      id = R.id.textView_keep_safe_settings_subtitle;
      TextView textViewKeepSafeSettingsSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewKeepSafeSettingsSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_keep_safe_settings_title;
      TextView textViewKeepSafeSettingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewKeepSafeSettingsTitle == null) {
        break missingId;
      }

      id = R.id.textView_manage_keep_safe_plan_subtitle;
      TextView textViewManageKeepSafePlanSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewManageKeepSafePlanSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_manage_keep_safe_plan_title;
      TextView textViewManageKeepSafePlanTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewManageKeepSafePlanTitle == null) {
        break missingId;
      }

      // The tooltip's text, title, close and dismiss views are all required; a layout that shows
      // no tooltip must still contain them for bind to succeed.
      id = R.id.textView_new_subscriber_tooltip_text;
      TextView textViewNewSubscriberTooltipText = ViewBindings.findChildViewById(rootView, id);
      if (textViewNewSubscriberTooltipText == null) {
        break missingId;
      }

      id = R.id.textView_new_subscriber_tooltip_title;
      TextView textViewNewSubscriberTooltipTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewNewSubscriberTooltipTitle == null) {
        break missingId;
      }

      id = R.id.textView_page_title_small;
      TextView textViewPageTitleSmall = ViewBindings.findChildViewById(rootView, id);
      if (textViewPageTitleSmall == null) {
        break missingId;
      }

      id = R.id.textView_sync_in_progress;
      TextView textViewSyncInProgress = ViewBindings.findChildViewById(rootView, id);
      if (textViewSyncInProgress == null) {
        break missingId;
      }

      id = R.id.textView_sync_stopped_subtitle;
      TextView textViewSyncStoppedSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSyncStoppedSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_sync_stopped_title;
      TextView textViewSyncStoppedTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSyncStoppedTitle == null) {
        break missingId;
      }

      // Last required lookup; reaching the return below means all 55 id lookups succeeded and the
      // root cast above held.
      id = R.id.textView_title_large;
      TextView textViewTitleLarge = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitleLarge == null) {
        break missingId;
      }

      // The root appears twice in the arguments, once cast here as the private root and once as
      // constraintLayout, both the same object. The argument order mirrors the constructor's
      // parameter order exactly.
      return new FragmentKeepSafeSubscriberBinding((ConstraintLayout) rootView, buttonBack,
          buttonNewSubscriberTooltipClose, buttonNewSubscriberTooltipDismissAction,
          cardViewKeepSafeInfo, cardViewKeepSafeOptions, cardViewKeepSafeSync,
          cardViewNewSubscriberTooltip, constraintLayout,
          constraintLayoutBrowseFilesInKeepSafe, constraintLayoutHowItWorks,
          constraintLayoutImmichPausedStatus, constraintLayoutInsideScrollView,
          constraintLayoutInsideSyncCardView, constraintLayoutKeepSafeSettings,
          constraintLayoutManageKeepSafePlan, constraintLayoutNewSubscriberTooltip,
          constraintLayoutSyncInProgress, constraintLayoutSyncStopped, constraintLayoutToolbar,
          horizontalLine, horizontalLineBelowBrowseFilesInKeepSafe, horizontalLineBelowHowItWorks,
          horizontalLineBelowManageKeepSafePlan, imageViewBrowseFilesInKeepSafeChevron,
          imageViewBrowseFilesInKeepSafeIcon, imageViewHowItWorksChevron, imageViewHowItWorksIcon,
          imageViewImmichPausedStatusChevron, imageViewImmichPausedStatusIcon,
          imageViewKeepSafeSettingsChevron, imageViewKeepSafeSettingsIcon, imageViewManageKeepSafePlan,
          imageViewManageKeepSafePlanChevron, imageViewSyncStopped, linearLayoutInsideKeepSafeInfoCardView,
          linearLayoutInsideKeepSafeOptionsCardView, progressViewUploadQueue, scrollView,
          textViewBrowseFilesInKeepSafeSubtitle, textViewBrowseFilesInKeepSafeTitle,
          textViewFilesStoredInKeepSafe, textViewHowItWorksSubtitle, textViewHowItWorksTitle,
          textViewImmichPausedStatusSubtitle, textViewImmichPausedStatusTitle,
          textViewKeepSafeSettingsSubtitle, textViewKeepSafeSettingsTitle,
          textViewManageKeepSafePlanSubtitle, textViewManageKeepSafePlanTitle,
          textViewNewSubscriberTooltipText, textViewNewSubscriberTooltipTitle,
          textViewPageTitleSmall, textViewSyncInProgress, textViewSyncStoppedSubtitle,
          textViewSyncStoppedTitle, textViewTitleLarge);
    }
    // Reached only through a break; getResourceName turns the saved id into its full
    // package:type/entry name, so a missing textView_title_large gives a message ending in
    // id/textView_title_large.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so callers that want to handle a missing view must catch
    // that type; the message names only the first absent view even when several are missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
