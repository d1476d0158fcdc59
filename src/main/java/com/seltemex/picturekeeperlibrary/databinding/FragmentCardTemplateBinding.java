/*
 * Gives typed access to the template list screen of the card maker: a back button, title, info
 * button, a filter row with three filter buttons, and the template RecyclerView. inflate builds
 * the views and always returns through bind. bind finds the eight children of the root in a fixed
 * order. It stops at the first missing one and throws a NullPointerException naming it; if all are
 * found, it passes them to the private constructor.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of fragment_card_template.xml: Template list of the card maker: back, info, the All / Digital / Print filters and the templates.
 */
public final class FragmentCardTemplateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView buttonBack;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final ImageView buttonTemplateInfo;

  /**
   * The row that holds the filters is exposed on its own, in addition to the three filter buttons
   * below it.
   */
  @NonNull
  public final LinearLayout linearLayoutFilters;

  /**
   * The filter buttons are looked up from the root, not from linearLayoutFilters, so each is found
   * by id anywhere under the root.
   */
  @NonNull
  public final TextView buttonFilterAll;

  @NonNull
  public final TextView buttonFilterDigital;

  @NonNull
  public final TextView buttonFilterPrint;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * The arguments are stored in the same order bind finds them. The constructor is private, so
   * every field is known to be non-null once built.
   */
  private FragmentCardTemplateBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView buttonBack, @NonNull TextView textViewTitle, @NonNull ImageView buttonTemplateInfo, @NonNull LinearLayout linearLayoutFilters, @NonNull TextView buttonFilterAll, @NonNull TextView buttonFilterDigital, @NonNull TextView buttonFilterPrint, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.textViewTitle = textViewTitle;
    this.buttonTemplateInfo = buttonTemplateInfo;
    this.linearLayoutFilters = linearLayoutFilters;
    this.buttonFilterAll = buttonFilterAll;
    this.buttonFilterDigital = buttonFilterDigital;
    this.buttonFilterPrint = buttonFilterPrint;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCardTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, layout params on the layout's root are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCardTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here. If attachToParent is true, a null parent
    // throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_card_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCardTemplateBinding bind(@NonNull View rootView) {
    int id;
    // The first null lookup leaves this block with id still set to it. Only that view is reported,
    // even when several are missing, so the order of checks decides which name appears in the
    // message.
    missingId: {
      id = R.id.button_back;
      ImageView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.textView_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.button_template_info;
      ImageView buttonTemplateInfo = ViewBindings.findChildViewById(rootView, id);
      if (buttonTemplateInfo == null) {
        break missingId;
      }

      id = R.id.linearLayout_filters;
      LinearLayout linearLayoutFilters = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutFilters == null) {
        break missingId;
      }

      id = R.id.button_filter_all;
      TextView buttonFilterAll = ViewBindings.findChildViewById(rootView, id);
      if (buttonFilterAll == null) {
        break missingId;
      }

      id = R.id.button_filter_digital;
      TextView buttonFilterDigital = ViewBindings.findChildViewById(rootView, id);
      if (buttonFilterDigital == null) {
        break missingId;
      }

      id = R.id.button_filter_print;
      TextView buttonFilterPrint = ViewBindings.findChildViewById(rootView, id);
      if (buttonFilterPrint == null) {
        break missingId;
      }

      // findChildViewById searches below the root for this id and takes the first match it meets,
      // so the id must not be reused inside this layout for another view.
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // This line is reached only after all eight lookups succeed. The cast requires the root to
      // be a ConstraintLayout.
      return new FragmentCardTemplateBinding((ConstraintLayout) rootView, buttonBack, textViewTitle, buttonTemplateInfo, linearLayoutFilters, buttonFilterAll, buttonFilterDigital, buttonFilterPrint, recyclerView);
    }
    // The numeric id kept from the failed lookup is resolved to its resource name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
