/*
 * Wraps an inflated tools-screen layout so callers reach each tile's views through typed final
 * fields instead of repeated id lookups. Control runs one way: either inflate overload turns the
 * layout resource into a view tree and hands its root to bind, and bind can also be called
 * directly on a tree inflated elsewhere. bind looks up all 32 child ids in a fixed order, stops at
 * the first one it cannot find and throws, and otherwise passes every view to the private
 * constructor. The instance holds no other state and never queries the tree again, so views
 * swapped into the layout later are not seen through these fields.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds a direct reference to every view of R.layout.photo_tools_layout: seven tool tiles, each
 * with a container, an icon, a title and a subtitle, and the tiles of four more tools (find photo,
 * greeting card maker, photo scanner, snap to drive), which a screen may hide. All fields are final and non-null, because
 * bind refuses to build an instance if any one of them is absent.
 */
public final class PhotoToolsLayoutBinding implements ViewBinding {
  /**
   * Root of the tree, kept private and exposed only through getRoot; it is the same object that
   * was passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Tile containers, one per tool; their eleven lookups are the first eleven that bind performs,
   * so a missing container is reported ahead of any missing icon or text view.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutCaricature;

  @NonNull
  public final ConstraintLayout constraintLayoutCartoon;

  @NonNull
  public final ConstraintLayout constraintLayoutColorize;

  /**
   * Find photo, greeting card maker, photo scanner and snap to drive have only a container field;
   * the binding gives no access to any icon or text inside those four tiles.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutFindPhoto;

  @NonNull
  public final ConstraintLayout constraintLayoutGreetingCardMaker;

  /**
   * Bound to R.id.constraint_layout_magic_erase, whose spelling differs from the constraintLayout_
   * prefix of the other container ids; the layout and bind must keep this exact id in step, or
   * bind throws for it.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutMagicErase;

  @NonNull
  public final ConstraintLayout constraintLayoutPhotoEditor;

  @NonNull
  public final ConstraintLayout constraintLayoutPhotoScanner;

  @NonNull
  public final ConstraintLayout constraintLayoutRenaissance;

  @NonNull
  public final ConstraintLayout constraintLayoutRetouch;

  @NonNull
  public final ConstraintLayout constraintLayoutSnapToDrive;

  /**
   * Icons exist only for the seven tiles that also have a title and subtitle, each found by an
   * imageView_..._icon id.
   */
  @NonNull
  public final ImageView imageViewCaricatureIcon;

  @NonNull
  public final ImageView imageViewCartoonIcon;

  @NonNull
  public final ImageView imageViewColorizeIcon;

  @NonNull
  public final ImageView imageViewMagicEraseIcon;

  @NonNull
  public final ImageView imageViewPhotoEditorIcon;

  @NonNull
  public final ImageView imageViewRenaissanceIcon;

  @NonNull
  public final ImageView imageViewRetouchIcon;

  /**
   * Text pairs for the same seven tools; bind looks up each subtitle before its title, so when
   * both are absent the subtitle's id is the one reported.
   */
  @NonNull
  public final TextView textViewCaricatureSubtitle;

  @NonNull
  public final TextView textViewCaricatureTitle;

  @NonNull
  public final TextView textViewCartoonSubtitle;

  @NonNull
  public final TextView textViewCartoonTitle;

  @NonNull
  public final TextView textViewColorizeSubtitle;

  @NonNull
  public final TextView textViewColorizeTitle;

  @NonNull
  public final TextView textViewMagicEraseSubtitle;

  @NonNull
  public final TextView textViewMagicEraseTitle;

  @NonNull
  public final TextView textViewPhotoEditorSubtitle;

  @NonNull
  public final TextView textViewPhotoEditorTitle;

  @NonNull
  public final TextView textViewRenaissanceSubtitle;

  @NonNull
  public final TextView textViewRenaissanceTitle;

  @NonNull
  public final TextView textViewRetouchSubtitle;

  @NonNull
  public final TextView textViewRetouchTitle;

