/*
 * Binds the camera screen: a ConstraintLayout root with a CameraView preview, a back control, and
 * a photo/video SwitchCompat inside a FrameLayout container with one icon per option. It also
 * holds a capture control and a text view for elapsed recording time. inflate produces the tree
 * and passes it to bind, which checks all eight children in field order and builds the holder only
 * when every one is found. A missing child stops the checks at that point and raises a
 * NullPointerException naming its id, so the children after it are never looked up.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.otaliastudios.cameraview.CameraView;
import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of fragment_snap_to_drive.xml: the Snap to drive camera screen.
 */
public final class FragmentSnapToDriveBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The holder only stores this CameraView reference; starting, stopping or tying the camera to a
   * lifecycle is not done here.
   */
  @NonNull
  public final CameraView cameraView;

  @NonNull
  public final ImageView buttonBack;

  /**
   * The container and the switch inside it are bound as separate fields, and both are required
   * even though one holds the other.
   */
  @NonNull
  public final FrameLayout switchContainer;

  @NonNull
  public final SwitchCompat switchSelectPhotoOrVideo;

  @NonNull
  public final ImageView switchOptionPhoto;

  @NonNull
  public final ImageView switchOptionVideo;

  /**
   * The capture control, like buttonBack, is an ImageView, so clicks are handled through listeners
   * set on the view rather than through any button behaviour.
   */
  @NonNull
  public final ImageView buttonCapture;

  @NonNull
  public final TextView textViewRecordingTimeElapsed;

  private FragmentSnapToDriveBinding(@NonNull ConstraintLayout rootView, @NonNull CameraView cameraView, @NonNull ImageView buttonBack, @NonNull FrameLayout switchContainer, @NonNull SwitchCompat switchSelectPhotoOrVideo, @NonNull ImageView switchOptionPhoto, @NonNull ImageView switchOptionVideo, @NonNull ImageView buttonCapture, @NonNull TextView textViewRecordingTimeElapsed) {
    this.rootView = rootView;
    this.cameraView = cameraView;
    this.buttonBack = buttonBack;
    this.switchContainer = switchContainer;
    this.switchSelectPhotoOrVideo = switchSelectPhotoOrVideo;
    this.switchOptionPhoto = switchOptionPhoto;
    this.switchOptionVideo = switchOptionVideo;
    this.buttonCapture = buttonCapture;
    this.textViewRecordingTimeElapsed = textViewRecordingTimeElapsed;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSnapToDriveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached and attaches only on request, so the same method serves callers that add the
   * view themselves and callers that want it added at once; true with a null parent fails at
   * addView.
   */
  @NonNull
  public static FragmentSnapToDriveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_snap_to_drive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSnapToDriveBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.camera_view;
      CameraView cameraView = ViewBindings.findChildViewById(rootView, id);
      if (cameraView == null) {
        break missingId;
      }

      id = R.id.button_back;
      ImageView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.switch_container;
      FrameLayout switchContainer = ViewBindings.findChildViewById(rootView, id);
      if (switchContainer == null) {
        break missingId;
      }

      // The lookup is typed to SwitchCompat, so a framework Switch under this id would fail the
      // assignment with a ClassCastException, since neither class extends the other.
      id = R.id.switch_select_photo_or_video;
      SwitchCompat switchSelectPhotoOrVideo = ViewBindings.findChildViewById(rootView, id);
      if (switchSelectPhotoOrVideo == null) {
        break missingId;
      }

      id = R.id.switch_option_photo;
      ImageView switchOptionPhoto = ViewBindings.findChildViewById(rootView, id);
      if (switchOptionPhoto == null) {
        break missingId;
      }

      id = R.id.switch_option_video;
      ImageView switchOptionVideo = ViewBindings.findChildViewById(rootView, id);
      if (switchOptionVideo == null) {
        break missingId;
      }

      id = R.id.button_capture;
      ImageView buttonCapture = ViewBindings.findChildViewById(rootView, id);
      if (buttonCapture == null) {
        break missingId;
      }

      id = R.id.textView_recording_time_elapsed;
      TextView textViewRecordingTimeElapsed = ViewBindings.findChildViewById(rootView, id);
      if (textViewRecordingTimeElapsed == null) {
        break missingId;
      }

      // All eight lookups have passed at this point; the cast of the root to ConstraintLayout is
      // the last check before the holder exists.
      return new FragmentSnapToDriveBinding((ConstraintLayout) rootView, cameraView, buttonBack, switchContainer, switchSelectPhotoOrVideo, switchOptionPhoto, switchOptionVideo, buttonCapture, textViewRecordingTimeElapsed);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
