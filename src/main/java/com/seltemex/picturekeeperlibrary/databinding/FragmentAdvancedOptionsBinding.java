/*
 * Holds typed references to the views of the fragment_advanced_options layout, so callers can
 * reach them without their own id lookups. A caller gets an instance from one of the inflate
 * methods, which build the view tree and pass it on, or from bind, which takes an existing tree.
 * bind looks up each required child by id in a fixed order. It reaches the private constructor
 * only when every lookup succeeds; otherwise it throws and no binding exists. After that, the
 * instance only hands out the same view objects.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class FragmentAdvancedOptionsBinding implements ViewBinding {
  /**
   * The top view of the bound tree. bind receives it as a plain View and casts it, so a root that
   * is not a ConstraintLayout throws ClassCastException, but only after every child lookup has
   * succeeded.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field is final and written once by the private constructor. Because bind
   * checks every lookup for null before calling it, none of these fields can hold null once a
   * binding exists.
   */
  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ConstraintLayout constraintLayoutAlternateFilePicker;

  @NonNull
  public final ConstraintLayout constraintLayoutCloneBackup;

  @NonNull
  public final ConstraintLayout constraintLayoutInsideScrollViewSettings;

  @NonNull
  public final ConstraintLayout constraintLayoutReset;

  @NonNull
  public final View horizontalLineBelowAlternateFileViewer;

  @NonNull
  public final View horizontalLineBelowCloneBackup;

  @NonNull
  public final ImageView imageButtonReset;

  @NonNull
  public final ScrollView scrollViewSettings;

  @NonNull
  public final SwitchCompat switchAlternateFilePicker;

  @NonNull
  public final SwitchCompat switchCloneBackup;

  @NonNull
  public final TextView textViewAlternateFilePickerSubtitle;

  @NonNull
  public final TextView textViewAlternateFilePickerTitle;

  @NonNull
  public final TextView textViewCloneBackupSubtitle;

  @NonNull
  public final TextView textViewCloneBackupTitle;

  @NonNull
  public final TextView textViewPageTitle;

  @NonNull
  public final TextView textViewResetSubtitle;

  @NonNull
  public final TextView textViewResetTitle;

  /**
   * Private, so every instance comes through bind, which owns the null checks; the constructor
   * stores its arguments as given and checks nothing itself.
   */
  private FragmentAdvancedOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonBack, @NonNull CardView cardView,
      @NonNull ConstraintLayout constraintLayoutAlternateFilePicker,
      @NonNull ConstraintLayout constraintLayoutCloneBackup,
      @NonNull ConstraintLayout constraintLayoutInsideScrollViewSettings,
      @NonNull ConstraintLayout constraintLayoutReset,
      @NonNull View horizontalLineBelowAlternateFileViewer,
      @NonNull View horizontalLineBelowCloneBackup, @NonNull ImageView imageButtonReset,
      @NonNull ScrollView scrollViewSettings, @NonNull SwitchCompat switchAlternateFilePicker,
      @NonNull SwitchCompat switchCloneBackup,
      @NonNull TextView textViewAlternateFilePickerSubtitle,
      @NonNull TextView textViewAlternateFilePickerTitle,
      @NonNull TextView textViewCloneBackupSubtitle, @NonNull TextView textViewCloneBackupTitle,
      @NonNull TextView textViewPageTitle, @NonNull TextView textViewResetSubtitle,
      @NonNull TextView textViewResetTitle) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.cardView = cardView;
    this.constraintLayoutAlternateFilePicker = constraintLayoutAlternateFilePicker;
    this.constraintLayoutCloneBackup = constraintLayoutCloneBackup;
    this.constraintLayoutInsideScrollViewSettings = constraintLayoutInsideScrollViewSettings;
    this.constraintLayoutReset = constraintLayoutReset;
    this.horizontalLineBelowAlternateFileViewer = horizontalLineBelowAlternateFileViewer;
    this.horizontalLineBelowCloneBackup = horizontalLineBelowCloneBackup;
    this.imageButtonReset = imageButtonReset;
    this.scrollViewSettings = scrollViewSettings;
    this.switchAlternateFilePicker = switchAlternateFilePicker;
    this.switchCloneBackup = switchCloneBackup;
    this.textViewAlternateFilePickerSubtitle = textViewAlternateFilePickerSubtitle;
    this.textViewAlternateFilePickerTitle = textViewAlternateFilePickerTitle;
    this.textViewCloneBackupSubtitle = textViewCloneBackupSubtitle;
    this.textViewCloneBackupTitle = textViewCloneBackupTitle;
    this.textViewPageTitle = textViewPageTitle;
    this.textViewResetSubtitle = textViewResetSubtitle;
    this.textViewResetTitle = textViewResetTitle;
  }

  /**
   * Returns the root stored at construction, the same object on each call, so adding it to a
   * parent or reading its children acts on the live tree.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAdvancedOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params for the root, and false
    // keeps this path from touching any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAdvancedOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build the root's layout params from it. Attaching
    // is always refused here and done below by hand, so the returned View is the layout's own root
    // rather than the parent.
    View root = inflater.inflate(R.layout.fragment_advanced_options, parent, false);
    // When attachToParent is true the parent must be non-null, since it is dereferenced on the
    // next line; with false, a null parent is allowed.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so a missing child throws even though the root has already
    // been added to the parent.
    return bind(root);
  }

  /**
   * Accepts any already-built tree; the id lookups and the root cast decide whether it fits this
   * layout.
   */
  @NonNull
  public static FragmentAdvancedOptionsBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // A break out of this labeled block skips the return, so control reaches the throw below only
    // when a lookup came back null.
    missingId: {
      // id is overwritten before each lookup, so at a break it holds the id of the view that was
      // just not found, never an earlier one.
      id = R.id.buttonBack;
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.constraintLayout_alternate_file_picker;
      ConstraintLayout constraintLayoutAlternateFilePicker = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutAlternateFilePicker == null) {
        break missingId;
      }

      id = R.id.constraintLayout_clone_backup;
      ConstraintLayout constraintLayoutCloneBackup = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutCloneBackup == null) {
        break missingId;
      }

      id = R.id.constraintLayoutInsideScrollViewSettings;
      ConstraintLayout constraintLayoutInsideScrollViewSettings = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutInsideScrollViewSettings == null) {
        break missingId;
      }

      id = R.id.constraintLayout_reset;
      ConstraintLayout constraintLayoutReset = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutReset == null) {
        break missingId;
      }

      id = R.id.horizontalLineBelowAlternateFileViewer;
      View horizontalLineBelowAlternateFileViewer = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowAlternateFileViewer == null) {
        break missingId;
      }

      id = R.id.horizontal_line_below_clone_backup;
      View horizontalLineBelowCloneBackup = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowCloneBackup == null) {
        break missingId;
      }

      id = R.id.imageButton_reset;
      ImageView imageButtonReset = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonReset == null) {
        break missingId;
      }

      id = R.id.scrollViewSettings;
      ScrollView scrollViewSettings = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewSettings == null) {
        break missingId;
      }

      id = R.id.switch_alternate_file_picker;
      SwitchCompat switchAlternateFilePicker = ViewBindings.findChildViewById(rootView, id);
      if (switchAlternateFilePicker == null) {
        break missingId;
      }

      id = R.id.switch_clone_backup;
      SwitchCompat switchCloneBackup = ViewBindings.findChildViewById(rootView, id);
      if (switchCloneBackup == null) {
        break missingId;
      }

      id = R.id.textView_alternate_file_picker_subtitle;
      TextView textViewAlternateFilePickerSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewAlternateFilePickerSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_alternate_file_picker_title;
      TextView textViewAlternateFilePickerTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewAlternateFilePickerTitle == null) {
        break missingId;
      }

      id = R.id.textView_clone_backup_subtitle;
      TextView textViewCloneBackupSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewCloneBackupSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_clone_backup_title;
      TextView textViewCloneBackupTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewCloneBackupTitle == null) {
        break missingId;
      }

      id = R.id.textView_page_title;
      TextView textViewPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPageTitle == null) {
        break missingId;
      }

      id = R.id.textView_reset_subtitle;
      TextView textViewResetSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewResetSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_reset_title;
      TextView textViewResetTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewResetTitle == null) {
        break missingId;
      }

      // Reached only when every lookup above found its view. The arguments follow the
      // constructor's order, so a new field has to be added in both places at the same position.
      return new FragmentAdvancedOptionsBinding((ConstraintLayout) rootView, buttonBack, cardView,
          constraintLayoutAlternateFilePicker, constraintLayoutCloneBackup,
          constraintLayoutInsideScrollViewSettings, constraintLayoutReset,
          horizontalLineBelowAlternateFileViewer, horizontalLineBelowCloneBackup,
          imageButtonReset, scrollViewSettings, switchAlternateFilePicker, switchCloneBackup,
          textViewAlternateFilePickerSubtitle, textViewAlternateFilePickerTitle,
          textViewCloneBackupSubtitle, textViewCloneBackupTitle, textViewPageTitle,
          textViewResetSubtitle, textViewResetTitle);
    }
    // Turns the numeric id into its full resource name in package:id/entry form; when the first
    // lookup fails, for example, the name ends in id/buttonBack.
    String missingId = rootView.getResources().getResourceName(id);
    // Because lookups run in a fixed order, only the first missing view is reported: if both
    // cardView and switchCloneBackup are absent, the message names cardView alone.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
