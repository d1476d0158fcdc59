/*
 * Binds the single-album photo screen, which holds only a back button and a RecyclerView.
 * `inflate` and `bind` work as in the other bindings: a binding is built only when both ids are
 * found under a ConstraintLayout root.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of fragment_photo_picker_album_photo.xml: Photo picker: the photos of one album.
 */
public final class FragmentPhotoPickerAlbumPhotoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView buttonBack;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Called only by `bind`, once both lookups have succeeded, so neither field is ever null.
   */
  private FragmentPhotoPickerAlbumPhotoBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView buttonBack, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhotoPickerAlbumPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhotoPickerAlbumPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches by hand afterwards. When `attachToParent` is true, `parent` must
    // be non-null.
    View root = inflater.inflate(R.layout.fragment_photo_picker_album_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhotoPickerAlbumPhotoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Example: if button_back is present but recycler_view is not, `id` is left on
      // R.id.recycler_view. The exception then names that view.
      id = R.id.button_back;
      ImageView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new FragmentPhotoPickerAlbumPhotoBinding((ConstraintLayout) rootView, buttonBack, recyclerView);
    }
    // Reads the resource name through the root's Resources and throws, so no half-built binding is
    // ever returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
