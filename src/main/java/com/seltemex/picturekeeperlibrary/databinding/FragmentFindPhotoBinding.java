/*
 * Binds the find-photo layout to typed references for its search input, microphone image, speech
 * waveform view, sync-status card with its contents, title and back button. inflate builds the
 * tree from R.layout.fragment_find_photo and passes the root to bind. bind resolves each required
 * child in order and throws a NullPointerException naming the first absent id; only when all are
 * found does the private constructor store the references. The waveform view is a
 * RecognitionProgressView from an external library, which must be on the classpath for this class
 * to load.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.zagum.speechrecognitionview.RecognitionProgressView;
import com.seltemex.picturekeeperlibrary.R;

/**
 * An instance is produced only by bind, so every public field refers to a view that was present at
 * bind time.
 */
public final class FragmentFindPhotoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonBack;

  /**
   * The card and the layout named as inside it are each looked up from the root, so bind does not
   * check that one actually contains the other.
   */
  @NonNull
  public final CardView cardViewSyncStatus;

  @NonNull
  public final ConstraintLayout constraintLayoutInsideSyncStatusCardView;

  @NonNull
  public final EditText editTextSearchInput;

  /**
   * Same object as rootView under another name; getRoot and this field always return the same
   * ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout findPhotoFragmentRootConstraintLayout;

  @NonNull
  public final View horizontalLineBelowTitle;

  @NonNull
  public final ImageView imageViewMicrophone;

  @NonNull
  public final ImageView imageViewSyncProblem;

  /**
   * Typed as a plain ProgressBar, so any ProgressBar subclass in the layout satisfies the cast in
   * bind.
   */
  @NonNull
  public final ProgressBar progressViewSyncStatus;

  @NonNull
  public final NestedScrollView scrollableContent;

  /**
   * Declared as RecognitionProgressView, so the view with id speech_waveform_view must be of that
   * class or a subclass; otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final RecognitionProgressView speechWaveformView;

  @NonNull
  public final TextView textViewPageTitle;

  @NonNull
  public final TextView textViewSyncStatus;

  @NonNull
  public final TextView textViewTopInstructions;

  private FragmentFindPhotoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonBack, @NonNull CardView cardViewSyncStatus,
      @NonNull ConstraintLayout constraintLayoutInsideSyncStatusCardView,
      @NonNull EditText editTextSearchInput,
      @NonNull ConstraintLayout findPhotoFragmentRootConstraintLayout,
      @NonNull View horizontalLineBelowTitle, @NonNull ImageView imageViewMicrophone,
      @NonNull ImageView imageViewSyncProblem, @NonNull ProgressBar progressViewSyncStatus,
      @NonNull NestedScrollView scrollableContent, @NonNull RecognitionProgressView speechWaveformView,
      @NonNull TextView textViewPageTitle, @NonNull TextView textViewSyncStatus,
      @NonNull TextView textViewTopInstructions) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.cardViewSyncStatus = cardViewSyncStatus;
    this.constraintLayoutInsideSyncStatusCardView = constraintLayoutInsideSyncStatusCardView;
    this.editTextSearchInput = editTextSearchInput;
    this.findPhotoFragmentRootConstraintLayout = findPhotoFragmentRootConstraintLayout;
    this.horizontalLineBelowTitle = horizontalLineBelowTitle;
    this.imageViewMicrophone = imageViewMicrophone;
    this.imageViewSyncProblem = imageViewSyncProblem;
    this.progressViewSyncStatus = progressViewSyncStatus;
    this.scrollableContent = scrollableContent;
    this.speechWaveformView = speechWaveformView;
    this.textViewPageTitle = textViewPageTitle;
    this.textViewSyncStatus = textViewSyncStatus;
    this.textViewTopInstructions = textViewTopInstructions;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFindPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // Form with no parent: nothing is attached and the root's layout parameters from XML are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFindPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root, not the parent; attaching
    // afterwards requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_find_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups follow field order and stop at the first null; e.g. with both imageView_microphone and
   * textView_sync_status absent, only imageView_microphone is reported.
   */
  @NonNull
  public static FragmentFindPhotoBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the exception can name it.
    int id;
    missingId: {
      id = R.id.buttonBack;
      TextView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.cardView_sync_status;
      CardView cardViewSyncStatus = ViewBindings.findChildViewById(rootView, id);
      if (cardViewSyncStatus == null) {
        break missingId;
      }

      id = R.id.constraintLayout_inside_sync_status_cardView;
      ConstraintLayout constraintLayoutInsideSyncStatusCardView = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutInsideSyncStatusCardView == null) {
        break missingId;
      }

      id = R.id.editText_search_input;
      EditText editTextSearchInput = ViewBindings.findChildViewById(rootView, id);
      if (editTextSearchInput == null) {
        break missingId;
      }

      // Taken from rootView with a cast instead of a lookup, so a root that is not a
      // ConstraintLayout fails here with ClassCastException before horizontalLineBelowTitle is
      // checked.
      ConstraintLayout findPhotoFragmentRootConstraintLayout = (ConstraintLayout) rootView;

      id = R.id.horizontalLineBelowTitle;
      View horizontalLineBelowTitle = ViewBindings.findChildViewById(rootView, id);
      if (horizontalLineBelowTitle == null) {
        break missingId;
      }

      id = R.id.imageView_microphone;
      ImageView imageViewMicrophone = ViewBindings.findChildViewById(rootView, id);
      if (imageViewMicrophone == null) {
        break missingId;
      }

      id = R.id.imageView_sync_problem;
      ImageView imageViewSyncProblem = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSyncProblem == null) {
        break missingId;
      }

      id = R.id.progressView_sync_status;
      ProgressBar progressViewSyncStatus = ViewBindings.findChildViewById(rootView, id);
      if (progressViewSyncStatus == null) {
        break missingId;
      }

      id = R.id.scrollable_content;
      NestedScrollView scrollableContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollableContent == null) {
        break missingId;
      }

      id = R.id.speech_waveform_view;
      RecognitionProgressView speechWaveformView = ViewBindings.findChildViewById(rootView, id);
      if (speechWaveformView == null) {
        break missingId;
      }

      id = R.id.textView_page_title;
      TextView textViewPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewPageTitle == null) {
        break missingId;
      }

      id = R.id.textView_sync_status;
      TextView textViewSyncStatus = ViewBindings.findChildViewById(rootView, id);
      if (textViewSyncStatus == null) {
        break missingId;
      }

      id = R.id.textView_top_instructions;
      TextView textViewTopInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textViewTopInstructions == null) {
        break missingId;
      }

      return new FragmentFindPhotoBinding((ConstraintLayout) rootView, buttonBack, cardViewSyncStatus,
          constraintLayoutInsideSyncStatusCardView, editTextSearchInput,
          findPhotoFragmentRootConstraintLayout, horizontalLineBelowTitle, imageViewMicrophone,
          imageViewSyncProblem, progressViewSyncStatus, scrollableContent, speechWaveformView,
          textViewPageTitle, textViewSyncStatus, textViewTopInstructions);
    }
    // getResourceName maps the failing id to package:id/entry form, e.g. a message ending in
    // :id/speech_waveform_view when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
