/*
 * Binds the save-scan screen layout to typed fields, so callers can reach its eleven views without
 * looking them up again. Callers either inflate the layout through one of the two inflate
 * overloads, which both end in bind, or call bind on a view already inflated from that layout.
 * bind looks up each required view under the root in a fixed order and stops at the first one
 * absent. Because of that, a constructed binding never holds a null field. The root must be a
 * ConstraintLayout, since bind casts it.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ortiz.touchview.TouchImageView;
import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds references to views only; instances come solely from bind, and every field stays fixed
 * after construction.
 */
public final class FragmentSaveScanBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same view that was passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final ImageView buttonPhotoTools;

  @NonNull
  public final ImageView buttonRotate;

  @NonNull
  public final TextView buttonSave;

  @NonNull
  public final ConstraintLayout constraintLayoutBottomSection;

  @NonNull
  public final ConstraintLayout constraintLayoutTopToolbar;

  /**
   * One of two TouchImageView fields; imagePreview and touchImageView come from different ids, and
   * bind fails unless both are present.
   */
  @NonNull
  public final TouchImageView imagePreview;

  @NonNull
  public final RecyclerView recyclerViewPhotoSelector;

  @NonNull
  public final TextView textViewProgress;

  @NonNull
  public final TouchImageView touchImageView;

  @NonNull
  public final View viewTopToolbarBackgroundTint;

  /**
   * Private, so bind is the only way to build an instance, and bind calls this only after every
   * lookup has returned non-null.
   */
  private FragmentSaveScanBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonBack, @NonNull ImageView buttonPhotoTools,
      @NonNull ImageView buttonRotate, @NonNull TextView buttonSave,
      @NonNull ConstraintLayout constraintLayoutBottomSection,
      @NonNull ConstraintLayout constraintLayoutTopToolbar, @NonNull TouchImageView imagePreview,
      @NonNull RecyclerView recyclerViewPhotoSelector, @NonNull TextView textViewProgress,
      @NonNull TouchImageView touchImageView, @NonNull View viewTopToolbarBackgroundTint) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonPhotoTools = buttonPhotoTools;
    this.buttonRotate = buttonRotate;
    this.buttonSave = buttonSave;
    this.constraintLayoutBottomSection = constraintLayoutBottomSection;
    this.constraintLayoutTopToolbar = constraintLayoutTopToolbar;
    this.imagePreview = imagePreview;
    this.recyclerViewPhotoSelector = recyclerViewPhotoSelector;
    this.textViewProgress = textViewProgress;
    this.touchImageView = touchImageView;
    this.viewTopToolbarBackgroundTint = viewTopToolbarBackgroundTint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static FragmentSaveScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSaveScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params that suit it. Attaching
    // stays false so that the inflater returns the inflated root rather than the parent, which is
    // the view bind must receive.
    View root = inflater.inflate(R.layout.fragment_save_scan, parent, false);
    // When attachToParent is true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSaveScanBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // The labeled block lets a failed lookup jump past the constructor call while id still holds
    // the failing id. For example, if button_rotate is absent, the first two lookups succeed, id
    // equals R.id.button_rotate at the break, and the message names that resource.
    missingId: {
      id = R.id.button_back;
      // findChildViewById returns null when no view under the root has the id. The result type
      // comes from the local variable, so a view of the wrong class fails here with
      // ClassCastException rather than with the missing-id error.
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.button_photoTools;
      ImageView buttonPhotoTools = ViewBindings.findChildViewById(rootView, id);
      if (buttonPhotoTools == null) {
        break missingId;
      }

      id = R.id.button_rotate;
      ImageView buttonRotate = ViewBindings.findChildViewById(rootView, id);
      if (buttonRotate == null) {
        break missingId;
      }

      id = R.id.button_save;
      TextView buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.constraintLayout_bottom_section;
      ConstraintLayout constraintLayoutBottomSection = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutBottomSection == null) {
        break missingId;
      }

      id = R.id.constraintLayout_top_toolbar;
      ConstraintLayout constraintLayoutTopToolbar = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutTopToolbar == null) {
        break missingId;
      }

      id = R.id.imagePreview;
      TouchImageView imagePreview = ViewBindings.findChildViewById(rootView, id);
      if (imagePreview == null) {
        break missingId;
      }

      id = R.id.recyclerView_photo_selector;
      RecyclerView recyclerViewPhotoSelector = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewPhotoSelector == null) {
        break missingId;
      }

      id = R.id.textView_progress;
      TextView textViewProgress = ViewBindings.findChildViewById(rootView, id);
      if (textViewProgress == null) {
        break missingId;
      }

      id = R.id.touchImageView;
      TouchImageView touchImageView = ViewBindings.findChildViewById(rootView, id);
      if (touchImageView == null) {
        break missingId;
      }

      id = R.id.view_top_toolbar_background_tint;
      View viewTopToolbarBackgroundTint = ViewBindings.findChildViewById(rootView, id);
      if (viewTopToolbarBackgroundTint == null) {
        break missingId;
      }

      // The cast runs only after all lookups succeed, so a root of another type throws
      // ClassCastException instead of the missing-id error.
      return new FragmentSaveScanBinding((ConstraintLayout) rootView, buttonBack, buttonPhotoTools,
          buttonRotate, buttonSave, constraintLayoutBottomSection, constraintLayoutTopToolbar,
          imagePreview, recyclerViewPhotoSelector, textViewProgress, touchImageView,
          viewTopToolbarBackgroundTint);
    }
    // Turns the numeric id into a resource name of the form package:id/entry, so the exception
    // message says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
