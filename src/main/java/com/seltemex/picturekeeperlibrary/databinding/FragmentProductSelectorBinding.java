/*
 * Wraps one inflated layout in an object whose final fields give typed access to eighteen views
 * under a ConstraintLayout root. Three options share one shape, each bound as a container, an
 * image, a radio button and a name label, and six further views stand apart from them. inflate
 * builds the view tree and passes its root to bind; bind looks up each view in a fixed order and
 * throws on the first missing id, so an instance exists only when every view was found. The
 * binding holds references only and keeps no selection state.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class FragmentProductSelectorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Both buttons are typed as TextView, so the layout may use a Button or any other TextView
   * subclass for them without changing this class.
   */
  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final TextView buttonConfirmSelection;

  /**
   * The classic, max and ssd options each get four parallel fields; the binding ties none of them
   * together, so the caller has to pair a container with its radio button by name.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutClassicSelection;

  @NonNull
  public final ConstraintLayout constraintLayoutMaxSelection;

  @NonNull
  public final ConstraintLayout constraintLayoutSsdSelection;

  @NonNull
  public final ImageView imageViewClassicSelection;

  @NonNull
  public final ImageView imageViewMaxSelection;

  @NonNull
  public final ImageView imageViewSsdSelection;

  /**
   * No RadioGroup is bound here, so checking one of these buttons does not uncheck the others
   * through this class; any exclusivity must come from the layout or caller code.
   */
  @NonNull
  public final RadioButton radioButtonClassicSelection;

  @NonNull
  public final RadioButton radioButtonMaxSelection;

  @NonNull
  public final RadioButton radioButtonSsdSelection;

  /**
   * A NestedScrollView found among the root's descendants, unlike the root itself, which is a
   * ConstraintLayout.
   */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView textViewClassicSelectionDriveName;

  @NonNull
  public final TextView textViewMaxSelectionDriveName;

  @NonNull
  public final TextView textViewPageTitle;

  /**
   * A plain TextView like the other labels; nothing here sets it apart as a control.
   */
  @NonNull
  public final TextView textViewShopNow;

  @NonNull
  public final TextView textViewSsdSelectionDriveName;

  @NonNull
  public final TextView textViewTopInstructions;

  /**
   * Private so instances come only from bind, after every argument has passed its null check; it
   * stores references without touching the views.
   */
  private FragmentProductSelectorBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonBack, @NonNull TextView buttonConfirmSelection,
      @NonNull ConstraintLayout constraintLayoutClassicSelection,
      @NonNull ConstraintLayout constraintLayoutMaxSelection,
      @NonNull ConstraintLayout constraintLayoutSsdSelection,
      @NonNull ImageView imageViewClassicSelection, @NonNull ImageView imageViewMaxSelection,
      @NonNull ImageView imageViewSsdSelection, @NonNull RadioButton radioButtonClassicSelection,
      @NonNull RadioButton radioButtonMaxSelection, @NonNull RadioButton radioButtonSsdSelection,
      @NonNull NestedScrollView scrollView, @NonNull TextView textViewClassicSelectionDriveName,
      @NonNull TextView textViewMaxSelectionDriveName, @NonNull TextView textViewPageTitle,
      @NonNull TextView textViewShopNow, @NonNull TextView textViewSsdSelectionDriveName,
      @NonNull TextView textViewTopInstructions) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonConfirmSelection = buttonConfirmSelection;
    this.constraintLayoutClassicSelection = constraintLayoutClassicSelection;
    this.constraintLayoutMaxSelection = constraintLayoutMaxSelection;
    this.constraintLayoutSsdSelection = constraintLayoutSsdSelection;
    this.imageViewClassicSelection = imageViewClassicSelection;
    this.imageViewMaxSelection = imageViewMaxSelection;
    this.imageViewSsdSelection = imageViewSsdSelection;
    this.radioButtonClassicSelection = radioButtonClassicSelection;
    this.radioButtonMaxSelection = radioButtonMaxSelection;
    this.radioButtonSsdSelection = radioButtonSsdSelection;
    this.scrollView = scrollView;
    this.textViewClassicSelectionDriveName = textViewClassicSelectionDriveName;
    this.textViewMaxSelectionDriveName = textViewMaxSelectionDriveName;
    this.textViewPageTitle = textViewPageTitle;
    this.textViewShopNow = textViewShopNow;
    this.textViewSsdSelectionDriveName = textViewSsdSelectionDriveName;
    this.textViewTopInstructions = textViewTopInstructions;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProductSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is attached nowhere and its layout_width and
    // layout_height have no container to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProductSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params while attachment is deferred to addView below; with
    // attachToParent true, parent has to be non-null because addView is called on it directly.
    View root = inflater.inflate(R.layout.fragment_product_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProductSelectorBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Order matters only for reporting: if radioButton_max_selection and textView_shop_now were
    // both missing, the block exits at the radio button and the message names only that id.
    missingId: {
      id = R.id.buttonBack;
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.button_confirm_selection;
      TextView buttonConfirmSelection = ViewBindings.findChildViewById(rootView, id);
      if (buttonConfirmSelection == null) {
        break missingId;
      }

      id = R.id.constraintLayout_classic_selection;
      ConstraintLayout constraintLayoutClassicSelection = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutClassicSelection == null) {
        break missingId;
      }

      id = R.id.constraintLayout_max_selection;
      ConstraintLayout constraintLayoutMaxSelection = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutMaxSelection == null) {
        break missingId;
      }

      id = R.id.constraintLayout_ssd_selection;
      ConstraintLayout constraintLayoutSsdSelection = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutSsdSelection == null) {
        break missingId;
      }

      id = R.id.imageView_classic_selection;
      ImageView imageViewClassicSelection = ViewBindings.findChildViewById(rootView, id);
      if (imageViewClassicSelection == null) {
        break missingId;
      }

      id = R.id.imageView_max_selection;
      ImageView imageViewMaxSelection = ViewBindings.findChildViewById(rootView, id);
      if (imageViewMaxSelection == null) {
        break missingId;
      }

      id = R.id.imageView_ssd_selection;
      ImageView imageViewSsdSelection = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSsdSelection == null) {
        break missingId;
      }

      id = R.id.radioButton_classic_selection;
      RadioButton radioButtonClassicSelection = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonClassicSelection == null) {
        break missingId;
      }

      id = R.id.radioButton_max_selection;
      RadioButton radioButtonMaxSelection = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonMaxSelection == null) {
        break missingId;
      }

      id = R.id.radioButton_ssd_selection;
      RadioButton radioButtonSsdSelection = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonSsdSelection == null) {
        break missingId;
      }

      // Typed as NestedScrollView, so the view with this id must be that class or a subclass, or
      // the assignment throws ClassCastException.
      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.textView_classic_selection_drive_name;
      TextView textViewClassicSelectionDriveName = ViewBindings.findChildViewById(rootView, id);
      if (textViewClassicSelectionDriveName == null) {
        break missingId;
      }

      id = R.id.textView_max_selection_drive_name;
      TextView textViewMaxSelectionDriveName = ViewBindings.findChildViewById(rootView, id);
      if (textViewMaxSelectionDriveName == null) {
        break missingId;
      }

      id = R.id.textView_page_title;
      TextView textViewPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPageTitle == null) {
        break missingId;
      }

      id = R.id.textView_shop_now;
      TextView textViewShopNow = ViewBindings.findChildViewById(rootView, id);
      if (textViewShopNow == null) {
        break missingId;
      }

      id = R.id.textView_ssd_selection_drive_name;
      TextView textViewSsdSelectionDriveName = ViewBindings.findChildViewById(rootView, id);
      if (textViewSsdSelectionDriveName == null) {
        break missingId;
      }

      id = R.id.textView_top_instructions;
      TextView textViewTopInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewTopInstructions == null) {
        break missingId;
      }

      // Runs only after all eighteen lookups succeed; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new FragmentProductSelectorBinding((ConstraintLayout) rootView, buttonBack,
          buttonConfirmSelection, constraintLayoutClassicSelection, constraintLayoutMaxSelection,
          constraintLayoutSsdSelection, imageViewClassicSelection, imageViewMaxSelection,
          imageViewSsdSelection, radioButtonClassicSelection, radioButtonMaxSelection,
          radioButtonSsdSelection, scrollView, textViewClassicSelectionDriveName,
          textViewMaxSelectionDriveName, textViewPageTitle, textViewShopNow,
          textViewSsdSelectionDriveName, textViewTopInstructions);
    }
    // Turns the numeric id into its package:type/entry name, so a missing
    // textView_top_instructions produces a message ending in :id/textView_top_instructions.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
