/*
 * Binds one large-thumbnail list item, a ConstraintLayout root holding a thumbnail image,
 * selection and video images, a dimmer frame, a CutoutView and an inner ConstraintLayout, to typed
 * final fields. inflate builds the tree and hands its root to bind; bind finds six child ids in
 * order, throws naming the first absent one, and otherwise passes every view to the private
 * constructor.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;
import com.seltemex.picturekeeperlibrary.utils.customViews.CutoutView;

public final class RecyclerViewLargeThumbnailItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CutoutView cutoutView;

  @NonNull
  public final FrameLayout frameLayoutDimmer;

  @NonNull
  public final ImageView imageViewLargeThumbnail;

  @NonNull
  public final ImageView imageViewSelection;

  @NonNull
  public final ImageView imageViewVideo;

  @NonNull
  public final ConstraintLayout recyclerViewLargeThumbnailPercentLayout;

  /**
   * Same object as rootView and getRoot(), taken from the root by a cast rather than found by id.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  private RecyclerViewLargeThumbnailItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CutoutView cutoutView, @NonNull FrameLayout frameLayoutDimmer,
      @NonNull ImageView imageViewLargeThumbnail, @NonNull ImageView imageViewSelection,
      @NonNull ImageView imageViewVideo,
      @NonNull ConstraintLayout recyclerViewLargeThumbnailPercentLayout,
      @NonNull ConstraintLayout rootLayout) {
    this.rootView = rootView;
    this.cutoutView = cutoutView;
    this.frameLayoutDimmer = frameLayoutDimmer;
    this.imageViewLargeThumbnail = imageViewLargeThumbnail;
    this.imageViewSelection = imageViewSelection;
    this.imageViewVideo = imageViewVideo;
    this.recyclerViewLargeThumbnailPercentLayout = recyclerViewLargeThumbnailPercentLayout;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerViewLargeThumbnailItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerViewLargeThumbnailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while leaving attachToRoot false lets the item root take LayoutParams from
    // parent without being added to it unless attachToParent asks for that.
    View root = inflater.inflate(R.layout.recycler_view_large_thumbnail_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerViewLargeThumbnailItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // The ids mix naming styles (cutoutView, frameLayout_dimmer, imageViewLargeThumbnail,
      // imageView_selection), so the field names do not show each id's spelling; keep this list
      // and the layout in step when renaming an id.
      id = R.id.cutoutView;
      CutoutView cutoutView = ViewBindings.findChildViewById(rootView, id);
      if (cutoutView == null) {
        break missingId;
      }

      id = R.id.frameLayout_dimmer;
      FrameLayout frameLayoutDimmer = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutDimmer == null) {
        break missingId;
      }

      id = R.id.imageViewLargeThumbnail;
      ImageView imageViewLargeThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imageViewLargeThumbnail == null) {
        break missingId;
      }

      id = R.id.imageView_selection;
      ImageView imageViewSelection = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSelection == null) {
        break missingId;
      }

      id = R.id.imageView_video;
      ImageView imageViewVideo = ViewBindings.findChildViewById(rootView, id);
      if (imageViewVideo == null) {
        break missingId;
      }

      // Last lookup; if both this view and cutoutView are absent, cutoutView is reported because
      // it is checked first.
      id = R.id.recyclerView_largeThumbnail_percentLayout;
      ConstraintLayout recyclerViewLargeThumbnailPercentLayout = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewLargeThumbnailPercentLayout == null) {
        break missingId;
      }

      // Cast only after every lookup passes; a root of another type throws ClassCastException
      // rather than the missing-view message.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      return new RecyclerViewLargeThumbnailItemBinding((ConstraintLayout) rootView, cutoutView,
          frameLayoutDimmer, imageViewLargeThumbnail, imageViewSelection, imageViewVideo,
          recyclerViewLargeThumbnailPercentLayout, rootLayout);
    }
    // Reached only through a break, with id naming the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
