/*
 * Holds references to the views of the fragment_restore_picker layout. These are back,
 * select-or-deselect-all and start-restore text controls, an instructions card, a toolbar layout,
 * a floating action button, a recycler view and an included progress layout. inflate builds the
 * layout and passes its root to bind. bind finds each view under that root in a fixed order and
 * throws on the first one absent. The included progress layout is exposed as its own
 * ProgressViewWithTextLayoutBinding, built inside bind from the sub-view found there.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seltemex.picturekeeperlibrary.R;

public final class FragmentRestorePickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final TextView buttonSelectOrDeselectAll;

  @NonNull
  public final TextView buttonStartRestore;

  @NonNull
  public final CardView cardViewInstructions;

  /**
   * Declared as plain View, so a view of any class under this id satisfies the lookup.
   */
  @NonNull
  public final View horizontalLineBelowToolbar;

  @NonNull
  public final FloatingActionButton infoFab;

  @NonNull
  public final LinearLayout linearLayoutMoreInfo;

  /**
   * A nested binding rather than a view. It is built from the view found under the
   * progress_view_with_text id, and the views of that included layout are reached through it.
   */
  @NonNull
  public final ProgressViewWithTextLayoutBinding progressViewWithText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView textViewRestoreInstructions;

  /**
   * Typed ConstraintLayout, so the element with id toolbar must be of that class for the lookup's
   * cast to pass.
   */
  @NonNull
  public final ConstraintLayout toolbar;

  /**
   * Private, so the only instances are the ones bind builds after every outer lookup has
   * succeeded.
   */
  private FragmentRestorePickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonBack, @NonNull TextView buttonSelectOrDeselectAll,
      @NonNull TextView buttonStartRestore, @NonNull CardView cardViewInstructions,
      @NonNull View horizontalLineBelowToolbar, @NonNull FloatingActionButton infoFab,
      @NonNull LinearLayout linearLayoutMoreInfo,
      @NonNull ProgressViewWithTextLayoutBinding progressViewWithText,
      @NonNull RecyclerView recyclerView, @NonNull TextView textViewRestoreInstructions,
      @NonNull ConstraintLayout toolbar) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonSelectOrDeselectAll = buttonSelectOrDeselectAll;
    this.buttonStartRestore = buttonStartRestore;
    this.cardViewInstructions = cardViewInstructions;
    this.horizontalLineBelowToolbar = horizontalLineBelowToolbar;
    this.infoFab = infoFab;
    this.linearLayoutMoreInfo = linearLayoutMoreInfo;
    this.progressViewWithText = progressViewWithText;
    this.recyclerView = recyclerView;
    this.textViewRestoreInstructions = textViewRestoreInstructions;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRestorePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true with a null parent is not allowed, because the root is added to parent
   * directly.
   */
  @NonNull
  public static FragmentRestorePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root layout params from parent, and the method still
    // returns the layout's own root rather than parent.
    View root = inflater.inflate(R.layout.fragment_restore_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRestorePickerBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by resource name.
    int id;
    // Any break lands on the throw below with id set to the outer lookup that failed. The lookups
    // follow field order and stop at the first view not found.
    missingId: {
      id = R.id.buttonBack;
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.button_select_or_deselect_all;
      TextView buttonSelectOrDeselectAll = ViewBindings.findChildViewById(rootView, id);
      if (buttonSelectOrDeselectAll == null) {
        break missingId;
      }

      id = R.id.button_start_restore;
      TextView buttonStartRestore = ViewBindings.findChildViewById(rootView, id);
      if (buttonStartRestore == null) {
        break missingId;
      }

      id = R.id.cardView_instructions;
      CardView cardViewInstructions = ViewBindings.findChildViewById(rootView, id);
      if (cardViewInstructions == null) {
        break missingId;
      }

      id = R.id.horizontal_line_below_toolbar;
      View horizontalLineBelowToolbar = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowToolbar == null) {
        break missingId;
      }

      id = R.id.info_fab;
      FloatingActionButton infoFab = ViewBindings.findChildViewById(rootView, id);
      if (infoFab == null) {
        break missingId;
      }

      id = R.id.linearLayout_more_info;
      LinearLayout linearLayoutMoreInfo = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutMoreInfo == null) {
        break missingId;
      }

      id = R.id.progress_view_with_text;
      // Found as a plain View because it is only handed on to the nested binding's bind. The null
      // check still reports a missing include under this outer id.
      View progressViewWithText = ViewBindings.findChildViewById(rootView, id);
      if (progressViewWithText == null) {
        break missingId;
      }
      // Any exception from the nested bind propagates out of this method before recyclerView,
      // textView_restore_instructions and toolbar are looked up. In that case the failure is
      // reported by the nested binding, not by the throw below.
      ProgressViewWithTextLayoutBinding binding_progressViewWithText = ProgressViewWithTextLayoutBinding.bind(progressViewWithText);

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.textView_restore_instructions;
      TextView textViewRestoreInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewRestoreInstructions == null) {
        break missingId;
      }

      id = R.id.toolbar;
      ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all eleven outer lookups succeeded and the nested binding was built.
      return new FragmentRestorePickerBinding((ConstraintLayout) rootView, buttonBack,
          buttonSelectOrDeselectAll, buttonStartRestore, cardViewInstructions,
          horizontalLineBelowToolbar, infoFab, linearLayoutMoreInfo, binding_progressViewWithText,
          recyclerView, textViewRestoreInstructions, toolbar);
    }
    // getResourceName turns the failed numeric id into its full package:type/entry name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
