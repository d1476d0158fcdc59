/*
 * Wraps the view tree inflated from fragment_manual_backup_help and exposes five required child
 * views plus the root. The inflate overloads build the tree and hand the root to bind. bind looks
 * up the child ids in order, takes the root itself by cast, and throws a NullPointerException
 * naming the first id it cannot find.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

// This is the binding class (View Binding) for the fragment_manual_backup_help.xml layout file.
// It's used to easily connect the code to the views (UI elements) in that layout.
public final class FragmentManualBackupHelpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView buttonNeedHelp;

  @NonNull
  public final LinearLayout linearLayoutCallSupport;

  @NonNull
  public final LinearLayout linearLayoutEmailSupport;

  @NonNull
  public final LinearLayout linearLayoutMainContentManualBackupHelpFragment;

  @NonNull
  public final LinearLayout linearLayoutQuestions;

  /**
   * Holds the same view as rootView, since bind fills it by casting the root rather than by an id
   * lookup.
   */
  @NonNull
  public final ConstraintLayout rootManualBackupHelpFragment;

  private FragmentManualBackupHelpBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView buttonNeedHelp, @NonNull LinearLayout linearLayoutCallSupport,
      @NonNull LinearLayout linearLayoutEmailSupport,
      @NonNull LinearLayout linearLayoutMainContentManualBackupHelpFragment,
      @NonNull LinearLayout linearLayoutQuestions,
      @NonNull ConstraintLayout rootManualBackupHelpFragment) {
    this.rootView = rootView;
    this.buttonNeedHelp = buttonNeedHelp;
    this.linearLayoutCallSupport = linearLayoutCallSupport;
    this.linearLayoutEmailSupport = linearLayoutEmailSupport;
    this.linearLayoutMainContentManualBackupHelpFragment = linearLayoutMainContentManualBackupHelpFragment;
    this.linearLayoutQuestions = linearLayoutQuestions;
    this.rootManualBackupHelpFragment = rootManualBackupHelpFragment;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManualBackupHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, leaving the root detached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManualBackupHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching, so bind gets the layout's root rather than the parent.
    // Attaching happens through addView, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_manual_backup_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManualBackupHelpBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Each id is set before its lookup, so if linearLayout_email_support is absent, the break at
      // the third check leaves id naming that view and the later lookups are skipped.
      id = R.id.buttonNeedHelp;
      ImageView buttonNeedHelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonNeedHelp == null) {
        break missingId;
      }

      id = R.id.linearLayout_call_support;
      LinearLayout linearLayoutCallSupport = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutCallSupport == null) {
        break missingId;
      }

      id = R.id.linearLayout_email_support;
      LinearLayout linearLayoutEmailSupport = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutEmailSupport == null) {
        break missingId;
      }

      id = R.id.linearLayoutMainContentManualBackupHelpFragment;
      LinearLayout linearLayoutMainContentManualBackupHelpFragment = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutMainContentManualBackupHelpFragment == null) {
        break missingId;
      }

      id = R.id.linearLayout_questions;
      LinearLayout linearLayoutQuestions = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutQuestions == null) {
        break missingId;
      }

      // The root needs no lookup and does not change id. It must be a ConstraintLayout, or a
      // ClassCastException is thrown here.
      ConstraintLayout rootManualBackupHelpFragment = (ConstraintLayout) rootView;

      // Reached only after all five lookups succeed; the root fills both rootView and
      // rootManualBackupHelpFragment.
      return new FragmentManualBackupHelpBinding((ConstraintLayout) rootView, buttonNeedHelp,
          linearLayoutCallSupport, linearLayoutEmailSupport,
          linearLayoutMainContentManualBackupHelpFragment, linearLayoutQuestions,
          rootManualBackupHelpFragment);
    }
    // Turns the failed id into its full resource name so the exception message identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
