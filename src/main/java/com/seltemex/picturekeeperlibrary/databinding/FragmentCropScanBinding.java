/*
 * Holds typed references to the crop screen's views: cancel and continue texts, a zoomer card with
 * its image, a bottom section, three frame layouts, an image preview, a PolygonView and a progress
 * text. The inflate overloads build the layout and pass its root to bind, which finds all eleven
 * views in a fixed order and either returns a binding or throws naming the first one absent. The
 * root is cast to ConstraintLayout, so the layout's top element must be one.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.components.PolygonView;

public final class FragmentCropScanBinding implements ViewBinding {
  /**
   * The ConstraintLayout root that bind received; getRoot returns it for the caller to place or
   * return.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The cancel and continue controls are typed as TextView, so a view of any TextView subclass
   * under these ids passes the lookup.
   */
  @NonNull
  public final TextView buttonCancel;

  @NonNull
  public final TextView buttonContinue;

  @NonNull
  public final CardView cardViewZoomer;

  @NonNull
  public final ConstraintLayout constraintLayoutBottomSection;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final FrameLayout holderImageCrop;

  @NonNull
  public final FrameLayout holderImageView;

  @NonNull
  public final ImageView imagePreview;

  @NonNull
  public final ImageView imageViewZoomer;

  /**
   * bind only checks that a PolygonView exists under this id; it does nothing to it.
   */
  @NonNull
  public final PolygonView polygonView;

  @NonNull
  public final TextView textViewProgress;

  /**
   * Private, so instances are created only by bind once every argument has been found.
   */
  private FragmentCropScanBinding(@NonNull ConstraintLayout rootView, @NonNull TextView buttonCancel,
      @NonNull TextView buttonContinue, @NonNull CardView cardViewZoomer,
      @NonNull ConstraintLayout constraintLayoutBottomSection, @NonNull FrameLayout frameLayout,
      @NonNull FrameLayout holderImageCrop, @NonNull FrameLayout holderImageView,
      @NonNull ImageView imagePreview, @NonNull ImageView imageViewZoomer,
      @NonNull PolygonView polygonView, @NonNull TextView textViewProgress) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonContinue = buttonContinue;
    this.cardViewZoomer = cardViewZoomer;
    this.constraintLayoutBottomSection = constraintLayoutBottomSection;
    this.frameLayout = frameLayout;
    this.holderImageCrop = holderImageCrop;
    this.holderImageView = holderImageView;
    this.imagePreview = imagePreview;
    this.imageViewZoomer = imageViewZoomer;
    this.polygonView = polygonView;
    this.textViewProgress = textViewProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and attachToParent false, so the root carries no container layout
   * params and is attached nowhere.
   */
  @NonNull
  public static FragmentCropScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is used by the inflater only to build the root's layout params; the root is added to it
   * only when attachToParent is true, which then requires parent to be non-null.
   */
  @NonNull
  public static FragmentCropScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_crop_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCropScanBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed check breaks out of this block with id holding that view's id, so the statements
    // after the block run only on failure and name the first missing view. For example, if
    // holderImageCrop is absent, id stays R.id.holderImageCrop, and holderImageView and the later
    // views are never looked up.
    missingId: {
      id = R.id.button_cancel;
      TextView buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_continue;
      TextView buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }

      id = R.id.cardView_zoomer;
      CardView cardViewZoomer = ViewBindings.findChildViewById(rootView, id);
      if (cardViewZoomer == null) {
        break missingId;
      }

      id = R.id.constraintLayout_bottom_section;
      ConstraintLayout constraintLayoutBottomSection = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutBottomSection == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.holderImageCrop;
      FrameLayout holderImageCrop = ViewBindings.findChildViewById(rootView, id);
      if (holderImageCrop == null) {
        break missingId;
      }

      id = R.id.holderImageView;
      FrameLayout holderImageView = ViewBindings.findChildViewById(rootView, id);
      if (holderImageView == null) {
        break missingId;
      }

      id = R.id.imagePreview;
      ImageView imagePreview = ViewBindings.findChildViewById(rootView, id);
      if (imagePreview == null) {
        break missingId;
      }

      id = R.id.imageView_zoomer;
      ImageView imageViewZoomer = ViewBindings.findChildViewById(rootView, id);
      if (imageViewZoomer == null) {
        break missingId;
      }

      id = R.id.polygonView;
      // The assignment casts the generic result to PolygonView, so a view of another class under
      // this id throws ClassCastException instead of reaching the null check.
      PolygonView polygonView = ViewBindings.findChildViewById(rootView, id);
      if (polygonView == null) {
        break missingId;
      }

      id = R.id.textView_progress;
      TextView textViewProgress = ViewBindings.findChildViewById(rootView, id);
      if (textViewProgress == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded; the root cast throws ClassCastException if
      // the root is not a ConstraintLayout.
      return new FragmentCropScanBinding((ConstraintLayout) rootView, buttonCancel, buttonContinue,
          cardViewZoomer, constraintLayoutBottomSection, frameLayout, holderImageCrop,
          holderImageView, imagePreview, imageViewZoomer, polygonView, textViewProgress);
    }
    // Converts the failed int id into its package:type/entry resource name, so the thrown message
    // names the view and no partly bound object is returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
