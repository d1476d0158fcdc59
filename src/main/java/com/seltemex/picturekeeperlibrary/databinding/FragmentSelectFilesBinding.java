/*
 * Binds the file-selection screen layout to typed fields, including a nested binding for an
 * included progress layout. inflate creates the view tree and hands it to bind. bind looks up nine
 * views in order, stops at the first one absent, and reports that view's resource name in a
 * NullPointerException. The nested ProgressViewWithTextLayoutBinding is built from its view during
 * this same sweep, so it already exists when the outer binding is constructed.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds references only; instances come solely from bind, which fills every field or throws.
 */
public final class FragmentSelectFilesBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final TextView buttonSelectOrDeselectAll;

  @NonNull
  public final TextView buttonStartBackup;

  @NonNull
  public final View horizontalLineBelowToolbar;

  @NonNull
  public final FloatingActionButton infoFab;

  /**
   * Holds a binding object rather than a view; it wraps the view found at
   * R.id.progress_view_with_text.
   */
  @NonNull
  public final ProgressViewWithTextLayoutBinding progressViewWithText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final AppCompatTextView textViewSelectFilesInstructions;

  @NonNull
  public final ConstraintLayout toolbar;

  /**
   * Private, so bind is the only caller, and bind reaches this only after all nine lookups and the
   * nested bind succeed.
   */
  private FragmentSelectFilesBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonBack, @NonNull TextView buttonSelectOrDeselectAll,
      @NonNull TextView buttonStartBackup, @NonNull View horizontalLineBelowToolbar,
      @NonNull FloatingActionButton infoFab,
      @NonNull ProgressViewWithTextLayoutBinding progressViewWithText,
      @NonNull RecyclerView recyclerView,
      @NonNull AppCompatTextView textViewSelectFilesInstructions,
      @NonNull ConstraintLayout toolbar) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonSelectOrDeselectAll = buttonSelectOrDeselectAll;
    this.buttonStartBackup = buttonStartBackup;
    this.horizontalLineBelowToolbar = horizontalLineBelowToolbar;
    this.infoFab = infoFab;
    this.progressViewWithText = progressViewWithText;
    this.recyclerView = recyclerView;
    this.textViewSelectFilesInstructions = textViewSelectFilesInstructions;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectFilesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectFilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params. Attaching stays false so the inflater returns
    // the layout root, not the parent, and bind receives the right view.
    View root = inflater.inflate(R.layout.fragment_select_files, parent, false);
    // A true flag requires a non-null parent, because addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectFilesBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // Lookups run in the order below, and only the first missing id is reported. If both info_fab
    // and toolbar were absent, the message would name info_fab alone.
    missingId: {
      // This lookup uses R.id.buttonBack, while the save-scan layout uses button_back. Each lookup
      // must name the exact id declared in this layout.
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

      id = R.id.button_start_backup;
      TextView buttonStartBackup = ViewBindings.findChildViewById(rootView, id);
      if (buttonStartBackup == null) {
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

      id = R.id.progress_view_with_text;
      // Found as a plain View, because its typed children are reached through the nested binding
      // built next.
      View progressViewWithText = ViewBindings.findChildViewById(rootView, id);
      if (progressViewWithText == null) {
        break missingId;
      }
      // Built before the remaining lookups run. If the nested bind throws, that exception leaves
      // this method before recyclerView, the instructions text or the toolbar is checked.
      ProgressViewWithTextLayoutBinding binding_progressViewWithText = ProgressViewWithTextLayoutBinding.bind(progressViewWithText);

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.textView_select_files_instructions;
      // Typed as AppCompatTextView, so the view at this id must be that class or a subclass, or
      // the assignment throws ClassCastException.
      AppCompatTextView textViewSelectFilesInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewSelectFilesInstructions == null) {
        break missingId;
      }

      id = R.id.toolbar;
      ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root cast runs only after every lookup has succeeded, so a root of another type fails
      // with ClassCastException rather than with the missing-id error.
      return new FragmentSelectFilesBinding((ConstraintLayout) rootView, buttonBack,
          buttonSelectOrDeselectAll, buttonStartBackup, horizontalLineBelowToolbar, infoFab,
          binding_progressViewWithText, recyclerView, textViewSelectFilesInstructions, toolbar);
    }
    // Converts the failing id into a package:id/entry resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
