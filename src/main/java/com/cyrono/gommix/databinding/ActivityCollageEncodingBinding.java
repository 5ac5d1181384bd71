/*
 * Holds typed references to the seven views of the collage encoding screen: a cancel button, an ad
 * container, a loading image, an inner container, the toolbar and failure and progress labels.
 * inflate builds R.layout.activity_collage_encoding and passes it to bind, which checks each id
 * before the private constructor runs. A missing view ends in a NullPointerException naming the
 * first missing id.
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

public final class ActivityCollageEncodingBinding implements ViewBinding {
  /**
   * The layout's top view, cast to FrameLayout in bind; it is a different view from the public
   * field root below.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final FrameLayout frameAd;

  @NonNull
  public final ImageView imgLoading;

  /**
   * A child LinearLayout found under R.id.root; it is not the object getRoot returns.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtFailure;

  @NonNull
  public final TextView txtProgress;

  /**
   * Called only from bind, with arguments in exactly this order.
   */
  private ActivityCollageEncodingBinding(@NonNull FrameLayout rootView, @NonNull Button btnCancel,
      @NonNull FrameLayout frameAd, @NonNull ImageView imgLoading, @NonNull LinearLayout root,
      @NonNull Toolbar toolbar, @NonNull TextView txtFailure, @NonNull TextView txtProgress) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.frameAd = frameAd;
    this.imgLoading = imgLoading;
    this.root = root;
    this.toolbar = toolbar;
    this.txtFailure = txtFailure;
    this.txtProgress = txtProgress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCollageEncodingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The local named root here is the inflated top view, not the child field of the same name. It
   * is inflated without attaching so that bind gets the layout's root; parent must be non-null if
   * attachToParent is true.
   */
  @NonNull
  public static ActivityCollageEncodingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_collage_encoding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run from btn_cancel to txt_progress. For example, if frame_ad is absent, the block
   * ends with id equal to R.id.frame_ad, and img_loading onward are never searched.
   */
  @NonNull
  public static ActivityCollageEncodingBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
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

      // The root child is looked up under the binding's rootView like any other id, so the layout
      // must contain a descendant carrying this id.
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

      // Throws ClassCastException if the top view is not a FrameLayout.
      return new ActivityCollageEncodingBinding((FrameLayout) rootView, btnCancel, frameAd,
          imgLoading, root, toolbar, txtFailure, txtProgress);
    }
    // Converts the numeric id into its package:type/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
