/*
 * Binds a dialog layout that holds a message text, an edit field, two radio buttons and a radio
 * group under a RelativeLayout root. Inflation always goes through bind, which requires each child
 * below the root and throws naming the first one missing. The root is also exposed as
 * immichServerLocationDialogRoot. Nothing here reads the radio selection or the typed text;
 * callers work with the exposed views directly.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class ImmichServerLocationAlertDialogBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same RelativeLayout object as immichServerLocationDialogRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView alertMessage;

  @NonNull
  public final EditText editTextLocalServer;

  @NonNull
  public final RelativeLayout immichServerLocationDialogRoot;

  @NonNull
  public final RadioButton radioButtonLocalServer;

  @NonNull
  public final RadioButton radioButtonProductionServer;

  @NonNull
  public final RadioGroup radioGroupImmichServerLocation;

  /**
   * Private, so instances come only from bind, after every required view was found.
   */
  private ImmichServerLocationAlertDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView alertMessage, @NonNull EditText editTextLocalServer,
      @NonNull RelativeLayout immichServerLocationDialogRoot,
      @NonNull RadioButton radioButtonLocalServer,
      @NonNull RadioButton radioButtonProductionServer,
      @NonNull RadioGroup radioGroupImmichServerLocation) {
    this.rootView = rootView;
    this.alertMessage = alertMessage;
    this.editTextLocalServer = editTextLocalServer;
    this.immichServerLocationDialogRoot = immichServerLocationDialogRoot;
    this.radioButtonLocalServer = radioButtonLocalServer;
    this.radioButtonProductionServer = radioButtonProductionServer;
    this.radioGroupImmichServerLocation = radioGroupImmichServerLocation;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImmichServerLocationAlertDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and without parent layout params; the caller decides where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImmichServerLocationAlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always done by hand after inflating, so passing true for attachToParent
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.immich_server_location_alert_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImmichServerLocationAlertDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.alert_message;
      TextView alertMessage = ViewBindings.findChildViewById(rootView, id);
      if (alertMessage == null) {
        break missingId;
      }

      id = R.id.editText_local_server;
      EditText editTextLocalServer = ViewBindings.findChildViewById(rootView, id);
      if (editTextLocalServer == null) {
        break missingId;
      }

      // Taken from rootView with no lookup and no id assignment, so it can never trigger the
      // missing-view error. A root that is not a RelativeLayout fails here with ClassCastException
      // instead.
      RelativeLayout immichServerLocationDialogRoot = (RelativeLayout) rootView;

      id = R.id.radioButton_local_server;
      RadioButton radioButtonLocalServer = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonLocalServer == null) {
        break missingId;
      }

      id = R.id.radioButton_production_server;
      RadioButton radioButtonProductionServer = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonProductionServer == null) {
        break missingId;
      }

      // The group is looked up after its buttons. If both buttons exist but the group does not,
      // the reported id is radioGroup_immich_server_location.
      id = R.id.radioGroup_immich_server_location;
      RadioGroup radioGroupImmichServerLocation = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupImmichServerLocation == null) {
        break missingId;
      }

      return new ImmichServerLocationAlertDialogBinding((RelativeLayout) rootView, alertMessage,
          editTextLocalServer, immichServerLocationDialogRoot, radioButtonLocalServer,
          radioButtonProductionServer, radioGroupImmichServerLocation);
    }
    // id is the last id assigned before the break, and getResourceName expands it into its full
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
