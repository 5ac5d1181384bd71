/*
 * Gives typed access to the views of the listitem_external_files layout: a thumbnail, duration
 * text, image-duration text, index text and the view_selected frame under a FrameLayout root.
 * inflate creates the layout and passes its root to bind. bind resolves each child by ID and
 * throws, naming the first one it cannot find.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

public final class ListitemExternalFilesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imgThumbnail;

  @NonNull
  public final TextView txtDuration;

  @NonNull
  public final TextView txtImageDuration;

  @NonNull
  public final TextView txtIndex;

  @NonNull
  public final FrameLayout viewSelected;

  /**
   * Only bind calls this, after confirming that each view exists.
   */
  private ListitemExternalFilesBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView imgThumbnail, @NonNull TextView txtDuration,
      @NonNull TextView txtImageDuration, @NonNull TextView txtIndex,
      @NonNull FrameLayout viewSelected) {
    this.rootView = rootView;
    this.imgThumbnail = imgThumbnail;
    this.txtDuration = txtDuration;
    this.txtImageDuration = txtImageDuration;
    this.txtIndex = txtIndex;
    this.viewSelected = viewSelected;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemExternalFilesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemExternalFilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach off so the result is always this layout's root, not the parent. When
    // attachToParent is true the root is then added to parent, which must therefore be non-null.
    View root = inflater.inflate(R.layout.listitem_external_files, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemExternalFilesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Breaking out of this block skips the return below. id is updated before each lookup, so it
    // always names the view that failed.
    missingId: {
      id = R.id.img_thumbnail;
      ImageView imgThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imgThumbnail == null) {
        break missingId;
      }

      id = R.id.txt_duration;
      TextView txtDuration = ViewBindings.findChildViewById(rootView, id);
      if (txtDuration == null) {
        break missingId;
      }

      id = R.id.txt_image_duration;
      TextView txtImageDuration = ViewBindings.findChildViewById(rootView, id);
      if (txtImageDuration == null) {
        break missingId;
      }

      // Example: a layout lacking only txt_index passes the three lookups above and breaks here,
      // so the exception names txt_index.
      id = R.id.txt_index;
      TextView txtIndex = ViewBindings.findChildViewById(rootView, id);
      if (txtIndex == null) {
        break missingId;
      }

      id = R.id.view_selected;
      FrameLayout viewSelected = ViewBindings.findChildViewById(rootView, id);
      if (viewSelected == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here.
      return new ListitemExternalFilesBinding((FrameLayout) rootView, imgThumbnail, txtDuration,
          txtImageDuration, txtIndex, viewSelected);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
