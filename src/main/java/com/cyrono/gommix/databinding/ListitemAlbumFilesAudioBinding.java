/*
 * Binds the R.layout.listitem_album_files_audio tree, whose LinearLayout root holds a card
 * container, a checkbox, play and thumbnail images, three text views and a background view. The
 * inflate overloads inflate the layout and pass its root to bind, which checks eight children by
 * id in a fixed order and throws on the first one absent. The root itself is exposed twice, as
 * rootView through getRoot and as the public field viewRoot.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

public final class ListitemAlbumFilesAudioBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as a plain FrameLayout, so bind only requires the view with id cardview to be a
   * FrameLayout or a subclass of it.
   */
  @NonNull
  public final FrameLayout cardview;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final ImageView imgPlay;

  @NonNull
  public final ImageView imgThumbnail;

  @NonNull
  public final TextView txtDate;

  @NonNull
  public final TextView txtDuration;

  @NonNull
  public final TextView txtLength;

  /**
   * Typed as View, so any view class with id view_bg satisfies bind.
   */
  @NonNull
  public final View viewBg;

  /**
   * Refers to the same object as rootView. bind takes it from the root by cast, not by id lookup,
   * so it never triggers the missing-view error.
   */
  @NonNull
  public final LinearLayout viewRoot;

  private ListitemAlbumFilesAudioBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout cardview, @NonNull CheckBox checkbox, @NonNull ImageView imgPlay,
      @NonNull ImageView imgThumbnail, @NonNull TextView txtDate, @NonNull TextView txtDuration,
      @NonNull TextView txtLength, @NonNull View viewBg, @NonNull LinearLayout viewRoot) {
    this.rootView = rootView;
    this.cardview = cardview;
    this.checkbox = checkbox;
    this.imgPlay = imgPlay;
    this.imgThumbnail = imgThumbnail;
    this.txtDate = txtDate;
    this.txtDuration = txtDuration;
    this.txtLength = txtLength;
    this.viewBg = viewBg;
    this.viewRoot = viewRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemAlbumFilesAudioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemAlbumFilesAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches (false) and parent only provides layout params. The addView
    // below attaches when requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.listitem_album_files_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemAlbumFilesAudioBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups go from cardview to view_bg, and id is set before each one. After a break it names
    // the first child not found, for example txt_date if the four before it were found.
    missingId: {
      id = R.id.cardview;
      FrameLayout cardview = ViewBindings.findChildViewById(rootView, id);
      if (cardview == null) {
        break missingId;
      }

      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.img_play;
      ImageView imgPlay = ViewBindings.findChildViewById(rootView, id);
      if (imgPlay == null) {
        break missingId;
      }

      id = R.id.img_thumbnail;
      ImageView imgThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imgThumbnail == null) {
        break missingId;
      }

      id = R.id.txt_date;
      TextView txtDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDate == null) {
        break missingId;
      }

      id = R.id.txt_duration;
      TextView txtDuration = ViewBindings.findChildViewById(rootView, id);
      if (txtDuration == null) {
        break missingId;
      }

      id = R.id.txt_length;
      TextView txtLength = ViewBindings.findChildViewById(rootView, id);
      if (txtLength == null) {
        break missingId;
      }

      id = R.id.view_bg;
      View viewBg = ViewBindings.findChildViewById(rootView, id);
      if (viewBg == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException before the binding
      // is built.
      LinearLayout viewRoot = (LinearLayout) rootView;

      return new ListitemAlbumFilesAudioBinding((LinearLayout) rootView, cardview, checkbox,
          imgPlay, imgThumbnail, txtDate, txtDuration, txtLength, viewBg, viewRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
