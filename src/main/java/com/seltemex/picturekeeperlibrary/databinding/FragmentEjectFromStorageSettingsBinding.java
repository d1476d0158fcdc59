/*
 * Binds the thirteen child views of the fragment_eject_from_storage_settings layout, plus its
 * ConstraintLayout root, to typed final fields so callers can reach them without repeated lookups.
 * Either inflate overload builds the view tree and passes its root to bind. bind can also be
 * called directly on a tree inflated elsewhere. bind finds each view by id in a fixed order and
 * only then runs the private constructor. If any id is absent, no instance is built and a
 * NullPointerException naming that id is thrown instead; a built instance holds nothing but these
 * references.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class FragmentEjectFromStorageSettingsBinding implements ViewBinding {
  /**
   * The root is kept private and read through getRoot; the other fields are public and set once in
   * the constructor.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonAnotherWayToEject;

  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final Button buttonHelp;

  @NonNull
  public final TextView buttonOpenSettingsApp;

  @NonNull
  public final View horizontalLineAboveStep1;

  @NonNull
  public final View horizontalLineAboveStep2;

  @NonNull
  public final ImageView imageViewStep1;

  @NonNull
  public final ImageView imageViewStep2;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView textViewPageTitle;

  @NonNull
  public final TextView textViewStep1;

  @NonNull
  public final TextView textViewStep2;

  @NonNull
  public final TextView textViewTopInstructions;

  /**
   * Private, so an instance exists only after bind has found every view, which keeps each field
   * non-null for the object's whole life.
   */
  private FragmentEjectFromStorageSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonAnotherWayToEject, @NonNull TextView buttonBack,
      @NonNull Button buttonHelp, @NonNull TextView buttonOpenSettingsApp,
      @NonNull View horizontalLineAboveStep1, @NonNull View horizontalLineAboveStep2,
      @NonNull ImageView imageViewStep1, @NonNull ImageView imageViewStep2,
      @NonNull ScrollView scrollView, @NonNull TextView textViewPageTitle,
      @NonNull TextView textViewStep1, @NonNull TextView textViewStep2,
      @NonNull TextView textViewTopInstructions) {
    this.rootView = rootView;
    this.buttonAnotherWayToEject = buttonAnotherWayToEject;
    this.buttonBack = buttonBack;
    this.buttonHelp = buttonHelp;
    this.buttonOpenSettingsApp = buttonOpenSettingsApp;
    this.horizontalLineAboveStep1 = horizontalLineAboveStep1;
    this.horizontalLineAboveStep2 = horizontalLineAboveStep2;
    this.imageViewStep1 = imageViewStep1;
    this.imageViewStep2 = imageViewStep2;
    this.scrollView = scrollView;
    this.textViewPageTitle = textViewPageTitle;
    this.textViewStep1 = textViewStep1;
    this.textViewStep2 = textViewStep2;
    this.textViewTopInstructions = textViewTopInstructions;
  }

  /**
   * Narrows the return type from View to ConstraintLayout, so callers get the layout's own API on
   * the root without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and stays
   * unattached until the caller adds it somewhere.
   */
  @NonNull
  public static FragmentEjectFromStorageSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only so the root's layout parameters are built from it;
   * attaching is done afterwards by addView. When attachToParent is true, parent must be non-null,
   * because addView is called on it directly.
   */
  @NonNull
  public static FragmentEjectFromStorageSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root rather than the parent, which
    // bind needs because it casts that root to ConstraintLayout.
    View root = inflater.inflate(R.layout.fragment_eject_from_storage_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up every required view under rootView by id. rootView must be the layout's
   * ConstraintLayout root, or the cast at construction fails with ClassCastException. A view found
   * under an id but not of the local's type also fails its assignment with ClassCastException.
   */
  @NonNull
  public static FragmentEjectFromStorageSettingsBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id held in "id".
    int id;
    // id is reassigned before each lookup, so at a break it holds the id just searched. Only the
    // first failure is reported: if both button_help and scrollView are missing, the message names
    // button_help, since it is checked earlier.
    missingId: {
      id = R.id.button_another_way_to_eject;
      Button buttonAnotherWayToEject = ViewBindings.findChildViewById(rootView, id);
      if (buttonAnotherWayToEject == null) {
        break missingId;
      }

      id = R.id.buttonBack;
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.button_help;
      Button buttonHelp = ViewBindings.findChildViewById(rootView, id);
      if (buttonHelp == null) {
        break missingId;
      }

      id = R.id.button_open_settings_app;
      TextView buttonOpenSettingsApp = ViewBindings.findChildViewById(rootView, id);
      if (buttonOpenSettingsApp == null) {
        break missingId;
      }

      id = R.id.horizontalLineAboveStep1;
      View horizontalLineAboveStep1 = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineAboveStep1 == null) {
        break missingId;
      }

      id = R.id.horizontalLineAboveStep2;
      View horizontalLineAboveStep2 = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineAboveStep2 == null) {
        break missingId;
      }

      id = R.id.imageView_step_1;
      ImageView imageViewStep1 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewStep1 == null) {
        break missingId;
      }

      id = R.id.imageView_step_2;
      ImageView imageViewStep2 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewStep2 == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.textView_page_title;
      TextView textViewPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPageTitle == null) {
        break missingId;
      }

      id = R.id.textViewStep1;
      TextView textViewStep1 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep1 == null) {
        break missingId;
      }

      id = R.id.textViewStep2;
      TextView textViewStep2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewStep2 == null) {
        break missingId;
      }

      id = R.id.textView_top_instructions;
      TextView textViewTopInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewTopInstructions == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeed. The argument order must match the
      // constructor's parameter order, because several neighbouring parameters share a type and a
      // swap would still compile.
      return new FragmentEjectFromStorageSettingsBinding((ConstraintLayout) rootView,
          buttonAnotherWayToEject, buttonBack, buttonHelp, buttonOpenSettingsApp,
          horizontalLineAboveStep1, horizontalLineAboveStep2, imageViewStep1, imageViewStep2,
          scrollView, textViewPageTitle, textViewStep1, textViewStep2, textViewTopInstructions);
    }
    // getResourceName turns the numeric id into its full resource name, so the message shows a
    // readable identifier rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces at bind time as an unchecked exception, instead of as a null field
    // found later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
