/*
 * Gives typed access to the views of the listitem_filter layout: two images (img_selected and
 * img_thumbnail), the txt_filter text and a background frame under a LinearLayout root. inflate
 * creates the layout, and bind looks up the four children by ID, failing with the first missing
 * one. bind also accepts a root inflated elsewhere.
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

public final class ListitemFilterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgSelected;

  @NonNull
  public final ImageView imgThumbnail;

  @NonNull
  public final TextView txtFilter;

  @NonNull
  public final FrameLayout viewBg;

  /**
   * Private, so bind is the only caller.
   */
  private ListitemFilterBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgSelected,
      @NonNull ImageView imgThumbnail, @NonNull TextView txtFilter, @NonNull FrameLayout viewBg) {
    this.rootView = rootView;
    this.imgSelected = imgSelected;
    this.imgThumbnail = imgThumbnail;
    this.txtFilter = txtFilter;
    this.viewBg = viewBg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, and doing it with addView keeps the return value the root of
    // this layout. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.listitem_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemFilterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // img_selected is checked first. If it is absent, no other lookup runs and the message names
      // img_selected.
      id = R.id.img_selected;
      ImageView imgSelected = ViewBindings.findChildViewById(rootView, id);
      if (imgSelected == null) {
        break missingId;
      }

      id = R.id.img_thumbnail;
      ImageView imgThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imgThumbnail == null) {
        break missingId;
      }

      id = R.id.txt_filter;
      TextView txtFilter = ViewBindings.findChildViewById(rootView, id);
      if (txtFilter == null) {
        break missingId;
      }

      id = R.id.view_bg;
      FrameLayout viewBg = ViewBindings.findChildViewById(rootView, id);
      if (viewBg == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout, otherwise ClassCastException.
      return new ListitemFilterBinding((LinearLayout) rootView, imgSelected, imgThumbnail,
          txtFilter, viewBg);
    }
    // Converts the failed ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
