/*
 * Binds the views of the swipeable media screen layout to typed fields, so callers can reach them
 * without looking each one up. Callers create an instance through one of the two inflate methods,
 * which build the view tree from the layout resource and pass it to bind. They can also call bind
 * directly on a tree they already hold. bind looks up each required child by id and stops at the
 * first one it cannot find. Only when every lookup succeeds does it pass all the views to the
 * private constructor. An instance holds only these references and does no further work after
 * binding.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.ExtendedViewPager;

/**
 * Implements ViewBinding, so getRoot returns the coordinator layout that holds every other bound
 * view.
 */
public final class FragmentSwipeableMediaBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. It is the same view object that was given to bind,
   * cast to CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Unlike the other fields, this is a nested binding rather than a view. bind creates it from the
   * view found under R.id.bottomSheet, so that subtree's children are reached through this object.
   */
  @NonNull
  public final PhotoToolsBottomSheetLayoutBinding bottomSheet;

  @NonNull
  public final ImageView buttonClose;

  @NonNull
  public final ImageView buttonDelete;

  @NonNull
  public final ImageView buttonFileInfo;

  @NonNull
  public final Button buttonPhotoNavigationNext;

  @NonNull
  public final Button buttonPhotoNavigationPrevious;

  @NonNull
  public final ImageView buttonPhotoTools;

  @NonNull
  public final ImageView buttonShare;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ConstraintLayout constraintLayoutBottomToolbar;

  @NonNull
  public final ConstraintLayout constraintLayoutTopToolbar;

  @NonNull
  public final View viewBottomToolbarBackgroundTint;

  /**
   * Typed as ExtendedViewPager, so the view found under R.id.viewPager is cast to that class when
   * it is assigned. A different view class under that id fails with a ClassCastException.
   */
  @NonNull
  public final ExtendedViewPager viewPager;

  @NonNull
  public final View viewTopToolbarBackgroundTint;

  /**
   * Private, so every instance comes from bind, which has already checked that each argument was
   * found in the tree.
   */
  private FragmentSwipeableMediaBinding(@NonNull CoordinatorLayout rootView,
      @NonNull PhotoToolsBottomSheetLayoutBinding bottomSheet, @NonNull ImageView buttonClose,
      @NonNull ImageView buttonDelete, @NonNull ImageView buttonFileInfo,
      @NonNull Button buttonPhotoNavigationNext, @NonNull Button buttonPhotoNavigationPrevious,
      @NonNull ImageView buttonPhotoTools, @NonNull ImageView buttonShare,
      @NonNull ConstraintLayout constraintLayout,
      @NonNull ConstraintLayout constraintLayoutBottomToolbar,
      @NonNull ConstraintLayout constraintLayoutTopToolbar,
      @NonNull View viewBottomToolbarBackgroundTint, @NonNull ExtendedViewPager viewPager,
      @NonNull View viewTopToolbarBackgroundTint) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.buttonClose = buttonClose;
    this.buttonDelete = buttonDelete;
    this.buttonFileInfo = buttonFileInfo;
    this.buttonPhotoNavigationNext = buttonPhotoNavigationNext;
    this.buttonPhotoNavigationPrevious = buttonPhotoNavigationPrevious;
    this.buttonPhotoTools = buttonPhotoTools;
    this.buttonShare = buttonShare;
    this.constraintLayout = constraintLayout;
    this.constraintLayoutBottomToolbar = constraintLayoutBottomToolbar;
    this.constraintLayoutTopToolbar = constraintLayoutTopToolbar;
    this.viewBottomToolbarBackgroundTint = viewBottomToolbarBackgroundTint;
    this.viewPager = viewPager;
    this.viewTopToolbarBackgroundTint = viewTopToolbarBackgroundTint;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout parameters from a
   * container. The caller adds it wherever it is needed.
   */
  @NonNull
  public static FragmentSwipeableMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSwipeableMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater create layout parameters that suit that
    // parent without adding the view yet. Attaching is done as a separate step below.
    View root = inflater.inflate(R.layout.fragment_swipeable_media, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true. The root is added as the parent's
      // last child.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches the tree in the order of the fields, so when several views are missing the error
   * names the first one checked. For example, if button_delete and viewPager are both absent, id
   * still holds R.id.button_delete when the block is left.
   */
  @NonNull
  public static FragmentSwipeableMediaBinding bind(@NonNull View rootView) {
    // Any missing view leaves the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.bottomSheet;
      View bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }
      // The found view is wrapped in its own binding straight away, before any of the remaining
      // ids of this layout are checked.
      PhotoToolsBottomSheetLayoutBinding bindingBottomSheet = PhotoToolsBottomSheetLayoutBinding.bind(bottomSheet);

      id = R.id.button_close;
      ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.button_delete;
      ImageView buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.button_file_info;
      ImageView buttonFileInfo = ViewBindings.findChildViewById(rootView, id);
      if (buttonFileInfo == null) {
        break missingId;
      }

      id = R.id.buttonPhotoNavigationNext;
      Button buttonPhotoNavigationNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonPhotoNavigationNext == null) {
        break missingId;
      }

      id = R.id.buttonPhotoNavigationPrevious;
      Button buttonPhotoNavigationPrevious = ViewBindings.findChildViewById(rootView, id);
      if (buttonPhotoNavigationPrevious == null) {
        break missingId;
      }

      id = R.id.button_photo_tools;
      ImageView buttonPhotoTools = ViewBindings.findChildViewById(rootView, id);
      if (buttonPhotoTools == null) {
        break missingId;
      }

      id = R.id.button_share;
      ImageView buttonShare = ViewBindings.findChildViewById(rootView, id);
      if (buttonShare == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.constraintLayout_bottom_toolbar;
      ConstraintLayout constraintLayoutBottomToolbar = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutBottomToolbar == null) {
        break missingId;
      }

      id = R.id.constraintLayout_top_toolbar;
      ConstraintLayout constraintLayoutTopToolbar = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutTopToolbar == null) {
        break missingId;
      }

      id = R.id.view_bottom_toolbar_background_tint;
      View viewBottomToolbarBackgroundTint = ViewBindings.findChildViewById(rootView, id);
      if (viewBottomToolbarBackgroundTint == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ExtendedViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.view_top_toolbar_background_tint;
      View viewTopToolbarBackgroundTint = ViewBindings.findChildViewById(rootView, id);
      if (viewTopToolbarBackgroundTint == null) {
        break missingId;
      }

      // Both casts require the root to be a CoordinatorLayout. Any other root class throws a
      // ClassCastException here, even when every child was found.
      return new FragmentSwipeableMediaBinding((CoordinatorLayout) rootView, bindingBottomSheet,
          buttonClose, buttonDelete, buttonFileInfo, buttonPhotoNavigationNext,
          buttonPhotoNavigationPrevious, buttonPhotoTools, buttonShare, constraintLayout,
          constraintLayoutBottomToolbar, constraintLayoutTopToolbar, viewBottomToolbarBackgroundTint,
          viewPager, viewTopToolbarBackgroundTint);
    }
    // Reached only through a break. getResourceName turns the last id tried into its full resource
    // name, with package, type and entry, so the message says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
