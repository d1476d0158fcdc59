/*
 * Binds the layout that precedes a backup: a ConstraintLayout root holding a title, a message, a
 * start button and a cancel control. inflate creates the tree and always ends in bind. bind
 * resolves the four children in order and either returns the holder or throws a
 * NullPointerException naming the first absent id.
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
 * Holds the views of fragment_set_phone_down.xml: the screen that asks the user to lay the phone down before a backup starts.
 */
public final class FragmentSetPhoneDownBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final TextView textViewMessage;

  @NonNull
  public final Button buttonStartBackup;

  /**
   * Declared as TextView even though it is named as a button, so only TextView and View methods
   * such as setOnClickListener are available without a cast.
   */
  @NonNull
  public final TextView buttonCancel;

  private FragmentSetPhoneDownBinding(@NonNull ConstraintLayout rootView, @NonNull TextView textViewTitle, @NonNull TextView textViewMessage, @NonNull Button buttonStartBackup, @NonNull TextView buttonCancel) {
    this.rootView = rootView;
    this.textViewTitle = textViewTitle;
    this.textViewMessage = textViewMessage;
    this.buttonStartBackup = buttonStartBackup;
    this.buttonCancel = buttonCancel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSetPhoneDownBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to the inflater only to build layout parameters matching its type;
   * attaching is a separate step, so attachToParent true needs a non-null parent.
   */
  @NonNull
  public static FragmentSetPhoneDownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_set_phone_down, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSetPhoneDownBinding bind(@NonNull View rootView) {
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

      id = R.id.buttonStartBackup;
      Button buttonStartBackup = ViewBindings.findChildViewById(rootView, id);
      if (buttonStartBackup == null) {
        break missingId;
      }

      // findChildViewById is generic, so if the layout used a class that is not a TextView for
      // this id, the mismatch surfaces as a ClassCastException at this assignment, not as a null
      // that breaks to the error path.
      id = R.id.buttonCancel;
      TextView buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a ConstraintLayout; any other root type fails here,
      // after all four children were already found.
      return new FragmentSetPhoneDownBinding((ConstraintLayout) rootView, textViewTitle, textViewMessage, buttonStartBackup, buttonCancel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
