/*
 * Binds the fragment_keep_safe_manage_beneficiary layout to fifteen typed child references, among
 * them two beneficiary cards, an empty-slot row, a slot counter, a progress bar and several text
 * views. The two cards are included sub-layouts. bind finds each card's root view and hands it to
 * ItemKeepSafeBeneficiaryCardBinding.bind, which nests one binding per card inside this one. Both
 * inflate overloads lead into bind, and the private constructor runs only after every lookup
 * succeeds, so callers never get a partly bound instance.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

public final class FragmentKeepSafeManageBeneficiaryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonAddBeneficiary;

  @NonNull
  public final ImageView buttonClose;

  /**
   * This is the binding for the first included card; the card's own child views are reached
   * through this object, not through fields of this class.
   */
  @NonNull
  public final ItemKeepSafeBeneficiaryCardBinding cardBeneficiary1;

  /**
   * The second card uses the same binding class as cardBeneficiary1 but its own view hierarchy, so
   * changes to one card's views leave the other untouched.
   */
  @NonNull
  public final ItemKeepSafeBeneficiaryCardBinding cardBeneficiary2;

  @NonNull
  public final ConstraintLayout constraintLayoutBeneficiaryContent;

  @NonNull
  public final LinearLayout emptySlot;

  @NonNull
  public final LinearLayout linearLayoutFooterLinks;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textViewAbout;

  @NonNull
  public final TextView textViewEmptySlotTitle;

  @NonNull
  public final TextView textViewIntro;

  @NonNull
  public final TextView textViewSectionHeader;

  @NonNull
  public final TextView textViewSlotCounter;

  @NonNull
  public final TextView textViewTerms;

  @NonNull
  public final TextView textViewTitle;

  /**
   * Only bind calls this, and only after every lookup has returned a non-null view.
   */
  private FragmentKeepSafeManageBeneficiaryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonAddBeneficiary, @NonNull ImageView buttonClose,
      @NonNull ItemKeepSafeBeneficiaryCardBinding cardBeneficiary1,
      @NonNull ItemKeepSafeBeneficiaryCardBinding cardBeneficiary2,
      @NonNull ConstraintLayout constraintLayoutBeneficiaryContent,
      @NonNull LinearLayout emptySlot, @NonNull LinearLayout linearLayoutFooterLinks,
      @NonNull ProgressBar progressBar, @NonNull TextView textViewAbout,
      @NonNull TextView textViewEmptySlotTitle, @NonNull TextView textViewIntro,
      @NonNull TextView textViewSectionHeader, @NonNull TextView textViewSlotCounter,
      @NonNull TextView textViewTerms, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.buttonAddBeneficiary = buttonAddBeneficiary;
    this.buttonClose = buttonClose;
    this.cardBeneficiary1 = cardBeneficiary1;
    this.cardBeneficiary2 = cardBeneficiary2;
    this.constraintLayoutBeneficiaryContent = constraintLayoutBeneficiaryContent;
    this.emptySlot = emptySlot;
    this.linearLayoutFooterLinks = linearLayoutFooterLinks;
    this.progressBar = progressBar;
    this.textViewAbout = textViewAbout;
    this.textViewEmptySlotTitle = textViewEmptySlotTitle;
    this.textViewIntro = textViewIntro;
    this.textViewSectionHeader = textViewSectionHeader;
    this.textViewSlotCounter = textViewSlotCounter;
    this.textViewTerms = textViewTerms;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentKeepSafeManageBeneficiaryBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes get no parent to resolve against, and the
    // caller must attach the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentKeepSafeManageBeneficiaryBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching through inflate would return the parent instead of the layout's root, so attaching
    // is done by addView below.
    View root = inflater.inflate(R.layout.fragment_keep_safe_manage_beneficiary, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentKeepSafeManageBeneficiaryBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The first lookup that returns null leaves this block with id set to that view's id. Later
    // views are not looked up at all.
    missingId: {
      id = R.id.button_add_beneficiary;
      TextView buttonAddBeneficiary = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddBeneficiary == null) {
        break missingId;
      }

      id = R.id.button_close;
      ImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.card_beneficiary1;
      // The card is found as a plain View because the field type is a nested binding, not a view;
      // the view is passed to the nested bind below.
      View cardBeneficiary1 = ViewBindings.findChildViewById(rootView, id);
      if (cardBeneficiary1 == null) {
        break missingId;
      }
      // The nested bind runs before the next id is checked. If it throws for a view missing inside
      // card_beneficiary1, the lookups below never run and the error comes from the card's
      // binding.
      ItemKeepSafeBeneficiaryCardBinding binding_cardBeneficiary1 = ItemKeepSafeBeneficiaryCardBinding.bind(cardBeneficiary1);

      id = R.id.card_beneficiary2;
      View cardBeneficiary2 = ViewBindings.findChildViewById(rootView, id);
      if (cardBeneficiary2 == null) {
        break missingId;
      }
      // A null for the second card aborts the whole bind even though the first card bound
      // successfully; that first nested binding is then discarded.
      ItemKeepSafeBeneficiaryCardBinding binding_cardBeneficiary2 = ItemKeepSafeBeneficiaryCardBinding.bind(cardBeneficiary2);

      id = R.id.constraintLayout_beneficiary_content;
      ConstraintLayout constraintLayoutBeneficiaryContent = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutBeneficiaryContent == null) {
        break missingId;
      }

      id = R.id.empty_slot;
      LinearLayout emptySlot = ViewBindings.findChildViewById(rootView, id);
      if (emptySlot == null) {
        break missingId;
      }

      id = R.id.linearLayout_footer_links;
      LinearLayout linearLayoutFooterLinks = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutFooterLinks == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.textView_about;
      TextView textViewAbout = ViewBindings.findChildViewById(rootView, id);
      if (textViewAbout == null) {
        break missingId;
      }

      id = R.id.textView_empty_slot_title;
      TextView textViewEmptySlotTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewEmptySlotTitle == null) {
        break missingId;
      }

      id = R.id.textView_intro;
      TextView textViewIntro = ViewBindings.findChildViewById(rootView, id);
      if (textViewIntro == null) {
        break missingId;
      }

      id = R.id.textView_section_header;
      TextView textViewSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (textViewSectionHeader == null) {
        break missingId;
      }

      id = R.id.textView_slot_counter;
      TextView textViewSlotCounter = ViewBindings.findChildViewById(rootView, id);
      if (textViewSlotCounter == null) {
        break missingId;
      }

      id = R.id.textView_terms;
      TextView textViewTerms = ViewBindings.findChildViewById(rootView, id);
      if (textViewTerms == null) {
        break missingId;
      }

      id = R.id.textView_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The cast requires rootView to be a ConstraintLayout; otherwise ClassCastException is
      // thrown after all lookups have passed.
      return new FragmentKeepSafeManageBeneficiaryBinding((ConstraintLayout) rootView,
          buttonAddBeneficiary, buttonClose, binding_cardBeneficiary1, binding_cardBeneficiary2,
          constraintLayoutBeneficiaryContent, emptySlot, linearLayoutFooterLinks, progressBar,
          textViewAbout, textViewEmptySlotTitle, textViewIntro, textViewSectionHeader,
          textViewSlotCounter, textViewTerms, textViewTitle);
    }
    // For example, if both cards bind but empty_slot is absent, id is R.id.empty_slot when the
    // block is left, so the message ends with package:id/empty_slot, and views after it, such as
    // textView_title, are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
