/*
 * Holds typed references to the eleven views of the drafts screen: an empty-state scroll view and
 * its label, an ad frame, a delete bar with icon and counters, a list view, and a collapsing
 * toolbar with its toolbar. inflate builds R.layout.activity_draft and hands the root to bind.
 * bind finds each id in order and calls the private constructor only when all of them are present.
 * Otherwise it throws a NullPointerException that names the first missing id.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;
import com.cyrono.gommix.views.ShadowLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class ActivityDraftBinding implements ViewBinding {
  /**
   * Top view of the layout; bind casts it to LinearLayout and getRoot exposes it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Both the empty-state view and recyclerView are required fields, so the layout must contain
   * both, whatever the screen shows at a given moment.
   */
  @NonNull
  public final NestedScrollView emptyView;

  @NonNull
  public final TextView emptyViewTxt;

  @NonNull
  public final FrameLayout frameAd;

  @NonNull
  public final ImageView imgDelete;

  /**
   * Typed as the app's ShadowLayout; bind fails with ClassCastException if lin_bottom_bar carries
   * another view class.
   */
  @NonNull
  public final ShadowLayout linBottomBar;

  @NonNull
  public final LinearLayout linDelete;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Material CollapsingToolbarLayout, looked up separately from toolbar; both ids must be present
   * under the root.
   */
  @NonNull
  public final CollapsingToolbarLayout toolbarLayout;

  @NonNull
  public final TextView txtDeleteCount;

  @NonNull
  public final TextView txtSelectedAll;

  /**
   * Private and called only from bind; parameter order must match that call exactly.
   */
  private ActivityDraftBinding(@NonNull LinearLayout rootView, @NonNull NestedScrollView emptyView,
      @NonNull TextView emptyViewTxt, @NonNull FrameLayout frameAd, @NonNull ImageView imgDelete,
      @NonNull ShadowLayout linBottomBar, @NonNull LinearLayout linDelete,
      @NonNull RecyclerView recyclerView, @NonNull Toolbar toolbar,
      @NonNull CollapsingToolbarLayout toolbarLayout, @NonNull TextView txtDeleteCount,
      @NonNull TextView txtSelectedAll) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.emptyViewTxt = emptyViewTxt;
    this.frameAd = frameAd;
    this.imgDelete = imgDelete;
    this.linBottomBar = linBottomBar;
    this.linDelete = linDelete;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
    this.txtDeleteCount = txtDeleteCount;
    this.txtSelectedAll = txtSelectedAll;
  }

  /**
   * Returns the same view that bind received.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent; the view comes back detached and its XML layout params are
   * not applied.
   */
  @NonNull
  public static ActivityDraftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates detached so that bind gets the layout's root; parent supplies layout params
   * and, when attachToParent is true, must be non-null for addView.
   */
  @NonNull
  public static ActivityDraftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_draft, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up ids from emptyView to txt_selected_all. For example, if recyclerView is absent, the
   * block ends with id equal to R.id.recyclerView, and toolbar and the later ids are not searched.
   */
  @NonNull
  public static ActivityDraftBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.emptyView;
      NestedScrollView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.emptyViewTxt;
      TextView emptyViewTxt = ViewBindings.findChildViewById(rootView, id);
      if (emptyViewTxt == null) {
        break missingId;
      }

      id = R.id.frame_ad;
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

      // The list's id is recyclerView, which is distinct from the emptyView id searched first.
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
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

      // Runs only once all eleven views were found; the cast throws ClassCastException if the top
      // view is not a LinearLayout.
      return new ActivityDraftBinding((LinearLayout) rootView, emptyView, emptyViewTxt, frameAd,
          imgDelete, linBottomBar, linDelete, recyclerView, toolbar, toolbarLayout, txtDeleteCount,
          txtSelectedAll);
    }
    // Maps the id the block stopped at to its package:type/entry name, so the message names the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
