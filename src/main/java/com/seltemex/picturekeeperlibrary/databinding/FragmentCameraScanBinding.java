/*
 * Holds typed references to the scan screen's views: a ScanSurfaceView, a capture control, cancel,
 * flash, gallery and scanning-tips buttons, two inference-related image buttons, and a top toolbar
 * with a tint view. Both inflate overloads inflate the layout and hand its root to bind, which
 * finds all ten views and returns a binding, or throws naming the first one that is missing. The
 * root must be a FrameLayout, because bind casts it to that type.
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
import com.seltemex.picturekeeperlibrary.ui.photoTools.camera.scanner.components.ScanSurfaceView;

public final class FragmentCameraScanBinding implements ViewBinding {
  /**
   * The FrameLayout root given to bind; getRoot returns it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView adjustInferenceSettingsButton;

  /**
   * Typed as plain View, so the lookup accepts any view class under this id, and callers get only
   * View methods without a cast.
   */
  @NonNull
  public final View cameraCaptureButton;

  @NonNull
  public final ImageView cancelButton;

  @NonNull
  public final ImageView changeInferenceViewModeButton;

  @NonNull
  public final ConstraintLayout constraintLayoutTopToolbar;

  @NonNull
  public final ImageView flashButton;

  @NonNull
  public final ImageView galleryButton;

  @NonNull
  public final ImageView scanningTipsButton;

  /**
   * bind only checks that a ScanSurfaceView exists under this id; it calls nothing on it, so any
   * setup is left to whoever holds the binding.
   */
  @NonNull
  public final ScanSurfaceView scanSurfaceView;

  @NonNull
  public final View viewTopToolbarBackgroundTint;

  private FragmentCameraScanBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView adjustInferenceSettingsButton, @NonNull View cameraCaptureButton,
      @NonNull ImageView cancelButton, @NonNull ImageView changeInferenceViewModeButton,
      @NonNull ConstraintLayout constraintLayoutTopToolbar, @NonNull ImageView flashButton,
      @NonNull ImageView galleryButton, @NonNull ImageView scanningTipsButton,
      @NonNull ScanSurfaceView scanSurfaceView, @NonNull View viewTopToolbarBackgroundTint) {
    this.rootView = rootView;
    this.adjustInferenceSettingsButton = adjustInferenceSettingsButton;
    this.cameraCaptureButton = cameraCaptureButton;
    this.cancelButton = cancelButton;
    this.changeInferenceViewModeButton = changeInferenceViewModeButton;
    this.constraintLayoutTopToolbar = constraintLayoutTopToolbar;
    this.flashButton = flashButton;
    this.galleryButton = galleryButton;
    this.scanningTipsButton = scanningTipsButton;
    this.scanSurfaceView = scanSurfaceView;
    this.viewTopToolbarBackgroundTint = viewTopToolbarBackgroundTint;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and no attaching; the caller adds the root
   * to a hierarchy.
   */
  @NonNull
  public static FragmentCameraScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches on its own. The root is added to parent only when attachToParent is
   * true, and in that case a null parent makes addView throw NullPointerException.
   */
  @NonNull
  public static FragmentCameraScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_camera_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraScanBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each check leaves id set to the view just tried, so a break reports the first absent id in
    // this order. For example, if flashButton and galleryButton are both missing, only flashButton
    // is named.
    missingId: {
      id = R.id.adjustInferenceSettingsButton;
      ImageView adjustInferenceSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (adjustInferenceSettingsButton == null) {
        break missingId;
      }

      id = R.id.cameraCaptureButton;
      // Because the local is declared as View, this lookup cannot fail on type, only on absence.
      View cameraCaptureButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraCaptureButton == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      ImageView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.changeInferenceViewModeButton;
      ImageView changeInferenceViewModeButton = ViewBindings.findChildViewById(rootView, id);
      if (changeInferenceViewModeButton == null) {
        break missingId;
      }

      id = R.id.constraintLayout_top_toolbar;
      ConstraintLayout constraintLayoutTopToolbar = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutTopToolbar == null) {
        break missingId;
      }

      id = R.id.flashButton;
      ImageView flashButton = ViewBindings.findChildViewById(rootView, id);
      if (flashButton == null) {
        break missingId;
      }

      id = R.id.galleryButton;
      ImageView galleryButton = ViewBindings.findChildViewById(rootView, id);
      if (galleryButton == null) {
        break missingId;
      }

      id = R.id.scanningTipsButton;
      ImageView scanningTipsButton = ViewBindings.findChildViewById(rootView, id);
      if (scanningTipsButton == null) {
        break missingId;
      }

      id = R.id.scanSurfaceView;
      ScanSurfaceView scanSurfaceView = ViewBindings.findChildViewById(rootView, id);
      if (scanSurfaceView == null) {
        break missingId;
      }

      id = R.id.view_top_toolbar_background_tint;
      View viewTopToolbarBackgroundTint = ViewBindings.findChildViewById(rootView, id);
      if (viewTopToolbarBackgroundTint == null) {
        break missingId;
      }

      // Runs only after all ten lookups have returned views; a root that is not a FrameLayout
      // throws ClassCastException at this cast.
      return new FragmentCameraScanBinding((FrameLayout) rootView, adjustInferenceSettingsButton,
          cameraCaptureButton, cancelButton, changeInferenceViewModeButton,
          constraintLayoutTopToolbar, flashButton, galleryButton, scanningTipsButton,
          scanSurfaceView, viewTopToolbarBackgroundTint);
    }
    // id still holds the failed lookup, and getResourceName gives its package:type/entry name for
    // the message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
