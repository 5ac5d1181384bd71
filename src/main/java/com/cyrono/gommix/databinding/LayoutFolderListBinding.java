/*
 * Binds the layout_folder_list layout to its FrameLayout root and the rv_folder RecyclerView
 * inside it. Either inflate overload builds the tree and calls bind, which needs only that one
 * child. If rv_folder is missing, bind throws a NullPointerException naming its id.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

public final class LayoutFolderListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Refers to the same object as rootView, so getRoot() and mhlFolder are interchangeable.
   */
  @NonNull
  public final FrameLayout mhlFolder;

  @NonNull
  public final RecyclerView rvFolder;

  private LayoutFolderListBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout mhlFolder,
      @NonNull RecyclerView rvFolder) {
    this.rootView = rootView;
    this.mhlFolder = mhlFolder;
    this.rvFolder = rvFolder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFolderListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFolderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_folder_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFolderListBinding bind(@NonNull View rootView) {
    // The root view itself is the mhl_folder layout.
    FrameLayout _mhlFolder = (FrameLayout) rootView;
    // The cast above runs before any search, so a root of another class fails with
    // ClassCastException even if rv_folder exists. The root is not searched for because
    // findChildViewById looks only below it.
    int id;
    missingId: {
      id = R.id.rv_folder;
      RecyclerView rvFolder = ViewBindings.findChildViewById(rootView, id);
      if (rvFolder == null) {
        break missingId;
      }

      // The root is passed twice, filling both rootView and mhlFolder.
      return new LayoutFolderListBinding(_mhlFolder, _mhlFolder, rvFolder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
