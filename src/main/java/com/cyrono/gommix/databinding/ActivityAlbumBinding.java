/*
 * Inflates R.layout.activity_album and exposes eleven of its views as typed, final public fields,
 * with the LinearLayout root reachable through getRoot. Both inflate overloads lead to bind, which
 * looks each id up under the given root in a fixed order and passes the found views to the private
 * constructor. The object holds no state beyond these references, all set once, so one instance
 * stays tied to one inflated view tree. A layout that lacks any of the ids, or uses another class
 * for one of them, makes bind throw instead of returning a partly filled binding.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;
import com.cyrono.gommix.views.NonSwipeViewPager;
import com.cyrono.gommix.views.ShadowLayout;
import com.cyrono.gommix.views.tablayout.DachshundTabLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class ActivityAlbumBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which narrows the ViewBinding return type to
   * LinearLayout so callers need no cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout frameAd;

  @NonNull
  public final ImageView imgDelete;

  @NonNull
  public final ShadowLayout linBottomBar;

  @NonNull
  public final LinearLayout linDelete;

  @NonNull
  public final DachshundTabLayout tabs;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CollapsingToolbarLayout toolbarLayout;

  @NonNull
  public final TextView txtDeleteCount;

  @NonNull
  public final TextView txtSelectedAll;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final NonSwipeViewPager viewpager;

  /**
   * Private, so bind is the only way to build an instance, and it calls this only after every
   * lookup has returned a non-null view.
   */
  private ActivityAlbumBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout frameAd,
      @NonNull ImageView imgDelete, @NonNull ShadowLayout linBottomBar,
      @NonNull LinearLayout linDelete, @NonNull DachshundTabLayout tabs, @NonNull Toolbar toolbar,
      @NonNull CollapsingToolbarLayout toolbarLayout, @NonNull TextView txtDeleteCount,
      @NonNull TextView txtSelectedAll, @NonNull TextView txtTitle,
      @NonNull NonSwipeViewPager viewpager) {
    this.rootView = rootView;
    this.frameAd = frameAd;
    this.imgDelete = imgDelete;
    this.linBottomBar = linBottomBar;
    this.linDelete = linDelete;
    this.tabs = tabs;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.txtDeleteCount = txtDeleteCount;
    this.txtSelectedAll = txtSelectedAll;
    this.txtTitle = txtTitle;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the inflated tree detached with no parent, so the caller must place getRoot() into a
    // window or container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the inflated root rather than parent,
    // which bind needs; parent is still used for layout params, and attaching is done by hand
    // below.
    View root = inflater.inflate(R.layout.activity_album, parent, false);
    // parent must be non-null whenever attachToParent is true, otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAlbumBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    // Ids are tried in a fixed order and the first null ends the search, so only that id is
    // reported even if later ones are missing too.
    missingId: {
      id = R.id.frame_ad;
      // The generic lookup result is cast to the variable's type on assignment, so a view with
      // this id but an unrelated class throws ClassCastException instead of breaking out.
      FrameLayout frameAd = ViewBindings.findChildViewById(rootView, id);
      if (frameAd == null) {
        break missingId;
      }

      id = R.id.img_delete;
      ImageView imgDelete = ViewBindings.findChildViewById(rootView, id);
      if (imgDelete == null) {
        break missingId;
      }

      id = R.id.lin_bottom_bar;
      ShadowLayout linBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (linBottomBar == null) {
        break missingId;
      }

      id = R.id.lin_delete;
      LinearLayout linDelete = ViewBindings.findChildViewById(rootView, id);
      if (linDelete == null) {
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

      id = R.id.txt_delete_count;
      TextView txtDeleteCount = ViewBindings.findChildViewById(rootView, id);
      if (txtDeleteCount == null) {
        break missingId;
      }

      id = R.id.txt_selected_all;
      TextView txtSelectedAll = ViewBindings.findChildViewById(rootView, id);
      if (txtSelectedAll == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.viewpager;
      NonSwipeViewPager viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // rootView must itself be a LinearLayout; any other root class fails this cast after all
      // eleven lookups have succeeded.
      return new ActivityAlbumBinding((LinearLayout) rootView, frameAd, imgDelete, linBottomBar,
          linDelete, tabs, toolbar, toolbarLayout, txtDeleteCount, txtSelectedAll, txtTitle,
          viewpager);
    }
    // The message gets the full resource name, e.g. "Missing required view with ID:
    // com.cyrono.gommix:id/frame_ad".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
