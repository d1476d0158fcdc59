package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of swipeable_media_page_item.xml: one page of the full-screen viewer: the photo or a video's first frame, the video itself, its play button, and the name shown for other files.
 */
public final class SwipeableMediaPageItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imageViewMedia;

  @NonNull
  public final VideoView videoView;

  @NonNull
  public final ImageView imageViewPlay;

  @NonNull
  public final TextView textViewFileName;

  private SwipeableMediaPageItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView imageViewMedia, @NonNull VideoView videoView, @NonNull ImageView imageViewPlay, @NonNull TextView textViewFileName) {
    this.rootView = rootView;
    this.imageViewMedia = imageViewMedia;
    this.videoView = videoView;
    this.imageViewPlay = imageViewPlay;
    this.textViewFileName = textViewFileName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwipeableMediaPageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwipeableMediaPageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.swipeable_media_page_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwipeableMediaPageItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imageViewMedia;
      ImageView imageViewMedia = ViewBindings.findChildViewById(rootView, id);
      if (imageViewMedia == null) {
        break missingId;
      }

      id = R.id.videoView;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      id = R.id.imageViewPlay;
      ImageView imageViewPlay = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPlay == null) {
        break missingId;
      }

      id = R.id.textViewFileName;
      TextView textViewFileName = ViewBindings.findChildViewById(rootView, id);
      if (textViewFileName == null) {
        break missingId;
      }

      return new SwipeableMediaPageItemBinding((FrameLayout) rootView, imageViewMedia, videoView, imageViewPlay, textViewFileName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
