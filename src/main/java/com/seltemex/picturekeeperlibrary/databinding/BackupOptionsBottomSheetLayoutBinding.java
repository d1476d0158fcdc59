/*
 * Ties the backup options sheet's layout to typed fields. These are the close button, the four
 * media switches with the separators under music and documents, the contacts switch and its allow
 * row, and the select-files row. They also cover the Photo Search Tools switch with its subtitle
 * and allow button, and the Google Photos connect row and account section. inflate builds the tree
 * and passes its root to bind, which finds the twenty-one views below the root in field order and
 * throws for the first one missing. The root itself, a NestedScrollView, is stored twice, as
 * rootView and as nestedScrollView.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;
import com.seltemex.picturekeeperlibrary.utils.customViews.ConfirmableSwitch;

/**
 * Holds the views of backup_options_bottom_sheet_layout.xml: the backup options sheet: media
 * switches, contacts consent, select files, Photo Search Tools and the Google Photos section.
 */
public final class BackupOptionsBottomSheetLayoutBinding implements ViewBinding {
  /**
   * getRoot returns this view, and nestedScrollView holds the same object.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Typed ImageView despite its name; bind looks it up first, so a layout without it fails on
   * R.id.buttonClose before anything else is checked.
   */
  @NonNull
  public final ImageView buttonClose;

  /**
   * Each media switch is a SwitchCompat, and a layout lacking any one of the four makes bind
   * throw.
   */
  @NonNull
  public final SwitchCompat switchPhotos;

  @NonNull
  public final SwitchCompat switchVideos;

  @NonNull
  public final SwitchCompat switchMusic;

  /**
   * Typed as plain View, so any view class under this id satisfies the lookup.
   */
  @NonNull
  public final View horizontalLineBelowMusicSwitch;

  @NonNull
  public final SwitchCompat switchDocuments;

  @NonNull
  public final View horizontalLineBelowDocumentsSwitch;

  @NonNull
  public final SwitchCompat switchContacts;

  @NonNull
  public final LinearLayout linearLayoutAllowContacts;

  @NonNull
  public final Button buttonAllowContacts;

  @NonNull
  public final ConstraintLayout constraintLayoutSelectFilesForBackup;

  /**
   * Typed as the custom ConfirmableSwitch rather than SwitchCompat, so the lookup fails with
   * ClassCastException if the view under this id is not a ConfirmableSwitch.
   */
  @NonNull
  public final ConfirmableSwitch switchPhotoSearchTools;

  @NonNull
  public final TextView textViewPhotoSearchToolsSubtitle;

  @NonNull
  public final Button buttonAllowPhotoSearchTools;

  @NonNull
  public final ConstraintLayout constraintLayoutConnectToGooglePhotos;

  @NonNull
  public final TextView textViewConnectToGooglePhotosSubtitle;

  @NonNull
  public final LinearLayout linearLayoutGooglePhotosBackupOptions;

  @NonNull
  public final ImageView imageViewGoogleServicesPhoto;

  @NonNull
  public final TextView textViewGoogleServicesUserEmail;

  /**
   * Declared as TextView although named as a button, so only TextView methods are reachable
   * through this field without a cast.
   */
  @NonNull
  public final TextView buttonDisconnectFromGooglePhotos;

  @NonNull
  public final Button buttonBackupFilesFromGooglePhotos;

  /**
   * The same object as rootView; it is not searched for but taken from the root by a cast.
   */
  @NonNull
  public final NestedScrollView nestedScrollView;

