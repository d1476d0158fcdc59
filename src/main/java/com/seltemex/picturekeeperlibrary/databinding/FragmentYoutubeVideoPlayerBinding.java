/*
 * Binds the video player screen's layout, including a YouTubePlayerView, to four typed fields.
 * Both inflate methods funnel into bind. bind looks up each child below the root in order, throws
 * naming the first one missing, and otherwise builds the only instance.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentYoutubeVideoPlayerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView buttonClose;

  @NonNull
  public final Button buttonOpenInBrowser;

  @NonNull
  public final TextView textViewPageTitle;

  /**
   * Holds the player view from the androidyoutubeplayer library; this binding only stores the
   * reference and never touches the player's lifecycle.
   */
  @NonNull
  public final YouTubePlayerView youtubePlayerView;

  private FragmentYoutubeVideoPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView buttonClose, @NonNull Button buttonOpenInBrowser,
      @NonNull TextView textViewPageTitle, @NonNull YouTubePlayerView youtubePlayerView) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.buttonOpenInBrowser = buttonOpenInBrowser;
    this.textViewPageTitle = textViewPageTitle;
    this.youtubePlayerView = youtubePlayerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentYoutubeVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching, so no container layout
    // params are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentYoutubeVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater; the root is added with addView
    // afterwards, which needs a non-null parent in that case.
    View root = inflater.inflate(R.layout.fragment_youtube_video_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentYoutubeVideoPlayerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.button_close;
      ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.button_open_in_browser;
      Button buttonOpenInBrowser = ViewBindings.findChildViewById(rootView, id);
      if (buttonOpenInBrowser == null) {
        break missingId;
      }

      // The sign-in layout uses this same id, but each lookup is confined to the tree under this
      // root, so the two never collide.
      id = R.id.textView_page_title;
      TextView textViewPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPageTitle == null) {
        break missingId;
      }

      id = R.id.youtube_player_view;
      YouTubePlayerView youtubePlayerView = ViewBindings.findChildViewById(rootView, id);
      if (youtubePlayerView == null) {
        break missingId;
      }

      // The cast assumes the layout's top view is a ConstraintLayout; any other root type fails
      // here with ClassCastException.
      return new FragmentYoutubeVideoPlayerBinding((ConstraintLayout) rootView, buttonClose,
          buttonOpenInBrowser, textViewPageTitle, youtubePlayerView);
    }
    // Reached only via break, with id naming the first view not found. For example, if
    // button_close is present but button_open_in_browser is absent, the latter is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
