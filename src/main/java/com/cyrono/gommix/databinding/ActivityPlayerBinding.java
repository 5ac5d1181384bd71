/*
 * Gives typed access to the views of the activity_player layout, so callers reach each control
 * without repeated id lookups. A caller either inflates the layout through one of the inflate
 * methods, which pass the new tree to bind, or calls bind directly on a tree that already exists.
 * bind resolves sixteen required child views by id and either returns an instance with every field
 * set or throws. No instance ever holds a missing view, because the constructor is private and
 * only bind calls it.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

public final class ActivityPlayerBinding implements ViewBinding {
  /**
   * Top of the view tree and the value getRoot returns; bind fills it by casting the incoming view
   * to LinearLayout, so a layout with a different root type fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnHome;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtCurrent;

  @NonNull
  public final TextView txtDuration;

  @NonNull
  public final TextView txtFacebook;

  @NonNull
  public final TextView txtInstagram;

  /**
   * Unlike the other text fields, this one is typed AppCompatTextView, so the view under
   * R.id.txt_more must be that class or a subclass for bind to succeed.
   */
  @NonNull
  public final AppCompatTextView txtMore;

  @NonNull
  public final TextView txtTiktok;

  @NonNull
  public final TextView txtTwitter;

  @NonNull
  public final TextView txtYoutube;

  @NonNull
  public final VideoView videoView;

  @NonNull
  public final FrameLayout viewBg;

  /**
   * Only bind reaches this constructor, and only after every lookup has returned a view, so each
   * public field is non-null for the object's lifetime.
   */
  private ActivityPlayerBinding(@NonNull LinearLayout rootView, @NonNull Button btnHome,
      @NonNull ImageButton btnPlayPause, @NonNull ImageView imageView,
      @NonNull ImageView imageView2, @NonNull SeekBar seekBar, @NonNull Toolbar toolbar,
      @NonNull TextView txtCurrent, @NonNull TextView txtDuration, @NonNull TextView txtFacebook,
      @NonNull TextView txtInstagram, @NonNull AppCompatTextView txtMore,
      @NonNull TextView txtTiktok, @NonNull TextView txtTwitter, @NonNull TextView txtYoutube,
      @NonNull VideoView videoView, @NonNull FrameLayout viewBg) {
    this.rootView = rootView;
    this.btnHome = btnHome;
    this.btnPlayPause = btnPlayPause;
    this.imageView = imageView;
    this.imageView2 = imageView2;
    this.seekBar = seekBar;
    this.toolbar = toolbar;
    this.txtCurrent = txtCurrent;
    this.txtDuration = txtDuration;
    this.txtFacebook = txtFacebook;
    this.txtInstagram = txtInstagram;
    this.txtMore = txtMore;
    this.txtTiktok = txtTiktok;
    this.txtTwitter = txtTwitter;
    this.txtYoutube = txtYoutube;
    this.videoView = videoView;
    this.viewBg = viewBg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root's layout parameters are not resolved against any container
   * and nothing is attached.
   */
  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent only supplies layout parameters; attaching
    // happens separately through addView. When attachToParent is true, parent must be non-null or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order listed and search below rootView, so when several views are absent
   * the error names the earliest one in this sequence.
   */
  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_home;
      // The generic lookup result is cast to the declared type on assignment, so an id that exists
      // but belongs to a different view class throws ClassCastException instead of leaving the
      // block.
      Button btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      id = R.id.btn_play_pause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txt_current;
      TextView txtCurrent = ViewBindings.findChildViewById(rootView, id);
      if (txtCurrent == null) {
        break missingId;
      }

      id = R.id.txt_duration;
      TextView txtDuration = ViewBindings.findChildViewById(rootView, id);
      if (txtDuration == null) {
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
      AppCompatTextView txtMore = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.view_bg;
      FrameLayout viewBg = ViewBindings.findChildViewById(rootView, id);
      if (viewBg == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups returned views.
      return new ActivityPlayerBinding((LinearLayout) rootView, btnHome, btnPlayPause, imageView,
          imageView2, seekBar, toolbar, txtCurrent, txtDuration, txtFacebook, txtInstagram, txtMore,
          txtTiktok, txtTwitter, txtYoutube, videoView, viewBg);
    }
    // Example: if btnHome, btnPlayPause and imageView are found but imageView2 is not, id still
    // holds R.id.imageView2 here, and the message carries its full resource name in
    // package:type/entry form, ending in id/imageView2.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so a caller never receives a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
