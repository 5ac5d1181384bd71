/*
 * Gives typed access to the views of the listitem_external_folders layout: a thumbnail, count
 * text, title text and background frame under a LinearLayout root. Either inflate overload
 * produces the layout and hands its root to bind. bind checks that all four children exist and
 * throws, naming the first that does not.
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

public final class ListitemExternalFoldersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgThumbnail;

  @NonNull
  public final TextView txtCount;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final FrameLayout viewBg;

  /**
   * Called only from bind, with four non-null views.
   */
  private ListitemExternalFoldersBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgThumbnail, @NonNull TextView txtCount, @NonNull TextView txtTitle,
      @NonNull FrameLayout viewBg) {
    this.rootView = rootView;
    this.imgThumbnail = imgThumbnail;
    this.txtCount = txtCount;
    this.txtTitle = txtTitle;
    this.viewBg = viewBg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemExternalFoldersBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the new row is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemExternalFoldersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is passed as false so the inflater returns the root itself. parent only shapes the
    // root's layout parameters until the optional addView below.
    View root = inflater.inflate(R.layout.listitem_external_folders, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemExternalFoldersBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // On any null lookup, control leaves the block by break and reaches the throw with id set to
    // the missing view's ID.
    missingId: {
      id = R.id.img_thumbnail;
      ImageView imgThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imgThumbnail == null) {
        break missingId;
      }

      id = R.id.txt_count;
      TextView txtCount = ViewBindings.findChildViewById(rootView, id);
      if (txtCount == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.view_bg;
      FrameLayout viewBg = ViewBindings.findChildViewById(rootView, id);
      if (viewBg == null) {
        break missingId;
      }

      // ClassCastException results if the layout's root is not a LinearLayout.
      return new ListitemExternalFoldersBinding((LinearLayout) rootView, imgThumbnail, txtCount,
          txtTitle, viewBg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
