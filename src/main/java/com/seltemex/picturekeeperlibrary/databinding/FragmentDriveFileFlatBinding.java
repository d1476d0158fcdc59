/*
 * Lets the drive-files screen reach its eleven child views and root through typed final fields
 * instead of repeated id lookups. Both inflate overloads end in bind, and bind is the only caller
 * of the private constructor. bind looks up every required id under the root in a fixed order. It
 * either builds a binding in which every field is non-null, or throws and names the first id it
 * could not find. Callers use getRoot as the fragment's view and the public fields for listeners,
 * text and visibility.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of fragment_drive_file_flat.xml: the drive-files tab: the title, the selection toolbar that replaces it while selecting, the kind tabs, the list, and its empty and loading states.
 */
public final class FragmentDriveFileFlatBinding implements ViewBinding {
  /**
   * Root of the inflated tree, handed out by getRoot. bind casts the view it receives to
   * ConstraintLayout, so a root of any other type fails there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final ConstraintLayout constraintLayoutSelectionToolbar;

  /**
   * Typed as a TextView although named as a button. If a view with this id is not a TextView, the
   * assignment in bind throws ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final TextView buttonCancelSelection;

  @NonNull
  public final TextView textViewSelectionCount;

  @NonNull
  public final ImageView buttonShareSelected;

  @NonNull
  public final ImageView buttonFileInfoSelected;

  @NonNull
  public final ImageView buttonDeleteSelected;

  @NonNull
  public final TabLayout tabLayoutViewMode;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView textViewNoFiles;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Private, so instances come only from bind, which supplies a non-null view for every parameter.
   * The constructor itself checks nothing.
   */
  private FragmentDriveFileFlatBinding(@NonNull ConstraintLayout rootView, @NonNull TextView textViewTitle, @NonNull ConstraintLayout constraintLayoutSelectionToolbar, @NonNull TextView buttonCancelSelection, @NonNull TextView textViewSelectionCount, @NonNull ImageView buttonShareSelected, @NonNull ImageView buttonFileInfoSelected, @NonNull ImageView buttonDeleteSelected, @NonNull TabLayout tabLayoutViewMode, @NonNull RecyclerView recyclerView, @NonNull TextView textViewNoFiles, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.textViewTitle = textViewTitle;
    this.constraintLayoutSelectionToolbar = constraintLayoutSelectionToolbar;
    this.buttonCancelSelection = buttonCancelSelection;
    this.textViewSelectionCount = textViewSelectionCount;
    this.buttonShareSelected = buttonShareSelected;
    this.buttonFileInfoSelected = buttonFileInfoSelected;
    this.buttonDeleteSelected = buttonDeleteSelected;
    this.tabLayoutViewMode = tabLayoutViewMode;
    this.recyclerView = recyclerView;
    this.textViewNoFiles = textViewNoFiles;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDriveFileFlatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDriveFileFlatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, because with true LayoutInflater returns the parent
    // rather than the new root, and bind would then search and cast the wrong view. Passing parent
    // still lets the root's layout params be built for that container.
    View root = inflater.inflate(R.layout.fragment_drive_file_flat, parent, false);
    // Attaching happens by hand after inflation and calls addView on parent, so attachToParent
    // true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDriveFileFlatBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id of the lookup
    // that failed.
    int id;
    missingId: {
      id = R.id.textView_title;
      // findChildViewById searches the views below rootView, not rootView itself, and returns null
      // when none carries the id; each null sends control to the throw.
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.constraintLayout_selection_toolbar;
      ConstraintLayout constraintLayoutSelectionToolbar = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutSelectionToolbar == null) {
        break missingId;
      }

      id = R.id.button_cancel_selection;
      TextView buttonCancelSelection = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancelSelection == null) {
        break missingId;
      }

      id = R.id.textView_selection_count;
      TextView textViewSelectionCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewSelectionCount == null) {
        break missingId;
      }

      id = R.id.button_share_selected;
      ImageView buttonShareSelected = ViewBindings.findChildViewById(rootView, id);
      if (buttonShareSelected == null) {
        break missingId;
      }

      id = R.id.button_file_info_selected;
      ImageView buttonFileInfoSelected = ViewBindings.findChildViewById(rootView, id);
      if (buttonFileInfoSelected == null) {
        break missingId;
      }

      id = R.id.button_delete_selected;
      ImageView buttonDeleteSelected = ViewBindings.findChildViewById(rootView, id);
      if (buttonDeleteSelected == null) {
        break missingId;
      }

      id = R.id.tabLayout_view_mode;
      TabLayout tabLayoutViewMode = ViewBindings.findChildViewById(rootView, id);
      if (tabLayoutViewMode == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.textView_no_files;
      TextView textViewNoFiles = ViewBindings.findChildViewById(rootView, id);
      if (textViewNoFiles == null) {
        break missingId;
      }

      // Lookups run in field order and stop at the first miss. If both textView_title and
      // progressBar were absent, the message would name textView_title only.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new FragmentDriveFileFlatBinding((ConstraintLayout) rootView, textViewTitle, constraintLayoutSelectionToolbar, buttonCancelSelection, textViewSelectionCount, buttonShareSelected, buttonFileInfoSelected, buttonDeleteSelected, tabLayoutViewMode, recyclerView, textViewNoFiles, progressBar);
    }
    // getResourceName turns the int id into its full package:type/entry name, one ending in
    // id/progressBar for example, so the error names the XML id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
