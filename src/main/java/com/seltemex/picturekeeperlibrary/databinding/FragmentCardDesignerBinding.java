/*
 * Gives typed access to the card designer screen: its top toolbar, the item and step buttons, the
 * container for the page being edited, a delete button, an embedded text editor and a progress
 * overlay. inflate builds the tree from the layout and always returns through bind. bind looks up
 * thirteen children of the root in a fixed order and stops at the first one that is missing. Every
 * view is a plain field except the text editor. For the editor, bind finds the embedded view and
 * passes it to GreetingCardTextEditorLayoutBinding.bind, and the resulting nested binding becomes
 * a field. The root is a ConstraintLayout, and getRoot returns it with that type.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of fragment_card_designer.xml: The card designer: top bar, the page being edited, page buttons, delete target, text editor and progress overlay.
 */
public final class FragmentCardDesignerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayoutTopToolbar;

  @NonNull
  public final ImageView buttonClose;

  @NonNull
  public final TextView buttonEditItem;

  @NonNull
  public final TextView textViewInstructions;

  @NonNull
  public final TextView buttonAddItem;

  @NonNull
  public final FrameLayout doodleContainer;

  @NonNull
  public final ConstraintLayout constraintLayoutBottomSection;

  @NonNull
  public final TextView buttonPreviousStep;

  @NonNull
  public final TextView buttonNextStep;

  @NonNull
  public final TextView buttonDelete;

  /**
   * This field holds a nested binding, not a view. Its root is the view with id
   * text_editor_layout, so the editor's own children are reached through this object.
   */
  @NonNull
  public final GreetingCardTextEditorLayoutBinding textEditorLayout;

  @NonNull
  public final ConstraintLayout constraintLayoutProgressView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * The constructor is private, so instances come only from bind, which has already confirmed that
   * every argument was found.
   */
  private FragmentCardDesignerBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout constraintLayoutTopToolbar, @NonNull ImageView buttonClose, @NonNull TextView buttonEditItem, @NonNull TextView textViewInstructions, @NonNull TextView buttonAddItem, @NonNull FrameLayout doodleContainer, @NonNull ConstraintLayout constraintLayoutBottomSection, @NonNull TextView buttonPreviousStep, @NonNull TextView buttonNextStep, @NonNull TextView buttonDelete, @NonNull GreetingCardTextEditorLayoutBinding textEditorLayout, @NonNull ConstraintLayout constraintLayoutProgressView, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.constraintLayoutTopToolbar = constraintLayoutTopToolbar;
    this.buttonClose = buttonClose;
    this.buttonEditItem = buttonEditItem;
    this.textViewInstructions = textViewInstructions;
    this.buttonAddItem = buttonAddItem;
    this.doodleContainer = doodleContainer;
    this.constraintLayoutBottomSection = constraintLayoutBottomSection;
    this.buttonPreviousStep = buttonPreviousStep;
    this.buttonNextStep = buttonNextStep;
    this.buttonDelete = buttonDelete;
    this.textEditorLayout = textEditorLayout;
    this.constraintLayoutProgressView = constraintLayoutProgressView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, any layout params written on the layout's root are not resolved against a
   * container. Callers that need them should pass the parent to the three-argument overload.
   */
  @NonNull
  public static FragmentCardDesignerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCardDesignerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here. Attaching is done separately below and needs
    // a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_card_designer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCardDesignerBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the written order, from toolbar to progress bar. When one returns null, break
    // jumps past the return with id still set to it, so the exception names the first missing view
    // only.
    missingId: {
      id = R.id.constraintLayout_top_toolbar;
      ConstraintLayout constraintLayoutTopToolbar = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutTopToolbar == null) {
        break missingId;
      }

      id = R.id.button_close;
      ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.button_edit_item;
      TextView buttonEditItem = ViewBindings.findChildViewById(rootView, id);
      if (buttonEditItem == null) {
        break missingId;
      }

      id = R.id.textView_instructions;
      TextView textViewInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewInstructions == null) {
        break missingId;
      }

      id = R.id.button_add_item;
      TextView buttonAddItem = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddItem == null) {
        break missingId;
      }

      id = R.id.doodle_container;
      FrameLayout doodleContainer = ViewBindings.findChildViewById(rootView, id);
      if (doodleContainer == null) {
        break missingId;
      }

      id = R.id.constraintLayout_bottom_section;
      ConstraintLayout constraintLayoutBottomSection = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutBottomSection == null) {
        break missingId;
      }

      id = R.id.button_previous_step;
      TextView buttonPreviousStep = ViewBindings.findChildViewById(rootView, id);
      if (buttonPreviousStep == null) {
        break missingId;
      }

      id = R.id.button_next_step;
      TextView buttonNextStep = ViewBindings.findChildViewById(rootView, id);
      if (buttonNextStep == null) {
        break missingId;
      }

      id = R.id.button_delete;
      TextView buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.text_editor_layout;
      // The embedded editor is looked up as a plain View, because the next step wraps it in its
      // own binding type rather than storing the view itself.
      View textEditorLayout = ViewBindings.findChildViewById(rootView, id);
      if (textEditorLayout == null) {
        break missingId;
      }
      // The nested binding is built here, before the two progress lookups. Its fields are
      // therefore filled from the found view before the rest of this layout is checked.
      GreetingCardTextEditorLayoutBinding binding_textEditorLayout = GreetingCardTextEditorLayoutBinding.bind(textEditorLayout);

      id = R.id.constraintLayout_progress_view;
      ConstraintLayout constraintLayoutProgressView = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutProgressView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Reaching this line means all thirteen lookups returned non-null. The cast requires the
      // root to be a ConstraintLayout.
      return new FragmentCardDesignerBinding((ConstraintLayout) rootView, constraintLayoutTopToolbar, buttonClose, buttonEditItem, textViewInstructions, buttonAddItem, doodleContainer, constraintLayoutBottomSection, buttonPreviousStep, buttonNextStep, buttonDelete, binding_textEditorLayout, constraintLayoutProgressView, progressBar);
    }
    // getResourceName turns the saved id into its package:type/name string, and the thrown message
    // appends that string to the fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
