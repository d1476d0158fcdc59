/*
 * Turns the photo editor layout into one object that holds typed references to its views.
 * `inflate` builds the view tree from R.layout.fragment_photo_editor, optionally adds it to a
 * parent, and hands the root to `bind`. `bind` looks up every required view by id under that root
 * and passes them in order to the private constructor. A binding is returned only when every
 * lookup succeeds; otherwise `bind` throws, naming the first id it could not find. After that,
 * callers read the public fields and use `getRoot` as the screen's content view.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.canhub.cropper.CropImageView;
import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of fragment_photo_editor.xml: Photo editor: the picture (doodle view or crop view), the mode panels and the top bar.
 */
public final class FragmentPhotoEditorBinding implements ViewBinding {
  /**
   * The same view `bind` received, already cast to ConstraintLayout. It is private, so callers
   * reach it only through `getRoot` and cannot swap it for another view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field from here on is final and set once by the constructor. `bind` reaches the
   * constructor only after each lookup returned non-null, so no field of a returned binding is
   * ever null and callers need no null checks.
   */
  @NonNull
  public final LinearLayout linearLayoutTopBar;

  @NonNull
  public final ImageView buttonClose;

  @NonNull
  public final TextView buttonDiscard;

  @NonNull
  public final ImageView buttonUndo;

  @NonNull
  public final ImageView buttonRedo;

  @NonNull
  public final TextView buttonSaveCopy;

  /**
   * Bound as a plain FrameLayout, so callers can add or remove child views inside it at run time.
   * The binding itself never adds anything to it.
   */
  @NonNull
  public final FrameLayout doodleContainer;

  /**
   * Typed as the CropImageView of the com.canhub.cropper library. If the layout puts a view of
   * another class under crop_and_rotate_view, the lookup in `bind` fails with a ClassCastException
   * rather than the missing-view error.
   */
  @NonNull
  public final CropImageView cropAndRotateView;

  /**
   * `cardViewZoomer` and `imageViewZoomer` are looked up separately from the root rather than from
   * each other. Each is therefore found wherever it sits under the root, and each has its own
   * missing-view check.
   */
  @NonNull
  public final CardView cardViewZoomer;

  @NonNull
  public final ImageView imageViewZoomer;

  @NonNull
  public final TextView buttonDoneUsingEnabledMode;

  @NonNull
  public final FrameLayout frameLayoutBottomSection;

  /**
   * Named constraintLayout but typed LinearLayout, and `bind` looks it up as a LinearLayout. Code
   * that uses it can rely only on LinearLayout and View methods. The same holds for the other
   * constraintLayout… fields below.
   */
  @NonNull
  public final LinearLayout constraintLayoutNoModeEnabled;

  @NonNull
  public final LinearLayout buttonEnableCropMode;

  @NonNull
  public final LinearLayout buttonEnableRotateMode;

  @NonNull
  public final LinearLayout buttonEnableTextMode;

  @NonNull
  public final LinearLayout buttonEnablePaintMode;

  /**
   * Holds the crop option views that follow. Its children are also bound one by one from the root,
   * so callers can change an option without searching inside this layout.
   */
  @NonNull
  public final LinearLayout constraintLayoutCropModeEnabled;

  /**
   * Each crop option comes as three references: a LinearLayout, an ImageView and a TextView.
   * Callers can therefore change one option's icon or label directly, for example to mark the
   * selected ratio, without walking its children.
   */
  @NonNull
  public final LinearLayout buttonCropOptionFree;

  @NonNull
  public final ImageView imageViewCropOptionFree;

  @NonNull
  public final TextView textViewCropOptionFree;

  @NonNull
  public final LinearLayout buttonCropOptionSquare;

  @NonNull
  public final ImageView imageViewCropOptionSquare;

  @NonNull
  public final TextView textViewCropOptionSquare;

  @NonNull
  public final LinearLayout buttonCropOption4By3;

  @NonNull
  public final ImageView imageViewCropOption4By3;

  @NonNull
  public final TextView textViewCropOption4By3;

  @NonNull
  public final LinearLayout buttonCropOption16By9;

  @NonNull
  public final ImageView imageViewCropOption16By9;

  @NonNull
  public final TextView textViewCropOption16By9;

  @NonNull
  public final LinearLayout constraintLayoutRotateModeEnabled;

