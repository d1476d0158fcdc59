/*
 * Holds typed references to the views of the fragment_backup_complete layout, so callers can reach
 * them without repeated id lookups. A caller gets an instance in one of two ways: inflate builds
 * the view tree and passes its root to bind, or the caller calls bind on a tree it already has.
 * bind resolves twenty-nine child views by id and hands them, with the root, to the private
 * constructor. Every public field is therefore set once, is final and is never null. If any id is
 * absent from the tree, no instance is made and a NullPointerException names the missing resource.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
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

/**
 * Implements ViewBinding so generic code can reach the root through getRoot. One instance belongs
 * to one inflated copy of the layout and holds strong references to its views while it is kept.
 */
public final class FragmentBackupCompleteBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the passed view to that type. It is private and
   * exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout backupIncompleteCard;

  @NonNull
  public final ImageView buttonClose;

  @NonNull
  public final Button buttonKeepSafePromotedCta;

  @NonNull
  public final ImageView checkMedallion;

  @NonNull
  public final View dividerAfterEject;

  @NonNull
  public final View dividerAfterViewFilesOnDrive;

  @NonNull
  public final View dividerContactSupport;

  /**
   * Bound from the id fragment_container. Each field name is its id with underscores dropped and
   * the following letter capitalised.
   */
  @NonNull
  public final CardView fragmentContainer;

  @NonNull
  public final FrameLayout heroBackgroundView;

  @NonNull
  public final LinearLayout keepSafePromotionCard;

  @NonNull
  public final ConstraintLayout rowContactSupport;

  @NonNull
  public final LinearLayout rowEject;

  @NonNull
  public final LinearLayout rowGoHome;

  @NonNull
  public final LinearLayout rowViewFilesOnDrive;

  @NonNull
  public final ScrollView scrollViewContent;

  @NonNull
  public final TextView textViewBackupCompleteError;

  @NonNull
  public final TextView textViewBackupCompleteMessage;

  @NonNull
  public final TextView textViewBackupCompleteTitle;

  @NonNull
  public final TextView textViewKeepSafeProtectionSubtitle;

  @NonNull
  public final TextView textViewWhatsNextHeader;

  @NonNull
  public final LinearLayout titleBlock;

  @NonNull
  public final CardView whatsNextCard;

  @NonNull
  public final LinearLayout whatsNextList;

  @NonNull
  public final Button buttonViewFilesOnDrive;

  @NonNull
  public final Button buttonGoHome;

  @NonNull
  public final ConstraintLayout constraintLayoutEjectBanner;

  @NonNull
  public final View dropShadowTop;

  @NonNull
  public final ImageView imageViewStatusIcon;

  @NonNull
  public final ImageView imageViewOverlay;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so each argument is non-null
   * here and is simply stored.
   */
  private FragmentBackupCompleteBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout backupIncompleteCard, @NonNull ImageView buttonClose,
      @NonNull Button buttonKeepSafePromotedCta, @NonNull ImageView checkMedallion,
      @NonNull View dividerAfterEject, @NonNull View dividerAfterViewFilesOnDrive,
      @NonNull View dividerContactSupport, @NonNull CardView fragmentContainer,
      @NonNull FrameLayout heroBackgroundView, @NonNull LinearLayout keepSafePromotionCard,
      @NonNull ConstraintLayout rowContactSupport, @NonNull LinearLayout rowEject,
      @NonNull LinearLayout rowGoHome, @NonNull LinearLayout rowViewFilesOnDrive,
      @NonNull ScrollView scrollViewContent, @NonNull TextView textViewBackupCompleteError,
      @NonNull TextView textViewBackupCompleteMessage, @NonNull TextView textViewBackupCompleteTitle,
      @NonNull TextView textViewKeepSafeProtectionSubtitle,
      @NonNull TextView textViewWhatsNextHeader, @NonNull LinearLayout titleBlock,
      @NonNull CardView whatsNextCard, @NonNull LinearLayout whatsNextList,
      @NonNull Button buttonViewFilesOnDrive, @NonNull Button buttonGoHome,
      @NonNull ConstraintLayout constraintLayoutEjectBanner, @NonNull View dropShadowTop,
      @NonNull ImageView imageViewStatusIcon, @NonNull ImageView imageViewOverlay) {
    this.rootView = rootView;
    this.backupIncompleteCard = backupIncompleteCard;
    this.buttonClose = buttonClose;
    this.buttonKeepSafePromotedCta = buttonKeepSafePromotedCta;
    this.checkMedallion = checkMedallion;
    this.dividerAfterEject = dividerAfterEject;
    this.dividerAfterViewFilesOnDrive = dividerAfterViewFilesOnDrive;
    this.dividerContactSupport = dividerContactSupport;
    this.fragmentContainer = fragmentContainer;
    this.heroBackgroundView = heroBackgroundView;
    this.keepSafePromotionCard = keepSafePromotionCard;
    this.rowContactSupport = rowContactSupport;
    this.rowEject = rowEject;
    this.rowGoHome = rowGoHome;
    this.rowViewFilesOnDrive = rowViewFilesOnDrive;
    this.scrollViewContent = scrollViewContent;
    this.textViewBackupCompleteError = textViewBackupCompleteError;
    this.textViewBackupCompleteMessage = textViewBackupCompleteMessage;
    this.textViewBackupCompleteTitle = textViewBackupCompleteTitle;
    this.textViewKeepSafeProtectionSubtitle = textViewKeepSafeProtectionSubtitle;
    this.textViewWhatsNextHeader = textViewWhatsNextHeader;
    this.titleBlock = titleBlock;
    this.whatsNextCard = whatsNextCard;
    this.whatsNextList = whatsNextList;
    this.buttonViewFilesOnDrive = buttonViewFilesOnDrive;
    this.buttonGoHome = buttonGoHome;
    this.constraintLayoutEjectBanner = constraintLayoutEjectBanner;
    this.dropShadowTop = dropShadowTop;
    this.imageViewStatusIcon = imageViewStatusIcon;
    this.imageViewOverlay = imageViewOverlay;
  }

  /**
   * Returns the view the binding was built from, the outer ConstraintLayout, not any of the public
   * child fields.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no LayoutParams from a container and its layout_
   * attributes are ignored. Use the three-argument form when the eventual parent is known.
   */
  @NonNull
  public static FragmentBackupCompleteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, since addView is called on
   * it directly and a null parent throws NullPointerException.
   */
  @NonNull
  public static FragmentBackupCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent with false so the inflater can build LayoutParams from parent while still
    // returning the layout's own root. Passing true would make inflate return parent instead, and
    // bind would then search the wrong view.
    View root = inflater.inflate(R.layout.fragment_backup_complete, parent, false);
    // Attaching happens before bind, so if an id is missing the exception is thrown after the root
    // has already been added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view inflated from fragment_backup_complete. The root must be a ConstraintLayout,
   * or the cast in the final return throws ClassCastException after all lookups have passed.
   */
  @NonNull
  public static FragmentBackupCompleteBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; on the first missing one, leaves the block
    // with its id so the error can name it.
    int id;
    missingId: {
      // id is set before each lookup so that, when a break happens, it still holds the id that
      // failed. The ids are checked in this fixed order, so only the first missing one is reported
      // even if several are absent.
      id = R.id.backupIncompleteCard;
      // findChildViewById searches the descendants of rootView, not rootView itself, and returns
      // null when nothing matches. The result is cast to the declared type, so a view of another
      // class under this id throws ClassCastException rather than taking the null path.
      LinearLayout backupIncompleteCard = ViewBindings.findChildViewById(rootView, id);
      if (backupIncompleteCard == null) {
        break missingId;
      }

      id = R.id.buttonClose;
      ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.buttonKeepSafePromotedCta;
      Button buttonKeepSafePromotedCta = ViewBindings.findChildViewById(rootView, id);
      if (buttonKeepSafePromotedCta == null) {
        break missingId;
      }

      id = R.id.checkMedallion;
      ImageView checkMedallion = ViewBindings.findChildViewById(rootView, id);
      if (checkMedallion == null) {
        break missingId;
      }

      id = R.id.dividerAfterEject;
      View dividerAfterEject = ViewBindings.findChildViewById(rootView, id);
      if (dividerAfterEject == null) {
        break missingId;
      }

      id = R.id.dividerAfterViewFilesOnDrive;
      View dividerAfterViewFilesOnDrive = ViewBindings.findChildViewById(rootView, id);
      if (dividerAfterViewFilesOnDrive == null) {
        break missingId;
      }

      id = R.id.dividerContactSupport;
      View dividerContactSupport = ViewBindings.findChildViewById(rootView, id);
      if (dividerContactSupport == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      CardView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.heroBackgroundView;
      FrameLayout heroBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (heroBackgroundView == null) {
        break missingId;
      }

      id = R.id.keepSafePromotionCard;
      LinearLayout keepSafePromotionCard = ViewBindings.findChildViewById(rootView, id);
      if (keepSafePromotionCard == null) {
        break missingId;
      }

      id = R.id.rowContactSupport;
      // Unlike the other rows, this one is a ConstraintLayout, so the view with this id in the
      // layout must be of that class.
      ConstraintLayout rowContactSupport = ViewBindings.findChildViewById(rootView, id);
      if (rowContactSupport == null) {
        break missingId;
      }

      id = R.id.rowEject;
      LinearLayout rowEject = ViewBindings.findChildViewById(rootView, id);
      if (rowEject == null) {
        break missingId;
      }

      id = R.id.rowGoHome;
      LinearLayout rowGoHome = ViewBindings.findChildViewById(rootView, id);
      if (rowGoHome == null) {
        break missingId;
      }

      id = R.id.rowViewFilesOnDrive;
      LinearLayout rowViewFilesOnDrive = ViewBindings.findChildViewById(rootView, id);
      if (rowViewFilesOnDrive == null) {
        break missingId;
      }

      id = R.id.scrollViewContent;
      ScrollView scrollViewContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewContent == null) {
        break missingId;
      }

      id = R.id.textViewBackupCompleteError;
      TextView textViewBackupCompleteError = ViewBindings.findChildViewById(rootView, id);
      if (textViewBackupCompleteError == null) {
        break missingId;
      }

      id = R.id.textViewBackupCompleteMessage;
      TextView textViewBackupCompleteMessage = ViewBindings.findChildViewById(rootView, id);
      if (textViewBackupCompleteMessage == null) {
        break missingId;
      }

      id = R.id.textViewBackupCompleteTitle;
      TextView textViewBackupCompleteTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewBackupCompleteTitle == null) {
        break missingId;
      }

      id = R.id.textView_keep_safe_protection_subtitle;
      TextView textViewKeepSafeProtectionSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewKeepSafeProtectionSubtitle == null) {
        break missingId;
      }

      id = R.id.textViewWhatsNextHeader;
      TextView textViewWhatsNextHeader = ViewBindings.findChildViewById(rootView, id);
      if (textViewWhatsNextHeader == null) {
        break missingId;
      }

      id = R.id.titleBlock;
      LinearLayout titleBlock = ViewBindings.findChildViewById(rootView, id);
      if (titleBlock == null) {
        break missingId;
      }

      id = R.id.whatsNextCard;
      CardView whatsNextCard = ViewBindings.findChildViewById(rootView, id);
      if (whatsNextCard == null) {
        break missingId;
      }

      id = R.id.whatsNextList;
      LinearLayout whatsNextList = ViewBindings.findChildViewById(rootView, id);
      if (whatsNextList == null) {
        break missingId;
      }

      id = R.id.buttonViewFilesOnDrive;
      Button buttonViewFilesOnDrive = ViewBindings.findChildViewById(rootView, id);
      if (buttonViewFilesOnDrive == null) {
        break missingId;
      }

      id = R.id.buttonGoHome;
      Button buttonGoHome = ViewBindings.findChildViewById(rootView, id);
      if (buttonGoHome == null) {
        break missingId;
      }

      id = R.id.constraintLayoutEjectBanner;
      ConstraintLayout constraintLayoutEjectBanner = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutEjectBanner == null) {
        break missingId;
      }

      id = R.id.dropShadowTop;
      View dropShadowTop = ViewBindings.findChildViewById(rootView, id);
      if (dropShadowTop == null) {
        break missingId;
      }

      id = R.id.image_view_status_icon;
      ImageView imageViewStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewStatusIcon == null) {
        break missingId;
      }

      id = R.id.imageViewOverlay;
      ImageView imageViewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (imageViewOverlay == null) {
        break missingId;
      }

      // Reached only when all twenty-nine lookups returned views. The root itself is not looked
      // up; it is cast here and becomes the rootView field.
      return new FragmentBackupCompleteBinding((ConstraintLayout) rootView, backupIncompleteCard,
          buttonClose, buttonKeepSafePromotedCta, checkMedallion, dividerAfterEject,
          dividerAfterViewFilesOnDrive, dividerContactSupport, fragmentContainer,
          heroBackgroundView, keepSafePromotionCard, rowContactSupport, rowEject, rowGoHome,
          rowViewFilesOnDrive, scrollViewContent, textViewBackupCompleteError,
          textViewBackupCompleteMessage, textViewBackupCompleteTitle, textViewKeepSafeProtectionSubtitle,
          textViewWhatsNextHeader, titleBlock, whatsNextCard, whatsNextList, buttonViewFilesOnDrive,
          buttonGoHome, constraintLayoutEjectBanner, dropShadowTop, imageViewStatusIcon,
          imageViewOverlay);
    }
    // Only reached through a break, so id is the first lookup that failed. getResourceName turns
    // it into the full package:id/name form for the message, for example one ending in
    // id/titleBlock.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers need no try block. A layout that lacks a required view
    // fails here at bind time rather than later on a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
