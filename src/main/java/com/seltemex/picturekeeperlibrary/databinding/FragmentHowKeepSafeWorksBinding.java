/*
 * Binds the views of the fragment_how_keep_safe_works layout to typed fields, so callers get
 * direct references to a close button, a title, a diagram image, three feature rows and two nested
 * constraint layouts. Both inflate overloads end in bind. bind looks up each of the eight required
 * children by id and only then calls the private constructor, so an instance exists only when all
 * of them were found. The root is a ConstraintLayout and is reached through getRoot.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class FragmentHowKeepSafeWorksBinding implements ViewBinding {
  /**
   * The inflated layout's root is kept private and exposed only through getRoot, so callers attach
   * or return the whole hierarchy rather than a single child.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView buttonClose;

  @NonNull
  public final ConstraintLayout constraintLayoutFeatures;

  @NonNull
  public final ConstraintLayout constraintLayoutInsideScrollView;

  @NonNull
  public final ImageView imageViewHowKeepSafeWorksDiagram;

  @NonNull
  public final LinearLayout linearLayoutFeature1;

  @NonNull
  public final LinearLayout linearLayoutFeature2;

  @NonNull
  public final LinearLayout linearLayoutFeature3;

  @NonNull
  public final TextView textViewTitle;

  /**
   * The constructor is private, so bind is the only way in, and bind checks every argument for
   * null first; the references then stay fixed for the life of the binding.
   */
  private FragmentHowKeepSafeWorksBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView buttonClose, @NonNull ConstraintLayout constraintLayoutFeatures,
      @NonNull ConstraintLayout constraintLayoutInsideScrollView,
      @NonNull ImageView imageViewHowKeepSafeWorksDiagram,
      @NonNull LinearLayout linearLayoutFeature1, @NonNull LinearLayout linearLayoutFeature2,
      @NonNull LinearLayout linearLayoutFeature3, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.constraintLayoutFeatures = constraintLayoutFeatures;
    this.constraintLayoutInsideScrollView = constraintLayoutInsideScrollView;
    this.imageViewHowKeepSafeWorksDiagram = imageViewHowKeepSafeWorksDiagram;
    this.linearLayoutFeature1 = linearLayoutFeature1;
    this.linearLayoutFeature2 = linearLayoutFeature2;
    this.linearLayoutFeature3 = linearLayoutFeature3;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHowKeepSafeWorksBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes from the XML are not resolved against any
    // parent, and the caller must attach the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHowKeepSafeWorksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, because attaching through inflate would return the
    // parent instead of the layout's root. The parent only supplies layout params here, and
    // attaching happens through addView below.
    View root = inflater.inflate(R.layout.fragment_how_keep_safe_works, parent, false);
    // Passing attachToParent as true needs a non-null parent, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHowKeepSafeWorksBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A lookup that returns null breaks out of this labelled block with id still holding that
    // view's id. Reaching the return means all eight views were found. Lookups stop at the first
    // miss, so only that one view is reported.
    missingId: {
      id = R.id.buttonClose;
      // findChildViewById searches the children of rootView, so the root's own id is never matched
      // here.
      ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.constraintLayout_features;
      ConstraintLayout constraintLayoutFeatures = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutFeatures == null) {
        break missingId;
      }

      id = R.id.constraintLayout_inside_scrollView;
      ConstraintLayout constraintLayoutInsideScrollView = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutInsideScrollView == null) {
        break missingId;
      }

      id = R.id.imageViewHowKeepSafeWorksDiagram;
      ImageView imageViewHowKeepSafeWorksDiagram = ViewBindings.findChildViewById(rootView, id);
      if (imageViewHowKeepSafeWorksDiagram == null) {
        break missingId;
      }

      id = R.id.linearLayout_feature1;
      LinearLayout linearLayoutFeature1 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutFeature1 == null) {
        break missingId;
      }

      id = R.id.linearLayout_feature2;
      LinearLayout linearLayoutFeature2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutFeature2 == null) {
        break missingId;
      }

      id = R.id.linearLayout_feature3;
      LinearLayout linearLayoutFeature3 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutFeature3 == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The cast requires rootView to be a ConstraintLayout. Any other type throws
      // ClassCastException here, after every lookup has already succeeded.
      return new FragmentHowKeepSafeWorksBinding((ConstraintLayout) rootView, buttonClose,
          constraintLayoutFeatures, constraintLayoutInsideScrollView,
          imageViewHowKeepSafeWorksDiagram, linearLayoutFeature1, linearLayoutFeature2,
          linearLayoutFeature3, textViewTitle);
    }
    // For example, if buttonClose is found but constraintLayout_features is not, id holds
    // R.id.constraintLayout_features and the message ends with its full resource name, in
    // package:id/constraintLayout_features form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
