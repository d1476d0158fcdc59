/*
 * Binds the views of the reset-options screen to typed final fields, so callers reach them without
 * repeated id lookups. Control enters through one of the inflate methods, which build the view
 * tree from R.layout.fragment_reset_options and pass its root to bind. It can also enter through
 * bind directly, for a tree inflated elsewhere. bind looks up each required child by id in a fixed
 * order, stops at the first one absent and throws an exception naming it, and otherwise passes
 * every found view to the private constructor. The resulting object only holds references, and
 * getRoot returns the top ConstraintLayout to hand to whatever hosts the screen.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.seltemex.picturekeeperlibrary.R;

/**
 * Implements ViewBinding so generic code can take the root through getRoot. Instances come only
 * from bind, because the constructor is private, so once an object exists every field refers to a
 * view that was found. Six option names recur across the fields, with small spelling differences
 * (for example EraseBackupRecords beside EraseAllBackupRecords). For each option there is a
 * ConstraintLayout, an ImageView and a title and subtitle TextView.
 */
public final class FragmentResetOptionsBinding implements ViewBinding {
  /**
   * The top view of the bound tree. It is private and exposed only through getRoot, and it is the
   * same object bind received, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as TextView despite its name, so bind accepts the view with id buttonBack only if it is
   * a TextView or a subclass of one.
   */
  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final Button buttonCancelReset;

  @NonNull
  public final CardView cardView;

  /**
   * Type from the lzyzsd circleprogress library, so this class depends on that library being on
   * the classpath.
   */
  @NonNull
  public final DonutProgress circleProgressReset;

  @NonNull
  public final ConstraintLayout constraintLayoutEraseBackupRecords;

  @NonNull
  public final ConstraintLayout constraintLayoutEraseFiles;

  @NonNull
  public final ConstraintLayout constraintLayoutEraseFilesAndBackupRecords;

  @NonNull
  public final ConstraintLayout constraintLayoutEraseUploadRecords;

  @NonNull
  public final ConstraintLayout constraintLayoutFactoryReset;

  @NonNull
  public final ConstraintLayout constraintLayoutInsideScrollView;

  @NonNull
  public final ConstraintLayout constraintLayoutManualBackupReset;

  @NonNull
  public final ConstraintLayout constraintLayoutResetProgress;

  @NonNull
  public final ConstraintLayout constraintLayoutToolbar;

  /**
   * The field name and the id match; bind treats it as a plain View, so any view type carrying
   * that id satisfies it.
   */
  @NonNull
  public final View dividerBelowTextViewBirthday;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final View horizontalLine;

  /**
   * Five horizontalLineBelow fields follow. Each matches one option name except the upload-records
   * option, which has no such field.
   */
  @NonNull
  public final View horizontalLineBelowEraseAllBackupRecords;

  @NonNull
  public final View horizontalLineBelowEraseAllFiles;

  @NonNull
  public final View horizontalLineBelowEraseAllFilesAndBackupRecords;

  @NonNull
  public final View horizontalLineBelowFactoryReset;

  @NonNull
  public final View horizontalLineBelowManualBackupReset;

  @NonNull
  public final ImageView imageButtonEraseAllBackupRecords;

  @NonNull
  public final ImageView imageButtonEraseAllFiles;

  @NonNull
  public final ImageView imageButtonEraseAllFilesAndBackupRecords;

  @NonNull
  public final ImageView imageButtonEraseUploadRecords;

  @NonNull
  public final ImageView imageButtonFactoryReset;

  @NonNull
  public final ImageView imageButtonManualBackupReset;

  @NonNull
  public final ImageView imageViewResetIcon;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView textViewEraseAllBackupRecordsSubtitle;

  @NonNull
  public final TextView textViewEraseAllBackupRecordsTitle;

  @NonNull
  public final TextView textViewEraseAllFilesAndBackupRecordsSubtitle;

  @NonNull
  public final TextView textViewEraseAllFilesAndBackupRecordsTitle;

  @NonNull
  public final TextView textViewEraseAllFilesSubtitle;

  @NonNull
  public final TextView textViewEraseAllFilesTitle;

  @NonNull
  public final TextView textViewEraseUploadRecordsSubtitle;

  @NonNull
  public final TextView textViewEraseUploadRecordsTitle;

  @NonNull
  public final TextView textViewFactoryResetSubtitle;

