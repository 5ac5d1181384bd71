/*
 * Gives typed access to the views of the listitem_draft_files row layout: the more button,
 * checkbox, thumbnail image and frame, info container, and date, duration and title texts. Both
 * inflate overloads create the layout and pass its root to bind. bind finds each required child by
 * ID in a fixed order and throws on the first one missing, so a returned binding never holds a
 * null view.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

public final class ListitemDraftFilesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnMore;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final ImageView imgThumbnail;

  @NonNull
  public final TextView txtDate;

  @NonNull
  public final TextView txtDuration;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final LinearLayout viewInfo;

  @NonNull
  public final FrameLayout viewThumbnail;

  /**
   * Private so that instances come only from bind, after every lookup has succeeded.
   */
  private ListitemDraftFilesBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnMore,
      @NonNull CheckBox checkbox, @NonNull ImageView imgThumbnail, @NonNull TextView txtDate,
      @NonNull TextView txtDuration, @NonNull TextView txtTitle, @NonNull LinearLayout viewInfo,
      @NonNull FrameLayout viewThumbnail) {
    this.rootView = rootView;
    this.btnMore = btnMore;
    this.checkbox = checkbox;
    this.imgThumbnail = imgThumbnail;
    this.txtDate = txtDate;
    this.txtDuration = txtDuration;
    this.txtTitle = txtTitle;
    this.viewInfo = viewInfo;
    this.viewThumbnail = viewThumbnail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemDraftFilesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemDraftFilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach. The parent only supplies layout parameters for the
    // root, and attaching through addView below keeps the returned view the row itself rather than
    // the parent. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.listitem_draft_files, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemDraftFilesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this block with id still set to the ID just searched, so
    // the single error path below can name exactly which view is absent.
    missingId: {
      id = R.id.btn_more;
      ImageButton btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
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

      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.view_info;
      LinearLayout viewInfo = ViewBindings.findChildViewById(rootView, id);
      if (viewInfo == null) {
        break missingId;
      }

      id = R.id.view_thumbnail;
      FrameLayout viewThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (viewThumbnail == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout's root is not a LinearLayout.
      return new ListitemDraftFilesBinding((LinearLayout) rootView, btnMore, checkbox, imgThumbnail,
          txtDate, txtDuration, txtTitle, viewInfo, viewThumbnail);
    }
    // Example: if btn_more, checkbox and img_thumbnail are found but txt_date is not, id equals
    // R.id.txt_date here and the message ends with its resource name, in the form
    // package:id/txt_date.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
