/*
 * Holds direct references to the views of the fragment_no_drive layout so callers can reach them
 * without repeated lookups. Callers get an instance through one of the two inflate methods or
 * through bind. inflate builds the view tree from the layout resource and hands its root to bind,
 * which finds all fourteen views under that root and passes them to the private constructor. An
 * instance exists only when every lookup succeeded, so each public field is non-null and stays
 * fixed for the life of the binding. getRoot returns the same ConstraintLayout that bind received.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.seltemex.picturekeeperlibrary.R;

/**
 * Implements ViewBinding so code written against that interface can treat it as a view holder
 * whose getRoot gives the top-level view.
 */
public final class FragmentNoDriveBinding implements ViewBinding {
  /**
   * The top-level view of the layout. bind casts the view it was given to ConstraintLayout, so the
   * layout's root element must be a ConstraintLayout; otherwise bind fails with a
   * ClassCastException, but only after all fourteen lookups have passed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonContactSupportTeam;

  @NonNull
  public final Button buttonDriveHelp;

  @NonNull
  public final CardView cardViewTimeoutInstructions;

  @NonNull
  public final ConstraintLayout constraintLayoutConnectNow;

  @NonNull
  public final ConstraintLayout constraintLayoutConnectNowButtonGroup;

  @NonNull
  public final ConstraintLayout constraintLayoutConnectNowTitleAndSubtitle;

  @NonNull
  public final ConstraintLayout constraintLayoutScanning;

  @NonNull
  public final ImageView imageViewConnectNow;

  /**
   * Typed as the Lottie animation view, so the element with this id must be of that class. A view
   * of another class that carries the same id makes the lookup in bind throw ClassCastException
   * instead of reporting a missing view.
   */
  @NonNull
  public final LottieAnimationView lottieAnimationViewProgress;

  @NonNull
  public final TextView textViewConnectNowSubtitle;

  /**
   * Unlike the other text fields, this one is typed AppCompatTextView. bind assigns its lookup to
   * that type, so at runtime the view under this id must be an AppCompatTextView or a subclass of
   * it.
   */
  @NonNull
  public final AppCompatTextView textViewConnectNowTitle;

  @NonNull
  public final TextView textViewScanningSubtitle;

  @NonNull
  public final TextView textViewScanningTitle;

  @NonNull
  public final TextView textViewVersionNumber;

