/*
 * Gives typed access to the card preview screen: its close button, title, a TouchImageView for the
 * preview picture, and the Make Changes and Send buttons. The inflate overloads build the tree
 * from the layout and hand the root to bind. bind finds the five children in order and creates the
 * binding only when none is missing. Otherwise it throws a NullPointerException that names the
 * first absent id.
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

import com.ortiz.touchview.TouchImageView;
import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of fragment_card_preview.xml: Preview of a print card: the four pages on one zoomable picture, Make Changes and Send.
 */
public final class FragmentCardPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView buttonClose;

  @NonNull
  public final TextView textViewTitle;

  /**
   * This field is typed as the TouchImageView from the com.ortiz.touchview library rather than a
   * plain ImageView, so callers can use that class's own methods without casting.
   */
  @NonNull
  public final TouchImageView touchImageViewPreview;

  @NonNull
  public final TextView buttonMakeChanges;

  @NonNull
  public final TextView buttonSend;

  /**
   * The constructor stores the views that bind found. It is private, so no caller can build a
   * binding with a missing view.
   */
  private FragmentCardPreviewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView buttonClose, @NonNull TextView textViewTitle, @NonNull TouchImageView touchImageViewPreview, @NonNull TextView buttonMakeChanges, @NonNull TextView buttonSend) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.textViewTitle = textViewTitle;
    this.touchImageViewPreview = touchImageViewPreview;
    this.buttonMakeChanges = buttonMakeChanges;
    this.buttonSend = buttonSend;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCardPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCardPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params at this step. Setting attachToParent to true with a
    // null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_card_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCardPreviewBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup breaks out with id still naming it, so later views are never searched once
    // one is missing.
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

      id = R.id.touchImageView_preview;
      // The generic findChildViewById returns the TouchImageView type directly. If the view
      // carrying this id is of another class, the implicit cast throws ClassCastException.
      TouchImageView touchImageViewPreview = ViewBindings.findChildViewById(rootView, id);
      if (touchImageViewPreview == null) {
        break missingId;
      }

      id = R.id.button_make_changes;
      TextView buttonMakeChanges = ViewBindings.findChildViewById(rootView, id);
      if (buttonMakeChanges == null) {
        break missingId;
      }

      id = R.id.button_send;
      TextView buttonSend = ViewBindings.findChildViewById(rootView, id);
      if (buttonSend == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new FragmentCardPreviewBinding((ConstraintLayout) rootView, buttonClose, textViewTitle, touchImageViewPreview, buttonMakeChanges, buttonSend);
    }
    // The saved id is turned into its resource name, so the message reads like "Missing required
    // view with ID: " followed by the package, the type id and the entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
