/*
 * Turns the tool result layout into one object holding typed references to a close button, a
 * title, the result ImageView, a ProgressBar with a progress label, and a row holding retry and
 * save buttons. `inflate` creates the tree from R.layout.fragment_photo_tools_result and calls
 * `bind`, which checks each id in order and builds the binding only when all are present. The
 * binding only holds references; showing or hiding the progress or buttons is left to its callers.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of fragment_photo_tools_result.xml: The result screen of a one-tap AI photo tool: the photo, the progress or error, try again and save.
 */
public final class FragmentPhotoToolsResultBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView buttonClose;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final ImageView imageViewResult;

  /**
   * Looked up under the id progressBar, written in camel case unlike the other ids here. Renaming
   * the view in the layout means renaming this lookup too.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textViewProgress;

  /**
   * The row and its two buttons are bound separately from the root. Callers can show or hide the
   * whole row at once, or act on each button alone.
   */
  @NonNull
  public final LinearLayout linearLayoutButtons;

  @NonNull
  public final TextView buttonRetry;

  @NonNull
  public final TextView buttonSave;

  /**
   * Called only by `bind`, with arguments in field order. Neighbouring TextViews and ImageViews
   * share types, so swapped arguments would compile but bind the wrong views.
   */
  private FragmentPhotoToolsResultBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView buttonClose, @NonNull TextView textViewTitle, @NonNull ImageView imageViewResult, @NonNull ProgressBar progressBar, @NonNull TextView textViewProgress, @NonNull LinearLayout linearLayoutButtons, @NonNull TextView buttonRetry, @NonNull TextView buttonSave) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.textViewTitle = textViewTitle;
    this.imageViewResult = imageViewResult;
    this.progressBar = progressBar;
    this.textViewProgress = textViewProgress;
    this.linearLayoutButtons = linearLayoutButtons;
    this.buttonRetry = buttonRetry;
    this.buttonSave = buttonSave;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhotoToolsResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhotoToolsResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so `root` stays the inflated layout; attaching is left to `addView` below. A
    // true `attachToParent` with a null parent would fail on that call.
    View root = inflater.inflate(R.layout.fragment_photo_tools_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhotoToolsResultBinding bind(@NonNull View rootView) {
    int id;
    // `id` is set before each lookup, so after a break it names the first view that was not found.
    missingId: {
      id = R.id.button_close;
      ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.textView_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.imageView_result;
      ImageView imageViewResult = ViewBindings.findChildViewById(rootView, id);
      if (imageViewResult == null) {
        break missingId;
      }

      // As with every lookup here, a view of another class under this id throws ClassCastException
      // at the assignment instead of reaching the null check.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.textView_progress;
      TextView textViewProgress = ViewBindings.findChildViewById(rootView, id);
      if (textViewProgress == null) {
        break missingId;
      }

      id = R.id.linearLayout_buttons;
      LinearLayout linearLayoutButtons = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutButtons == null) {
        break missingId;
      }

      id = R.id.button_retry;
      TextView buttonRetry = ViewBindings.findChildViewById(rootView, id);
      if (buttonRetry == null) {
        break missingId;
      }

      id = R.id.button_save;
      TextView buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws after all the child lookups have
      // succeeded.
      return new FragmentPhotoToolsResultBinding((ConstraintLayout) rootView, buttonClose, textViewTitle, imageViewResult, progressBar, textViewProgress, linearLayoutButtons, buttonRetry, buttonSave);
    }
    // Builds the message from the missing id's resource name, in package:type/entry form, and
    // throws rather than returning null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
