/*
 * Ties the agreement layout's views to typed fields. inflate builds the tree and passes its root
 * to bind, which looks up the agreement text and then the agree-and-continue button under it. A
 * binding is made only when both are found; otherwise bind throws for the first one missing.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of activity_agreement.xml.
 */
public final class ActivityAgreementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textViewAgreement;

  @NonNull
  public final Button buttonAgreeAndContinue;

  private ActivityAgreementBinding(@NonNull LinearLayout rootView, @NonNull TextView textViewAgreement, @NonNull Button buttonAgreeAndContinue) {
    this.rootView = rootView;
    this.textViewAgreement = textViewAgreement;
    this.buttonAgreeAndContinue = buttonAgreeAndContinue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaches by hand after inflating with attach off, so the returned root is the layout's own
    // root, not parent; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_agreement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAgreementBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so leaving the block early keeps the id of the view that was
    // missing, and the lookups after it never run.
    missingId: {
      id = R.id.textViewAgreement;
      TextView textViewAgreement = ViewBindings.findChildViewById(rootView, id);
      if (textViewAgreement == null) {
        break missingId;
      }

      id = R.id.buttonAgreeAndContinue;
      Button buttonAgreeAndContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonAgreeAndContinue == null) {
        break missingId;
      }

      return new ActivityAgreementBinding((LinearLayout) rootView, textViewAgreement, buttonAgreeAndContinue);
    }
    // For example, with no button in the layout, id is R.id.buttonAgreeAndContinue and the message
    // ends with its full name, package:id/buttonAgreeAndContinue.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
