/*
 * Holds typed references to the eleven views of the collage player screen: editor and home
 * buttons, an image view, a video view, the toolbar and six text views. inflate builds
 * R.layout.activity_collage_player and passes the root to bind, which looks up each id in a fixed
 * order. The private constructor runs only when every lookup found a view. Otherwise bind throws a
 * NullPointerException carrying the first missing id's resource name.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

public final class ActivityCollagePlayerBinding implements ViewBinding {
  /**
   * Top view of the layout, which bind casts to LinearLayout and getRoot returns.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnEditor;

  @NonNull
  public final Button btnHome;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The six text views below are separate required fields; bind rejects the layout if any one of
   * them lacks its id.
   */
  @NonNull
  public final TextView txtFacebook;

  @NonNull
  public final TextView txtInstagram;

  @NonNull
  public final TextView txtMore;

  @NonNull
  public final TextView txtTiktok;

  @NonNull
  public final TextView txtTwitter;

  @NonNull
  public final TextView txtYoutube;

  @NonNull
  public final VideoView videoView;

  /**
   * Only bind calls this; the argument order must stay aligned with that call.
   */
  private ActivityCollagePlayerBinding(@NonNull LinearLayout rootView, @NonNull Button btnEditor,
      @NonNull Button btnHome, @NonNull ImageView imageView, @NonNull Toolbar toolbar,
      @NonNull TextView txtFacebook, @NonNull TextView txtInstagram, @NonNull TextView txtMore,
      @NonNull TextView txtTiktok, @NonNull TextView txtTwitter, @NonNull TextView txtYoutube,
      @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.btnEditor = btnEditor;
    this.btnHome = btnHome;
    this.imageView = imageView;
    this.toolbar = toolbar;
    this.txtFacebook = txtFacebook;
    this.txtInstagram = txtInstagram;
    this.txtMore = txtMore;
    this.txtTiktok = txtTiktok;
    this.txtTwitter = txtTwitter;
    this.txtYoutube = txtYoutube;
    this.videoView = videoView;
  }

  /**
   * Returns the exact view handed to bind, not a copy.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so root layout params from the XML are dropped and the view is
   * returned unattached.
   */
  @NonNull
  public static ActivityCollagePlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with attachToRoot false keeps the return value at the layout's root rather than
   * parent; the optional attach is done afterwards, which needs parent non-null.
   */
  @NonNull
  public static ActivityCollagePlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_collage_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches ids from btn_editor to videoView. For example, with txt_tiktok missing, id stops at
   * R.id.txt_tiktok, and txt_twitter, txt_youtube and videoView are never looked up.
   */
  @NonNull
  public static ActivityCollagePlayerBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_editor;
      Button btnEditor = ViewBindings.findChildViewById(rootView, id);
      if (btnEditor == null) {
        break missingId;
      }

      id = R.id.btn_home;
      Button btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      // The ids imageView and videoView use the layout's own spelling, unlike the underscore ids
      // around them.
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txt_facebook;
      TextView txtFacebook = ViewBindings.findChildViewById(rootView, id);
      if (txtFacebook == null) {
        break missingId;
      }

      id = R.id.txt_instagram;
      TextView txtInstagram = ViewBindings.findChildViewById(rootView, id);
      if (txtInstagram == null) {
        break missingId;
      }

      id = R.id.txt_more;
      TextView txtMore = ViewBindings.findChildViewById(rootView, id);
      if (txtMore == null) {
        break missingId;
      }

      id = R.id.txt_tiktok;
      TextView txtTiktok = ViewBindings.findChildViewById(rootView, id);
      if (txtTiktok == null) {
        break missingId;
      }

      id = R.id.txt_twitter;
      TextView txtTwitter = ViewBindings.findChildViewById(rootView, id);
      if (txtTwitter == null) {
        break missingId;
      }

      id = R.id.txt_youtube;
      TextView txtYoutube = ViewBindings.findChildViewById(rootView, id);
      if (txtYoutube == null) {
        break missingId;
      }

      id = R.id.videoView;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed; the cast fails with ClassCastException if
      // the top view is not a LinearLayout.
      return new ActivityCollagePlayerBinding((LinearLayout) rootView, btnEditor, btnHome, imageView,
          toolbar, txtFacebook, txtInstagram, txtMore, txtTiktok, txtTwitter, txtYoutube,
          videoView);
    }
    // Builds the readable package:type/entry name of the id the block stopped at, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
