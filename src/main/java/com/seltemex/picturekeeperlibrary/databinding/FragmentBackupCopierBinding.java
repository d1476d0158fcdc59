/*
 * Gives typed access to the views of the fragment_backup_copier layout, including a DonutProgress
 * from the circleprogress library alongside a standard ProgressBar. The inflate methods build the
 * tree and pass it to bind. bind fetches each required child by id in a fixed order and builds an
 * instance only when none is missing; otherwise it throws with the name of the first missing id.
 * The top ConstraintLayout serves twice: as the private root returned by getRoot and as the public
 * constraintLayoutBackupCopier field.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentBackupCopierBinding implements ViewBinding {
  /**
   * The same object as constraintLayoutBackupCopier; getRoot returns it typed as ConstraintLayout,
   * so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field is final, set once in the constructor, and non-null, because bind refuses
   * to construct unless each lookup succeeded.
   */
  @NonNull
  public final Button buttonCancel;

  /**
   * Not found by id like the others but taken from the root itself, so it always refers to the
   * tree's top view, the same object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutBackupCopier;

  @NonNull
  public final ConstraintLayout constraintLayoutDriveWarning;

  @NonNull
  public final ConstraintLayout constraintLayoutManualBackupProgression;

  @NonNull
  public final FrameLayout frameLayoutVideoIcon;

  @NonNull
  public final ImageView imageViewDriveWarning;

  @NonNull
  public final ImageView imageViewPreviewFirst;

  @NonNull
  public final ImageView imageViewPreviewSecond;

  @NonNull
  public final ImageView imageViewProgressBar;

  @NonNull
  public final LinearLayout linearLayoutBackupProgression;

  @NonNull
  public final LinearLayout linearLayoutBottomMain;

  /**
   * Typed as DonutProgress, so the view with this id must be of that class. A different class
   * there fails with ClassCastException during bind rather than with a missing-view error.
   */
  @NonNull
  public final DonutProgress progressBarCurrentAsset;

  @NonNull
  public final ProgressBar progressBarOverall;

  @NonNull
  public final View reverseDropShadow;

  @NonNull
  public final TextView textViewBackupSubtitle;

  @NonNull
  public final TextView textViewBackupTitle;

  @NonNull
  public final TextView textViewDriveWarning;

  @NonNull
  public final TextView textViewOverallProgressCount;

  @NonNull
  public final TextView textViewStep1;

  @NonNull
  public final TextView textViewStep2;

  @NonNull
  public final TextView textViewStep3;

  @NonNull
  public final TextView textViewStep4;

  @NonNull
  public final View viewBehindImages;

  @NonNull
  public final View viewDivider;

  /**
   * Private, so instances only come from bind; the root arrives twice, once as rootView and once
   * as constraintLayoutBackupCopier.
   */
  private FragmentBackupCopierBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonCancel, @NonNull ConstraintLayout constraintLayoutBackupCopier,
      @NonNull ConstraintLayout constraintLayoutDriveWarning,
      @NonNull ConstraintLayout constraintLayoutManualBackupProgression,
      @NonNull FrameLayout frameLayoutVideoIcon, @NonNull ImageView imageViewDriveWarning,
      @NonNull ImageView imageViewPreviewFirst, @NonNull ImageView imageViewPreviewSecond,
      @NonNull ImageView imageViewProgressBar, @NonNull LinearLayout linearLayoutBackupProgression,
      @NonNull LinearLayout linearLayoutBottomMain,
      @NonNull DonutProgress progressBarCurrentAsset, @NonNull ProgressBar progressBarOverall,
      @NonNull View reverseDropShadow, @NonNull TextView textViewBackupSubtitle,
      @NonNull TextView textViewBackupTitle, @NonNull TextView textViewDriveWarning,
      @NonNull TextView textViewOverallProgressCount, @NonNull TextView textViewStep1,
      @NonNull TextView textViewStep2, @NonNull TextView textViewStep3,
      @NonNull TextView textViewStep4, @NonNull View viewBehindImages,
      @NonNull View viewDivider) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.constraintLayoutBackupCopier = constraintLayoutBackupCopier;
    this.constraintLayoutDriveWarning = constraintLayoutDriveWarning;
    this.constraintLayoutManualBackupProgression = constraintLayoutManualBackupProgression;
    this.frameLayoutVideoIcon = frameLayoutVideoIcon;
    this.imageViewDriveWarning = imageViewDriveWarning;
    this.imageViewPreviewFirst = imageViewPreviewFirst;
    this.imageViewPreviewSecond = imageViewPreviewSecond;
    this.imageViewProgressBar = imageViewProgressBar;
    this.linearLayoutBackupProgression = linearLayoutBackupProgression;
    this.linearLayoutBottomMain = linearLayoutBottomMain;
    this.progressBarCurrentAsset = progressBarCurrentAsset;
    this.progressBarOverall = progressBarOverall;
    this.reverseDropShadow = reverseDropShadow;
    this.textViewBackupSubtitle = textViewBackupSubtitle;
    this.textViewBackupTitle = textViewBackupTitle;
    this.textViewDriveWarning = textViewDriveWarning;
    this.textViewOverallProgressCount = textViewOverallProgressCount;
    this.textViewStep1 = textViewStep1;
    this.textViewStep2 = textViewStep2;
    this.textViewStep3 = textViewStep3;
    this.textViewStep4 = textViewStep4;
    this.viewBehindImages = viewBehindImages;
    this.viewDivider = viewDivider;
  }

  /**
   * Hands back the stored root on every call, never a new view.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBackupCopierBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root's layout params are not built from
    // any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBackupCopierBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is refused to the inflater so it returns the layout's root instead of the parent.
    // The parent is still given so the root's layout attributes can be turned into params.
    View root = inflater.inflate(R.layout.fragment_backup_copier, parent, false);
    // A true flag with a null parent throws at the addView call below, so callers that attach must
    // supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is already attached when bind runs, so a missing view throws while the parent holds
    // the new tree.
    return bind(root);
  }

  /**
   * Works on any view tree, whether inflated here or elsewhere; it succeeds only if the children
   * found by id and the root's class both fit this layout.
   */
  @NonNull
  public static FragmentBackupCopierBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // A break skips the return at the end of this block, so the code after it runs only for a
    // failed lookup.
    missingId: {
      // id keeps the id of the lookup in progress, so at a break it names the view that was just
      // found missing.
      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      // The cast happens here, after buttonCancel is found but before the other lookups, so a root
      // that is not a ConstraintLayout throws ClassCastException at this point. No null check is
      // needed, since rootView itself is the value.
      ConstraintLayout constraintLayoutBackupCopier = (ConstraintLayout) rootView;

      // The drive-warning container, image and text are required like every other view, so the
      // layout must contain them whether or not they are visible.
      id = R.id.constraintLayout_drive_warning;
      ConstraintLayout constraintLayoutDriveWarning = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutDriveWarning == null) {
        break missingId;
      }

      id = R.id.constraintLayout_manual_backup_progression;
      ConstraintLayout constraintLayoutManualBackupProgression = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutManualBackupProgression == null) {
        break missingId;
      }

      id = R.id.frameLayout_video_icon;
      FrameLayout frameLayoutVideoIcon = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutVideoIcon == null) {
        break missingId;
      }

      id = R.id.imageView_drive_warning;
      ImageView imageViewDriveWarning = ViewBindings.findChildViewById(rootView, id);
      if (imageViewDriveWarning == null) {
        break missingId;
      }

      id = R.id.imageViewPreviewFirst;
      ImageView imageViewPreviewFirst = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPreviewFirst == null) {
        break missingId;
      }

      id = R.id.imageViewPreviewSecond;
      ImageView imageViewPreviewSecond = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPreviewSecond == null) {
        break missingId;
      }

      id = R.id.imageViewProgressBar;
      ImageView imageViewProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (imageViewProgressBar == null) {
        break missingId;
      }

      id = R.id.linearLayoutBackupProgression;
      LinearLayout linearLayoutBackupProgression = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutBackupProgression == null) {
        break missingId;
      }

      id = R.id.linearLayoutBottomMain;
      LinearLayout linearLayoutBottomMain = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutBottomMain == null) {
        break missingId;
      }

      id = R.id.progressBarCurrentAsset;
      DonutProgress progressBarCurrentAsset = ViewBindings.findChildViewById(rootView, id);
      if (progressBarCurrentAsset == null) {
        break missingId;
      }

      id = R.id.progressBarOverall;
      ProgressBar progressBarOverall = ViewBindings.findChildViewById(rootView, id);
      if (progressBarOverall == null) {
        break missingId;
      }

      id = R.id.reverse_drop_shadow;
      View reverseDropShadow = ViewBindings.findChildViewById(rootView, id);
      if (reverseDropShadow == null) {
        break missingId;
      }

      id = R.id.textViewBackupSubtitle;
      TextView textViewBackupSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewBackupSubtitle == null) {
        break missingId;
      }

      id = R.id.textViewBackupTitle;
      TextView textViewBackupTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewBackupTitle == null) {
        break missingId;
      }

      id = R.id.textView_drive_warning;
      TextView textViewDriveWarning = ViewBindings.findChildViewById(rootView, id);
      if (textViewDriveWarning == null) {
        break missingId;
      }

      id = R.id.textViewOverallProgressCount;
      TextView textViewOverallProgressCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewOverallProgressCount == null) {
        break missingId;
      }

      id = R.id.textView_step1;
      TextView textViewStep1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep1 == null) {
        break missingId;
      }

      id = R.id.textView_step2;
      TextView textViewStep2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep2 == null) {
        break missingId;
      }

      id = R.id.textView_step3;
      TextView textViewStep3 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep3 == null) {
        break missingId;
      }

      id = R.id.textView_step4;
      TextView textViewStep4 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep4 == null) {
        break missingId;
      }

      id = R.id.viewBehindImages;
      View viewBehindImages = ViewBindings.findChildViewById(rootView, id);
      if (viewBehindImages == null) {
        break missingId;
      }

      id = R.id.viewDivider;
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      // The root is cast again here and also passed as constraintLayoutBackupCopier, so both
      // references point to one object. The arguments must keep the constructor's order when a
      // field is added.
      return new FragmentBackupCopierBinding((ConstraintLayout) rootView, buttonCancel,
          constraintLayoutBackupCopier, constraintLayoutDriveWarning,
          constraintLayoutManualBackupProgression, frameLayoutVideoIcon, imageViewDriveWarning,
          imageViewPreviewFirst, imageViewPreviewSecond, imageViewProgressBar,
          linearLayoutBackupProgression, linearLayoutBottomMain, progressBarCurrentAsset,
          progressBarOverall, reverseDropShadow, textViewBackupSubtitle, textViewBackupTitle,
          textViewDriveWarning, textViewOverallProgressCount, textViewStep1, textViewStep2,
          textViewStep3, textViewStep4, viewBehindImages, viewDivider);
    }
    // Converts the saved id to its full resource name; for a tree lacking the cancel button, the
    // name ends in id/buttonCancel.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first gap in lookup order is reported: if viewDivider and textView_step2 are both
    // absent, the message names only textView_step2.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
