/*
 * Binds the twenty-two child views of the fragment_help layout, plus its ConstraintLayout root, to
 * typed final fields so callers can reach them without repeated lookups. Either inflate overload
 * builds the view tree and passes its root to bind. bind can also be called directly on a tree
 * inflated elsewhere. bind looks up each id in a fixed order and calls the private constructor
 * only after all are found. If any id is missing, no instance is created; instead a
 * NullPointerException naming the first absent id is thrown. A built instance holds nothing but
 * these references.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class FragmentHelpBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; every other field is public, final and assigned
   * exactly once in the constructor.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonAdvancedOptions;

  @NonNull
  public final TextView buttonBack;

  @NonNull
  public final ImageView buttonSettings;

  @NonNull
  public final CardView cardViewCallSupport;

  @NonNull
  public final CardView cardViewEmailSupport;

  @NonNull
  public final CardView cardViewHelpArticles;

  @NonNull
  public final CardView cardViewUserManual;

  /**
   * Typed as plain View, so callers get only the View API here unless they cast.
   */
  @NonNull
  public final View horizontalLineHelp;

  @NonNull
  public final ImageView imageViewCallSupport;

  @NonNull
  public final ImageView imageViewEmailSupport;

  @NonNull
  public final ImageView imageViewHelpArticles;

  @NonNull
  public final ImageView imageViewUserManual;

  @NonNull
  public final TextView textViewCallSupport;

  @NonNull
  public final TextView textViewDummyViewCallSupport;

  @NonNull
  public final TextView textViewDummyViewHelpArticles;

  @NonNull
  public final TextView textViewDummyViewUserManual;

  @NonNull
  public final TextView textViewEmailSupport;

  @NonNull
  public final TextView textViewHelpArticles;

  @NonNull
  public final TextView textViewInstructions;

  @NonNull
  public final TextView textViewPageTitle;

  @NonNull
  public final TextView textViewUserManual;

  /**
   * Also typed as plain View; any view class carrying the toolbar id satisfies bind.
   */
  @NonNull
  public final View toolbar;

  /**
   * Private, so the only way to obtain an instance is through bind, which guarantees every
   * argument is non-null before this runs.
   */
  private FragmentHelpBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonAdvancedOptions, @NonNull TextView buttonBack,
      @NonNull ImageView buttonSettings, @NonNull CardView cardViewCallSupport,
      @NonNull CardView cardViewEmailSupport, @NonNull CardView cardViewHelpArticles,
      @NonNull CardView cardViewUserManual, @NonNull View horizontalLineHelp,
      @NonNull ImageView imageViewCallSupport, @NonNull ImageView imageViewEmailSupport,
      @NonNull ImageView imageViewHelpArticles, @NonNull ImageView imageViewUserManual,
      @NonNull TextView textViewCallSupport, @NonNull TextView textViewDummyViewCallSupport,
      @NonNull TextView textViewDummyViewHelpArticles, @NonNull TextView textViewDummyViewUserManual,
      @NonNull TextView textViewEmailSupport, @NonNull TextView textViewHelpArticles,
      @NonNull TextView textViewInstructions, @NonNull TextView textViewPageTitle,
      @NonNull TextView textViewUserManual, @NonNull View toolbar) {
    this.rootView = rootView;
    this.buttonAdvancedOptions = buttonAdvancedOptions;
    this.buttonBack = buttonBack;
    this.buttonSettings = buttonSettings;
    this.cardViewCallSupport = cardViewCallSupport;
    this.cardViewEmailSupport = cardViewEmailSupport;
    this.cardViewHelpArticles = cardViewHelpArticles;
    this.cardViewUserManual = cardViewUserManual;
    this.horizontalLineHelp = horizontalLineHelp;
    this.imageViewCallSupport = imageViewCallSupport;
    this.imageViewEmailSupport = imageViewEmailSupport;
    this.imageViewHelpArticles = imageViewHelpArticles;
    this.imageViewUserManual = imageViewUserManual;
    this.textViewCallSupport = textViewCallSupport;
    this.textViewDummyViewCallSupport = textViewDummyViewCallSupport;
    this.textViewDummyViewHelpArticles = textViewDummyViewHelpArticles;
    this.textViewDummyViewUserManual = textViewDummyViewUserManual;
    this.textViewEmailSupport = textViewEmailSupport;
    this.textViewHelpArticles = textViewHelpArticles;
    this.textViewInstructions = textViewInstructions;
    this.textViewPageTitle = textViewPageTitle;
    this.textViewUserManual = textViewUserManual;
    this.toolbar = toolbar;
  }

  /**
   * Returns the root as a ConstraintLayout instead of the View declared by ViewBinding, sparing
   * callers a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the root gets no layout parameters from a container and is left unattached
   * for the caller to place.
   */
  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is handed to the inflater only so the root's layout parameters come from it;
   * attaching happens afterwards through addView. If attachToParent is true, parent must be
   * non-null, since addView is called on it without a check.
   */
  @NonNull
  public static FragmentHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false as the last argument, the inflater returns the layout root rather than the
    // parent. bind needs that, because it casts the root to ConstraintLayout.
    View root = inflater.inflate(R.layout.fragment_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches rootView's tree for each required id in turn. rootView itself must be a
   * ConstraintLayout, or the cast at construction throws ClassCastException. A view found under an
   * id but of a different class than its local also throws ClassCastException at assignment.
   */
  @NonNull
  public static FragmentHelpBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id held in "id".
    int id;
    // id is rewritten before every lookup, so on a break it holds exactly the id that failed. Only
    // the first gap is reported: if button_settings and toolbar are both absent, the message names
    // button_settings, since it is checked first.
    missingId: {
      id = R.id.buttonAdvancedOptions;
      TextView buttonAdvancedOptions = ViewBindings.findChildViewById(rootView, id);
      if (buttonAdvancedOptions == null) {
        break missingId;
      }

      id = R.id.buttonBack;
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      // The local is typed ImageView, so the view with this id must be an ImageView or a subclass
      // of it.
      id = R.id.button_settings;
      ImageView buttonSettings = ViewBindings.findChildViewById(rootView, id);
      if (buttonSettings == null) {
        break missingId;
      }

      id = R.id.cardView_call_support;
      CardView cardViewCallSupport = ViewBindings.findChildViewById(rootView, id);
      if (cardViewCallSupport == null) {
        break missingId;
      }

      id = R.id.cardView_email_support;
      CardView cardViewEmailSupport = ViewBindings.findChildViewById(rootView, id);
      if (cardViewEmailSupport == null) {
        break missingId;
      }

      // This id is spelled card_view_ while its neighbours use cardView_. The layout must carry
      // exactly this spelling, or the lookup returns null and bind throws.
      id = R.id.card_view_help_articles;
      CardView cardViewHelpArticles = ViewBindings.findChildViewById(rootView, id);
      if (cardViewHelpArticles == null) {
        break missingId;
      }

      id = R.id.cardView_user_manual;
      CardView cardViewUserManual = ViewBindings.findChildViewById(rootView, id);
      if (cardViewUserManual == null) {
        break missingId;
      }

      // Typed as plain View, so this lookup succeeds for any view class that carries the id.
      id = R.id.horizontalLineHelp;
      View horizontalLineHelp = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineHelp == null) {
        break missingId;
      }

      id = R.id.imageView_call_support;
      ImageView imageViewCallSupport = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCallSupport == null) {
        break missingId;
      }

      id = R.id.imageView_email_support;
      ImageView imageViewEmailSupport = ViewBindings.findChildViewById(rootView, id);
      if (imageViewEmailSupport == null) {
        break missingId;
      }

      id = R.id.imageView_help_articles;
      ImageView imageViewHelpArticles = ViewBindings.findChildViewById(rootView, id);
      if (imageViewHelpArticles == null) {
        break missingId;
      }

      id = R.id.imageView_user_manual;
      ImageView imageViewUserManual = ViewBindings.findChildViewById(rootView, id);
      if (imageViewUserManual == null) {
        break missingId;
      }

      id = R.id.textViewCallSupport;
      TextView textViewCallSupport = ViewBindings.findChildViewById(rootView, id);
      if (textViewCallSupport == null) {
        break missingId;
      }

      // Every lookup here is required. These three views must also exist in the layout, or bind
      // fails even if nothing else reads them.
      id = R.id.textView_dummy_view_call_support;
      TextView textViewDummyViewCallSupport = ViewBindings.findChildViewById(rootView, id);
      if (textViewDummyViewCallSupport == null) {
        break missingId;
      }

      id = R.id.textView_dummy_view_help_articles;
      TextView textViewDummyViewHelpArticles = ViewBindings.findChildViewById(rootView, id);
      if (textViewDummyViewHelpArticles == null) {
        break missingId;
      }

      id = R.id.textView_dummy_view_user_manual;
      TextView textViewDummyViewUserManual = ViewBindings.findChildViewById(rootView, id);
      if (textViewDummyViewUserManual == null) {
        break missingId;
      }

      id = R.id.textView_email_support;
      TextView textViewEmailSupport = ViewBindings.findChildViewById(rootView, id);
      if (textViewEmailSupport == null) {
        break missingId;
      }

      id = R.id.textView_help_articles;
      TextView textViewHelpArticles = ViewBindings.findChildViewById(rootView, id);
      if (textViewHelpArticles == null) {
        break missingId;
      }

      id = R.id.textView_instructions;
      TextView textViewInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewInstructions == null) {
        break missingId;
      }

      id = R.id.textView_page_title;
      TextView textViewPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPageTitle == null) {
        break missingId;
      }

      id = R.id.textView_user_manual;
      TextView textViewUserManual = ViewBindings.findChildViewById(rootView, id);
      if (textViewUserManual == null) {
        break missingId;
      }

      // Typed as plain View, so any view carrying the toolbar id passes this check.
      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups succeed. The arguments must follow the
      // constructor's parameter order exactly. Runs of same-typed parameters, such as the four
      // ImageViews and many TextViews, would still compile if two were swapped, silently binding
      // the wrong views.
      return new FragmentHelpBinding((ConstraintLayout) rootView, buttonAdvancedOptions, buttonBack,
          buttonSettings, cardViewCallSupport, cardViewEmailSupport, cardViewHelpArticles,
          cardViewUserManual, horizontalLineHelp, imageViewCallSupport, imageViewEmailSupport,
          imageViewHelpArticles, imageViewUserManual, textViewCallSupport,
          textViewDummyViewCallSupport, textViewDummyViewHelpArticles, textViewDummyViewUserManual,
          textViewEmailSupport, textViewHelpArticles, textViewInstructions, textViewPageTitle,
          textViewUserManual, toolbar);
    }
    // getResourceName converts the numeric id into its full resource name, so the message
    // identifies the missing view by name rather than by a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a missing view is caught as an unchecked exception at bind time, instead
    // of as a null field later in the fragment's code.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
