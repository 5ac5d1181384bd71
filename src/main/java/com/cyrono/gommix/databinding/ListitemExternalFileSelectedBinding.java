/*
 * Gives typed access to the views of the listitem_external_file_selected layout: a remove button,
 * thumbnail, duration text, background frame and stroke image under a FrameLayout root. inflate
 * builds the layout, and bind resolves the five children by ID, throwing on the first missing one.
 * bind can also be called on a root that was inflated elsewhere.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

public final class ListitemExternalFileSelectedBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnRemove;

  @NonNull
  public final ImageView imgThumbnail;

  @NonNull
  public final TextView txtDuration;

  @NonNull
  public final FrameLayout viewBg;

  @NonNull
  public final ImageView viewStroke;

  /**
   * Reached only from bind, so no argument is ever null.
   */
  private ListitemExternalFileSelectedBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnRemove, @NonNull ImageView imgThumbnail,
      @NonNull TextView txtDuration, @NonNull FrameLayout viewBg, @NonNull ImageView viewStroke) {
    this.rootView = rootView;
    this.btnRemove = btnRemove;
    this.imgThumbnail = imgThumbnail;
    this.txtDuration = txtDuration;
    this.viewBg = viewBg;
    this.viewStroke = viewStroke;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemExternalFileSelectedBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent leaves the root detached, and its XML layout parameters go unused until it
    // is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemExternalFileSelectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the returned view as this layout's root. Attaching
    // afterwards with addView requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.listitem_external_file_selected, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemExternalFileSelectedBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order btn_remove, img_thumbnail, txt_duration, view_bg, view_stroke, and
    // only the first missing ID is reported.
    missingId: {
      id = R.id.btn_remove;
      ImageButton btnRemove = ViewBindings.findChildViewById(rootView, id);
      if (btnRemove == null) {
        break missingId;
      }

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

      id = R.id.view_bg;
      FrameLayout viewBg = ViewBindings.findChildViewById(rootView, id);
      if (viewBg == null) {
        break missingId;
      }

      id = R.id.view_stroke;
      ImageView viewStroke = ViewBindings.findChildViewById(rootView, id);
      if (viewStroke == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new ListitemExternalFileSelectedBinding((FrameLayout) rootView, btnRemove, imgThumbnail,
          txtDuration, viewBg, viewStroke);
    }
    // id holds the ID whose lookup returned null, and it is turned here into its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
