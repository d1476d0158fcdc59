/*
 * Binds the settings screen layout to typed fields: a toolbar ConstraintLayout, a ScrollView with
 * a CardView and an inner ConstraintLayout, eight LinearLayout rows, eight divider views and four
 * TextViews. inflate builds the view tree and passes it to bind. bind looks up all twenty-five
 * required views in a fixed order, aborts at the first one absent, and reports that view's
 * resource name. The constructor is private and is reached only after every lookup succeeds, so a
 * binding instance always has all its fields set. Adding a view to the binding means changing the
 * field, the constructor parameter, the assignment and the lookup together.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds references only; every field is final and set once, by the constructor called from bind.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final CardView cardViewSettings;

  @NonNull
  public final ConstraintLayout constraintLayoutInsideScrollViewSettings;

  @NonNull
  public final ConstraintLayout constraintLayoutToolbar;

  /**
   * Bound from R.id.horizontalLine. Unlike the seven horizontalLineBelow fields, its name ties it
   * to no row, so only the layout shows where it sits.
   */
  @NonNull
  public final View horizontalLine;

  @NonNull
  public final View horizontalLineBelowAccount;

  @NonNull
  public final View horizontalLineBelowBuyDrive;

  @NonNull
  public final View horizontalLineBelowDriveOverview;

  @NonNull
  public final View horizontalLineBelowHelp;

  @NonNull
  public final View horizontalLineBelowProductSelector;

  @NonNull
  public final View horizontalLineBelowRestore;

  @NonNull
  public final View horizontalLineBelowSignOut;

  @NonNull
  public final LinearLayout linearLayoutAccount;

  @NonNull
  public final LinearLayout linearLayoutBuyDrive;

  /**
   * Required like every other row: bind fails if the layout lacks R.id.linearLayoutDevConsole.
   */
  @NonNull
  public final LinearLayout linearLayoutDevConsole;

  @NonNull
  public final LinearLayout linearLayoutDriveOverview;

  @NonNull
  public final LinearLayout linearLayoutHelp;

  @NonNull
  public final LinearLayout linearLayoutProductSelector;

  @NonNull
  public final LinearLayout linearLayoutRestore;

  @NonNull
  public final LinearLayout linearLayoutSignOut;

  /**
   * Bound separately from cardViewSettings and the inner ConstraintLayout. All three must exist,
   * whatever their nesting in the layout.
   */
  @NonNull
  public final ScrollView scrollViewSettings;

  @NonNull
  public final TextView textViewBuyDrive;

  @NonNull
  public final TextView textViewPageTitleSmall;

  @NonNull
  public final TextView textViewProductSelector;

  @NonNull
  public final TextView textViewTitleLarge;

  /**
   * Parameters follow the same order as the lookups in bind and the assignments below. Many
   * parameters share a type, such as the eight View dividers and the eight LinearLayout rows, so
   * swapping two of the same type still compiles but binds the wrong view to a field.
   */
  private FragmentSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonBack, @NonNull CardView cardViewSettings,
      @NonNull ConstraintLayout constraintLayoutInsideScrollViewSettings,
      @NonNull ConstraintLayout constraintLayoutToolbar, @NonNull View horizontalLine,
      @NonNull View horizontalLineBelowAccount, @NonNull View horizontalLineBelowBuyDrive,
      @NonNull View horizontalLineBelowDriveOverview, @NonNull View horizontalLineBelowHelp,
      @NonNull View horizontalLineBelowProductSelector, @NonNull View horizontalLineBelowRestore,
      @NonNull View horizontalLineBelowSignOut, @NonNull LinearLayout linearLayoutAccount,
      @NonNull LinearLayout linearLayoutBuyDrive, @NonNull LinearLayout linearLayoutDevConsole,
      @NonNull LinearLayout linearLayoutDriveOverview, @NonNull LinearLayout linearLayoutHelp,
      @NonNull LinearLayout linearLayoutProductSelector, @NonNull LinearLayout linearLayoutRestore,
      @NonNull LinearLayout linearLayoutSignOut, @NonNull ScrollView scrollViewSettings,
      @NonNull TextView textViewBuyDrive, @NonNull TextView textViewPageTitleSmall,
      @NonNull TextView textViewProductSelector, @NonNull TextView textViewTitleLarge) {
    // Assignments copy the parameters one to one; none of them is checked here, because bind has
    // already rejected nulls.
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.cardViewSettings = cardViewSettings;
    this.constraintLayoutInsideScrollViewSettings = constraintLayoutInsideScrollViewSettings;
    this.constraintLayoutToolbar = constraintLayoutToolbar;
    this.horizontalLine = horizontalLine;
    this.horizontalLineBelowAccount = horizontalLineBelowAccount;
    this.horizontalLineBelowBuyDrive = horizontalLineBelowBuyDrive;
    this.horizontalLineBelowDriveOverview = horizontalLineBelowDriveOverview;
    this.horizontalLineBelowHelp = horizontalLineBelowHelp;
    this.horizontalLineBelowProductSelector = horizontalLineBelowProductSelector;
    this.horizontalLineBelowRestore = horizontalLineBelowRestore;
    this.horizontalLineBelowSignOut = horizontalLineBelowSignOut;
    this.linearLayoutAccount = linearLayoutAccount;
    this.linearLayoutBuyDrive = linearLayoutBuyDrive;
    this.linearLayoutDevConsole = linearLayoutDevConsole;
    this.linearLayoutDriveOverview = linearLayoutDriveOverview;
    this.linearLayoutHelp = linearLayoutHelp;
    this.linearLayoutProductSelector = linearLayoutProductSelector;
    this.linearLayoutRestore = linearLayoutRestore;
    this.linearLayoutSignOut = linearLayoutSignOut;
    this.scrollViewSettings = scrollViewSettings;
    this.textViewBuyDrive = textViewBuyDrive;
    this.textViewPageTitleSmall = textViewPageTitleSmall;
    this.textViewProductSelector = textViewProductSelector;
    this.textViewTitleLarge = textViewTitleLarge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout params match it. Attaching stays false because the
    // inflater would otherwise return the parent, and bind needs the layout root.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    // A true flag requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // The labeled block turns each missing view into a jump to the error path, with id left at the
    // failing lookup. If both linearLayoutHelp and scrollViewSettings are missing, only
    // R.id.linearLayoutHelp is reported, because the break happens at the first null.
    missingId: {
      id = R.id.buttonBack;
      // findChildViewById returns null when no view under the root has this id. Its generic result
      // takes the local variable's type, so a view of the wrong class throws ClassCastException at
      // this assignment.
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.cardViewSettings;
      CardView cardViewSettings = ViewBindings.findChildViewById(rootView, id);
      if (cardViewSettings == null) {
        break missingId;
      }

      id = R.id.constraintLayoutInsideScrollViewSettings;
      ConstraintLayout constraintLayoutInsideScrollViewSettings = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutInsideScrollViewSettings == null) {
        break missingId;
      }

      // Id names in this file mix camel case, such as R.id.cardViewSettings, with underscores,
      // such as R.id.constraintLayout_toolbar. Field names are camel case throughout, so each
      // lookup must use the id exactly as the layout declares it.
      id = R.id.constraintLayout_toolbar;
      ConstraintLayout constraintLayoutToolbar = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutToolbar == null) {
        break missingId;
      }

      id = R.id.horizontalLine;
      View horizontalLine = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLine == null) {
        break missingId;
      }

      // The divider lookups are typed as plain View, so any view class at these ids passes; only
      // presence is checked.
      id = R.id.horizontalLineBelowAccount;
      View horizontalLineBelowAccount = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowAccount == null) {
        break missingId;
      }

      id = R.id.horizontalLineBelowBuyDrive;
      View horizontalLineBelowBuyDrive = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowBuyDrive == null) {
        break missingId;
      }

      id = R.id.horizontalLineBelowDriveOverview;
      View horizontalLineBelowDriveOverview = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowDriveOverview == null) {
        break missingId;
      }

      id = R.id.horizontalLineBelowHelp;
      View horizontalLineBelowHelp = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowHelp == null) {
        break missingId;
      }

      id = R.id.horizontalLineBelowProductSelector;
      View horizontalLineBelowProductSelector = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowProductSelector == null) {
        break missingId;
      }

      id = R.id.horizontalLineBelowRestore;
      View horizontalLineBelowRestore = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowRestore == null) {
        break missingId;
      }

      id = R.id.horizontalLineBelowSignOut;
      View horizontalLineBelowSignOut = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowSignOut == null) {
        break missingId;
      }

      // Rows are typed LinearLayout, so if a row in the layout becomes another layout class, bind
      // fails here with ClassCastException instead of the missing-id error.
      id = R.id.linearLayoutAccount;
      LinearLayout linearLayoutAccount = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutAccount == null) {
        break missingId;
      }

      id = R.id.linearLayoutBuyDrive;
      LinearLayout linearLayoutBuyDrive = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutBuyDrive == null) {
        break missingId;
      }

      id = R.id.linearLayoutDevConsole;
      LinearLayout linearLayoutDevConsole = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutDevConsole == null) {
        break missingId;
      }

      // Uses the underscored id linearLayout_drive_overview, although the matching divider uses
      // R.id.horizontalLineBelowDriveOverview.
      id = R.id.linearLayout_drive_overview;
      LinearLayout linearLayoutDriveOverview = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutDriveOverview == null) {
        break missingId;
      }

      id = R.id.linearLayoutHelp;
      LinearLayout linearLayoutHelp = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutHelp == null) {
        break missingId;
      }

      id = R.id.linearLayout_product_selector;
      LinearLayout linearLayoutProductSelector = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutProductSelector == null) {
        break missingId;
      }

      id = R.id.linearLayoutRestore;
      LinearLayout linearLayoutRestore = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutRestore == null) {
        break missingId;
      }

      id = R.id.linearLayoutSignOut;
      LinearLayout linearLayoutSignOut = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutSignOut == null) {
        break missingId;
      }

      id = R.id.scrollViewSettings;
      ScrollView scrollViewSettings = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewSettings == null) {
        break missingId;
      }

      // The four TextView lookups come last, so a missing text view is reported only when every
      // earlier view is present.
      id = R.id.textView_buy_drive;
      TextView textViewBuyDrive = ViewBindings.findChildViewById(rootView, id);
      if (textViewBuyDrive == null) {
        break missingId;
      }

      id = R.id.textView_page_title_small;
      TextView textViewPageTitleSmall = ViewBindings.findChildViewById(rootView, id);
      if (textViewPageTitleSmall == null) {
        break missingId;
      }

      id = R.id.textView_product_selector;
      TextView textViewProductSelector = ViewBindings.findChildViewById(rootView, id);
      if (textViewProductSelector == null) {
        break missingId;
      }

      id = R.id.textView_title_large;
      TextView textViewTitleLarge = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitleLarge == null) {
        break missingId;
      }

      // The root cast runs only after all twenty-five lookups succeed; a root that is not a
      // ConstraintLayout throws ClassCastException here.
      return new FragmentSettingsBinding((ConstraintLayout) rootView, buttonBack, cardViewSettings,
          constraintLayoutInsideScrollViewSettings, constraintLayoutToolbar, horizontalLine,
          horizontalLineBelowAccount, horizontalLineBelowBuyDrive, horizontalLineBelowDriveOverview,
          horizontalLineBelowHelp, horizontalLineBelowProductSelector, horizontalLineBelowRestore,
          horizontalLineBelowSignOut, linearLayoutAccount, linearLayoutBuyDrive,
          linearLayoutDevConsole, linearLayoutDriveOverview, linearLayoutHelp,
          linearLayoutProductSelector, linearLayoutRestore, linearLayoutSignOut, scrollViewSettings,
          textViewBuyDrive, textViewPageTitleSmall, textViewProductSelector, textViewTitleLarge);
    }
    // Converts the failing numeric id into a package:id/entry resource name, so the exception
    // message states which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
