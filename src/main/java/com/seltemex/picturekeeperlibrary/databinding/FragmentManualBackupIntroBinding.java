/*
 * Binds the manual-backup intro's title, message and continue button under a ConstraintLayout
 * root. Callers inflate from fragment_manual_backup_intro or bind an existing root. bind checks
 * the three ids in order before constructing, and it throws on the first one missing.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of fragment_manual_backup_intro.xml: the screen that explains the four steps of a manual backup.
 */
public final class FragmentManualBackupIntroBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final TextView textViewMessage;

  @NonNull
  public final Button buttonContinue;

  /**
   * Private; bind supplies every view after confirming each lookup returned non-null.
   */
  private FragmentManualBackupIntroBinding(@NonNull ConstraintLayout rootView, @NonNull TextView textViewTitle, @NonNull TextView textViewMessage, @NonNull Button buttonContinue) {
    this.rootView = rootView;
    this.textViewTitle = textViewTitle;
    this.textViewMessage = textViewMessage;
    this.buttonContinue = buttonContinue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManualBackupIntroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManualBackupIntroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false so the returned view is the ConstraintLayout root; passing parent only
    // shapes the root's layout params until it is added.
    View root = inflater.inflate(R.layout.fragment_manual_backup_intro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManualBackupIntroBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.textViewMessage;
      TextView textViewMessage = ViewBindings.findChildViewById(rootView, id);
      if (textViewMessage == null) {
        break missingId;
      }

      // Checked last: with both textViewMessage and buttonContinue absent, the error names
      // textViewMessage and this lookup never runs.
      id = R.id.buttonContinue;
      Button buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }

      return new FragmentManualBackupIntroBinding((ConstraintLayout) rootView, textViewTitle, textViewMessage, buttonContinue);
    }
    // getResourceName yields the full package:type/entry name of the first missing id, which
    // becomes part of the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
