/*
 * Binds a progress overlay layout, a FrameLayout holding a progress bar, a title and subtitle
 * text, and cancel and skip buttons, to typed final fields. Either inflate overload builds the
 * tree and passes its root to bind, which looks up six child ids in order and throws naming the
 * first one absent; on success all views go to the private constructor.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class ProgressViewWithTextAndCancelButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonSkipToNextStep;

  @NonNull
  public final LinearLayout linearLayoutProgressWithText;

  @NonNull
  public final ProgressBar progressBar2;

  @NonNull
  public final TextView progressMessageSubtitle;

  @NonNull
  public final TextView progressMessageTitle;

  /**
   * Same object as rootView and getRoot(); bind takes it from the root itself rather than by an id
   * lookup, so it can never be the view reported as missing.
   */
  @NonNull
  public final FrameLayout root;

  private ProgressViewWithTextAndCancelButtonLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull Button buttonCancel, @NonNull Button buttonSkipToNextStep,
      @NonNull LinearLayout linearLayoutProgressWithText, @NonNull ProgressBar progressBar2,
      @NonNull TextView progressMessageSubtitle, @NonNull TextView progressMessageTitle,
      @NonNull FrameLayout root) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonSkipToNextStep = buttonSkipToNextStep;
    this.linearLayoutProgressWithText = linearLayoutProgressWithText;
    this.progressBar2 = progressBar2;
    this.progressMessageSubtitle = progressMessageSubtitle;
    this.progressMessageTitle = progressMessageTitle;
    this.root = root;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressViewWithTextAndCancelButtonLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressViewWithTextAndCancelButtonLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's own root comes back; attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.progress_view_with_text_and_cancel_button_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressViewWithTextAndCancelButtonLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run in this order, so if buttonCancel and progressMessageTitle are both absent the
      // message names buttonCancel only.
      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonSkipToNextStep;
      Button buttonSkipToNextStep = ViewBindings.findChildViewById(rootView, id);
      if (buttonSkipToNextStep == null) {
        break missingId;
      }

      id = R.id.linearLayoutProgressWithText;
      LinearLayout linearLayoutProgressWithText = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutProgressWithText == null) {
        break missingId;
      }

      id = R.id.progressBar2;
      ProgressBar progressBar2 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar2 == null) {
        break missingId;
      }

      id = R.id.progressMessageSubtitle;
      TextView progressMessageSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (progressMessageSubtitle == null) {
        break missingId;
      }

      id = R.id.progressMessageTitle;
      TextView progressMessageTitle = ViewBindings.findChildViewById(rootView, id);
      if (progressMessageTitle == null) {
        break missingId;
      }

      // Cast after all six lookups succeed; a root that is not a FrameLayout raises
      // ClassCastException here instead of the missing-view exception.
      FrameLayout root = (FrameLayout) rootView;

      return new ProgressViewWithTextAndCancelButtonLayoutBinding((FrameLayout) rootView, buttonCancel,
          buttonSkipToNextStep, linearLayoutProgressWithText, progressBar2, progressMessageSubtitle,
          progressMessageTitle, root);
    }
    // id still holds the lookup that broke out of the block, turned into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
