/*
 * Inflates or wraps the progress_view_with_text_layout layout and exposes its message TextView as
 * a final field. Both inflate methods end in bind, which finds that view by id, throws naming the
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
 * Holds the views of progress_view_with_text_layout.xml.
 */
public final class ProgressViewWithTextLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This is the only child held, so changing the shown message goes through this field's text.
   */
  @NonNull
  public final TextView progressMessageTextView;

  private ProgressViewWithTextLayoutBinding(@NonNull FrameLayout rootView, @NonNull TextView progressMessageTextView) {
    this.rootView = rootView;
    this.progressMessageTextView = progressMessageTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressViewWithTextLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout_ attributes on the root tag are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressViewWithTextLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated against parent without attaching. A true attachToParent adds it by hand
    // and needs parent non-null.
    View root = inflater.inflate(R.layout.progress_view_with_text_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressViewWithTextLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Only one lookup is made. A null result breaks out with id set to
      // R.id.progressMessageTextView.
      id = R.id.progressMessageTextView;
      TextView progressMessageTextView = ViewBindings.findChildViewById(rootView, id);
      if (progressMessageTextView == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new ProgressViewWithTextLayoutBinding((FrameLayout) rootView, progressMessageTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name of the missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
