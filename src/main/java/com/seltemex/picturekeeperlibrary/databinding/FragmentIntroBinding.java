package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of fragment_intro.xml.
 */
public final class FragmentIntroBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as Button, so the layout must declare a Button or subclass under buttonSignIn; any other
   * type fails the assignment in bind.
   */
  @NonNull
  public final Button buttonSignIn;

  @NonNull
  public final Button buttonCreateAccount;

  @NonNull
  public final TextView textViewVersion;

  @NonNull
  public final TextView textViewCopyright;

  private FragmentIntroBinding(@NonNull LinearLayout rootView, @NonNull Button buttonSignIn, @NonNull Button buttonCreateAccount, @NonNull TextView textViewVersion, @NonNull TextView textViewCopyright) {
    this.rootView = rootView;
    this.buttonSignIn = buttonSignIn;
    this.buttonCreateAccount = buttonCreateAccount;
    this.textViewVersion = textViewVersion;
    this.textViewCopyright = textViewCopyright;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and attachToParent false, so the root is returned detached and
   * without parent-specific layout params.
   */
  @NonNull
  public static FragmentIntroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIntroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the layout's LinearLayout root, not parent,
    // which is what the cast in bind expects.
    View root = inflater.inflate(R.layout.fragment_intro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIntroBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.buttonSignIn;
      Button buttonSignIn = ViewBindings.findChildViewById(rootView, id);
      if (buttonSignIn == null) {
        break missingId;
      }

      id = R.id.buttonCreateAccount;
      Button buttonCreateAccount = ViewBindings.findChildViewById(rootView, id);
      if (buttonCreateAccount == null) {
        break missingId;
      }

      id = R.id.textViewVersion;
      TextView textViewVersion = ViewBindings.findChildViewById(rootView, id);
      if (textViewVersion == null) {
        break missingId;
      }

      // Fourth and last lookup; reaching the return below means all four views were found under
      // rootView.
      id = R.id.textViewCopyright;
      TextView textViewCopyright = ViewBindings.findChildViewById(rootView, id);
      if (textViewCopyright == null) {
        break missingId;
      }

      return new FragmentIntroBinding((LinearLayout) rootView, buttonSignIn, buttonCreateAccount, textViewVersion, textViewCopyright);
    }
    // The message carries the name, not the int, so a missing textViewCopyright appears as a name
    // ending in id/textViewCopyright.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
