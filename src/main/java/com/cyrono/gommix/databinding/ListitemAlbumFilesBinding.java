/*
 * Binds the R.layout.listitem_album_files tree: a LinearLayout root with a CardView, a checkbox,
 * play and thumbnail images, date, duration and length text views and a background view. Inflation
 * goes through either inflate overload into bind, which resolves the eight children by id in field
 * order and throws on the first missing one. The root is reachable both from getRoot and from the
 * public viewRoot field, which hold one object.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

public final class ListitemAlbumFilesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as androidx CardView, so the view with id cardview must be a CardView or subclass, or
   * the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CardView cardview;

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
   * Plain View type; bind accepts any view class for view_bg.
   */
  @NonNull
  public final View viewBg;

  @NonNull
  public final LinearLayout viewRoot;

  private ListitemAlbumFilesBinding(@NonNull LinearLayout rootView, @NonNull CardView cardview,
      @NonNull CheckBox checkbox, @NonNull ImageView imgPlay, @NonNull ImageView imgThumbnail,
      @NonNull TextView txtDate, @NonNull TextView txtDuration, @NonNull TextView txtLength,
      @NonNull View viewBg, @NonNull LinearLayout viewRoot) {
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
  public static ListitemAlbumFilesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemAlbumFilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only, because the false argument stops the inflater from
    // attaching. The addView below attaches instead, which requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.listitem_album_files, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemAlbumFilesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each id is stored before its search, so a break leaves id on the first absent child. When
    // several are absent, only the earliest in this order is reported.
    missingId: {
      id = R.id.cardview;
      CardView cardview = ViewBindings.findChildViewById(rootView, id);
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

      // viewRoot is not looked up by id, so it cannot cause the missing-view error; the cast
      // requires the root to be a LinearLayout.
      LinearLayout viewRoot = (LinearLayout) rootView;

      return new ListitemAlbumFilesBinding((LinearLayout) rootView, cardview, checkbox, imgPlay,
          imgThumbnail, txtDate, txtDuration, txtLength, viewBg, viewRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
