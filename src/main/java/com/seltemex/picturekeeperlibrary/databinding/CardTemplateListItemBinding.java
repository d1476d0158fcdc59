/*
 * Gives typed access to the two image views of one template list row: a thumbnail and a badge for
 * its type. Either inflate overload builds the view tree and passes its root to bind. bind finds
 * each child by id and confirms it exists before it builds the binding. If a child is missing, it
 * throws a NullPointerException that names that id. Every field is set once, in the private
 * constructor.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of card_template_list_item.xml: One template of the template list: its thumbnail and a badge for its type.
 */
public final class CardTemplateListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imageViewThumbnail;

  @NonNull
  public final ImageView imageViewTemplateType;

  private CardTemplateListItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView imageViewThumbnail, @NonNull ImageView imageViewTemplateType) {
    this.rootView = rootView;
    this.imageViewThumbnail = imageViewThumbnail;
    this.imageViewTemplateType = imageViewTemplateType;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardTemplateListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardTemplateListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument means the parent only supplies layout params and nothing is attached yet.
    // The add happens below, so when attachToParent is true the parent must be non-null or addView
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.card_template_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardTemplateListItemBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves this block at the first lookup that returns null, and id still holds that
    // lookup's id. The message then names the first missing view, for example a name ending in
    // id/imageView_thumbnail when the thumbnail is absent, even if the badge is missing too.
    missingId: {
      id = R.id.imageView_thumbnail;
      ImageView imageViewThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imageViewThumbnail == null) {
        break missingId;
      }

      id = R.id.imageView_template_type;
      ImageView imageViewTemplateType = ViewBindings.findChildViewById(rootView, id);
      if (imageViewTemplateType == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout, and any other root throws
      // ClassCastException here.
      return new CardTemplateListItemBinding((FrameLayout) rootView, imageViewThumbnail, imageViewTemplateType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
