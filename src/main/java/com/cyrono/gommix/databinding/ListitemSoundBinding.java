/*
 * Gives typed access to the views of the listitem_sound layout: the album art image and its frame,
 * the img_playing image, and artist, duration and title texts under a LinearLayout root. inflate
 * builds the layout, and bind resolves all six children by ID, throwing on the first missing one,
 * so every public field is non-null.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

public final class ListitemSoundBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgAlbumart;

  @NonNull
  public final ImageView imgPlaying;

  @NonNull
  public final TextView txtArtist;

  @NonNull
  public final TextView txtDuration;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final FrameLayout viewAlbumart;

  /**
   * Reached only through bind, once all six lookups have succeeded.
   */
  private ListitemSoundBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgAlbumart,
      @NonNull ImageView imgPlaying, @NonNull TextView txtArtist, @NonNull TextView txtDuration,
      @NonNull TextView txtTitle, @NonNull FrameLayout viewAlbumart) {
    this.rootView = rootView;
    this.imgAlbumart = imgAlbumart;
    this.imgPlaying = imgPlaying;
    this.txtArtist = txtArtist;
    this.txtDuration = txtDuration;
    this.txtTitle = txtTitle;
    this.viewAlbumart = viewAlbumart;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemSoundBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, returning a row that is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never lets the inflater attach, so the returned view is the row root rather than parent. The
    // addView below needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.listitem_sound, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemSoundBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups follow the field order below. id is reassigned before each one, so the throw after
    // the block reports the one that failed.
    missingId: {
      id = R.id.img_albumart;
      ImageView imgAlbumart = ViewBindings.findChildViewById(rootView, id);
      if (imgAlbumart == null) {
        break missingId;
      }

      id = R.id.img_playing;
      ImageView imgPlaying = ViewBindings.findChildViewById(rootView, id);
      if (imgPlaying == null) {
        break missingId;
      }

      id = R.id.txt_artist;
      TextView txtArtist = ViewBindings.findChildViewById(rootView, id);
      if (txtArtist == null) {
        break missingId;
      }

      id = R.id.txt_duration;
      TextView txtDuration = ViewBindings.findChildViewById(rootView, id);
      if (txtDuration == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // Example: if every view except view_albumart is present, five lookups succeed and this last
      // one breaks, so the error names view_albumart.
      id = R.id.view_albumart;
      FrameLayout viewAlbumart = ViewBindings.findChildViewById(rootView, id);
      if (viewAlbumart == null) {
        break missingId;
      }

      // A root other than a LinearLayout throws ClassCastException here.
      return new ListitemSoundBinding((LinearLayout) rootView, imgAlbumart, imgPlaying, txtArtist,
          txtDuration, txtTitle, viewAlbumart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
