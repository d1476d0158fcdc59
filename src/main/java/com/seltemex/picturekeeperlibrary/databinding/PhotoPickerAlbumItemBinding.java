/*
 * Inflates or wraps the photo_picker_album_item layout and exposes the row's thumbnail image and
 * two text views as final fields. The inflate methods hand their view to bind. bind finds the
 * three children by id in order, throws naming the first missing one, and requires a
 * ConstraintLayout root.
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
 * Holds the views of photo_picker_album_item.xml: Photo picker: one album row.
 */
public final class PhotoPickerAlbumItemBinding implements ViewBinding {
  /**
   * Fixed when bind casts its argument, so a root of another class never reaches this field.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageViewAlbumThumbnail;

  @NonNull
  public final TextView textViewAlbumName;

  @NonNull
  public final TextView textViewAlbumPhotoCount;

  /**
   * The constructor is private and runs only after bind has found all three views, so no field is
   * null.
   */
  private PhotoPickerAlbumItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageViewAlbumThumbnail, @NonNull TextView textViewAlbumName, @NonNull TextView textViewAlbumPhotoCount) {
    this.rootView = rootView;
    this.imageViewAlbumThumbnail = imageViewAlbumThumbnail;
    this.textViewAlbumName = textViewAlbumName;
    this.textViewAlbumPhotoCount = textViewAlbumPhotoCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoPickerAlbumItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are dropped. For a row placed in a list, pass
    // the list as parent through the other overload.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoPickerAlbumItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the row's own root is returned. When attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.photo_picker_album_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoPickerAlbumItemBinding bind(@NonNull View rootView) {
    int id;
    // The thumbnail is checked before the two text views, so a layout lacking all three reports
    // the thumbnail's id.
    missingId: {
      id = R.id.imageView_album_thumbnail;
      ImageView imageViewAlbumThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imageViewAlbumThumbnail == null) {
        break missingId;
      }

      id = R.id.textView_album_name;
      TextView textViewAlbumName = ViewBindings.findChildViewById(rootView, id);
      if (textViewAlbumName == null) {
        break missingId;
      }

      // The photo count view is checked last, so it is reported only when the thumbnail and name
      // views were both found.
      id = R.id.textView_album_photo_count;
      TextView textViewAlbumPhotoCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewAlbumPhotoCount == null) {
        break missingId;
      }

      // All three lookups succeeded. The cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      return new PhotoPickerAlbumItemBinding((ConstraintLayout) rootView, imageViewAlbumThumbnail, textViewAlbumName, textViewAlbumPhotoCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view's resource name goes into the message, so the failing id is readable.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
