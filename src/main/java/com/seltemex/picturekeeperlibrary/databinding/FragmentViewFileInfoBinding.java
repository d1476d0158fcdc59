/*
 * Binds the file details screen: a ConstraintLayout root with a back control, an image preview and
 * a details container. The container holds six label and value pairs, for size, type, created,
 * modified, path and location, followed by a card that hosts a fragment container for the map.
 * inflate creates the tree and hands it to bind, which resolves all seventeen children in a fixed
 * order and builds the holder only when each exists. The first missing id ends the search and is
 * reported by name in a NullPointerException. Labels and values are separate fields, so each can
 * be changed on its own.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of fragment_view_file_info.xml: the file info screen: the preview, the labelled values, the place's name and the card that holds the map.
 */
public final class FragmentViewFileInfoBinding implements ViewBinding {
  /**
   * The root, kept private and exposed through getRoot; constraintLayoutDetails is a different
   * ConstraintLayout found below it, since findChildViewById does not match the root itself.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as TextView though named as a button, so clicks go through View listeners and text can
   * be set on it.
   */
  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final ImageView imageViewFilePreview;

  @NonNull
  public final ConstraintLayout constraintLayoutDetails;

  /**
   * Labels and values are bound as separate views, one pair per property, and each label is looked
   * up immediately before its value.
   */
  @NonNull
  public final TextView textViewFileSizeLabel;

  @NonNull
  public final TextView textViewFileSizeValue;

  @NonNull
  public final TextView textViewFileTypeLabel;

  @NonNull
  public final TextView textViewFileTypeValue;

  @NonNull
  public final TextView textViewCreatedLabel;

  @NonNull
  public final TextView textViewCreatedValue;

  @NonNull
  public final TextView textViewModifiedLabel;

  @NonNull
  public final TextView textViewModifiedValue;

  @NonNull
  public final TextView textViewPathLabel;

  @NonNull
  public final TextView textViewPathValue;

  @NonNull
  public final TextView textViewLocationLabel;

  @NonNull
  public final TextView textViewLocationValue;

  /**
   * cardViewMap and mapFragment are both required, so the layout must include the map card and its
   * container whether or not a map is displayed.
   */
  @NonNull
  public final CardView cardViewMap;

  /**
   * The binding holds the container view, not the fragment placed inside it.
   */
  @NonNull
  public final FragmentContainerView mapFragment;

  /**
   * Private: instances come only from bind, which has confirmed every argument is non-null before
   * calling.
   */
  private FragmentViewFileInfoBinding(@NonNull ConstraintLayout rootView, @NonNull TextView buttonBack, @NonNull ImageView imageViewFilePreview, @NonNull ConstraintLayout constraintLayoutDetails, @NonNull TextView textViewFileSizeLabel, @NonNull TextView textViewFileSizeValue, @NonNull TextView textViewFileTypeLabel, @NonNull TextView textViewFileTypeValue, @NonNull TextView textViewCreatedLabel, @NonNull TextView textViewCreatedValue, @NonNull TextView textViewModifiedLabel, @NonNull TextView textViewModifiedValue, @NonNull TextView textViewPathLabel, @NonNull TextView textViewPathValue, @NonNull TextView textViewLocationLabel, @NonNull TextView textViewLocationValue, @NonNull CardView cardViewMap, @NonNull FragmentContainerView mapFragment) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.imageViewFilePreview = imageViewFilePreview;
    this.constraintLayoutDetails = constraintLayoutDetails;
    this.textViewFileSizeLabel = textViewFileSizeLabel;
    this.textViewFileSizeValue = textViewFileSizeValue;
    this.textViewFileTypeLabel = textViewFileTypeLabel;
    this.textViewFileTypeValue = textViewFileTypeValue;
    this.textViewCreatedLabel = textViewCreatedLabel;
    this.textViewCreatedValue = textViewCreatedValue;
    this.textViewModifiedLabel = textViewModifiedLabel;
    this.textViewModifiedValue = textViewModifiedValue;
    this.textViewPathLabel = textViewPathLabel;
    this.textViewPathValue = textViewPathValue;
    this.textViewLocationLabel = textViewLocationLabel;
    this.textViewLocationValue = textViewLocationValue;
    this.cardViewMap = cardViewMap;
    this.mapFragment = mapFragment;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewFileInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached so the parent can supply layout parameters, then adds the root itself when
   * asked; attachToParent true with a null parent fails at addView.
   */
  @NonNull
  public static FragmentViewFileInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_view_file_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The labeled block lets every failed lookup break to one shared error path, and id is
   * overwritten before each search so it names the lookup that failed. For example, if
   * textViewPathValue were absent, twelve lookups would succeed and the thirteenth would break,
   * reporting textViewPathValue.
   */
  @NonNull
  public static FragmentViewFileInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.buttonBack;
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.imageViewFilePreview;
      ImageView imageViewFilePreview = ViewBindings.findChildViewById(rootView, id);
      if (imageViewFilePreview == null) {
        break missingId;
      }