  /**
   * Private, so every instance comes from bind with every field filled.
   */
  private BackupOptionsBottomSheetLayoutBinding(@NonNull NestedScrollView rootView, @NonNull ImageView buttonClose, @NonNull SwitchCompat switchPhotos, @NonNull SwitchCompat switchVideos, @NonNull SwitchCompat switchMusic, @NonNull View horizontalLineBelowMusicSwitch, @NonNull SwitchCompat switchDocuments, @NonNull View horizontalLineBelowDocumentsSwitch, @NonNull SwitchCompat switchContacts, @NonNull LinearLayout linearLayoutAllowContacts, @NonNull Button buttonAllowContacts, @NonNull ConstraintLayout constraintLayoutSelectFilesForBackup, @NonNull ConfirmableSwitch switchPhotoSearchTools, @NonNull TextView textViewPhotoSearchToolsSubtitle, @NonNull Button buttonAllowPhotoSearchTools, @NonNull ConstraintLayout constraintLayoutConnectToGooglePhotos, @NonNull TextView textViewConnectToGooglePhotosSubtitle, @NonNull LinearLayout linearLayoutGooglePhotosBackupOptions, @NonNull ImageView imageViewGoogleServicesPhoto, @NonNull TextView textViewGoogleServicesUserEmail, @NonNull TextView buttonDisconnectFromGooglePhotos, @NonNull Button buttonBackupFilesFromGooglePhotos, @NonNull NestedScrollView nestedScrollView) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.switchPhotos = switchPhotos;
    this.switchVideos = switchVideos;
    this.switchMusic = switchMusic;
    this.horizontalLineBelowMusicSwitch = horizontalLineBelowMusicSwitch;
    this.switchDocuments = switchDocuments;
    this.horizontalLineBelowDocumentsSwitch = horizontalLineBelowDocumentsSwitch;
    this.switchContacts = switchContacts;
    this.linearLayoutAllowContacts = linearLayoutAllowContacts;
    this.buttonAllowContacts = buttonAllowContacts;
    this.constraintLayoutSelectFilesForBackup = constraintLayoutSelectFilesForBackup;
    this.switchPhotoSearchTools = switchPhotoSearchTools;
    this.textViewPhotoSearchToolsSubtitle = textViewPhotoSearchToolsSubtitle;
    this.buttonAllowPhotoSearchTools = buttonAllowPhotoSearchTools;
    this.constraintLayoutConnectToGooglePhotos = constraintLayoutConnectToGooglePhotos;
    this.textViewConnectToGooglePhotosSubtitle = textViewConnectToGooglePhotosSubtitle;
    this.linearLayoutGooglePhotosBackupOptions = linearLayoutGooglePhotosBackupOptions;
    this.imageViewGoogleServicesPhoto = imageViewGoogleServicesPhoto;
    this.textViewGoogleServicesUserEmail = textViewGoogleServicesUserEmail;
    this.buttonDisconnectFromGooglePhotos = buttonDisconnectFromGooglePhotos;
    this.buttonBackupFilesFromGooglePhotos = buttonBackupFilesFromGooglePhotos;
    this.nestedScrollView = nestedScrollView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static BackupOptionsBottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with attach off, so the sheet comes back detached and its root's layout
    // parameters are not built for any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackupOptionsBottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach off and adds the root to parent afterwards, so bind always gets the
    // sheet's own root and never parent; when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.backup_options_bottom_sheet_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackupOptionsBottomSheetLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so a break leaves id at the first view that was missing
    // and the lookups after it never run; for example, with no email text view, the eighteen
    // earlier lookups succeed and id is R.id.textViewGoogleServicesUserEmail.
    missingId: {
      id = R.id.buttonClose;
      // findChildViewById searches the views below rootView; its generic result is cast to the
      // declared type on assignment, so a view of another class under this id throws
      // ClassCastException here instead of breaking to the message.
      ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.switchPhotos;
      SwitchCompat switchPhotos = ViewBindings.findChildViewById(rootView, id);
      if (switchPhotos == null) {
        break missingId;
      }

      id = R.id.switchVideos;
      SwitchCompat switchVideos = ViewBindings.findChildViewById(rootView, id);
      if (switchVideos == null) {
        break missingId;
      }

      id = R.id.switchMusic;
      SwitchCompat switchMusic = ViewBindings.findChildViewById(rootView, id);
      if (switchMusic == null) {
        break missingId;
      }

      id = R.id.horizontalLineBelowMusicSwitch;
      View horizontalLineBelowMusicSwitch = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowMusicSwitch == null) {
        break missingId;
      }

      id = R.id.switchDocuments;
      SwitchCompat switchDocuments = ViewBindings.findChildViewById(rootView, id);
      if (switchDocuments == null) {
        break missingId;
      }

