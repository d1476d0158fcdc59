package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of scanner_photo_file_recycler_view_item.xml: one page thumbnail in the document scanner's save screen.
 */
public final class ScannerPhotoFileRecyclerViewItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageViewPhotoFile;

  @NonNull
  public final ConstraintLayout constraintLayoutRootView;

  private ScannerPhotoFileRecyclerViewItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageViewPhotoFile, @NonNull ConstraintLayout constraintLayoutRootView) {
    this.rootView = rootView;
    this.imageViewPhotoFile = imageViewPhotoFile;
    this.constraintLayoutRootView = constraintLayoutRootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScannerPhotoFileRecyclerViewItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScannerPhotoFileRecyclerViewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.scanner_photo_file_recycler_view_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScannerPhotoFileRecyclerViewItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imageView_photo_file;
      ImageView imageViewPhotoFile = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPhotoFile == null) {
        break missingId;
      }

      ConstraintLayout constraintLayoutRootView = (ConstraintLayout) rootView;

      return new ScannerPhotoFileRecyclerViewItemBinding((ConstraintLayout) rootView, imageViewPhotoFile, constraintLayoutRootView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
