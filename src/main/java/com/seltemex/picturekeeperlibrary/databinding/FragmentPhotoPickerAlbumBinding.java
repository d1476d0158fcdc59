/*
 * Turns the album picker layout into one object holding typed references to its views: a back
 * button, a TabLayout with a ViewPager, and a phone and a drive section. Each section has a
 * RecyclerView and a TextView for its empty state. `inflate` creates the tree from
 * R.layout.fragment_photo_picker_album and calls `bind`, which checks each id in turn and builds
 * the binding only when all are present.
 */
package com.seltemex.picturekeeperlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.seltemex.picturekeeperlibrary.R;

/**
 * Holds the views of fragment_photo_picker_album.xml: Photo picker: the phone's and the drive's albums.
 */
public final class FragmentPhotoPickerAlbumBinding implements ViewBinding {
  /**
   * The root `bind` received, cast to ConstraintLayout and exposed only through `getRoot`.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView buttonBack;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * Typed as plain View, so any view class under top_divider passes the lookup. Only View methods
   * are available through this field.
   */
  @NonNull
  public final View topDivider;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Both sections and their children are found from the root, not through the ViewPager. Callers
   * can reach them directly whichever page is showing.
   */
  @NonNull
  public final FrameLayout frameLayoutPhone;

  @NonNull
  public final RecyclerView recyclerViewPhone;

  @NonNull
  public final TextView textViewPhoneEmptyView;

  @NonNull
  public final FrameLayout frameLayoutDrive;

  @NonNull
  public final RecyclerView recyclerViewDrive;

  @NonNull
  public final TextView textViewDriveEmptyView;

  /**
   * Called only from `bind`, with arguments in field order. The two FrameLayout, RecyclerView and
   * TextView triples have identical types, so swapping the phone and drive arguments would compile
   * unnoticed.
   */
  private FragmentPhotoPickerAlbumBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView buttonBack, @NonNull TabLayout tabLayout, @NonNull View topDivider, @NonNull ViewPager viewPager, @NonNull FrameLayout frameLayoutPhone, @NonNull RecyclerView recyclerViewPhone, @NonNull TextView textViewPhoneEmptyView, @NonNull FrameLayout frameLayoutDrive, @NonNull RecyclerView recyclerViewDrive, @NonNull TextView textViewDriveEmptyView) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.tabLayout = tabLayout;
    this.topDivider = topDivider;
    this.viewPager = viewPager;
    this.frameLayoutPhone = frameLayoutPhone;
    this.recyclerViewPhone = recyclerViewPhone;
    this.textViewPhoneEmptyView = textViewPhoneEmptyView;
    this.frameLayoutDrive = frameLayoutDrive;
    this.recyclerViewDrive = recyclerViewDrive;
    this.textViewDriveEmptyView = textViewDriveEmptyView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhotoPickerAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhotoPickerAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters; attaching is left to the `addView` call
    // below. A true `attachToParent` therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_photo_picker_album, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhotoPickerAlbumBinding bind(@NonNull View rootView) {
    int id;
    // `id` is updated before each lookup, so breaking out of this block leaves it on the first id
    // not found. Later ids are never checked.
    missingId: {
      id = R.id.button_back;
      ImageView buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      // TabLayout comes from the Material Components library. A view of another class under
      // tab_layout throws ClassCastException at this assignment instead of the missing-view error.
      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.top_divider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.frameLayout_phone;
      FrameLayout frameLayoutPhone = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutPhone == null) {
        break missingId;
      }

      id = R.id.recyclerView_phone;
      RecyclerView recyclerViewPhone = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewPhone == null) {
        break missingId;
      }

      id = R.id.textView_phone_empty_view;
      TextView textViewPhoneEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (textViewPhoneEmptyView == null) {
        break missingId;
      }

      id = R.id.frameLayout_drive;
      FrameLayout frameLayoutDrive = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutDrive == null) {
        break missingId;
      }

      id = R.id.recyclerView_drive;
      RecyclerView recyclerViewDrive = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewDrive == null) {
        break missingId;
      }

      id = R.id.textView_drive_empty_view;
      TextView textViewDriveEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (textViewDriveEmptyView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws even though every child was
      // found.
      return new FragmentPhotoPickerAlbumBinding((ConstraintLayout) rootView, buttonBack, tabLayout, topDivider, viewPager, frameLayoutPhone, recyclerViewPhone, textViewPhoneEmptyView, frameLayoutDrive, recyclerViewDrive, textViewDriveEmptyView);
    }
    // Turns the missing id into its package:type/entry resource name, so the exception names the
    // view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
