/*
 * Inflates or wraps the recycler_view_header_asset_item layout and exposes its header TextView as
 * a final field. Both inflate methods end in bind, which finds the view by id, throws naming the
 * id if absent, and requires a FrameLayout root.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of recycler_view_header_asset_item.xml: the date header row of the drive-files list.
 */
public final class RecyclerViewHeaderAssetItemBinding implements ViewBinding {
  /**
   * Fixed by bind's cast, so any other root type fails there.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView textViewHeader;

  private RecyclerViewHeaderAssetItemBinding(@NonNull FrameLayout rootView, @NonNull TextView textViewHeader) {
    this.rootView = rootView;
    this.textViewHeader = textViewHeader;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerViewHeaderAssetItemBinding inflate(@NonNull LayoutInflater inflater) {
    // For an adapter row, the three-argument overload with the list as parent and attachToParent
    // false keeps the root's layout_ attributes. RecyclerView adds item views itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerViewHeaderAssetItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so the returned view is this layout's root even when a parent is
    // given.
    View root = inflater.inflate(R.layout.recycler_view_header_asset_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerViewHeaderAssetItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The single required lookup. If textViewHeader is absent, the break skips construction.
      id = R.id.textViewHeader;
      TextView textViewHeader = ViewBindings.findChildViewById(rootView, id);
      if (textViewHeader == null) {
        break missingId;
      }

      // The object is built only with a non-null header view and a FrameLayout root.
      return new RecyclerViewHeaderAssetItemBinding((FrameLayout) rootView, textViewHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception text names the missing id by resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