  @NonNull
  public final TextView textViewFactoryResetTitle;

  @NonNull
  public final TextView textViewManualBackupResetSubtitle;

  @NonNull
  public final TextView textViewManualBackupResetTitle;

  @NonNull
  public final TextView textViewPageTitle;

  @NonNull
  public final TextView textViewResetting;

  private FragmentResetOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonBack, @NonNull Button buttonCancelReset,
      @NonNull CardView cardView, @NonNull DonutProgress circleProgressReset,
      @NonNull ConstraintLayout constraintLayoutEraseBackupRecords,
      @NonNull ConstraintLayout constraintLayoutEraseFiles,
      @NonNull ConstraintLayout constraintLayoutEraseFilesAndBackupRecords,
      @NonNull ConstraintLayout constraintLayoutEraseUploadRecords,
      @NonNull ConstraintLayout constraintLayoutFactoryReset,
      @NonNull ConstraintLayout constraintLayoutInsideScrollView,
      @NonNull ConstraintLayout constraintLayoutManualBackupReset,
      @NonNull ConstraintLayout constraintLayoutResetProgress,
      @NonNull ConstraintLayout constraintLayoutToolbar, @NonNull View dividerBelowTextViewBirthday,
      @NonNull Guideline guideline, @NonNull View horizontalLine,
      @NonNull View horizontalLineBelowEraseAllBackupRecords,
      @NonNull View horizontalLineBelowEraseAllFiles,
      @NonNull View horizontalLineBelowEraseAllFilesAndBackupRecords,
      @NonNull View horizontalLineBelowFactoryReset,
      @NonNull View horizontalLineBelowManualBackupReset,
      @NonNull ImageView imageButtonEraseAllBackupRecords,
      @NonNull ImageView imageButtonEraseAllFiles,
      @NonNull ImageView imageButtonEraseAllFilesAndBackupRecords,
      @NonNull ImageView imageButtonEraseUploadRecords, @NonNull ImageView imageButtonFactoryReset,
      @NonNull ImageView imageButtonManualBackupReset, @NonNull ImageView imageViewResetIcon,
      @NonNull ScrollView scrollView, @NonNull TextView textViewEraseAllBackupRecordsSubtitle,
      @NonNull TextView textViewEraseAllBackupRecordsTitle,
      @NonNull TextView textViewEraseAllFilesAndBackupRecordsSubtitle,
      @NonNull TextView textViewEraseAllFilesAndBackupRecordsTitle,
      @NonNull TextView textViewEraseAllFilesSubtitle,
      @NonNull TextView textViewEraseAllFilesTitle,
      @NonNull TextView textViewEraseUploadRecordsSubtitle,
      @NonNull TextView textViewEraseUploadRecordsTitle,
      @NonNull TextView textViewFactoryResetSubtitle,
      @NonNull TextView textViewFactoryResetTitle,
      @NonNull TextView textViewManualBackupResetSubtitle,
      @NonNull TextView textViewManualBackupResetTitle, @NonNull TextView textViewPageTitle,
      @NonNull TextView textViewResetting) {
    // The assignment order does not affect behaviour. To add a view, add a field, a parameter
    // here, an assignment, a lookup in bind and an argument in bind's constructor call, each kept
    // in matching position.
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonCancelReset = buttonCancelReset;
    this.cardView = cardView;
    this.circleProgressReset = circleProgressReset;
    this.constraintLayoutEraseBackupRecords = constraintLayoutEraseBackupRecords;
    this.constraintLayoutEraseFiles = constraintLayoutEraseFiles;
    this.constraintLayoutEraseFilesAndBackupRecords = constraintLayoutEraseFilesAndBackupRecords;
    this.constraintLayoutEraseUploadRecords = constraintLayoutEraseUploadRecords;
    this.constraintLayoutFactoryReset = constraintLayoutFactoryReset;
    this.constraintLayoutInsideScrollView = constraintLayoutInsideScrollView;
    this.constraintLayoutManualBackupReset = constraintLayoutManualBackupReset;
    this.constraintLayoutResetProgress = constraintLayoutResetProgress;
    this.constraintLayoutToolbar = constraintLayoutToolbar;
    this.dividerBelowTextViewBirthday = dividerBelowTextViewBirthday;
    this.guideline = guideline;
    this.horizontalLine = horizontalLine;
    this.horizontalLineBelowEraseAllBackupRecords = horizontalLineBelowEraseAllBackupRecords;
    this.horizontalLineBelowEraseAllFiles = horizontalLineBelowEraseAllFiles;
    this.horizontalLineBelowEraseAllFilesAndBackupRecords = horizontalLineBelowEraseAllFilesAndBackupRecords;
    this.horizontalLineBelowFactoryReset = horizontalLineBelowFactoryReset;
    this.horizontalLineBelowManualBackupReset = horizontalLineBelowManualBackupReset;
    this.imageButtonEraseAllBackupRecords = imageButtonEraseAllBackupRecords;
    this.imageButtonEraseAllFiles = imageButtonEraseAllFiles;
    this.imageButtonEraseAllFilesAndBackupRecords = imageButtonEraseAllFilesAndBackupRecords;
    this.imageButtonEraseUploadRecords = imageButtonEraseUploadRecords;
    this.imageButtonFactoryReset = imageButtonFactoryReset;
    this.imageButtonManualBackupReset = imageButtonManualBackupReset;
    this.imageViewResetIcon = imageViewResetIcon;
    this.scrollView = scrollView;
    this.textViewEraseAllBackupRecordsSubtitle = textViewEraseAllBackupRecordsSubtitle;
    this.textViewEraseAllBackupRecordsTitle = textViewEraseAllBackupRecordsTitle;
    this.textViewEraseAllFilesAndBackupRecordsSubtitle = textViewEraseAllFilesAndBackupRecordsSubtitle;
    this.textViewEraseAllFilesAndBackupRecordsTitle = textViewEraseAllFilesAndBackupRecordsTitle;
    this.textViewEraseAllFilesSubtitle = textViewEraseAllFilesSubtitle;
    this.textViewEraseAllFilesTitle = textViewEraseAllFilesTitle;
    this.textViewEraseUploadRecordsSubtitle = textViewEraseUploadRecordsSubtitle;
    this.textViewEraseUploadRecordsTitle = textViewEraseUploadRecordsTitle;
    this.textViewFactoryResetSubtitle = textViewFactoryResetSubtitle;
    this.textViewFactoryResetTitle = textViewFactoryResetTitle;
    this.textViewManualBackupResetSubtitle = textViewManualBackupResetSubtitle;
    this.textViewManualBackupResetTitle = textViewManualBackupResetTitle;
    this.textViewPageTitle = textViewPageTitle;
    this.textViewResetting = textViewResetting;
  }

  /**
   * Returns the stored root without any lookup. The covariant ConstraintLayout return type narrows
   * ViewBinding's View, so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Overload with no parent. LayoutInflater then has no container from which to build layout
   * params for the root, and the root is left unattached.
   */
  @NonNull
  public static FragmentResetOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with attachToParent false, which keeps the null parent from ever reaching addView.
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, because addView is called on it
   * otherwise.
   */
  @NonNull
  public static FragmentResetOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes attachToRoot false. That way inflate returns the layout's own root rather than
    // parent, while a non-null parent still lets the inflater create matching layout params for
    // that root.
    View root = inflater.inflate(R.layout.fragment_reset_options, parent, false);
    if (attachToParent) {
      // Attached as a separate step so that bind below still receives the layout root and not
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any already-inflated tree whose root is a ConstraintLayout containing every required
   * id. Each step stores its id in id before searching, so when a search returns null the break
   * leaves that id behind for the error message. Lookups run in a fixed order and stop at the
   * first absence, so only one missing view is reported even when several are gone.
   */
  @NonNull
  public static FragmentResetOptionsBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so it is still readable after a break. At that point it
    // holds the id of the lookup that failed.
    int id;
    // A labelled block used as a jump target. Any break skips straight to the exception below,
    // while the success path returns from inside the block and never reaches that code.
    missingId: {
      // findChildViewById searches the children of rootView and their descendants for the id and
      // returns null when none matches. Its result type is inferred from the local variable it is
      // assigned to.
      id = R.id.buttonBack;
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonCancelReset;
      Button buttonCancelReset = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancelReset == null) {
        break missingId;
      }

      id = R.id.cardView;
      // Because the result type is inferred, a view that has this id but is not a CardView fails
      // here with ClassCastException rather than with the missing-view exception below.
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.circleProgressReset;
      DonutProgress circleProgressReset = ViewBindings.findChildViewById(rootView, id);
      if (circleProgressReset == null) {
        break missingId;
      }

      id = R.id.constraint_layout_erase_backup_records;
      ConstraintLayout constraintLayoutEraseBackupRecords = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutEraseBackupRecords == null) {
        break missingId;
      }

      id = R.id.constraint_layout_erase_files;
      ConstraintLayout constraintLayoutEraseFiles = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutEraseFiles == null) {
        break missingId;
      }

      id = R.id.constraint_layout_erase_files_and_backup_records;
      ConstraintLayout constraintLayoutEraseFilesAndBackupRecords = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutEraseFilesAndBackupRecords == null) {
        break missingId;
      }

      // Resource ids mix camelCase, snake_case and constraintLayout_ prefixes while the Java names
      // are all camelCase. The R.id names must be written exactly as they appear here.
      id = R.id.constraintLayout_erase_upload_records;
      ConstraintLayout constraintLayoutEraseUploadRecords = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutEraseUploadRecords == null) {
        break missingId;
      }

      id = R.id.constraintLayout_factory_reset;
      ConstraintLayout constraintLayoutFactoryReset = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutFactoryReset == null) {
        break missingId;
      }

      id = R.id.constraintLayoutInsideScrollView;
      ConstraintLayout constraintLayoutInsideScrollView = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutInsideScrollView == null) {
        break missingId;
      }

      id = R.id.constraintLayout_manual_backup_reset;
      ConstraintLayout constraintLayoutManualBackupReset = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutManualBackupReset == null) {
        break missingId;
      }

      id = R.id.constraintLayoutResetProgress;
      ConstraintLayout constraintLayoutResetProgress = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutResetProgress == null) {
        break missingId;
      }

      id = R.id.constraintLayout_toolbar;
      ConstraintLayout constraintLayoutToolbar = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutToolbar == null) {
        break missingId;
      }

      id = R.id.dividerBelowTextViewBirthday;
      View dividerBelowTextViewBirthday = ViewBindings.findChildViewById(rootView, id);
      if (dividerBelowTextViewBirthday == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.horizontalLine;
      View horizontalLine = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLine == null) {
        break missingId;
      }

      id = R.id.horizontal_line_below_erase_all_backup_records;
      View horizontalLineBelowEraseAllBackupRecords = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowEraseAllBackupRecords == null) {
        break missingId;
      }

      id = R.id.horizontal_line_below_erase_all_files;
      View horizontalLineBelowEraseAllFiles = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowEraseAllFiles == null) {
        break missingId;
      }

      id = R.id.horizontal_line_below_erase_all_files_and_backup_records;
      View horizontalLineBelowEraseAllFilesAndBackupRecords = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowEraseAllFilesAndBackupRecords == null) {
        break missingId;
      }

      id = R.id.horizontal_line_below_factory_reset;
      View horizontalLineBelowFactoryReset = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowFactoryReset == null) {
        break missingId;
      }

      id = R.id.horizontal_line_below_manual_backup_reset;
      View horizontalLineBelowManualBackupReset = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowManualBackupReset == null) {
        break missingId;
      }

      id = R.id.imageButton_erase_all_backup_records;
      ImageView imageButtonEraseAllBackupRecords = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonEraseAllBackupRecords == null) {
        break missingId;
      }

      id = R.id.imageButton_erase_all_files;
      ImageView imageButtonEraseAllFiles = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonEraseAllFiles == null) {
        break missingId;
      }

      id = R.id.imageButton_erase_all_files_and_backup_records;
      ImageView imageButtonEraseAllFilesAndBackupRecords = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonEraseAllFilesAndBackupRecords == null) {
        break missingId;
      }

      id = R.id.imageButton_erase_upload_records;
      ImageView imageButtonEraseUploadRecords = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonEraseUploadRecords == null) {
        break missingId;
      }

      id = R.id.imageButton_factory_reset;
      ImageView imageButtonFactoryReset = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonFactoryReset == null) {
        break missingId;
      }

      id = R.id.imageButton_manual_backup_reset;
      ImageView imageButtonManualBackupReset = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonManualBackupReset == null) {
        break missingId;
      }

      id = R.id.imageViewResetIcon;
      ImageView imageViewResetIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewResetIcon == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.textView_erase_all_backup_records_subtitle;
      TextView textViewEraseAllBackupRecordsSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewEraseAllBackupRecordsSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_erase_all_backup_records_title;
      TextView textViewEraseAllBackupRecordsTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewEraseAllBackupRecordsTitle == null) {
        break missingId;
      }

      id = R.id.textView_erase_all_files_and_backup_records_subtitle;
      TextView textViewEraseAllFilesAndBackupRecordsSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewEraseAllFilesAndBackupRecordsSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_erase_all_files_and_backup_records_title;
      TextView textViewEraseAllFilesAndBackupRecordsTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewEraseAllFilesAndBackupRecordsTitle == null) {
        break missingId;
      }

      id = R.id.textView_erase_all_files_subtitle;
      TextView textViewEraseAllFilesSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewEraseAllFilesSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_erase_all_files_title;
      TextView textViewEraseAllFilesTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewEraseAllFilesTitle == null) {
        break missingId;
      }

      id = R.id.textView_erase_upload_records_subtitle;
      TextView textViewEraseUploadRecordsSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewEraseUploadRecordsSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_erase_upload_records_title;
      TextView textViewEraseUploadRecordsTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewEraseUploadRecordsTitle == null) {
        break missingId;
      }

      id = R.id.textView_factory_reset_subtitle;
      TextView textViewFactoryResetSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewFactoryResetSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_factory_reset_title;
      TextView textViewFactoryResetTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewFactoryResetTitle == null) {
        break missingId;
      }

      id = R.id.textView_manual_backup_reset_subtitle;
      TextView textViewManualBackupResetSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewManualBackupResetSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_manual_backup_reset_title;
      TextView textViewManualBackupResetTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewManualBackupResetTitle == null) {
        break missingId;
      }

      id = R.id.textView_page_title;
      TextView textViewPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPageTitle == null) {
        break missingId;
      }

      // The last lookup. If it fails, id holds R.id.textViewResetting and that name ends up in the
      // message.
      id = R.id.textViewResetting;
      TextView textViewResetting = ViewBindings.findChildViewById(rootView, id);
      if (textViewResetting == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded. The arguments must follow the constructor's
      // parameter order exactly. There are nine ConstraintLayout arguments besides the root and
      // many TextViews, so a swap between two of the same type still compiles but binds the wrong
      // view to a field. The cast of rootView throws ClassCastException if the tree's root is not
      // a ConstraintLayout, and that check happens only after all children were found.
      return new FragmentResetOptionsBinding((ConstraintLayout) rootView, buttonBack,
          buttonCancelReset, cardView, circleProgressReset, constraintLayoutEraseBackupRecords,
          constraintLayoutEraseFiles, constraintLayoutEraseFilesAndBackupRecords,
          constraintLayoutEraseUploadRecords, constraintLayoutFactoryReset,
          constraintLayoutInsideScrollView, constraintLayoutManualBackupReset,
          constraintLayoutResetProgress, constraintLayoutToolbar, dividerBelowTextViewBirthday,
          guideline, horizontalLine, horizontalLineBelowEraseAllBackupRecords,
          horizontalLineBelowEraseAllFiles, horizontalLineBelowEraseAllFilesAndBackupRecords,
          horizontalLineBelowFactoryReset, horizontalLineBelowManualBackupReset,
          imageButtonEraseAllBackupRecords, imageButtonEraseAllFiles,
          imageButtonEraseAllFilesAndBackupRecords, imageButtonEraseUploadRecords,
          imageButtonFactoryReset, imageButtonManualBackupReset, imageViewResetIcon, scrollView,
          textViewEraseAllBackupRecordsSubtitle, textViewEraseAllBackupRecordsTitle,
          textViewEraseAllFilesAndBackupRecordsSubtitle, textViewEraseAllFilesAndBackupRecordsTitle,
          textViewEraseAllFilesSubtitle, textViewEraseAllFilesTitle,
          textViewEraseUploadRecordsSubtitle, textViewEraseUploadRecordsTitle,
          textViewFactoryResetSubtitle, textViewFactoryResetTitle,
          textViewManualBackupResetSubtitle, textViewManualBackupResetTitle, textViewPageTitle,
          textViewResetting);
    }
    // Reached only through a break. It turns the leftover id into its full resource name; for
    // example, a missing cardView gives a name of the form package:id/cardView, which points at
    // the exact layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers of bind and inflate never receive a partly
    // bound object and need not null-check the result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