      id = R.id.horizontalLineBelowDocumentsSwitch;
      View horizontalLineBelowDocumentsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowDocumentsSwitch == null) {
        break missingId;
      }

      id = R.id.switchContacts;
      SwitchCompat switchContacts = ViewBindings.findChildViewById(rootView, id);
      if (switchContacts == null) {
        break missingId;
      }

      id = R.id.linearLayoutAllowContacts;
      LinearLayout linearLayoutAllowContacts = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutAllowContacts == null) {
        break missingId;
      }

      id = R.id.buttonAllowContacts;
      Button buttonAllowContacts = ViewBindings.findChildViewById(rootView, id);
      if (buttonAllowContacts == null) {
        break missingId;
      }

      id = R.id.constraintLayoutSelectFilesForBackup;
      ConstraintLayout constraintLayoutSelectFilesForBackup = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutSelectFilesForBackup == null) {
        break missingId;
      }

      id = R.id.switchPhotoSearchTools;
      ConfirmableSwitch switchPhotoSearchTools = ViewBindings.findChildViewById(rootView, id);
      if (switchPhotoSearchTools == null) {
        break missingId;
      }

      id = R.id.textViewPhotoSearchToolsSubtitle;
      TextView textViewPhotoSearchToolsSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPhotoSearchToolsSubtitle == null) {
        break missingId;
      }

      id = R.id.buttonAllowPhotoSearchTools;
      Button buttonAllowPhotoSearchTools = ViewBindings.findChildViewById(rootView, id);
      if (buttonAllowPhotoSearchTools == null) {
        break missingId;
      }

      // From here the lookups cover the Google Photos part of the sheet, so a failure from this
      // point on names one of its seven views.
      id = R.id.constraintLayoutConnectToGooglePhotos;
      ConstraintLayout constraintLayoutConnectToGooglePhotos = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutConnectToGooglePhotos == null) {
        break missingId;
      }

      id = R.id.textViewConnectToGooglePhotosSubtitle;
      TextView textViewConnectToGooglePhotosSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewConnectToGooglePhotosSubtitle == null) {
        break missingId;
      }

      id = R.id.linearLayoutGooglePhotosBackupOptions;
      LinearLayout linearLayoutGooglePhotosBackupOptions = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutGooglePhotosBackupOptions == null) {
        break missingId;
      }

      id = R.id.imageViewGoogleServicesPhoto;
      ImageView imageViewGoogleServicesPhoto = ViewBindings.findChildViewById(rootView, id);
      if (imageViewGoogleServicesPhoto == null) {
        break missingId;
      }

      id = R.id.textViewGoogleServicesUserEmail;
      TextView textViewGoogleServicesUserEmail = ViewBindings.findChildViewById(rootView, id);
      if (textViewGoogleServicesUserEmail == null) {
        break missingId;
      }

      id = R.id.buttonDisconnectFromGooglePhotos;
      // Found as a TextView; a Button would also pass, since Button extends TextView.
      TextView buttonDisconnectFromGooglePhotos = ViewBindings.findChildViewById(rootView, id);
      if (buttonDisconnectFromGooglePhotos == null) {
        break missingId;
      }

      id = R.id.buttonBackupFilesFromGooglePhotos;
      Button buttonBackupFilesFromGooglePhotos = ViewBindings.findChildViewById(rootView, id);
      if (buttonBackupFilesFromGooglePhotos == null) {
        break missingId;
      }

      // Not looked up: the root is used as this view directly, so it can never be missing, and the
      // cast throws ClassCastException when the root is some other class.
      NestedScrollView nestedScrollView = (NestedScrollView) rootView;

      // Built only here, after all twenty-one lookups have returned non-null views.
      return new BackupOptionsBottomSheetLayoutBinding((NestedScrollView) rootView, buttonClose, switchPhotos, switchVideos, switchMusic, horizontalLineBelowMusicSwitch, switchDocuments, horizontalLineBelowDocumentsSwitch, switchContacts, linearLayoutAllowContacts, buttonAllowContacts, constraintLayoutSelectFilesForBackup, switchPhotoSearchTools, textViewPhotoSearchToolsSubtitle, buttonAllowPhotoSearchTools, constraintLayoutConnectToGooglePhotos, textViewConnectToGooglePhotosSubtitle, linearLayoutGooglePhotosBackupOptions, imageViewGoogleServicesPhoto, textViewGoogleServicesUserEmail, buttonDisconnectFromGooglePhotos, buttonBackupFilesFromGooglePhotos, nestedScrollView);
    }
    // Reached only by a break from the block; the int id is turned into its full resource name,
    // package:id/entry, so the exception message names which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
