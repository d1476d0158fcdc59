/*
 * Gives typed access to the dev console screen: a back button, four switches, two spinners, two
 * text views that show values, and four action buttons. The inflate overloads build the tree from
 * the layout and always return through bind. bind looks up thirteen children of the root, one by
 * one, in a fixed order. The first missing one ends the lookups with a NullPointerException naming
 * its id. When all are present, bind passes them to the private constructor and gets back a
 * binding whose root is a ConstraintLayout. This class only finds and holds the views; it sets no
 * listeners and reads no values.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of fragment_dev_console.xml: the testers' dev console, reached from the Settings row that only the test account sees.
 */
public final class FragmentDevConsoleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The back control is a TextView rather than an ImageView, so bind fails with ClassCastException
   * if the layout puts a view of an incompatible class under this id.
   */
  @NonNull
  public final TextView buttonBack;

  /**
   * Each of the four SwitchCompat fields is looked up by the id that matches its field name
   * exactly, with no name conversion.
   */
  @NonNull
  public final SwitchCompat switchIsAllUsbPurchased;

  @NonNull
  public final SwitchCompat switchResetSafPermissionEachTime;

  @NonNull
  public final SwitchCompat switchHideTooltipsBirthdayReviewPrompts;

  @NonNull
  public final SwitchCompat switchIgnoreLocalFilesDuringBackups;

  /**
   * The two spinners are bound as plain Spinner views, and their adapters and selections are left
   * to the caller.
   */
  @NonNull
  public final Spinner spinnerBackupType;

  @NonNull
  public final Spinner spinnerCloneBackups;

  /**
   * This field and the next are value displays. The binding only holds them and writes no text
   * into them.
   */
  @NonNull
  public final TextView textViewDriveSerialNumberValue;

  @NonNull
  public final TextView textViewOneSignalUserIdValue;

  /**
   * This field and the three after it are TextViews used as buttons. Like the other fields, they
   * are set once in the constructor and never changed.
   */
  @NonNull
  public final TextView buttonFactoryResetNow;

  @NonNull
  public final TextView buttonShowReviewPrompt;

  @NonNull
  public final TextView buttonResetPromptToEnableGooglePhotos;

  @NonNull
  public final TextView buttonClearImageCache;

  /**
   * The arguments follow the order of the lookups in bind. The constructor is private, so a
   * binding exists only once every view has been found.
   */
  private FragmentDevConsoleBinding(@NonNull ConstraintLayout rootView, @NonNull TextView buttonBack, @NonNull SwitchCompat switchIsAllUsbPurchased, @NonNull SwitchCompat switchResetSafPermissionEachTime, @NonNull SwitchCompat switchHideTooltipsBirthdayReviewPrompts, @NonNull SwitchCompat switchIgnoreLocalFilesDuringBackups, @NonNull Spinner spinnerBackupType, @NonNull Spinner spinnerCloneBackups, @NonNull TextView textViewDriveSerialNumberValue, @NonNull TextView textViewOneSignalUserIdValue, @NonNull TextView buttonFactoryResetNow, @NonNull TextView buttonShowReviewPrompt, @NonNull TextView buttonResetPromptToEnableGooglePhotos, @NonNull TextView buttonClearImageCache) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.switchIsAllUsbPurchased = switchIsAllUsbPurchased;
    this.switchResetSafPermissionEachTime = switchResetSafPermissionEachTime;
    this.switchHideTooltipsBirthdayReviewPrompts = switchHideTooltipsBirthdayReviewPrompts;
    this.switchIgnoreLocalFilesDuringBackups = switchIgnoreLocalFilesDuringBackups;
    this.spinnerBackupType = spinnerBackupType;
    this.spinnerCloneBackups = spinnerCloneBackups;
    this.textViewDriveSerialNumberValue = textViewDriveSerialNumberValue;
    this.textViewOneSignalUserIdValue = textViewOneSignalUserIdValue;
    this.buttonFactoryResetNow = buttonFactoryResetNow;
    this.buttonShowReviewPrompt = buttonShowReviewPrompt;
    this.buttonResetPromptToEnableGooglePhotos = buttonResetPromptToEnableGooglePhotos;
    this.buttonClearImageCache = buttonClearImageCache;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDevConsoleBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout params on the layout's root are not resolved against a container and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDevConsoleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation. The root is added to it by hand
    // below, which requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_dev_console, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDevConsoleBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so when a null result breaks out of this block, id
    // names exactly the view that was missing. Views later in the order are not checked at all, so
    // when several are missing, only the first is reported.
    missingId: {
      id = R.id.buttonBack;
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.switchIsAllUsbPurchased;
      // findChildViewById returns the type the variable asks for. If a view of another class
      // carries this id, the implicit cast throws ClassCastException rather than returning null.
      SwitchCompat switchIsAllUsbPurchased = ViewBindings.findChildViewById(rootView, id);
      if (switchIsAllUsbPurchased == null) {
        break missingId;
      }

      id = R.id.switchResetSafPermissionEachTime;
      SwitchCompat switchResetSafPermissionEachTime = ViewBindings.findChildViewById(rootView, id);
      if (switchResetSafPermissionEachTime == null) {
        break missingId;
      }

      id = R.id.switchHideTooltipsBirthdayReviewPrompts;
      SwitchCompat switchHideTooltipsBirthdayReviewPrompts = ViewBindings.findChildViewById(rootView, id);
      if (switchHideTooltipsBirthdayReviewPrompts == null) {
        break missingId;
      }

      id = R.id.switchIgnoreLocalFilesDuringBackups;
      SwitchCompat switchIgnoreLocalFilesDuringBackups = ViewBindings.findChildViewById(rootView, id);
      if (switchIgnoreLocalFilesDuringBackups == null) {
        break missingId;
      }

      id = R.id.spinnerBackupType;
      Spinner spinnerBackupType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerBackupType == null) {
        break missingId;
      }

      id = R.id.spinnerCloneBackups;
      Spinner spinnerCloneBackups = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCloneBackups == null) {
        break missingId;
      }

      id = R.id.textViewDriveSerialNumberValue;
      TextView textViewDriveSerialNumberValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewDriveSerialNumberValue == null) {
        break missingId;
      }

      id = R.id.textViewOneSignalUserIdValue;
      TextView textViewOneSignalUserIdValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewOneSignalUserIdValue == null) {
        break missingId;
      }

      id = R.id.buttonFactoryResetNow;
      TextView buttonFactoryResetNow = ViewBindings.findChildViewById(rootView, id);
      if (buttonFactoryResetNow == null) {
        break missingId;
      }

      id = R.id.buttonShowReviewPrompt;
      TextView buttonShowReviewPrompt = ViewBindings.findChildViewById(rootView, id);
      if (buttonShowReviewPrompt == null) {
        break missingId;
      }

      id = R.id.buttonResetPromptToEnableGooglePhotos;
      TextView buttonResetPromptToEnableGooglePhotos = ViewBindings.findChildViewById(rootView, id);
      if (buttonResetPromptToEnableGooglePhotos == null) {
        break missingId;
      }

      id = R.id.buttonClearImageCache;
      TextView buttonClearImageCache = ViewBindings.findChildViewById(rootView, id);
      if (buttonClearImageCache == null) {
        break missingId;
      }

      // All thirteen lookups have succeeded at this point. The root must be a ConstraintLayout for
      // this cast to succeed.
      return new FragmentDevConsoleBinding((ConstraintLayout) rootView, buttonBack, switchIsAllUsbPurchased, switchResetSafPermissionEachTime, switchHideTooltipsBirthdayReviewPrompts, switchIgnoreLocalFilesDuringBackups, spinnerBackupType, spinnerCloneBackups, textViewDriveSerialNumberValue, textViewOneSignalUserIdValue, buttonFactoryResetNow, buttonShowReviewPrompt, buttonResetPromptToEnableGooglePhotos, buttonClearImageCache);
    }
    // getResourceName resolves the failed id to its full resource name, which is then appended to
    // the fixed message text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