  /**
   * Private, so bind is the only way to build an instance, and every argument has already passed a
   * null check there.
   */
  private FragmentNoDriveBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonContactSupportTeam, @NonNull Button buttonDriveHelp,
      @NonNull CardView cardViewTimeoutInstructions,
      @NonNull ConstraintLayout constraintLayoutConnectNow,
      @NonNull ConstraintLayout constraintLayoutConnectNowButtonGroup,
      @NonNull ConstraintLayout constraintLayoutConnectNowTitleAndSubtitle,
      @NonNull ConstraintLayout constraintLayoutScanning, @NonNull ImageView imageViewConnectNow,
      @NonNull LottieAnimationView lottieAnimationViewProgress,
      @NonNull TextView textViewConnectNowSubtitle,
      @NonNull AppCompatTextView textViewConnectNowTitle,
      @NonNull TextView textViewScanningSubtitle, @NonNull TextView textViewScanningTitle,
      @NonNull TextView textViewVersionNumber) {
    this.rootView = rootView;
    this.buttonContactSupportTeam = buttonContactSupportTeam;
    this.buttonDriveHelp = buttonDriveHelp;
    this.cardViewTimeoutInstructions = cardViewTimeoutInstructions;
    this.constraintLayoutConnectNow = constraintLayoutConnectNow;
    this.constraintLayoutConnectNowButtonGroup = constraintLayoutConnectNowButtonGroup;
    this.constraintLayoutConnectNowTitleAndSubtitle = constraintLayoutConnectNowTitleAndSubtitle;
    this.constraintLayoutScanning = constraintLayoutScanning;
    this.imageViewConnectNow = imageViewConnectNow;
    this.lottieAnimationViewProgress = lottieAnimationViewProgress;
    this.textViewConnectNowSubtitle = textViewConnectNowSubtitle;
    this.textViewConnectNowTitle = textViewConnectNowTitle;
    this.textViewScanningSubtitle = textViewScanningSubtitle;
    this.textViewScanningTitle = textViewScanningTitle;
    this.textViewVersionNumber = textViewVersionNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflate with no parent and no attaching. With no parent, the inflater has
   * nothing to build the root's LayoutParams from, so the caller supplies layout params when it
   * later adds the root somewhere.
   */
  @NonNull
  public static FragmentNoDriveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null whenever attachToParent is true, because the root is
   * added to it directly.
   */
  @NonNull
  public static FragmentNoDriveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params from parent while still
    // returning the layout's own root rather than parent. Attaching, if requested, is done by the
    // addView call below.
    View root = inflater.inflate(R.layout.fragment_no_drive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required view by id beneath rootView in a fixed order and stops at the first one
   * not found. rootView may come from inflate or from any view tree already inflated from this
   * layout.
   */
  @NonNull
  public static FragmentNoDriveBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by resource name.
    int id;
    // Any break out of this block skips the return and lands on the throw below, with id still
    // holding the id that failed. For example, if button_contact_support_team is found but
    // button_drive_help is not, id is R.id.button_drive_help and no later view is looked up.
    missingId: {
      id = R.id.button_contact_support_team;
      // The generic lookup is cast to the declared type at this assignment. A view with this id
      // but of an unrelated class therefore throws ClassCastException here rather than breaking
      // out of the block.
      Button buttonContactSupportTeam = ViewBindings.findChildViewById(rootView, id);
      if (buttonContactSupportTeam == null) {
        break missingId;
      }

      id = R.id.button_drive_help;
      Button buttonDriveHelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonDriveHelp == null) {
        break missingId;
      }

      id = R.id.cardView_timeout_instructions;
      CardView cardViewTimeoutInstructions = ViewBindings.findChildViewById(rootView, id);
      if (cardViewTimeoutInstructions == null) {
        break missingId;
      }

      id = R.id.constraintLayout_connect_now;
      ConstraintLayout constraintLayoutConnectNow = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutConnectNow == null) {
        break missingId;
      }

      id = R.id.constraintLayout_connect_now_button_group;
      ConstraintLayout constraintLayoutConnectNowButtonGroup = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutConnectNowButtonGroup == null) {
        break missingId;
      }

      id = R.id.constraintLayout_connect_now_title_and_subtitle;
      ConstraintLayout constraintLayoutConnectNowTitleAndSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutConnectNowTitleAndSubtitle == null) {
        break missingId;
      }

      id = R.id.constraintLayout_scanning;
      ConstraintLayout constraintLayoutScanning = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutScanning == null) {
        break missingId;
      }

      id = R.id.imageView_connect_now;
      ImageView imageViewConnectNow = ViewBindings.findChildViewById(rootView, id);
      if (imageViewConnectNow == null) {
        break missingId;
      }

      id = R.id.lottieAnimationView_progress;
      LottieAnimationView lottieAnimationViewProgress = ViewBindings.findChildViewById(rootView, id);
      if (lottieAnimationViewProgress == null) {
        break missingId;
      }

      id = R.id.textView_connect_now_subtitle;
      TextView textViewConnectNowSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewConnectNowSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_connect_now_title;
      AppCompatTextView textViewConnectNowTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewConnectNowTitle == null) {
        break missingId;
      }

      id = R.id.textView_scanning_subtitle;
      TextView textViewScanningSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewScanningSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_scanning_title;
      TextView textViewScanningTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewScanningTitle == null) {
        break missingId;
      }

      id = R.id.textView_version_number;
      TextView textViewVersionNumber = ViewBindings.findChildViewById(rootView, id);
      if (textViewVersionNumber == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned non-null views.
      return new FragmentNoDriveBinding((ConstraintLayout) rootView, buttonContactSupportTeam,
          buttonDriveHelp, cardViewTimeoutInstructions, constraintLayoutConnectNow,
          constraintLayoutConnectNowButtonGroup, constraintLayoutConnectNowTitleAndSubtitle,
          constraintLayoutScanning, imageViewConnectNow, lottieAnimationViewProgress,
          textViewConnectNowSubtitle, textViewConnectNowTitle, textViewScanningSubtitle,
          textViewScanningTitle, textViewVersionNumber);
    }
    // getResourceName gives the id's full name in package:type/entry form, so the message names
    // the exact layout id that is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so a caller never receives a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
