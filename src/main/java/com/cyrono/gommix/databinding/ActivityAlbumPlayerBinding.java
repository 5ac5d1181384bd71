/*
 * Inflates R.layout.activity_album_player and binds thirteen of its views to typed, final public
 * fields, returning the LinearLayout root from getRoot. Both inflate overloads end in bind, which
 * finds the views one by one under the root and hands them to the private constructor only when
 * every lookup succeeds. No state is kept beyond these view references, each set once and never
 * replaced. The first id that cannot be found stops the lookups, and bind turns that id into a
 * NullPointerException carrying its resource name.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class ActivityAlbumPlayerBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, whose return type is narrowed to LinearLayout to
   * match this field.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final ImageView imageView;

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

  /**
   * Only bind calls this, so every field holds a view that was found under the same root and none
   * is ever null.
   */
  private ActivityAlbumPlayerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnPlayPause, @NonNull ImageView imageView, @NonNull SeekBar seekBar,
      @NonNull Toolbar toolbar, @NonNull TextView txtCurrent, @NonNull TextView txtDuration,
      @NonNull TextView txtFacebook, @NonNull TextView txtInstagram,
      @NonNull AppCompatTextView txtMore, @NonNull TextView txtTiktok, @NonNull TextView txtTwitter,
      @NonNull TextView txtYoutube, @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.btnPlayPause = btnPlayPause;
    this.imageView = imageView;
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
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlbumPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent: the returned root has no layout params from a
    // container and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlbumPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the return value the inflated root, which bind
    // requires; attaching, when requested, happens manually next.
    View root = inflater.inflate(R.layout.activity_album_player, parent, false);
    // Passing true with a null parent fails at addView with a NullPointerException, since nothing
    // checks parent first.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAlbumPlayerBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    // Lookups run top to bottom, so when several ids are absent the exception names only the first
    // of them in this order.
    missingId: {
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
      // txtMore is declared as AppCompatTextView, narrower than the other text fields, so the view
      // under txt_more must be that class or a subclass for the assignment cast to pass.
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
      // As with every lookup here, a view with the right id but an unrelated class fails with
      // ClassCastException at this assignment rather than through the missing-id path.
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all thirteen views were found, so a
      // wrong root class shows up last.
      return new ActivityAlbumPlayerBinding((LinearLayout) rootView, btnPlayPause, imageView,
          seekBar, toolbar, txtCurrent, txtDuration, txtFacebook, txtInstagram, txtMore, txtTiktok,
          txtTwitter, txtYoutube, videoView);
    }
    // Reached only through a break, when id holds the first id whose lookup returned null; a
    // successful bind has already returned inside the block.
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the numeric id into a readable name, e.g.
    // "com.cyrono.gommix:id/btn_play_pause", so the error names the view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