  private PhotoToolsLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayoutCaricature,
      @NonNull ConstraintLayout constraintLayoutCartoon,
      @NonNull ConstraintLayout constraintLayoutColorize,
      @NonNull ConstraintLayout constraintLayoutFindPhoto,
      @NonNull ConstraintLayout constraintLayoutGreetingCardMaker,
      @NonNull ConstraintLayout constraintLayoutMagicErase,
      @NonNull ConstraintLayout constraintLayoutPhotoEditor,
      @NonNull ConstraintLayout constraintLayoutPhotoScanner,
      @NonNull ConstraintLayout constraintLayoutRenaissance,
      @NonNull ConstraintLayout constraintLayoutRetouch,
      @NonNull ConstraintLayout constraintLayoutSnapToDrive,
      @NonNull ImageView imageViewCaricatureIcon, @NonNull ImageView imageViewCartoonIcon,
      @NonNull ImageView imageViewColorizeIcon, @NonNull ImageView imageViewMagicEraseIcon,
      @NonNull ImageView imageViewPhotoEditorIcon, @NonNull ImageView imageViewRenaissanceIcon,
      @NonNull ImageView imageViewRetouchIcon, @NonNull TextView textViewCaricatureSubtitle,
      @NonNull TextView textViewCaricatureTitle, @NonNull TextView textViewCartoonSubtitle,
      @NonNull TextView textViewCartoonTitle, @NonNull TextView textViewColorizeSubtitle,
      @NonNull TextView textViewColorizeTitle, @NonNull TextView textViewMagicEraseSubtitle,
      @NonNull TextView textViewMagicEraseTitle, @NonNull TextView textViewPhotoEditorSubtitle,
      @NonNull TextView textViewPhotoEditorTitle, @NonNull TextView textViewRenaissanceSubtitle,
      @NonNull TextView textViewRenaissanceTitle, @NonNull TextView textViewRetouchSubtitle,
      @NonNull TextView textViewRetouchTitle) {
    this.rootView = rootView;
    this.constraintLayoutCaricature = constraintLayoutCaricature;
    this.constraintLayoutCartoon = constraintLayoutCartoon;
    this.constraintLayoutColorize = constraintLayoutColorize;
    this.constraintLayoutFindPhoto = constraintLayoutFindPhoto;
    this.constraintLayoutGreetingCardMaker = constraintLayoutGreetingCardMaker;
    this.constraintLayoutMagicErase = constraintLayoutMagicErase;
    this.constraintLayoutPhotoEditor = constraintLayoutPhotoEditor;
    this.constraintLayoutPhotoScanner = constraintLayoutPhotoScanner;
    this.constraintLayoutRenaissance = constraintLayoutRenaissance;
    this.constraintLayoutRetouch = constraintLayoutRetouch;
    this.constraintLayoutSnapToDrive = constraintLayoutSnapToDrive;
    this.imageViewCaricatureIcon = imageViewCaricatureIcon;
    this.imageViewCartoonIcon = imageViewCartoonIcon;
    this.imageViewColorizeIcon = imageViewColorizeIcon;
    this.imageViewMagicEraseIcon = imageViewMagicEraseIcon;
    this.imageViewPhotoEditorIcon = imageViewPhotoEditorIcon;
    this.imageViewRenaissanceIcon = imageViewRenaissanceIcon;
    this.imageViewRetouchIcon = imageViewRetouchIcon;
    this.textViewCaricatureSubtitle = textViewCaricatureSubtitle;
    this.textViewCaricatureTitle = textViewCaricatureTitle;
    this.textViewCartoonSubtitle = textViewCartoonSubtitle;
    this.textViewCartoonTitle = textViewCartoonTitle;
    this.textViewColorizeSubtitle = textViewColorizeSubtitle;
    this.textViewColorizeTitle = textViewColorizeTitle;
    this.textViewMagicEraseSubtitle = textViewMagicEraseSubtitle;
    this.textViewMagicEraseTitle = textViewMagicEraseTitle;
    this.textViewPhotoEditorSubtitle = textViewPhotoEditorSubtitle;
    this.textViewPhotoEditorTitle = textViewPhotoEditorTitle;
    this.textViewRenaissanceSubtitle = textViewRenaissanceSubtitle;
    this.textViewRenaissanceTitle = textViewRenaissanceTitle;
    this.textViewRetouchSubtitle = textViewRetouchSubtitle;
    this.textViewRetouchTitle = textViewRetouchTitle;
  }

  /**
   * Returns the view given to bind; after inflate it is the freshly inflated root, attached to a
   * parent only when attachToParent was true.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so LayoutInflater has no container to build LayoutParams from and the root's
   * own layout_ attributes are not applied; whoever adds the view later supplies its params.
   */
  @NonNull
  public static PhotoToolsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: attachToParent true needs a non-null parent, because parent.addView is called on
   * it directly.
   */
  @NonNull
  public static PhotoToolsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the return value is the layout's
    // own root rather than parent, while parent still supplies LayoutParams built from the root's
    // layout_ attributes.
    View root = inflater.inflate(R.layout.photo_tools_layout, parent, false);
    if (attachToParent) {
      // Attached before bind runs, so if bind throws for a missing view the root stays in parent
      // and no binding is returned.
      parent.addView(root);
    }
    // bind gets the inflated root, not parent, so its lookups search only this layout's subtree.
    return bind(root);
  }

  /**
   * Works on any view tree, not only one from inflate, but that tree must be a ConstraintLayout
   * containing all 32 ids; each id is searched for among rootView's descendants through
   * ViewBindings.findChildViewById.
   */
  @NonNull
  public static PhotoToolsLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Labeled block: every failed lookup breaks out with id still holding the id that failed, and
    // only a full run of successes reaches the return inside, so the code after the block runs
    // only on failure.
    missingId: {
      // Lookup order decides which id is reported when several are absent: containers first, then
      // icons, then text views. For example, if only R.id.imageView_cartoon_icon is absent, the
      // eleven container lookups and the caricature icon succeed, the thirteenth lookup returns
      // null, and the message names imageView_cartoon_icon.
      id = R.id.constraintLayout_caricature;
      ConstraintLayout constraintLayoutCaricature = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutCaricature == null) {
        break missingId;
      }

      id = R.id.constraintLayout_cartoon;
      ConstraintLayout constraintLayoutCartoon = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutCartoon == null) {
        break missingId;
      }

      id = R.id.constraintLayout_colorize;
      ConstraintLayout constraintLayoutColorize = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutColorize == null) {
        break missingId;
      }

      id = R.id.constraintLayout_find_photo;
      ConstraintLayout constraintLayoutFindPhoto = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutFindPhoto == null) {
        break missingId;
      }

      id = R.id.constraintLayout_greeting_card_maker;
      ConstraintLayout constraintLayoutGreetingCardMaker = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutGreetingCardMaker == null) {
        break missingId;
      }

      id = R.id.constraint_layout_magic_erase;
      ConstraintLayout constraintLayoutMagicErase = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutMagicErase == null) {
        break missingId;
      }

      id = R.id.constraintLayout_photo_editor;
      ConstraintLayout constraintLayoutPhotoEditor = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutPhotoEditor == null) {
        break missingId;
      }

      id = R.id.constraintLayout_photo_scanner;
      ConstraintLayout constraintLayoutPhotoScanner = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutPhotoScanner == null) {
        break missingId;
      }

      id = R.id.constraintLayout_renaissance;
      ConstraintLayout constraintLayoutRenaissance = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutRenaissance == null) {
        break missingId;
      }

      id = R.id.constraintLayout_retouch;
      ConstraintLayout constraintLayoutRetouch = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutRetouch == null) {
        break missingId;
      }

      id = R.id.constraintLayout_snap_to_drive;
      ConstraintLayout constraintLayoutSnapToDrive = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutSnapToDrive == null) {
        break missingId;
      }

      id = R.id.imageView_caricature_icon;
      ImageView imageViewCaricatureIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCaricatureIcon == null) {
        break missingId;
      }

      id = R.id.imageView_cartoon_icon;
      ImageView imageViewCartoonIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCartoonIcon == null) {
        break missingId;
      }

      id = R.id.imageView_colorize_icon;
      ImageView imageViewColorizeIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewColorizeIcon == null) {
        break missingId;
      }

      id = R.id.imageView_magic_erase_icon;
      ImageView imageViewMagicEraseIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewMagicEraseIcon == null) {
        break missingId;
      }

      id = R.id.imageView_photo_editor_icon;
      ImageView imageViewPhotoEditorIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPhotoEditorIcon == null) {
        break missingId;
      }

      id = R.id.imageView_renaissance_icon;
      ImageView imageViewRenaissanceIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewRenaissanceIcon == null) {
        break missingId;
      }

      id = R.id.imageView_retouch_icon;
      ImageView imageViewRetouchIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewRetouchIcon == null) {
        break missingId;
      }

      id = R.id.textView_caricature_subtitle;
      TextView textViewCaricatureSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewCaricatureSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_caricature_title;
      TextView textViewCaricatureTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewCaricatureTitle == null) {
        break missingId;
      }

      id = R.id.textView_cartoon_subtitle;
      TextView textViewCartoonSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewCartoonSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_cartoon_title;
      TextView textViewCartoonTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewCartoonTitle == null) {
        break missingId;
      }

      id = R.id.textView_colorize_subtitle;
      TextView textViewColorizeSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewColorizeSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_colorize_title;
      TextView textViewColorizeTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewColorizeTitle == null) {
        break missingId;
      }

      id = R.id.textView_magic_erase_subtitle;
      TextView textViewMagicEraseSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewMagicEraseSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_magic_erase_title;
      TextView textViewMagicEraseTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewMagicEraseTitle == null) {
        break missingId;
      }

      id = R.id.textView_photo_editor_subtitle;
      TextView textViewPhotoEditorSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPhotoEditorSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_photo_editor_title;
      TextView textViewPhotoEditorTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPhotoEditorTitle == null) {
        break missingId;
      }

      id = R.id.textView_renaissance_subtitle;
      TextView textViewRenaissanceSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewRenaissanceSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_renaissance_title;
      TextView textViewRenaissanceTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewRenaissanceTitle == null) {
        break missingId;
      }

      id = R.id.textView_retouch_subtitle;
      TextView textViewRetouchSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewRetouchSubtitle == null) {
        break missingId;
      }

      id = R.id.textView_retouch_title;
      TextView textViewRetouchTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewRetouchTitle == null) {
        break missingId;
      }

      // The root cast happens only after all lookups pass, so a missing child is reported before a
      // wrong root type, which would surface here as a ClassCastException instead.
      return new PhotoToolsLayoutBinding((ConstraintLayout) rootView, constraintLayoutCaricature,
          constraintLayoutCartoon, constraintLayoutColorize, constraintLayoutFindPhoto,
          constraintLayoutGreetingCardMaker, constraintLayoutMagicErase, constraintLayoutPhotoEditor,
          constraintLayoutPhotoScanner, constraintLayoutRenaissance, constraintLayoutRetouch,
          constraintLayoutSnapToDrive,
          imageViewCaricatureIcon, imageViewCartoonIcon, imageViewColorizeIcon, imageViewMagicEraseIcon,
          imageViewPhotoEditorIcon, imageViewRenaissanceIcon, imageViewRetouchIcon,
          textViewCaricatureSubtitle, textViewCaricatureTitle, textViewCartoonSubtitle,
          textViewCartoonTitle, textViewColorizeSubtitle, textViewColorizeTitle,
          textViewMagicEraseSubtitle, textViewMagicEraseTitle, textViewPhotoEditorSubtitle,
          textViewPhotoEditorTitle, textViewRenaissanceSubtitle, textViewRenaissanceTitle,
          textViewRetouchSubtitle, textViewRetouchTitle);
    }
    // getResourceName turns the numeric id into its package:type/name form, so a failure on the
    // last lookup produces a message ending in id/textView_retouch_title.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked NullPointerException, so a caller that catches nothing fails at bind
    // or inflate time rather than later on a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
