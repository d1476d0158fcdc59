/*
 * Holds references to the six views of the fragment_permission_video layout, among them
 * ExoPlayer's PlayerView and PlayerControlView. inflate builds the layout and passes its root to
 * bind. bind finds every view under that root, throwing if one is absent, and hands them to the
 * private constructor. getRoot then returns that same root.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentPermissionVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed ImageView even though it acts as the close control, so the lookup in bind needs an
   * ImageView or a subclass under this id.
   */
  @NonNull
  public final ImageView buttonClose;

  /**
   * Nothing in this class attaches a player to either ExoPlayer view; the binding only holds the
   * view references.
   */
  @NonNull
  public final PlayerControlView exoPlayerControlView;

  @NonNull
  public final PlayerView exoPlayerVideoView;

  @NonNull
  public final FrameLayout frameLayoutDimmerView;

  @NonNull
  public final ImageView imageViewReplay;

  @NonNull
  public final TextView textViewPageTitle;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private FragmentPermissionVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView buttonClose, @NonNull PlayerControlView exoPlayerControlView,
      @NonNull PlayerView exoPlayerVideoView, @NonNull FrameLayout frameLayoutDimmerView,
      @NonNull ImageView imageViewReplay, @NonNull TextView textViewPageTitle) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.exoPlayerControlView = exoPlayerControlView;
    this.exoPlayerVideoView = exoPlayerVideoView;
    this.frameLayoutDimmerView = frameLayoutDimmerView;
    this.imageViewReplay = imageViewReplay;
    this.textViewPageTitle = textViewPageTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPermissionVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; otherwise addView is called on it.
   */
  @NonNull
  public static FragmentPermissionVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params from parent, while
    // the returned view is still the layout's own root.
    View root = inflater.inflate(R.layout.fragment_permission_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPermissionVideoBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by resource name.
    int id;
    // Breaking out jumps to the throw with id still set to the lookup that failed. The six lookups
    // run in field order and stop at the first one that is absent.
    missingId: {
      id = R.id.button_close;
      ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.exoPlayerControlView;
      PlayerControlView exoPlayerControlView = ViewBindings.findChildViewById(rootView, id);
      if (exoPlayerControlView == null) {
        break missingId;
      }

      id = R.id.exoPlayerVideoView;
      PlayerView exoPlayerVideoView = ViewBindings.findChildViewById(rootView, id);
      if (exoPlayerVideoView == null) {
        break missingId;
      }

      id = R.id.frameLayout_dimmer_view;
      FrameLayout frameLayoutDimmerView = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutDimmerView == null) {
        break missingId;
      }

      id = R.id.imageView_replay;
      ImageView imageViewReplay = ViewBindings.findChildViewById(rootView, id);
      if (imageViewReplay == null) {
        break missingId;
      }

      id = R.id.textView_page_title;
      TextView textViewPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPageTitle == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed. The cast requires the layout's root to be a
      // ConstraintLayout.
      return new FragmentPermissionVideoBinding((ConstraintLayout) rootView, buttonClose,
          exoPlayerControlView, exoPlayerVideoView, frameLayoutDimmerView, imageViewReplay,
          textViewPageTitle);
    }
    // For example, a missing imageView_replay produces a message that ends with that id's full
    // resource name, with the package and the id type in front of it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
