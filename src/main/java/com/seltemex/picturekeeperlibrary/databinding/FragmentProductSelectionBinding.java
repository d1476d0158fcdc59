/*
 * Holds references to the thirteen views of the fragment_product_selection layout: two radio
 * buttons with their container layouts and name labels, a scroll view, a shop-products layout and
 * several text views. Callers either inflate the layout or bind an existing view tree. bind finds
 * each view by id under the root and passes them to the private constructor, so an instance exists
 * only when all thirteen were found. The class sets no listeners and does not group the two radio
 * buttons.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class FragmentProductSelectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Both button fields are TextViews, so bind requires TextViews under these ids, and callers get
   * TextView methods rather than Button ones.
   */
  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final TextView buttonConfirmSelection;

  @NonNull
  public final ConstraintLayout constraintLayout4In1Selection;

  @NonNull
  public final ConstraintLayout constraintLayoutUbSelection;

  @NonNull
  public final LinearLayout linearLayoutShopProducts;

  /**
   * Each radio button is bound separately by its own id. Nothing in this class changes one radio
   * button's checked state when the other changes.
   */
  @NonNull
  public final RadioButton radioButton4In1;

  @NonNull
  public final RadioButton radioButtonUb;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView textView4In1DriveName;

  @NonNull
  public final TextView textViewColorMayVary;

  @NonNull
  public final TextView textViewPageTitle;

  @NonNull
  public final TextView textViewTopInstructions;

  @NonNull
  public final TextView textViewUbDriveName;

  /**
   * Private constructor; bind calls it only after every argument has passed its null check.
   */
  private FragmentProductSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonBack, @NonNull TextView buttonConfirmSelection,
      @NonNull ConstraintLayout constraintLayout4In1Selection,
      @NonNull ConstraintLayout constraintLayoutUbSelection,
      @NonNull LinearLayout linearLayoutShopProducts, @NonNull RadioButton radioButton4In1,
      @NonNull RadioButton radioButtonUb, @NonNull NestedScrollView scrollView,
      @NonNull TextView textView4In1DriveName, @NonNull TextView textViewColorMayVary,
      @NonNull TextView textViewPageTitle, @NonNull TextView textViewTopInstructions,
      @NonNull TextView textViewUbDriveName) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonConfirmSelection = buttonConfirmSelection;
    this.constraintLayout4In1Selection = constraintLayout4In1Selection;
    this.constraintLayoutUbSelection = constraintLayoutUbSelection;
    this.linearLayoutShopProducts = linearLayoutShopProducts;
    this.radioButton4In1 = radioButton4In1;
    this.radioButtonUb = radioButtonUb;
    this.scrollView = scrollView;
    this.textView4In1DriveName = textView4In1DriveName;
    this.textViewColorMayVary = textViewColorMayVary;
    this.textViewPageTitle = textViewPageTitle;
    this.textViewTopInstructions = textViewTopInstructions;
    this.textViewUbDriveName = textViewUbDriveName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProductSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, since addView is called on it.
   */
  @NonNull
  public static FragmentProductSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the inflater from attaching the view, so it returns the layout's root
    // instead of parent, while parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.fragment_product_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProductSelectionBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by resource name.
    int id;
    // A break from any lookup skips the return and reaches the throw below, carrying the id that
    // failed. Lookups after the first failure are never made.
    missingId: {
      // R.id.buttonBack is also used by the restore picker layout. The lookup covers only
      // rootView's tree, so the two layouts do not interfere when each tree holds its own view
      // with this id.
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

      id = R.id.constraintLayout_4_in_1_selection;
      // The generic result is cast to ConstraintLayout on assignment. A view of another class
      // under this id throws ClassCastException here instead of breaking out.
      ConstraintLayout constraintLayout4In1Selection = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout4In1Selection == null) {
        break missingId;
      }

      id = R.id.constraintLayout_ub_selection;
      ConstraintLayout constraintLayoutUbSelection = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutUbSelection == null) {
        break missingId;
      }

      id = R.id.linearLayout_shop_products;
      LinearLayout linearLayoutShopProducts = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutShopProducts == null) {
        break missingId;
      }

      id = R.id.radioButton_4_in_1;
      RadioButton radioButton4In1 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton4In1 == null) {
        break missingId;
      }

      id = R.id.radioButton_ub;
      RadioButton radioButtonUb = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonUb == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.textView_4_in_1_drive_name;
      TextView textView4In1DriveName = ViewBindings.findChildViewById(rootView, id);
      if (textView4In1DriveName == null) {
        break missingId;
      }

      id = R.id.textView_color_may_vary;
      TextView textViewColorMayVary = ViewBindings.findChildViewById(rootView, id);
      if (textViewColorMayVary == null) {
        break missingId;
      }

      id = R.id.textView_page_title;
      TextView textViewPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPageTitle == null) {
        break missingId;
      }

      id = R.id.textView_top_instructions;
      TextView textViewTopInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewTopInstructions == null) {
        break missingId;
      }

      id = R.id.textView_ub_drive_name;
      TextView textViewUbDriveName = ViewBindings.findChildViewById(rootView, id);
      if (textViewUbDriveName == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups found a view. The root itself must be a
      // ConstraintLayout for the cast to pass.
      return new FragmentProductSelectionBinding((ConstraintLayout) rootView, buttonBack,
          buttonConfirmSelection, constraintLayout4In1Selection, constraintLayoutUbSelection,
          linearLayoutShopProducts, radioButton4In1, radioButtonUb, scrollView, textView4In1DriveName,
          textViewColorMayVary, textViewPageTitle, textViewTopInstructions, textViewUbDriveName);
    }
    // Turns the numeric id of the failed lookup into its full resource name, so the exception
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
