/*
 * Binds the home screen: title, subtitle, a start-backup and a backup-options button, a
 * drop-shadow view and an eject banner container, all under a ConstraintLayout root. inflate
 * builds the tree from fragment_home and passes it to bind. bind fetches the six ids in order,
 * throws on the first one missing, and otherwise calls the private constructor with every view.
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
 * Holds the views of fragment_home.xml.
 */
public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final TextView textViewSubtitle;

  @NonNull
  public final Button buttonStartBackup;

  @NonNull
  public final Button buttonShowBackupOptions;

  /**
   * Typed as plain View, so the layout may use any view class for this id without a cast failure.
   */
  @NonNull
  public final View dropShadowTop;

  /**
   * A nested ConstraintLayout; it is held as a container, so callers work with the banner as a
   * whole, such as its visibility, through this one reference.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutEjectBanner;

  /**
   * Private and reached only from bind, which guarantees every argument is non-null.
   */
  private FragmentHomeBinding(@NonNull ConstraintLayout rootView, @NonNull TextView textViewTitle, @NonNull TextView textViewSubtitle, @NonNull Button buttonStartBackup, @NonNull Button buttonShowBackupOptions, @NonNull View dropShadowTop, @NonNull ConstraintLayout constraintLayoutEjectBanner) {
    this.rootView = rootView;
    this.textViewTitle = textViewTitle;
    this.textViewSubtitle = textViewSubtitle;
    this.buttonStartBackup = buttonStartBackup;
    this.buttonShowBackupOptions = buttonShowBackupOptions;
    this.dropShadowTop = dropShadowTop;
    this.constraintLayoutEjectBanner = constraintLayoutEjectBanner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the return value is this layout's own root; attaching to
    // parent, if asked for, is done separately and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.textViewSubtitle;
      TextView textViewSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSubtitle == null) {
        break missingId;
      }

      id = R.id.buttonStartBackup;
      Button buttonStartBackup = ViewBindings.findChildViewById(rootView, id);
      if (buttonStartBackup == null) {
        break missingId;
      }

      id = R.id.buttonShowBackupOptions;
      Button buttonShowBackupOptions = ViewBindings.findChildViewById(rootView, id);
      if (buttonShowBackupOptions == null) {
        break missingId;
      }

      // Assigned to a View, so no ClassCastException can come from this lookup; only a missing id
      // fails it.
      id = R.id.dropShadowTop;
      View dropShadowTop = ViewBindings.findChildViewById(rootView, id);
      if (dropShadowTop == null) {
        break missingId;
      }

      // Looked up last: if both dropShadowTop and this banner are absent, the error names
      // dropShadowTop.
      id = R.id.constraintLayoutEjectBanner;
      ConstraintLayout constraintLayoutEjectBanner = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutEjectBanner == null) {
        break missingId;
      }

      return new FragmentHomeBinding((ConstraintLayout) rootView, textViewTitle, textViewSubtitle, buttonStartBackup, buttonShowBackupOptions, dropShadowTop, constraintLayoutEjectBanner);
    }
    // Converts the failing int id to its full resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
