/*
 * Inflates or wraps the recycler_view_small_thumbnail_item layout and exposes its two image views
 * and title text as final fields. Both inflate methods end in bind. bind finds the three children
 * by id in order, builds the object only when all are present, and otherwise throws naming the
 * first missing one. The root must be a ConstraintLayout.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of recycler_view_small_thumbnail_item.xml: a row for a file without a picture of its own: a small thumbnail, the file's name and its selection mark.
 */
public final class RecyclerViewSmallThumbnailItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageViewSmallThumbnail;

  @NonNull
  public final TextView textViewTitle;

  /**
   * The selection mark and the thumbnail are both ImageViews, so each is kept in its own field
   * under its own id.
   */
  @NonNull
  public final ImageView imageViewSelection;

  private RecyclerViewSmallThumbnailItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageViewSmallThumbnail, @NonNull TextView textViewTitle, @NonNull ImageView imageViewSelection) {
    this.rootView = rootView;
    this.imageViewSmallThumbnail = imageViewSmallThumbnail;
    this.textViewTitle = textViewTitle;
    this.imageViewSelection = imageViewSelection;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * A null parent means no layout params are built for the root, so its layout_ attributes do not
   * take effect.
   */
  @NonNull
  public static RecyclerViewSmallThumbnailItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerViewSmallThumbnailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent for layout params but not attached. Attaching is manual
    // and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.recycler_view_small_thumbnail_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerViewSmallThumbnailItemBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets each failed lookup jump straight to the throw, with id left at the
    // failing view's id.
    missingId: {
      id = R.id.imageViewSmallThumbnail;
      ImageView imageViewSmallThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSmallThumbnail == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The selection image is checked last, so it is named only when the thumbnail and title were
      // both found.
      id = R.id.imageViewSelection;
      ImageView imageViewSelection = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSelection == null) {
        break missingId;
      }

      // All three views exist here. The root must be a ConstraintLayout for the cast to succeed.
      return new RecyclerViewSmallThumbnailItemBinding((ConstraintLayout) rootView, imageViewSmallThumbnail, textViewTitle, imageViewSelection);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A layout lacking any of the three ids fails here with its resource name in the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
