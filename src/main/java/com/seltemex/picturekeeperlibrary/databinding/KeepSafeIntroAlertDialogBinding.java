/*
 * Binds an introductory dialog layout whose root is a ScrollView. It exposes a Button, a TextView
 * field named buttonNotNow, a logo image and three text views. inflate delegates to bind, which
 * finds each view below the scrolling root, throws naming the first missing id, and builds the
 * sole instance. The binding itself wires no listeners and sets no text.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class KeepSafeIntroAlertDialogBinding implements ViewBinding {
  /**
   * The scrolling root; getRoot returns it typed as ScrollView, narrowing ViewBinding's View
   * return type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button buttonEnableKeepSafeFreeTrial;

  /**
   * Typed as TextView despite its name, so only TextView methods are available on it without a
   * cast.
   */
  @NonNull
  public final TextView buttonNotNow;

  @NonNull
  public final ImageView imageViewKeepSafeLogo;

  @NonNull
  public final TextView textViewInstructions;

  @NonNull
  public final TextView textViewSubtitle;

  @NonNull
  public final TextView textViewTitle;

  private KeepSafeIntroAlertDialogBinding(@NonNull ScrollView rootView,
      @NonNull Button buttonEnableKeepSafeFreeTrial, @NonNull TextView buttonNotNow,
      @NonNull ImageView imageViewKeepSafeLogo, @NonNull TextView textViewInstructions,
      @NonNull TextView textViewSubtitle, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.buttonEnableKeepSafeFreeTrial = buttonEnableKeepSafeFreeTrial;
    this.buttonNotNow = buttonNotNow;
    this.imageViewKeepSafeLogo = imageViewKeepSafeLogo;
    this.textViewInstructions = textViewInstructions;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static KeepSafeIntroAlertDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeepSafeIntroAlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root; when attachToParent is true, addView on a non-null
    // parent does it afterwards.
    View root = inflater.inflate(R.layout.keep_safe_intro_alert_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeepSafeIntroAlertDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Six lookups run in fixed order; the first null leaves id naming that view and jumps past the
    // return to the error path.
    missingId: {
      id = R.id.button_enable_keep_safe_free_trial;
      Button buttonEnableKeepSafeFreeTrial = ViewBindings.findChildViewById(rootView, id);
      if (buttonEnableKeepSafeFreeTrial == null) {
        break missingId;
      }

      id = R.id.button_not_now;
      TextView buttonNotNow = ViewBindings.findChildViewById(rootView, id);
      if (buttonNotNow == null) {
        break missingId;
      }

      id = R.id.imageView_keep_safe_logo;
      ImageView imageViewKeepSafeLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageViewKeepSafeLogo == null) {
        break missingId;
      }

      id = R.id.textView_instructions;
      TextView textViewInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewInstructions == null) {
        break missingId;
      }

      id = R.id.textView_subtitle;
      TextView textViewSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // Casting to ScrollView assumes the layout's top view is one; any other type fails here with
      // ClassCastException.
      return new KeepSafeIntroAlertDialogBinding((ScrollView) rootView,
          buttonEnableKeepSafeFreeTrial, buttonNotNow, imageViewKeepSafeLogo, textViewInstructions,
          textViewSubtitle, textViewTitle);
    }
    // The message carries the resource name of the first missing view, for example
    // textView_subtitle if every earlier lookup succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
