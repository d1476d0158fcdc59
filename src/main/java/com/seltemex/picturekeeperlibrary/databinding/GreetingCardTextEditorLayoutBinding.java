/*
 * Binds the text-editing panel of the card designer. Its views are an EditText for the message
 * with a confirm control, a FrameLayout of option controls, a font-options group (typeface, size,
 * color, alignment and a hide control), and a Smart Text group (rewrite, longer, shorter, undo and
 * a hide control) with its own progress container, bar and status text. inflate builds the tree
 * and always finishes in bind, which looks up twenty-two children by id in field order and throws
 * on the first one missing. constraintLayoutRoot is not searched for: it is the root itself, so
 * the holder carries the same ConstraintLayout twice, once behind getRoot and once as a public
 * field.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of greeting_card_text_editor_layout.xml: The card designer's text editor: the message, font options and Smart Text.
 */
public final class GreetingCardTextEditorLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Only the message field is an EditText; the other text-like controls here are plain TextViews,
   * which do not accept typed input by default.
   */
  @NonNull
  public final EditText editTextChangeText;

  @NonNull
  public final TextView buttonConfirmText;

  /**
   * The options FrameLayout is bound separately from the two controls named for font options and
   * Smart Text.
   */
  @NonNull
  public final FrameLayout frameLayoutOptions;

  @NonNull
  public final TextView buttonFontOptions;

  @NonNull
  public final TextView buttonSmartText;

  @NonNull
  public final ConstraintLayout constraintLayoutFontOptions;

  /**
   * spinnerTypeface and spinnerTextSize are TextViews, not Spinner widgets, so they have no
   * adapter or selection API and expose only TextView methods.
   */
  @NonNull
  public final TextView spinnerTypeface;

  @NonNull
  public final TextView spinnerTextSize;

  /**
   * The color and alignment controls are each a FrameLayout paired with an ImageView, and both
   * halves are bound as separate required fields.
   */
  @NonNull
  public final FrameLayout spinnerTextColor;

  @NonNull
  public final ImageView imageViewTextColor;

  @NonNull
  public final FrameLayout spinnerTextAlign;

  @NonNull
  public final ImageView imageViewTextAlign;

  @NonNull
  public final ImageView buttonHideFontOptions;

  @NonNull
  public final ConstraintLayout constraintLayoutSmartText;

  /**
   * The four Smart Text actions are plain TextViews like the other controls; undo is a separate
   * view with no tie to the other three in this class.
   */
  @NonNull
  public final TextView buttonSmartTextRewrite;

  @NonNull
  public final TextView buttonSmartTextLonger;

  @NonNull
  public final TextView buttonSmartTextShorter;

  @NonNull
  public final TextView buttonSmartTextUndo;

  @NonNull
  public final ImageView buttonHideSmartText;

  /**
   * The progress container, its ProgressBar and its status text are three separate fields, so the
   * container's visibility and the bar's state are set through different references.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutSmartTextProgressBarContainer;

  @NonNull
  public final ProgressBar progressBarSmartText;

  @NonNull
  public final TextView textViewSmartTextWorking;

  /**
   * Same object as rootView: bind assigns the cast root to this field, so a change made through
   * either reference changes the one view.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutRoot;

  /**
   * Private so only bind creates instances, after all twenty-two lookups have returned non-null
   * views.
   */
  private GreetingCardTextEditorLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull EditText editTextChangeText, @NonNull TextView buttonConfirmText, @NonNull FrameLayout frameLayoutOptions, @NonNull TextView buttonFontOptions, @NonNull TextView buttonSmartText, @NonNull ConstraintLayout constraintLayoutFontOptions, @NonNull TextView spinnerTypeface, @NonNull TextView spinnerTextSize, @NonNull FrameLayout spinnerTextColor, @NonNull ImageView imageViewTextColor, @NonNull FrameLayout spinnerTextAlign, @NonNull ImageView imageViewTextAlign, @NonNull ImageView buttonHideFontOptions, @NonNull ConstraintLayout constraintLayoutSmartText, @NonNull TextView buttonSmartTextRewrite, @NonNull TextView buttonSmartTextLonger, @NonNull TextView buttonSmartTextShorter, @NonNull TextView buttonSmartTextUndo, @NonNull ImageView buttonHideSmartText, @NonNull ConstraintLayout constraintLayoutSmartTextProgressBarContainer, @NonNull ProgressBar progressBarSmartText, @NonNull TextView textViewSmartTextWorking, @NonNull ConstraintLayout constraintLayoutRoot) {
    this.rootView = rootView;
    this.editTextChangeText = editTextChangeText;
    this.buttonConfirmText = buttonConfirmText;
    this.frameLayoutOptions = frameLayoutOptions;
    this.buttonFontOptions = buttonFontOptions;
    this.buttonSmartText = buttonSmartText;
    this.constraintLayoutFontOptions = constraintLayoutFontOptions;
    this.spinnerTypeface = spinnerTypeface;
    this.spinnerTextSize = spinnerTextSize;
    this.spinnerTextColor = spinnerTextColor;
    this.imageViewTextColor = imageViewTextColor;
    this.spinnerTextAlign = spinnerTextAlign;
    this.imageViewTextAlign = imageViewTextAlign;
    this.buttonHideFontOptions = buttonHideFontOptions;
    this.constraintLayoutSmartText = constraintLayoutSmartText;
    this.buttonSmartTextRewrite = buttonSmartTextRewrite;
    this.buttonSmartTextLonger = buttonSmartTextLonger;
    this.buttonSmartTextShorter = buttonSmartTextShorter;
    this.buttonSmartTextUndo = buttonSmartTextUndo;
    this.buttonHideSmartText = buttonHideSmartText;
    this.constraintLayoutSmartTextProgressBarContainer = constraintLayoutSmartTextProgressBarContainer;
    this.progressBarSmartText = progressBarSmartText;
    this.textViewSmartTextWorking = textViewSmartTextWorking;
    this.constraintLayoutRoot = constraintLayoutRoot;
  }

  /**
   * Returns the same view that constraintLayoutRoot holds.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GreetingCardTextEditorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, if given, only supplies layout parameters during inflation; attaching happens in
   * the next step and needs a non-null parent when attachToParent is true.
   */
  @NonNull
  public static GreetingCardTextEditorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.greeting_card_text_editor_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup first assigns id, so a break leaves the id of the first missing view in place. For
   * example, if progressBar_smart_text were absent, twenty lookups would succeed, the twenty-first
   * would break and the message would name that id; textView_smart_text_working is then never
   * searched.
   */
  @NonNull
  public static GreetingCardTextEditorLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.editText_change_text;
      EditText editTextChangeText = ViewBindings.findChildViewById(rootView, id);
      if (editTextChangeText == null) {
        break missingId;
      }

      id = R.id.button_confirm_text;
      TextView buttonConfirmText = ViewBindings.findChildViewById(rootView, id);
      if (buttonConfirmText == null) {
        break missingId;
      }

      id = R.id.frameLayout_options;
      FrameLayout frameLayoutOptions = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutOptions == null) {
        break missingId;
      }

      id = R.id.button_font_options;
      TextView buttonFontOptions = ViewBindings.findChildViewById(rootView, id);
      if (buttonFontOptions == null) {
        break missingId;
      }

      id = R.id.button_smart_text;
      TextView buttonSmartText = ViewBindings.findChildViewById(rootView, id);
      if (buttonSmartText == null) {
        break missingId;
      }

      id = R.id.constraintLayout_font_options;
      ConstraintLayout constraintLayoutFontOptions = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutFontOptions == null) {
        break missingId;
      }

      id = R.id.spinner_typeface;
      TextView spinnerTypeface = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTypeface == null) {
        break missingId;
      }

      id = R.id.spinner_text_size;
      TextView spinnerTextSize = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTextSize == null) {
        break missingId;
      }

      // Typed as FrameLayout despite its name; a layout that used some other class for this id
      // fails the assignment with a ClassCastException rather than breaking to the missing-id
      // path.
      id = R.id.spinner_text_color;
      FrameLayout spinnerTextColor = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTextColor == null) {
        break missingId;
      }

      id = R.id.imageView_text_color;
      ImageView imageViewTextColor = ViewBindings.findChildViewById(rootView, id);
      if (imageViewTextColor == null) {
        break missingId;
      }

      id = R.id.spinner_text_align;
      FrameLayout spinnerTextAlign = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTextAlign == null) {
        break missingId;
      }

      id = R.id.imageView_text_align;
      ImageView imageViewTextAlign = ViewBindings.findChildViewById(rootView, id);
      if (imageViewTextAlign == null) {
        break missingId;
      }

      id = R.id.button_hide_font_options;
      ImageView buttonHideFontOptions = ViewBindings.findChildViewById(rootView, id);
      if (buttonHideFontOptions == null) {
        break missingId;
      }

      id = R.id.constraintLayout_smart_text;
      ConstraintLayout constraintLayoutSmartText = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutSmartText == null) {
        break missingId;
      }

      id = R.id.button_smart_text_rewrite;
      TextView buttonSmartTextRewrite = ViewBindings.findChildViewById(rootView, id);
      if (buttonSmartTextRewrite == null) {
        break missingId;
      }

      id = R.id.button_smart_text_longer;
      TextView buttonSmartTextLonger = ViewBindings.findChildViewById(rootView, id);
      if (buttonSmartTextLonger == null) {
        break missingId;
      }

      id = R.id.button_smart_text_shorter;
      TextView buttonSmartTextShorter = ViewBindings.findChildViewById(rootView, id);
      if (buttonSmartTextShorter == null) {
        break missingId;
      }

      id = R.id.button_smart_text_undo;
      TextView buttonSmartTextUndo = ViewBindings.findChildViewById(rootView, id);
      if (buttonSmartTextUndo == null) {
        break missingId;
      }

      id = R.id.button_hide_smart_text;
      ImageView buttonHideSmartText = ViewBindings.findChildViewById(rootView, id);
      if (buttonHideSmartText == null) {
        break missingId;
      }

      id = R.id.constraintLayout_smart_text_progress_bar_container;
      ConstraintLayout constraintLayoutSmartTextProgressBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutSmartTextProgressBarContainer == null) {
        break missingId;
      }

      id = R.id.progressBar_smart_text;
      ProgressBar progressBarSmartText = ViewBindings.findChildViewById(rootView, id);
      if (progressBarSmartText == null) {
        break missingId;
      }

      id = R.id.textView_smart_text_working;
      TextView textViewSmartTextWorking = ViewBindings.findChildViewById(rootView, id);
      if (textViewSmartTextWorking == null) {
        break missingId;
      }

      // The root is taken directly rather than searched for, since findChildViewById looks only
      // below the given view; the cast throws ClassCastException if the layout's root is not a
      // ConstraintLayout.
      ConstraintLayout constraintLayoutRoot = (ConstraintLayout) rootView;

      // The same cast root is passed twice, as rootView and as constraintLayoutRoot, matching the
      // constructor's first and last parameters.
      return new GreetingCardTextEditorLayoutBinding((ConstraintLayout) rootView, editTextChangeText, buttonConfirmText, frameLayoutOptions, buttonFontOptions, buttonSmartText, constraintLayoutFontOptions, spinnerTypeface, spinnerTextSize, spinnerTextColor, imageViewTextColor, spinnerTextAlign, imageViewTextAlign, buttonHideFontOptions, constraintLayoutSmartText, buttonSmartTextRewrite, buttonSmartTextLonger, buttonSmartTextShorter, buttonSmartTextUndo, buttonHideSmartText, constraintLayoutSmartTextProgressBarContainer, progressBarSmartText, textViewSmartTextWorking, constraintLayoutRoot);
    }
    // Only reached through a break; the numeric id is turned into its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
