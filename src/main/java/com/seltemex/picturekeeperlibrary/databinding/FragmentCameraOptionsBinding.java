/*
 * Holds typed references to the camera options screen's views: a title, and two card entries, each
 * with an image, a right arrow, a title, instructions and a get-started text, plus a scroll view
 * and an inner constraint layout. Callers either inflate the layout through one of the two inflate
 * methods, both of which end in bind, or pass an already inflated root straight to bind. bind
 * looks up all fifteen child views in a fixed order and builds an instance only when every one is
 * found; otherwise it throws before any instance exists. After construction the object only
 * exposes the views it was given.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class FragmentCameraOptionsBinding implements ViewBinding {
  /**
   * The root that was handed to bind, already cast to ConstraintLayout there; getRoot returns it
   * so a caller can place or return the whole hierarchy.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is final and set once by the constructor, so a binding keeps pointing at the
   * views found when bind ran; a newly inflated hierarchy needs a new binding.
   */
  @NonNull
  public final CardView cardViewPhotoScanner;

  @NonNull
  public final CardView cardViewSnapPhoto;

  @NonNull
  public final ConstraintLayout constraintLayoutInsideScrollView;

  @NonNull
  public final ImageView imageViewPhotoScanner;

  @NonNull
  public final ImageView imageViewPhotoScannerRightArrow;

  @NonNull
  public final ImageView imageViewSnapPhoto;

  @NonNull
  public final ImageView imageViewSnapPhotoRightArrow;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView textViewPhotoScannerGetStarted;

  @NonNull
  public final TextView textViewPhotoScannerInstructions;

  @NonNull
  public final TextView textViewPhotoScannerTitle;

  @NonNull
  public final TextView textViewSnapPhotoGetStarted;

  @NonNull
  public final TextView textViewSnapPhotoInstructions;

  @NonNull
  public final TextView textViewSnapPhotoTitle;

  @NonNull
  public final TextView textViewTitle;

  /**
   * Private, so instances come only from bind, which passes views it has already checked to be
   * non-null.
   */
  private FragmentCameraOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardViewPhotoScanner, @NonNull CardView cardViewSnapPhoto,
      @NonNull ConstraintLayout constraintLayoutInsideScrollView,
      @NonNull ImageView imageViewPhotoScanner,
      @NonNull ImageView imageViewPhotoScannerRightArrow, @NonNull ImageView imageViewSnapPhoto,
      @NonNull ImageView imageViewSnapPhotoRightArrow, @NonNull ScrollView scrollView,
      @NonNull TextView textViewPhotoScannerGetStarted,
      @NonNull TextView textViewPhotoScannerInstructions,
      @NonNull TextView textViewPhotoScannerTitle, @NonNull TextView textViewSnapPhotoGetStarted,
      @NonNull TextView textViewSnapPhotoInstructions, @NonNull TextView textViewSnapPhotoTitle,
      @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.cardViewPhotoScanner = cardViewPhotoScanner;
    this.cardViewSnapPhoto = cardViewSnapPhoto;
    this.constraintLayoutInsideScrollView = constraintLayoutInsideScrollView;
    this.imageViewPhotoScanner = imageViewPhotoScanner;
    this.imageViewPhotoScannerRightArrow = imageViewPhotoScannerRightArrow;
    this.imageViewSnapPhoto = imageViewSnapPhoto;
    this.imageViewSnapPhotoRightArrow = imageViewSnapPhotoRightArrow;
    this.scrollView = scrollView;
    this.textViewPhotoScannerGetStarted = textViewPhotoScannerGetStarted;
    this.textViewPhotoScannerInstructions = textViewPhotoScannerInstructions;
    this.textViewPhotoScannerTitle = textViewPhotoScannerTitle;
    this.textViewSnapPhotoGetStarted = textViewSnapPhotoGetStarted;
    this.textViewSnapPhotoInstructions = textViewSnapPhotoInstructions;
    this.textViewSnapPhotoTitle = textViewSnapPhotoTitle;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is attached
   * nowhere; the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static FragmentCameraOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only so that the root's layout params are resolved against it.
   * The inflater is always told not to attach, and attaching is done here by addView, so the root
   * gets a parent exactly when attachToParent is true. parent must be non-null when attachToParent
   * is true, or addView throws NullPointerException.
   */
  @NonNull
  public static FragmentCameraOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_camera_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose descendants carry the fifteen ids, whether it came from inflate or from
   * elsewhere.
   */
  @NonNull
  public static FragmentCameraOptionsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block with id still holding the id just tried, so the
    // code after the block runs only on failure and names the first missing view in lookup order.
    // For example, if only cardView_snap_photo is absent, the break at its check leaves id =
    // R.id.cardView_snap_photo and the later thirteen lookups are never tried.
    missingId: {
      id = R.id.cardView_photo_scanner;
      // findChildViewById is generic, so its result is cast to the declared type on assignment; a
      // view that has this id but is of another class throws ClassCastException here instead of
      // yielding null.
      CardView cardViewPhotoScanner = ViewBindings.findChildViewById(rootView, id);
      if (cardViewPhotoScanner == null) {
        break missingId;
      }

      id = R.id.cardView_snap_photo;
      CardView cardViewSnapPhoto = ViewBindings.findChildViewById(rootView, id);
      if (cardViewSnapPhoto == null) {
        break missingId;
      }

      id = R.id.constraintLayout_inside_scrollView;
      ConstraintLayout constraintLayoutInsideScrollView = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutInsideScrollView == null) {
        break missingId;
      }

      id = R.id.imageView_photo_scanner;
      ImageView imageViewPhotoScanner = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPhotoScanner == null) {
        break missingId;
      }

      id = R.id.imageView_photo_scanner_right_arrow;
      ImageView imageViewPhotoScannerRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPhotoScannerRightArrow == null) {
        break missingId;
      }

      id = R.id.imageView_snap_photo;
      ImageView imageViewSnapPhoto = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSnapPhoto == null) {
        break missingId;
      }

      id = R.id.imageView_snap_photo_right_arrow;
      ImageView imageViewSnapPhotoRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSnapPhotoRightArrow == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.textView_photo_scanner_get_started;
      TextView textViewPhotoScannerGetStarted = ViewBindings.findChildViewById(rootView, id);
      if (textViewPhotoScannerGetStarted == null) {
        break missingId;
      }

      id = R.id.textView_photo_scanner_instructions;
      TextView textViewPhotoScannerInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewPhotoScannerInstructions == null) {
        break missingId;
      }

      id = R.id.textView_photo_scanner_title;
      TextView textViewPhotoScannerTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPhotoScannerTitle == null) {
        break missingId;
      }

      id = R.id.textView_snap_photo_get_started;
      TextView textViewSnapPhotoGetStarted = ViewBindings.findChildViewById(rootView, id);
      if (textViewSnapPhotoGetStarted == null) {
        break missingId;
      }

      id = R.id.textView_snap_photo_instructions;
      TextView textViewSnapPhotoInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewSnapPhotoInstructions == null) {
        break missingId;
      }

      id = R.id.textView_snap_photo_title;
      TextView textViewSnapPhotoTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSnapPhotoTitle == null) {
        break missingId;
      }

      id = R.id.textView_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded. The cast requires the root itself to be a
      // ConstraintLayout and throws ClassCastException otherwise.
      return new FragmentCameraOptionsBinding((ConstraintLayout) rootView, cardViewPhotoScanner,
          cardViewSnapPhoto, constraintLayoutInsideScrollView, imageViewPhotoScanner,
          imageViewPhotoScannerRightArrow, imageViewSnapPhoto, imageViewSnapPhotoRightArrow,
          scrollView, textViewPhotoScannerGetStarted, textViewPhotoScannerInstructions,
          textViewPhotoScannerTitle, textViewSnapPhotoGetStarted, textViewSnapPhotoInstructions,
          textViewSnapPhotoTitle, textViewTitle);
    }
    // getResourceName turns the int id into its package:type/entry name, so the message shows a
    // readable name instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means a caller never receives a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