      id = R.id.constraintLayoutDetails;
      ConstraintLayout constraintLayoutDetails = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutDetails == null) {
        break missingId;
      }

      id = R.id.textViewFileSizeLabel;
      TextView textViewFileSizeLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewFileSizeLabel == null) {
        break missingId;
      }

      id = R.id.textViewFileSizeValue;
      TextView textViewFileSizeValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewFileSizeValue == null) {
        break missingId;
      }

      id = R.id.textViewFileTypeLabel;
      TextView textViewFileTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewFileTypeLabel == null) {
        break missingId;
      }

      id = R.id.textViewFileTypeValue;
      TextView textViewFileTypeValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewFileTypeValue == null) {
        break missingId;
      }

      id = R.id.textViewCreatedLabel;
      TextView textViewCreatedLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewCreatedLabel == null) {
        break missingId;
      }

      id = R.id.textViewCreatedValue;
      TextView textViewCreatedValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewCreatedValue == null) {
        break missingId;
      }

      id = R.id.textViewModifiedLabel;
      TextView textViewModifiedLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewModifiedLabel == null) {
        break missingId;
      }

      id = R.id.textViewModifiedValue;
      TextView textViewModifiedValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewModifiedValue == null) {
        break missingId;
      }

      id = R.id.textViewPathLabel;
      TextView textViewPathLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewPathLabel == null) {
        break missingId;
      }

      id = R.id.textViewPathValue;
      TextView textViewPathValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewPathValue == null) {
        break missingId;
      }

      id = R.id.textViewLocationLabel;
      TextView textViewLocationLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewLocationLabel == null) {
        break missingId;
      }

      id = R.id.textViewLocationValue;
      TextView textViewLocationValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewLocationValue == null) {
        break missingId;
      }

      id = R.id.cardViewMap;
      CardView cardViewMap = ViewBindings.findChildViewById(rootView, id);
      if (cardViewMap == null) {
        break missingId;
      }

      id = R.id.mapFragment;
      FragmentContainerView mapFragment = ViewBindings.findChildViewById(rootView, id);
      if (mapFragment == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups succeed; argument order must match the
      // constructor's parameter order, because many arguments are TextViews and a swap would still
      // compile.
      return new FragmentViewFileInfoBinding((ConstraintLayout) rootView, buttonBack, imageViewFilePreview, constraintLayoutDetails, textViewFileSizeLabel, textViewFileSizeValue, textViewFileTypeLabel, textViewFileTypeValue, textViewCreatedLabel, textViewCreatedValue, textViewModifiedLabel, textViewModifiedValue, textViewPathLabel, textViewPathValue, textViewLocationLabel, textViewLocationValue, cardViewMap, mapFragment);
    }
    // Runs only on the failure path: getResourceName converts the stored numeric id into its full
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
