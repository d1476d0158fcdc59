/*
 * Wraps the view tree inflated from fragment_manage_account and exposes its required child views
 * as final fields. The inflate overloads create the tree and pass the root to bind, which looks up
 * ten ids in order and throws a NullPointerException naming the first one that is absent. The root
 * ConstraintLayout is exposed twice: once through getRoot and once as a public field, and both
 * refer to the same view.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class FragmentManageAccountBinding implements ViewBinding {
  /**
   * Holds the root passed to bind and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final TextView buttonSaveChanges;

  @NonNull
  public final EditText editTextFirstName;

  @NonNull
  public final EditText editTextLastName;

  @NonNull
  public final View horizontalLineBelowTitle;

  /**
   * Holds the same object as rootView, because bind assigns the root itself here rather than
   * searching for a child with this id.
   */
  @NonNull
  public final ConstraintLayout manageAccountRootConstraintLayout;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView textRequestAccountDeletion;

  @NonNull
  public final TextView textViewBirthday;

  @NonNull
  public final TextView textViewEmail;

  @NonNull
  public final TextView textViewPageTitle;

  /**
   * Private so that instances come only from bind, after every lookup has passed its null check.
   */
  private FragmentManageAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonBack, @NonNull TextView buttonSaveChanges,
      @NonNull EditText editTextFirstName, @NonNull EditText editTextLastName,
      @NonNull View horizontalLineBelowTitle,
      @NonNull ConstraintLayout manageAccountRootConstraintLayout,
      @NonNull NestedScrollView scrollView, @NonNull TextView textRequestAccountDeletion,
      @NonNull TextView textViewBirthday, @NonNull TextView textViewEmail,
      @NonNull TextView textViewPageTitle) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonSaveChanges = buttonSaveChanges;
    this.editTextFirstName = editTextFirstName;
    this.editTextLastName = editTextLastName;
    this.horizontalLineBelowTitle = horizontalLineBelowTitle;
    this.manageAccountRootConstraintLayout = manageAccountRootConstraintLayout;
    this.scrollView = scrollView;
    this.textRequestAccountDeletion = textRequestAccountDeletion;
    this.textViewBirthday = textViewBirthday;
    this.textViewEmail = textViewEmail;
    this.textViewPageTitle = textViewPageTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManageAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the returned root is detached and its layout
    // params come only from the layout itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentManageAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always left to addView below, so the value bind receives is the layout's root
    // and never the parent; a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_manage_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManageAccountBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // id is assigned before each lookup so that a break leaves it naming the failed view. For
      // example, a layout lacking editTextLastName breaks at the fourth check, and the message
      // then names that id.
      id = R.id.buttonBack;
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonSaveChanges;
      TextView buttonSaveChanges = ViewBindings.findChildViewById(rootView, id);
      if (buttonSaveChanges == null) {
        break missingId;
      }

      id = R.id.editTextFirstName;
      EditText editTextFirstName = ViewBindings.findChildViewById(rootView, id);
      if (editTextFirstName == null) {
        break missingId;
      }

      id = R.id.editTextLastName;
      EditText editTextLastName = ViewBindings.findChildViewById(rootView, id);
      if (editTextLastName == null) {
        break missingId;
      }

      id = R.id.horizontalLineBelowTitle;
      View horizontalLineBelowTitle = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowTitle == null) {
        break missingId;
      }

      // The root is taken by cast, with no lookup and no null check, and id is not updated. A root
      // that is not a ConstraintLayout fails here with a ClassCastException before the later
      // lookups run.
      ConstraintLayout manageAccountRootConstraintLayout = (ConstraintLayout) rootView;

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.textRequestAccountDeletion;
      TextView textRequestAccountDeletion = ViewBindings.findChildViewById(rootView, id);
      if (textRequestAccountDeletion == null) {
        break missingId;
      }

      id = R.id.textViewBirthday;
      TextView textViewBirthday = ViewBindings.findChildViewById(rootView, id);
      if (textViewBirthday == null) {
        break missingId;
      }

      id = R.id.textViewEmail;
      TextView textViewEmail = ViewBindings.findChildViewById(rootView, id);
      if (textViewEmail == null) {
        break missingId;
      }

      id = R.id.textView_page_title;
      TextView textViewPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPageTitle == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root is passed twice, as rootView and as
      // manageAccountRootConstraintLayout.
      return new FragmentManageAccountBinding((ConstraintLayout) rootView, buttonBack,
          buttonSaveChanges, editTextFirstName, editTextLastName, horizontalLineBelowTitle,
          manageAccountRootConstraintLayout, scrollView, textRequestAccountDeletion,
          textViewBirthday, textViewEmail, textViewPageTitle);
    }
    // Converts the numeric id held at the break into its full resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