  /**
   * The four rotate and flip options are bound only as LinearLayouts. Unlike the crop options,
   * none of their inner views have fields, so changing their contents means searching the layout's
   * children.
   */
  @NonNull
  public final LinearLayout buttonRotateOptionRotateLeft;

  @NonNull
  public final LinearLayout buttonRotateOptionRotateRight;

  @NonNull
  public final LinearLayout buttonRotateOptionFlipHorizontal;

  @NonNull
  public final LinearLayout buttonRotateOptionFlipVertical;

  @NonNull
  public final LinearLayout constraintLayoutTextModeEnabled;

  /**
   * Text mode pairs each selector LinearLayout with a …Value view. For colour this is an
   * ImageView; for size and font it is a TextView. Code that shows the current choice writes to
   * the …Value view, not to the selector.
   */
  @NonNull
  public final LinearLayout buttonTextModeColorSelector;

  @NonNull
  public final ImageView imageViewTextModeColorSelectorValue;

  @NonNull
  public final LinearLayout buttonTextModeSizeSelector;

  @NonNull
  public final TextView textViewTextModeSizeSelectorValue;

  @NonNull
  public final LinearLayout buttonTextModeFontSelector;

  @NonNull
  public final TextView textViewTextModeFontSelectorValue;

  /**
   * Holds the paint mode views. Its title, the colour selector and the size selector, each with
   * its value view, are bound separately below.
   */
  @NonNull
  public final LinearLayout constraintLayoutPaintModeEnabled;

  @NonNull
  public final TextView textViewPaintModeTitle;

  @NonNull
  public final LinearLayout buttonPaintModeColorSelector;

  @NonNull
  public final ImageView imageViewPaintModeColorSelectorValue;

  @NonNull
  public final LinearLayout buttonPaintModeSizeSelector;

  @NonNull
  public final TextView textViewPaintModeSizeSelectorValue;

