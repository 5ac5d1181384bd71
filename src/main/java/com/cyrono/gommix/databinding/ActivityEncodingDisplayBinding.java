/*
 * Holds the inflated activity_encoding_display layout, its FrameLayout root and ten required child
 * views. Both inflate methods end in bind, and callers can also pass an existing view hierarchy
 * straight to bind. bind looks up every child id under the root. It then either builds the object
 * through the private constructor or throws, so a returned instance never holds a null field.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.cyrono.gommix.views.OpacityProgressBar;

public final class ActivityEncodingDisplayBinding implements ViewBinding {
  /**
   * Top of the layout, returned by getRoot. It is a different view from the public root field
   * below.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final FrameLayout frameAd;

  @NonNull
  public final ImageView imgLoading;

  @NonNull
  public final ImageView imgThumbnail;

  @NonNull
  public final OpacityProgressBar opacityProgress;

  /**
   * Child with id root, found beneath rootView. It is not the view that getRoot returns.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtFailure;

  @NonNull
  public final TextView txtProgress;

  @NonNull
  public final FrameLayout viewBg;

  private ActivityEncodingDisplayBinding(@NonNull FrameLayout rootView, @NonNull Button btnCancel,
      @NonNull FrameLayout frameAd, @NonNull ImageView imgLoading, @NonNull ImageView imgThumbnail,
      @NonNull OpacityProgressBar opacityProgress, @NonNull LinearLayout root,
      @NonNull Toolbar toolbar, @NonNull TextView txtFailure, @NonNull TextView txtProgress,
      @NonNull FrameLayout viewBg) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.frameAd = frameAd;
    this.imgLoading = imgLoading;
    this.imgThumbnail = imgThumbnail;
    this.opacityProgress = opacityProgress;
    this.root = root;
    this.toolbar = toolbar;
    this.txtFailure = txtFailure;
    this.txtProgress = txtProgress;
    this.viewBg = viewBg;
  }

  /**
   * Narrows ViewBinding's View return type to FrameLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEncodingDisplayBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent nothing is attached, and the inflater has no parent to derive layout
    // params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEncodingDisplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and calling addView below keeps attachment here. With true, the inflater would
    // return the parent rather than the layout's top view, and bind needs that top view. The
    // parent is still passed so the new root gets layout params fitting it.
    View root = inflater.inflate(R.layout.activity_encoding_display, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEncodingDisplayBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before searching, so breaking out leaves id naming the first view
    // not found. Ids after it are not checked.
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.frame_ad;
      FrameLayout frameAd = ViewBindings.findChildViewById(rootView, id);
      if (frameAd == null) {
        break missingId;
      }

      id = R.id.img_loading;
      ImageView imgLoading = ViewBindings.findChildViewById(rootView, id);
      if (imgLoading == null) {
        break missingId;
      }

      id = R.id.img_thumbnail;
      ImageView imgThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imgThumbnail == null) {
        break missingId;
      }

      id = R.id.opacity_progress;
      OpacityProgressBar opacityProgress = ViewBindings.findChildViewById(rootView, id);
      if (opacityProgress == null) {
        break missingId;
      }

      id = R.id.root;
      LinearLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txt_failure;
      TextView txtFailure = ViewBindings.findChildViewById(rootView, id);
      if (txtFailure == null) {
        break missingId;
      }

      id = R.id.txt_progress;
      TextView txtProgress = ViewBindings.findChildViewById(rootView, id);
      if (txtProgress == null) {
        break missingId;
      }

      id = R.id.view_bg;
      FrameLayout viewBg = ViewBindings.findChildViewById(rootView, id);
      if (viewBg == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a FrameLayout, otherwise a
      // ClassCastException is thrown here, after all lookups pass.
      return new ActivityEncodingDisplayBinding((FrameLayout) rootView, btnCancel, frameAd,
          imgLoading, imgThumbnail, opacityProgress, root, toolbar, txtFailure, txtProgress,
          viewBg);
    }
    // Example: if only view_bg is absent, nine lookups succeed and the tenth returns null. id
    // stays R.id.view_bg, and the message ends with the resource name for id/view_bg.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
