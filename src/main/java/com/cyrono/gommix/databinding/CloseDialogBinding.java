/*
 * Gives typed access to the views of the close_dialog layout: OK and cancel buttons, the
 * containers that frame them, and a text, an image and a body for native content beside a message
 * label. inflate builds the layout from R.layout.close_dialog and passes the new tree to bind.
 * bind looks up all ten required children by id, in a fixed order, and returns an instance only if
 * each is found; otherwise it throws, naming the first absent id. No caller can therefore hold
 * this object with any field unset.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

public final class CloseDialogBinding implements ViewBinding {
  /**
   * Dialog root returned by getRoot; bind fills it by casting the given view to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout contentLayout;

  @NonNull
  public final Button dlgBtnCancel;

  @NonNull
  public final Button dlgBtnOk;

  @NonNull
  public final LinearLayout layoutButtonSection;

  @NonNull
  public final LinearLayout lyDialogBody;

  /**
   * lyDialogContent and nativeAdBody are both RelativeLayout, so the views under those two ids
   * must be RelativeLayout or a subclass for bind to succeed.
   */
  @NonNull
  public final RelativeLayout lyDialogContent;

  @NonNull
  public final RelativeLayout nativeAdBody;

  @NonNull
  public final ImageView nativeMainImage;

  @NonNull
  public final TextView nativeText;

  @NonNull
  public final TextView textViewDialogMessage;

  /**
   * Private, and bind calls it only once all ten views are found.
   */
  private CloseDialogBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout contentLayout,
      @NonNull Button dlgBtnCancel, @NonNull Button dlgBtnOk,
      @NonNull LinearLayout layoutButtonSection, @NonNull LinearLayout lyDialogBody,
      @NonNull RelativeLayout lyDialogContent, @NonNull RelativeLayout nativeAdBody,
      @NonNull ImageView nativeMainImage, @NonNull TextView nativeText,
      @NonNull TextView textViewDialogMessage) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.dlgBtnCancel = dlgBtnCancel;
    this.dlgBtnOk = dlgBtnOk;
    this.layoutButtonSection = layoutButtonSection;
    this.lyDialogBody = lyDialogBody;
    this.lyDialogContent = lyDialogContent;
    this.nativeAdBody = nativeAdBody;
    this.nativeMainImage = nativeMainImage;
    this.nativeText = nativeText;
    this.textViewDialogMessage = textViewDialogMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so nothing is attached and the root's layout parameters are not
   * resolved against a container.
   */
  @NonNull
  public static CloseDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CloseDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false in every case; when attachToParent is true, the view is
    // added afterwards by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.close_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups search below rootView and run in the listed order, so the first missing view in this
   * sequence is the one the error reports.
   */
  @NonNull
  public static CloseDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.contentLayout;
      // The lookup result is cast to FrameLayout on assignment; if contentLayout names a view of
      // another class, this throws ClassCastException instead of leaving the block.
      FrameLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.dlg_btn_cancel;
      Button dlgBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (dlgBtnCancel == null) {
        break missingId;
      }

      id = R.id.dlg_btn_ok;
      Button dlgBtnOk = ViewBindings.findChildViewById(rootView, id);
      if (dlgBtnOk == null) {
        break missingId;
      }

      id = R.id.layoutButtonSection;
      LinearLayout layoutButtonSection = ViewBindings.findChildViewById(rootView, id);
      if (layoutButtonSection == null) {
        break missingId;
      }

      id = R.id.ly_dialog_body;
      LinearLayout lyDialogBody = ViewBindings.findChildViewById(rootView, id);
      if (lyDialogBody == null) {
        break missingId;
      }

      id = R.id.ly_dialog_content;
      RelativeLayout lyDialogContent = ViewBindings.findChildViewById(rootView, id);
      if (lyDialogContent == null) {
        break missingId;
      }

      id = R.id.native_ad_body;
      RelativeLayout nativeAdBody = ViewBindings.findChildViewById(rootView, id);
      if (nativeAdBody == null) {
        break missingId;
      }

      id = R.id.native_main_image;
      ImageView nativeMainImage = ViewBindings.findChildViewById(rootView, id);
      if (nativeMainImage == null) {
        break missingId;
      }

      id = R.id.native_text;
      TextView nativeText = ViewBindings.findChildViewById(rootView, id);
      if (nativeText == null) {
        break missingId;
      }

      id = R.id.textViewDialogMessage;
      TextView textViewDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (textViewDialogMessage == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view.
      return new CloseDialogBinding((LinearLayout) rootView, contentLayout, dlgBtnCancel,
          dlgBtnOk, layoutButtonSection, lyDialogBody, lyDialogContent, nativeAdBody,
          nativeMainImage, nativeText, textViewDialogMessage);
    }
    // Example: if contentLayout and both buttons are found but layoutButtonSection is not, id
    // holds R.id.layoutButtonSection here, and the message carries its package:type/entry name
    // ending in id/layoutButtonSection.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so a partly bound dialog never reaches a caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
