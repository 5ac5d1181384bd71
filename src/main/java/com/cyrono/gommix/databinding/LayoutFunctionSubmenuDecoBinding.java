/*
 * Binds the submenu layout, whose root is a LinearLayout, to typed references for its thirteen
 * child controls: eleven Buttons grouped by name into add, copy and edit sets, plus back and
 * delete ImageButtons. Either inflate overload inflates the layout and hands its root to bind.
 * bind looks each child up by id in a fixed order, then either builds the holder or throws naming
 * the first id it could not find. Once a holder exists, every field points into the same inflated
 * tree, so callers wire listeners through these fields instead of repeating findViewById.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

public final class LayoutFunctionSubmenuDecoBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is the same object passed to bind, cast to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is final and never null once a holder exists, because bind refuses to
   * construct one when any lookup returns null.
   */
  @NonNull
  public final Button btnAddAudioSubmenu;

  @NonNull
  public final Button btnAddPipSubmenu;

  @NonNull
  public final Button btnAddStickerSubmenu;

  @NonNull
  public final Button btnAddTextSubmenu;

  @NonNull
  public final ImageButton btnBackSubmenu;

  @NonNull
  public final Button btnCopyAudioSubmenu;

  @NonNull
  public final Button btnCopyPipSubmenu;

  @NonNull
  public final Button btnCopyStickerSubmenu;

  @NonNull
  public final Button btnCopyTextSubmenu;

  @NonNull
  public final ImageButton btnDeleteSubmenu;

  @NonNull
  public final Button btnEditAudioSubmenu;

  @NonNull
  public final Button btnEditPipSubmenu;

  @NonNull
  public final Button btnEditTextSubmenu;

  /**
   * Private so instances come only from bind, which has already null-checked every argument; the
   * constructor only stores them.
   */
  private LayoutFunctionSubmenuDecoBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnAddAudioSubmenu, @NonNull Button btnAddPipSubmenu,
      @NonNull Button btnAddStickerSubmenu, @NonNull Button btnAddTextSubmenu,
      @NonNull ImageButton btnBackSubmenu, @NonNull Button btnCopyAudioSubmenu,
      @NonNull Button btnCopyPipSubmenu, @NonNull Button btnCopyStickerSubmenu,
      @NonNull Button btnCopyTextSubmenu, @NonNull ImageButton btnDeleteSubmenu,
      @NonNull Button btnEditAudioSubmenu, @NonNull Button btnEditPipSubmenu,
      @NonNull Button btnEditTextSubmenu) {
    this.rootView = rootView;
    this.btnAddAudioSubmenu = btnAddAudioSubmenu;
    this.btnAddPipSubmenu = btnAddPipSubmenu;
    this.btnAddStickerSubmenu = btnAddStickerSubmenu;
    this.btnAddTextSubmenu = btnAddTextSubmenu;
    this.btnBackSubmenu = btnBackSubmenu;
    this.btnCopyAudioSubmenu = btnCopyAudioSubmenu;
    this.btnCopyPipSubmenu = btnCopyPipSubmenu;
    this.btnCopyStickerSubmenu = btnCopyStickerSubmenu;
    this.btnCopyTextSubmenu = btnCopyTextSubmenu;
    this.btnDeleteSubmenu = btnDeleteSubmenu;
    this.btnEditAudioSubmenu = btnEditAudioSubmenu;
    this.btnEditPipSubmenu = btnEditPipSubmenu;
    this.btnEditTextSubmenu = btnEditTextSubmenu;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout, so callers using LinearLayout methods on
   * the root need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so LayoutInflater has no parent to build the root's layout params from,
   * and the caller must add the root to a container itself.
   */
  @NonNull
  public static LayoutFunctionSubmenuDecoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout, optionally appends the root as the parent's last child, then binds it;
   * addView runs before bind, so a failed bind still leaves the view attached.
   */
  @NonNull
  public static LayoutFunctionSubmenuDecoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, because LayoutInflater returns the parent instead
    // of the new view when asked to attach, and bind needs the layout's own root; a non-null
    // parent still supplies the layout params.
    View root = inflater.inflate(R.layout.layout_function_submenu_deco, parent, false);
    // Precondition: attachToParent true with a null parent makes parent.addView throw
    // NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFunctionSubmenuDecoBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error below.
    int id;
    missingId: {
      // Lookups stop at the first null, so only one id is ever reported: if btn_add_pip_submenu
      // and btn_edit_text_submenu were both absent, the message names btn_add_pip_submenu, and
      // later ids are never searched.
      id = R.id.btn_add_audio_submenu;
      // findChildViewById searches only below rootView, never rootView itself. Its generic result
      // is cast to the local's type, so a view with this id but another class fails with
      // ClassCastException rather than the message below.
      Button btnAddAudioSubmenu = ViewBindings.findChildViewById(rootView, id);
      if (btnAddAudioSubmenu == null) {
        break missingId;
      }

      id = R.id.btn_add_pip_submenu;
      Button btnAddPipSubmenu = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPipSubmenu == null) {
        break missingId;
      }

      id = R.id.btn_add_sticker_submenu;
      Button btnAddStickerSubmenu = ViewBindings.findChildViewById(rootView, id);
      if (btnAddStickerSubmenu == null) {
        break missingId;
      }

      id = R.id.btn_add_text_submenu;
      Button btnAddTextSubmenu = ViewBindings.findChildViewById(rootView, id);
      if (btnAddTextSubmenu == null) {
        break missingId;
      }

      id = R.id.btn_back_submenu;
      ImageButton btnBackSubmenu = ViewBindings.findChildViewById(rootView, id);
      if (btnBackSubmenu == null) {
        break missingId;
      }

      id = R.id.btn_copy_audio_submenu;
      Button btnCopyAudioSubmenu = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyAudioSubmenu == null) {
        break missingId;
      }

      id = R.id.btn_copy_pip_submenu;
      Button btnCopyPipSubmenu = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyPipSubmenu == null) {
        break missingId;
      }

      id = R.id.btn_copy_sticker_submenu;
      Button btnCopyStickerSubmenu = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyStickerSubmenu == null) {
        break missingId;
      }

      id = R.id.btn_copy_text_submenu;
      Button btnCopyTextSubmenu = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyTextSubmenu == null) {
        break missingId;
      }

      id = R.id.btn_delete_submenu;
      ImageButton btnDeleteSubmenu = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteSubmenu == null) {
        break missingId;
      }

      id = R.id.btn_edit_audio_submenu;
      Button btnEditAudioSubmenu = ViewBindings.findChildViewById(rootView, id);
      if (btnEditAudioSubmenu == null) {
        break missingId;
      }

      id = R.id.btn_edit_pip_submenu;
      Button btnEditPipSubmenu = ViewBindings.findChildViewById(rootView, id);
      if (btnEditPipSubmenu == null) {
        break missingId;
      }

      id = R.id.btn_edit_text_submenu;
      Button btnEditTextSubmenu = ViewBindings.findChildViewById(rootView, id);
      if (btnEditTextSubmenu == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeed; the root's class is checked last, and this
      // cast throws ClassCastException if rootView is not a LinearLayout.
      return new LayoutFunctionSubmenuDecoBinding((LinearLayout) rootView, btnAddAudioSubmenu,
          btnAddPipSubmenu, btnAddStickerSubmenu, btnAddTextSubmenu, btnBackSubmenu,
          btnCopyAudioSubmenu, btnCopyPipSubmenu, btnCopyStickerSubmenu, btnCopyTextSubmenu,
          btnDeleteSubmenu, btnEditAudioSubmenu, btnEditPipSubmenu, btnEditTextSubmenu);
    }
    // getResourceName turns the int id into its full package:type/entry name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure surfaces as a NullPointerException and no partial holder is returned, so callers
    // never receive a holder with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