  /**
   * Only `bind` calls this constructor. Its parameters follow the field order, and many neighbours
   * share a type, such as runs of LinearLayout, ImageView and TextView. Swapping two arguments in
   * `bind` would still compile but would silently point fields at the wrong views.
   */
  private FragmentPhotoEditorBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout linearLayoutTopBar, @NonNull ImageView buttonClose, @NonNull TextView buttonDiscard, @NonNull ImageView buttonUndo, @NonNull ImageView buttonRedo, @NonNull TextView buttonSaveCopy, @NonNull FrameLayout doodleContainer, @NonNull CropImageView cropAndRotateView, @NonNull CardView cardViewZoomer, @NonNull ImageView imageViewZoomer, @NonNull TextView buttonDoneUsingEnabledMode, @NonNull FrameLayout frameLayoutBottomSection, @NonNull LinearLayout constraintLayoutNoModeEnabled, @NonNull LinearLayout buttonEnableCropMode, @NonNull LinearLayout buttonEnableRotateMode, @NonNull LinearLayout buttonEnableTextMode, @NonNull LinearLayout buttonEnablePaintMode, @NonNull LinearLayout constraintLayoutCropModeEnabled, @NonNull LinearLayout buttonCropOptionFree, @NonNull ImageView imageViewCropOptionFree, @NonNull TextView textViewCropOptionFree, @NonNull LinearLayout buttonCropOptionSquare, @NonNull ImageView imageViewCropOptionSquare, @NonNull TextView textViewCropOptionSquare, @NonNull LinearLayout buttonCropOption4By3, @NonNull ImageView imageViewCropOption4By3, @NonNull TextView textViewCropOption4By3, @NonNull LinearLayout buttonCropOption16By9, @NonNull ImageView imageViewCropOption16By9, @NonNull TextView textViewCropOption16By9, @NonNull LinearLayout constraintLayoutRotateModeEnabled, @NonNull LinearLayout buttonRotateOptionRotateLeft, @NonNull LinearLayout buttonRotateOptionRotateRight, @NonNull LinearLayout buttonRotateOptionFlipHorizontal, @NonNull LinearLayout buttonRotateOptionFlipVertical, @NonNull LinearLayout constraintLayoutTextModeEnabled, @NonNull LinearLayout buttonTextModeColorSelector, @NonNull ImageView imageViewTextModeColorSelectorValue, @NonNull LinearLayout buttonTextModeSizeSelector, @NonNull TextView textViewTextModeSizeSelectorValue, @NonNull LinearLayout buttonTextModeFontSelector, @NonNull TextView textViewTextModeFontSelectorValue, @NonNull LinearLayout constraintLayoutPaintModeEnabled, @NonNull TextView textViewPaintModeTitle, @NonNull LinearLayout buttonPaintModeColorSelector, @NonNull ImageView imageViewPaintModeColorSelectorValue, @NonNull LinearLayout buttonPaintModeSizeSelector, @NonNull TextView textViewPaintModeSizeSelectorValue) {
    this.rootView = rootView;
    this.linearLayoutTopBar = linearLayoutTopBar;
    this.buttonClose = buttonClose;
    this.buttonDiscard = buttonDiscard;
    this.buttonUndo = buttonUndo;
    this.buttonRedo = buttonRedo;
    this.buttonSaveCopy = buttonSaveCopy;
    this.doodleContainer = doodleContainer;
    this.cropAndRotateView = cropAndRotateView;
    this.cardViewZoomer = cardViewZoomer;
    this.imageViewZoomer = imageViewZoomer;
    this.buttonDoneUsingEnabledMode = buttonDoneUsingEnabledMode;
    this.frameLayoutBottomSection = frameLayoutBottomSection;
    this.constraintLayoutNoModeEnabled = constraintLayoutNoModeEnabled;
    this.buttonEnableCropMode = buttonEnableCropMode;
    this.buttonEnableRotateMode = buttonEnableRotateMode;
    this.buttonEnableTextMode = buttonEnableTextMode;
    this.buttonEnablePaintMode = buttonEnablePaintMode;
    this.constraintLayoutCropModeEnabled = constraintLayoutCropModeEnabled;
    this.buttonCropOptionFree = buttonCropOptionFree;
    this.imageViewCropOptionFree = imageViewCropOptionFree;
    this.textViewCropOptionFree = textViewCropOptionFree;
    this.buttonCropOptionSquare = buttonCropOptionSquare;
    this.imageViewCropOptionSquare = imageViewCropOptionSquare;
    this.textViewCropOptionSquare = textViewCropOptionSquare;
    this.buttonCropOption4By3 = buttonCropOption4By3;
    this.imageViewCropOption4By3 = imageViewCropOption4By3;
    this.textViewCropOption4By3 = textViewCropOption4By3;
    this.buttonCropOption16By9 = buttonCropOption16By9;
    this.imageViewCropOption16By9 = imageViewCropOption16By9;
    this.textViewCropOption16By9 = textViewCropOption16By9;
    this.constraintLayoutRotateModeEnabled = constraintLayoutRotateModeEnabled;
    this.buttonRotateOptionRotateLeft = buttonRotateOptionRotateLeft;
    this.buttonRotateOptionRotateRight = buttonRotateOptionRotateRight;
    this.buttonRotateOptionFlipHorizontal = buttonRotateOptionFlipHorizontal;
    this.buttonRotateOptionFlipVertical = buttonRotateOptionFlipVertical;
    this.constraintLayoutTextModeEnabled = constraintLayoutTextModeEnabled;
    this.buttonTextModeColorSelector = buttonTextModeColorSelector;
    this.imageViewTextModeColorSelectorValue = imageViewTextModeColorSelectorValue;
    this.buttonTextModeSizeSelector = buttonTextModeSizeSelector;
    this.textViewTextModeSizeSelectorValue = textViewTextModeSizeSelectorValue;
    this.buttonTextModeFontSelector = buttonTextModeFontSelector;
    this.textViewTextModeFontSelectorValue = textViewTextModeFontSelectorValue;
    this.constraintLayoutPaintModeEnabled = constraintLayoutPaintModeEnabled;
    this.textViewPaintModeTitle = textViewPaintModeTitle;
    this.buttonPaintModeColorSelector = buttonPaintModeColorSelector;
    this.imageViewPaintModeColorSelectorValue = imageViewPaintModeColorSelectorValue;
    this.buttonPaintModeSizeSelector = buttonPaintModeSizeSelector;
    this.textViewPaintModeSizeSelectorValue = textViewPaintModeSizeSelectorValue;
  }

  /**
   * Returns the root that `bind` received, as required by the ViewBinding interface. This is the
   * view a caller attaches or returns as its content.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment. The inflater then has no parent to build layout
   * parameters from, so the root's layout_ attributes from the XML are not applied.
   */
  @NonNull
  public static FragmentPhotoEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When `attachToParent` is true, `parent` must be non-null, because `addView` is called on it.
   * When it is false, `parent` is only used to build the root's layout parameters.
   */
  @NonNull
  public static FragmentPhotoEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater returns the inflated root itself rather than the parent.
    // Attaching is done by hand on the next lines, which keeps `root` pointing at the layout's own
    // top view for `bind`.
    View root = inflater.inflate(R.layout.fragment_photo_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binds the inflated root, not the parent. Any lookup failure therefore surfaces here, after
    // the view may already have been added to the parent.
    return bind(root);
  }

  /**
   * Works on any existing view tree, not only one made by `inflate`. The view must be a
   * ConstraintLayout, and every id below must be present somewhere in its subtree.
   */
  @NonNull
  public static FragmentPhotoEditorBinding bind(@NonNull View rootView) {
    // Always set just before each lookup, so when the block is left early it holds the id of the
    // view that was not found.
    int id;
    // Labelled block: each `break missingId` skips the constructor call and falls through to the
    // error path after the block. A successful pass leaves by the `return` instead.
    missingId: {
      // Lookups run in field order and stop at the first null. Only the first missing id is
      // reported, and views after it are not checked.
      id = R.id.linearLayout_top_bar;
      LinearLayout linearLayoutTopBar = ViewBindings.findChildViewById(rootView, id);
      // Example: if only button_close is absent, this check passes. `id` then becomes
      // R.id.button_close, that lookup returns null, and the break leaves `id` on button_close for
      // the error message.
      if (linearLayoutTopBar == null) {
        break missingId;
      }

      id = R.id.button_close;
      ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.button_discard;
      TextView buttonDiscard = ViewBindings.findChildViewById(rootView, id);
      if (buttonDiscard == null) {
        break missingId;
      }

      id = R.id.button_undo;
      ImageView buttonUndo = ViewBindings.findChildViewById(rootView, id);
      if (buttonUndo == null) {
        break missingId;
      }

      id = R.id.button_redo;
      ImageView buttonRedo = ViewBindings.findChildViewById(rootView, id);
      if (buttonRedo == null) {
        break missingId;
      }

      id = R.id.button_save_copy;
      TextView buttonSaveCopy = ViewBindings.findChildViewById(rootView, id);
      if (buttonSaveCopy == null) {
        break missingId;
      }

      id = R.id.doodle_container;
      FrameLayout doodleContainer = ViewBindings.findChildViewById(rootView, id);
      if (doodleContainer == null) {
        break missingId;
      }

      // `findChildViewById` is generic, so the cast to CropImageView happens at this assignment. A
      // view of another class under this id throws ClassCastException here and never reaches the
      // null check.
      id = R.id.crop_and_rotate_view;
      CropImageView cropAndRotateView = ViewBindings.findChildViewById(rootView, id);
      if (cropAndRotateView == null) {
        break missingId;
      }

      id = R.id.cardView_zoomer;
      CardView cardViewZoomer = ViewBindings.findChildViewById(rootView, id);
      if (cardViewZoomer == null) {
        break missingId;
      }

      id = R.id.imageView_zoomer;
      ImageView imageViewZoomer = ViewBindings.findChildViewById(rootView, id);
      if (imageViewZoomer == null) {
        break missingId;
      }

      id = R.id.button_done_using_enabled_mode;
      TextView buttonDoneUsingEnabledMode = ViewBindings.findChildViewById(rootView, id);
      if (buttonDoneUsingEnabledMode == null) {
        break missingId;
      }

      id = R.id.frameLayout_bottom_section;
      FrameLayout frameLayoutBottomSection = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutBottomSection == null) {
        break missingId;
      }

      id = R.id.constraintLayout_no_mode_enabled;
      LinearLayout constraintLayoutNoModeEnabled = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutNoModeEnabled == null) {
        break missingId;
      }

      id = R.id.button_enable_crop_mode;
      LinearLayout buttonEnableCropMode = ViewBindings.findChildViewById(rootView, id);
      if (buttonEnableCropMode == null) {
        break missingId;
      }

      id = R.id.button_enable_rotate_mode;
      LinearLayout buttonEnableRotateMode = ViewBindings.findChildViewById(rootView, id);
      if (buttonEnableRotateMode == null) {
        break missingId;
      }

      id = R.id.button_enable_text_mode;
      LinearLayout buttonEnableTextMode = ViewBindings.findChildViewById(rootView, id);
      if (buttonEnableTextMode == null) {
        break missingId;
      }

      id = R.id.button_enable_paint_mode;
      LinearLayout buttonEnablePaintMode = ViewBindings.findChildViewById(rootView, id);
      if (buttonEnablePaintMode == null) {
        break missingId;
      }

      id = R.id.constraintLayout_crop_mode_enabled;
      LinearLayout constraintLayoutCropModeEnabled = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutCropModeEnabled == null) {
        break missingId;
      }

      id = R.id.button_crop_option_free;
      LinearLayout buttonCropOptionFree = ViewBindings.findChildViewById(rootView, id);
      if (buttonCropOptionFree == null) {
        break missingId;
      }

      id = R.id.imageView_crop_option_free;
      ImageView imageViewCropOptionFree = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCropOptionFree == null) {
        break missingId;
      }

      id = R.id.textView_crop_option_free;
      TextView textViewCropOptionFree = ViewBindings.findChildViewById(rootView, id);
      if (textViewCropOptionFree == null) {
        break missingId;
      }

      id = R.id.button_crop_option_square;
      LinearLayout buttonCropOptionSquare = ViewBindings.findChildViewById(rootView, id);
      if (buttonCropOptionSquare == null) {
        break missingId;
      }

      id = R.id.imageView_crop_option_square;
      ImageView imageViewCropOptionSquare = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCropOptionSquare == null) {
        break missingId;
      }

      id = R.id.textView_crop_option_square;
      TextView textViewCropOptionSquare = ViewBindings.findChildViewById(rootView, id);
      if (textViewCropOptionSquare == null) {
        break missingId;
      }

      id = R.id.button_crop_option_4_by_3;
      LinearLayout buttonCropOption4By3 = ViewBindings.findChildViewById(rootView, id);
      if (buttonCropOption4By3 == null) {
        break missingId;
      }

      id = R.id.imageView_crop_option_4_by_3;
      ImageView imageViewCropOption4By3 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCropOption4By3 == null) {
        break missingId;
      }

      id = R.id.textView_crop_option_4_by_3;
      TextView textViewCropOption4By3 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCropOption4By3 == null) {
        break missingId;
      }

      id = R.id.button_crop_option_16_by_9;
      LinearLayout buttonCropOption16By9 = ViewBindings.findChildViewById(rootView, id);
      if (buttonCropOption16By9 == null) {
        break missingId;
      }

      id = R.id.imageView_crop_option_16_by_9;
      ImageView imageViewCropOption16By9 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCropOption16By9 == null) {
        break missingId;
      }

      id = R.id.textView_crop_option_16_by_9;
      TextView textViewCropOption16By9 = ViewBindings.findChildViewById(rootView, id);
      if (textViewCropOption16By9 == null) {
        break missingId;
      }

      id = R.id.constraintLayout_rotate_mode_enabled;
      LinearLayout constraintLayoutRotateModeEnabled = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutRotateModeEnabled == null) {
        break missingId;
      }

      id = R.id.button_rotate_option_rotate_left;
      LinearLayout buttonRotateOptionRotateLeft = ViewBindings.findChildViewById(rootView, id);
      if (buttonRotateOptionRotateLeft == null) {
        break missingId;
      }

      id = R.id.button_rotate_option_rotate_right;
      LinearLayout buttonRotateOptionRotateRight = ViewBindings.findChildViewById(rootView, id);
      if (buttonRotateOptionRotateRight == null) {
        break missingId;
      }

      id = R.id.button_rotate_option_flip_horizontal;
      LinearLayout buttonRotateOptionFlipHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (buttonRotateOptionFlipHorizontal == null) {
        break missingId;
      }

      id = R.id.button_rotate_option_flip_vertical;
      LinearLayout buttonRotateOptionFlipVertical = ViewBindings.findChildViewById(rootView, id);
      if (buttonRotateOptionFlipVertical == null) {
        break missingId;
      }

      id = R.id.constraintLayout_text_mode_enabled;
      LinearLayout constraintLayoutTextModeEnabled = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutTextModeEnabled == null) {
        break missingId;
      }

      id = R.id.button_text_mode_color_selector;
      LinearLayout buttonTextModeColorSelector = ViewBindings.findChildViewById(rootView, id);
      if (buttonTextModeColorSelector == null) {
        break missingId;
      }

      id = R.id.imageView_text_mode_color_selector_value;
      ImageView imageViewTextModeColorSelectorValue = ViewBindings.findChildViewById(rootView, id);
      if (imageViewTextModeColorSelectorValue == null) {
        break missingId;
      }

      id = R.id.button_text_mode_size_selector;
      LinearLayout buttonTextModeSizeSelector = ViewBindings.findChildViewById(rootView, id);
      if (buttonTextModeSizeSelector == null) {
        break missingId;
      }

      id = R.id.textView_text_mode_size_selector_value;
      TextView textViewTextModeSizeSelectorValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewTextModeSizeSelectorValue == null) {
        break missingId;
      }

      id = R.id.button_text_mode_font_selector;
      LinearLayout buttonTextModeFontSelector = ViewBindings.findChildViewById(rootView, id);
      if (buttonTextModeFontSelector == null) {
        break missingId;
      }

      id = R.id.textView_text_mode_font_selector_value;
      TextView textViewTextModeFontSelectorValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewTextModeFontSelectorValue == null) {
        break missingId;
      }

      id = R.id.constraintLayout_paint_mode_enabled;
      LinearLayout constraintLayoutPaintModeEnabled = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutPaintModeEnabled == null) {
        break missingId;
      }

      id = R.id.textView_paint_mode_title;
      TextView textViewPaintModeTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPaintModeTitle == null) {
        break missingId;
      }

      id = R.id.button_paint_mode_color_selector;
      LinearLayout buttonPaintModeColorSelector = ViewBindings.findChildViewById(rootView, id);
      if (buttonPaintModeColorSelector == null) {
        break missingId;
      }

      id = R.id.imageView_paint_mode_color_selector_value;
      ImageView imageViewPaintModeColorSelectorValue = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPaintModeColorSelectorValue == null) {
        break missingId;
      }

      id = R.id.button_paint_mode_size_selector;
      LinearLayout buttonPaintModeSizeSelector = ViewBindings.findChildViewById(rootView, id);
      if (buttonPaintModeSizeSelector == null) {
        break missingId;
      }

      id = R.id.textView_paint_mode_size_selector_value;
      TextView textViewPaintModeSizeSelectorValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewPaintModeSizeSelectorValue == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout, so any other root class throws ClassCastException even
      // after every child was found. The arguments must stay in exactly the constructor's
      // parameter order.
      return new FragmentPhotoEditorBinding((ConstraintLayout) rootView, linearLayoutTopBar, buttonClose, buttonDiscard, buttonUndo, buttonRedo, buttonSaveCopy, doodleContainer, cropAndRotateView, cardViewZoomer, imageViewZoomer, buttonDoneUsingEnabledMode, frameLayoutBottomSection, constraintLayoutNoModeEnabled, buttonEnableCropMode, buttonEnableRotateMode, buttonEnableTextMode, buttonEnablePaintMode, constraintLayoutCropModeEnabled, buttonCropOptionFree, imageViewCropOptionFree, textViewCropOptionFree, buttonCropOptionSquare, imageViewCropOptionSquare, textViewCropOptionSquare, buttonCropOption4By3, imageViewCropOption4By3, textViewCropOption4By3, buttonCropOption16By9, imageViewCropOption16By9, textViewCropOption16By9, constraintLayoutRotateModeEnabled, buttonRotateOptionRotateLeft, buttonRotateOptionRotateRight, buttonRotateOptionFlipHorizontal, buttonRotateOptionFlipVertical, constraintLayoutTextModeEnabled, buttonTextModeColorSelector, imageViewTextModeColorSelectorValue, buttonTextModeSizeSelector, textViewTextModeSizeSelectorValue, buttonTextModeFontSelector, textViewTextModeFontSelectorValue, constraintLayoutPaintModeEnabled, textViewPaintModeTitle, buttonPaintModeColorSelector, imageViewPaintModeColorSelectorValue, buttonPaintModeSizeSelector, textViewPaintModeSizeSelectorValue);
    }
    // Looks up the name through the root's own Resources. The name comes back in the
    // package:type/entry form, for example ending in id/button_close.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so a caller never receives a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
