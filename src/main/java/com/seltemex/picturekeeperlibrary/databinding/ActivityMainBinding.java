/*
 * Ties the main activity's views to typed fields: the FrameLayout container, the bottom navigation
 * bar and the shared progress-with-text layout, which is wrapped in its own nested binding.
 * inflate builds the tree and passes its root to bind. bind finds the three views in that order
 * and throws for the first one missing, so no half-filled binding is ever returned.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of activity_main.xml.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final BottomNavigationView bottomNavigationView;

  @NonNull
  public final ProgressViewWithTextLayoutBinding progressViewWithText;

  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container, @NonNull BottomNavigationView bottomNavigationView, @NonNull ProgressViewWithTextLayoutBinding progressViewWithText) {
    this.rootView = rootView;
    this.container = container;
    this.bottomNavigationView = bottomNavigationView;
    this.progressViewWithText = progressViewWithText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and then added by hand, so the returned root is the layout's root;
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // id changes before every lookup; if bottomNavigationView is missing, the block is left with
    // id equal to R.id.bottomNavigationView, after the container lookup has already succeeded.
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.bottomNavigationView;
      BottomNavigationView bottomNavigationView = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationView == null) {
        break missingId;
      }

      id = R.id.progressViewWithText;
      View progressViewWithText = ViewBindings.findChildViewById(rootView, id);
      if (progressViewWithText == null) {
        break missingId;
      }
      // The included layout is looked up as a plain View and wrapped through its own binding's
      // bind.
      ProgressViewWithTextLayoutBinding binding_progressViewWithText = ProgressViewWithTextLayoutBinding.bind(progressViewWithText);

      return new ActivityMainBinding((FrameLayout) rootView, container, bottomNavigationView, binding_progressViewWithText);
    }
    // Turns the int id into its resource name, package:id/entry, so the message says which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
