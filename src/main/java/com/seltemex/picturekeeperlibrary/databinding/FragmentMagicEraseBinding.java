/*
 * Wraps the view tree inflated from fragment_magic_erase and keeps direct references to its
 * eighteen required child views, so callers never repeat the id lookups. Both inflate overloads
 * create the tree and pass its root to bind. bind resolves each id in a fixed order and builds the
 * instance only when every view is found. A gap stops the lookups at the first missing view and
 * raises a NullPointerException naming that id. Every field is final and set once in the private
 * constructor, so a binding always reflects the single tree it was built from.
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

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.seltemex.picturekeeperlibrary.R;

// This is a binding class for the layout file fragment_magic_erase.xml.
// It's used to easily connect your Java code to the views in that layout file.
public final class FragmentMagicEraseBinding implements ViewBinding {
  /**
   * The top of the inflated tree and the value getRoot returns; it is the same object bind
   * received, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The public view fields below are filled only from lookups that bind has already null-checked,
   * so none is null once a binding exists; they follow the constructor's parameter order.
   */
  @NonNull
  public final ImageView buttonBrushSize;

  @NonNull
  public final TextView buttonCancel;

  @NonNull
  public final ImageView buttonClose;

  @NonNull
  public final TextView buttonDiscard;

  @NonNull
  public final TextView buttonEraseRetryOrSave;

  @NonNull
  public final ImageView buttonRedo;

  @NonNull
  public final ImageView buttonUndo;

  @NonNull
  public final CardView cardViewZoomer;

  @NonNull
  public final ConstraintLayout constraintLayoutBottomSection;

  @NonNull
  public final FrameLayout doodleContainer;

  @NonNull
  public final View horizontalLineBottom;

  @NonNull
  public final ImageView imageViewProgress;

  @NonNull
  public final ImageView imageViewZoomer;

  @NonNull
  public final LottieAnimationView lottieAnimationViewProgress;

  @NonNull
  public final ShimmerFrameLayout shimmerFrameLayout;

  @NonNull
  public final TextView textViewProgress;

  @NonNull
  public final View viewTopToolbarBackgroundTint;

  @NonNull
  public final View zoomerCursorCircle;

  /**
   * Private so that instances come only from bind, which checks every argument for null before
   * calling it.
   */
  private FragmentMagicEraseBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView buttonBrushSize, @NonNull TextView buttonCancel,
      @NonNull ImageView buttonClose, @NonNull TextView buttonDiscard,
      @NonNull TextView buttonEraseRetryOrSave, @NonNull ImageView buttonRedo,
      @NonNull ImageView buttonUndo, @NonNull CardView cardViewZoomer,
      @NonNull ConstraintLayout constraintLayoutBottomSection,
      @NonNull FrameLayout doodleContainer, @NonNull View horizontalLineBottom,
      @NonNull ImageView imageViewProgress, @NonNull ImageView imageViewZoomer,
      @NonNull LottieAnimationView lottieAnimationViewProgress,
      @NonNull ShimmerFrameLayout shimmerFrameLayout, @NonNull TextView textViewProgress,
      @NonNull View viewTopToolbarBackgroundTint, @NonNull View zoomerCursorCircle) {
    this.rootView = rootView;
    this.buttonBrushSize = buttonBrushSize;
    this.buttonCancel = buttonCancel;
    this.buttonClose = buttonClose;
    this.buttonDiscard = buttonDiscard;
    this.buttonEraseRetryOrSave = buttonEraseRetryOrSave;
    this.buttonRedo = buttonRedo;
    this.buttonUndo = buttonUndo;
    this.cardViewZoomer = cardViewZoomer;
    this.constraintLayoutBottomSection = constraintLayoutBottomSection;
    this.doodleContainer = doodleContainer;
    this.horizontalLineBottom = horizontalLineBottom;
    this.imageViewProgress = imageViewProgress;
    this.imageViewZoomer = imageViewZoomer;
    this.lottieAnimationViewProgress = lottieAnimationViewProgress;
    this.shimmerFrameLayout = shimmerFrameLayout;
    this.textViewProgress = textViewProgress;
    this.viewTopToolbarBackgroundTint = viewTopToolbarBackgroundTint;
    this.zoomerCursorCircle = zoomerCursorCircle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the stored root without touching its parent; attaching it is left to inflate or to
    // the caller.
    return rootView;
  }

  @NonNull
  public static FragmentMagicEraseBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the root stays detached and the layout's root element
    // gets no parent-derived layout params until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMagicEraseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true. With attach
    // set, LayoutInflater.inflate would return the parent instead of the layout's root, and bind
    // needs the root itself. The parent is still passed so the root gets fitting layout params.
    View root = inflater.inflate(R.layout.fragment_magic_erase, parent, false);
    // A true attachToParent needs a non-null parent, because addView is then called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMagicEraseBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Each step sets id before its lookup, so a break leaves id holding the view that failed. For
    // example, if button_brush_size is found but button_cancel is not, id equals
    // R.id.button_cancel at the break and the sixteen later lookups are skipped.
    missingId: {
      id = R.id.button_brush_size;
      ImageView buttonBrushSize = ViewBindings.findChildViewById(rootView, id);
      if (buttonBrushSize == null) {
        break missingId;
      }

      id = R.id.button_cancel;
      TextView buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_close;
      ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.button_discard;
      TextView buttonDiscard = ViewBindings.findChildViewById(rootView, id);
      if (buttonDiscard == null) {
        break missingId;
      }

      id = R.id.button_erase_retry_or_save;
      TextView buttonEraseRetryOrSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonEraseRetryOrSave == null) {
        break missingId;
      }

      id = R.id.button_redo;
      ImageView buttonRedo = ViewBindings.findChildViewById(rootView, id);
      if (buttonRedo == null) {
        break missingId;
      }

      id = R.id.button_undo;
      ImageView buttonUndo = ViewBindings.findChildViewById(rootView, id);
      if (buttonUndo == null) {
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

      id = R.id.doodle_container;
      FrameLayout doodleContainer = ViewBindings.findChildViewById(rootView, id);
      if (doodleContainer == null) {
        break missingId;
      }

      id = R.id.horizontal_line_bottom;
      View horizontalLineBottom = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBottom == null) {
        break missingId;
      }

      id = R.id.imageView_progress;
      ImageView imageViewProgress = ViewBindings.findChildViewById(rootView, id);
      if (imageViewProgress == null) {
        break missingId;
      }

      id = R.id.imageView_zoomer;
      ImageView imageViewZoomer = ViewBindings.findChildViewById(rootView, id);
      if (imageViewZoomer == null) {
        break missingId;
      }

      id = R.id.lottieAnimationView_progress;
      LottieAnimationView lottieAnimationViewProgress = ViewBindings.findChildViewById(rootView, id);
      if (lottieAnimationViewProgress == null) {
        break missingId;
      }

      id = R.id.shimmerFrameLayout;
      ShimmerFrameLayout shimmerFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (shimmerFrameLayout == null) {
        break missingId;
      }

      id = R.id.textView_progress;
      TextView textViewProgress = ViewBindings.findChildViewById(rootView, id);
      if (textViewProgress == null) {
        break missingId;
      }

      id = R.id.view_top_toolbar_background_tint;
      View viewTopToolbarBackgroundTint = ViewBindings.findChildViewById(rootView, id);
      if (viewTopToolbarBackgroundTint == null) {
        break missingId;
      }

      id = R.id.zoomer_cursor_circle;
      View zoomerCursorCircle = ViewBindings.findChildViewById(rootView, id);
      if (zoomerCursorCircle == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups returned non-null. The cast requires the layout's
      // root to be a ConstraintLayout; otherwise a ClassCastException escapes here instead of the
      // missing-id error.
      return new FragmentMagicEraseBinding((ConstraintLayout) rootView, buttonBrushSize,
          buttonCancel, buttonClose, buttonDiscard, buttonEraseRetryOrSave, buttonRedo, buttonUndo,
          cardViewZoomer, constraintLayoutBottomSection, doodleContainer, horizontalLineBottom,
          imageViewProgress, imageViewZoomer, lottieAnimationViewProgress, shimmerFrameLayout,
          textViewProgress, viewTopToolbarBackgroundTint, zoomerCursorCircle);
    }
    // getResourceName turns the numeric id into its full package:type/entry name so the message
    // identifies the view; the method never returns normally on this path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
