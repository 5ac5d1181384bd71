/*
 * Holds the inflated activity_external_storage layout, with a CoordinatorLayout at its top and ten
 * required children, among them a RecyclerView, a tab layout, a pager and collapsing toolbar
 * views. inflate turns the layout resource into views, and bind resolves each child by id. bind
 * either returns a fully populated instance or throws on the first missing view. The fields are
 * final and set once in the private constructor, so the view references never change after
 * binding.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;
import com.cyrono.gommix.views.NonSwipeViewPager;
import com.cyrono.gommix.views.tablayout.DachshundTabLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class ActivityExternalStorageBinding implements ViewBinding {
  /**
   * Top-level view of the layout, exposed through getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout linAdd;

  @NonNull
  public final LinearLayout linBottomBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final DachshundTabLayout tabs;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CollapsingToolbarLayout toolbarLayout;

  @NonNull
  public final TextView txtAddCount;

  @NonNull
  public final TextView txtSelectedFiles;

  @NonNull
  public final TextView txtTitleFolder;

  @NonNull
  public final NonSwipeViewPager viewpager;

  private ActivityExternalStorageBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout linAdd, @NonNull LinearLayout linBottomBar,
      @NonNull RecyclerView recyclerView, @NonNull DachshundTabLayout tabs,
      @NonNull Toolbar toolbar, @NonNull CollapsingToolbarLayout toolbarLayout,
      @NonNull TextView txtAddCount, @NonNull TextView txtSelectedFiles,
      @NonNull TextView txtTitleFolder, @NonNull NonSwipeViewPager viewpager) {
    this.rootView = rootView;
    this.linAdd = linAdd;
    this.linBottomBar = linBottomBar;
    this.recyclerView = recyclerView;
    this.tabs = tabs;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.txtAddCount = txtAddCount;
    this.txtSelectedFiles = txtSelectedFiles;
    this.txtTitleFolder = txtTitleFolder;
    this.viewpager = viewpager;
  }

  /**
   * Returns the CoordinatorLayout type instead of the interface's View, saving callers a cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExternalStorageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent: no layout params come from a container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExternalStorageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that the inflater returns the layout's own top view, which
    // bind requires. Attaching, when wanted, happens on the next lines.
    View root = inflater.inflate(R.layout.activity_external_storage, parent, false);
    // A true flag with a null parent fails at addView with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExternalStorageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order. id is updated before each search so that the error path after
    // the block knows which view was missing.
    missingId: {
      id = R.id.lin_add;
      LinearLayout linAdd = ViewBindings.findChildViewById(rootView, id);
      if (linAdd == null) {
        break missingId;
      }

      id = R.id.lin_bottom_bar;
      LinearLayout linBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (linBottomBar == null) {
        break missingId;
      }

      // This id is spelled in camel case, unlike the other ids here. The field name matches it.
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tabs;
      DachshundTabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      CollapsingToolbarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.txt_add_count;
      TextView txtAddCount = ViewBindings.findChildViewById(rootView, id);
      if (txtAddCount == null) {
        break missingId;
      }

      id = R.id.txt_selected_files;
      TextView txtSelectedFiles = ViewBindings.findChildViewById(rootView, id);
      if (txtSelectedFiles == null) {
        break missingId;
      }

      id = R.id.txt_title_folder;
      TextView txtTitleFolder = ViewBindings.findChildViewById(rootView, id);
      if (txtTitleFolder == null) {
        break missingId;
      }

      id = R.id.viewpager;
      NonSwipeViewPager viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed. A rootView that is not a CoordinatorLayout
      // throws ClassCastException at this cast.
      return new ActivityExternalStorageBinding((CoordinatorLayout) rootView, linAdd, linBottomBar,
          recyclerView, tabs, toolbar, toolbarLayout, txtAddCount, txtSelectedFiles,
          txtTitleFolder, viewpager);
    }
    // getResourceName turns the numeric id into its package:type/entry name. For example, a
    // missing viewpager yields a message ending in id/viewpager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
