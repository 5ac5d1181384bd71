/*
 * Wraps the collage editor screen layout and keeps a typed, final reference to 24 of its views:
 * edit buttons, undo/redo and playback controls, function panels, the sticker canvas, toolbar and
 * time labels. Both inflate methods build the view tree from R.layout.activity_collage_editor and
 * hand it to bind. bind finds every view by id under the root and only then calls the private
 * constructor. As a result, a binding exists only when all lookups succeeded. If a view is
 * missing, no binding is made and the first missing id is reported by name.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.functions.FunctionAddStickerLayout;
import com.cyrono.gommix.editors.functions.FunctionAddTextLayout2;
import com.cyrono.gommix.editors.functions.FunctionBackgroundLayout;
import com.cyrono.gommix.editors.functions.FunctionFilterLayout;

import sticker.StickerView;

public final class ActivityCollageEditorBinding implements ViewBinding {
  /**
   * The layout's top view, kept private and exposed only through getRoot; bind casts it to
   * LinearLayout, so the layout's root element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind builds an instance only after all lookups return a view, so every public field below is
   * set and none can hold null.
   */
  @NonNull
  public final Button btnAddSticker;

  @NonNull
  public final Button btnAddText;

  @NonNull
  public final Button btnBackground;

  @NonNull
  public final Button btnDone;

  @NonNull
  public final Button btnFilters;

  @NonNull
  public final ImageButton btnGotoFirst;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final ImageButton btnRedo;

  @NonNull
  public final ImageButton btnUndo;

  @NonNull
  public final FrameLayout content;

  /**
   * The four function panels use app view classes. bind assigns each lookup result to a local of
   * that class, so a view of a different class under one of these ids fails there with
   * ClassCastException rather than later.
   */
  @NonNull
  public final FunctionAddStickerLayout layoutFunctionAddSticker;

  @NonNull
  public final FunctionAddTextLayout2 layoutFunctionAddtext;

  @NonNull
  public final FunctionBackgroundLayout layoutFunctionBackground;

  @NonNull
  public final HorizontalScrollView layoutFunctionButtons;

  @NonNull
  public final FunctionFilterLayout layoutFunctionFilter;

  @NonNull
  public final FrameLayout layoutMenus;

  @NonNull
  public final StickerView layoutSticker;

  @NonNull
  public final LinearLayout linButtons;

  @NonNull
  public final FrameLayout linMediaButtons;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtCurrent;

  @NonNull
  public final TextView txtDuration;

  @NonNull
  public final LinearLayout viewTime;

  /**
   * Private, so bind is the only way to get an instance; the parameter order must match bind's
   * single call, and each argument is stored unchanged.
   */
  private ActivityCollageEditorBinding(@NonNull LinearLayout rootView, @NonNull Button btnAddSticker,
      @NonNull Button btnAddText, @NonNull Button btnBackground, @NonNull Button btnDone,
      @NonNull Button btnFilters, @NonNull ImageButton btnGotoFirst,
      @NonNull ImageButton btnPlayPause, @NonNull ImageButton btnRedo,
      @NonNull ImageButton btnUndo, @NonNull FrameLayout content,
      @NonNull FunctionAddStickerLayout layoutFunctionAddSticker,
      @NonNull FunctionAddTextLayout2 layoutFunctionAddtext,
      @NonNull FunctionBackgroundLayout layoutFunctionBackground,
      @NonNull HorizontalScrollView layoutFunctionButtons,
      @NonNull FunctionFilterLayout layoutFunctionFilter, @NonNull FrameLayout layoutMenus,
      @NonNull StickerView layoutSticker, @NonNull LinearLayout linButtons,
      @NonNull FrameLayout linMediaButtons, @NonNull Toolbar toolbar, @NonNull TextView txtCurrent,
      @NonNull TextView txtDuration, @NonNull LinearLayout viewTime) {
    this.rootView = rootView;
    this.btnAddSticker = btnAddSticker;
    this.btnAddText = btnAddText;
    this.btnBackground = btnBackground;
    this.btnDone = btnDone;
    this.btnFilters = btnFilters;
    this.btnGotoFirst = btnGotoFirst;
    this.btnPlayPause = btnPlayPause;
    this.btnRedo = btnRedo;
    this.btnUndo = btnUndo;
    this.content = content;
    this.layoutFunctionAddSticker = layoutFunctionAddSticker;
    this.layoutFunctionAddtext = layoutFunctionAddtext;
    this.layoutFunctionBackground = layoutFunctionBackground;
    this.layoutFunctionButtons = layoutFunctionButtons;
    this.layoutFunctionFilter = layoutFunctionFilter;
    this.layoutMenus = layoutMenus;
    this.layoutSticker = layoutSticker;
    this.linButtons = linButtons;
    this.linMediaButtons = linMediaButtons;
    this.toolbar = toolbar;
    this.txtCurrent = txtCurrent;
    this.txtDuration = txtDuration;
    this.viewTime = viewTime;
  }

  /**
   * Returns the same view that was passed to bind; callers attach this, not any of the child
   * fields.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has no container to build layout params from, so the root's
   * layout_* attributes are not applied and the result stays detached.
   */
  @NonNull
  public static ActivityCollageEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes attachToRoot false even when attaching, so inflate returns the layout's own root rather
   * than parent and bind receives the right view; parent then only supplies layout params. parent
   * must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static ActivityCollageEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_collage_editor, parent, false);
    if (attachToParent) {
      // Added last among parent's children, after inflation has fully finished.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves the views in a fixed order, from btn_add_sticker through view_time. For example, if
   * btn_add_sticker through btn_background are found but btn_done is not, the block is left with
   * id equal to R.id.btn_done. The exception message then names that id, even if later views are
   * also missing.
   */
  @NonNull
  public static ActivityCollageEditorBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // The labelled block lets any failed lookup jump straight to the error code after it; reaching
    // the return means all 24 views were found.
    missingId: {
      id = R.id.btn_add_sticker;
      Button btnAddSticker = ViewBindings.findChildViewById(rootView, id);
      if (btnAddSticker == null) {
        break missingId;
      }

      id = R.id.btn_add_text;
      Button btnAddText = ViewBindings.findChildViewById(rootView, id);
      if (btnAddText == null) {
        break missingId;
      }

      id = R.id.btn_background;
      Button btnBackground = ViewBindings.findChildViewById(rootView, id);
      if (btnBackground == null) {
        break missingId;
      }

      id = R.id.btn_done;
      Button btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btn_filters;
      Button btnFilters = ViewBindings.findChildViewById(rootView, id);
      if (btnFilters == null) {
        break missingId;
      }

      id = R.id.btn_goto_first;
      ImageButton btnGotoFirst = ViewBindings.findChildViewById(rootView, id);
      if (btnGotoFirst == null) {
        break missingId;
      }

      id = R.id.btn_play_pause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btn_redo;
      ImageButton btnRedo = ViewBindings.findChildViewById(rootView, id);
      if (btnRedo == null) {
        break missingId;
      }

      id = R.id.btn_undo;
      ImageButton btnUndo = ViewBindings.findChildViewById(rootView, id);
      if (btnUndo == null) {
        break missingId;
      }

      id = R.id.content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.layout_function_add_sticker;
      FunctionAddStickerLayout layoutFunctionAddSticker = ViewBindings.findChildViewById(rootView, id);
      if (layoutFunctionAddSticker == null) {
        break missingId;
      }

      id = R.id.layout_function_addtext;
      FunctionAddTextLayout2 layoutFunctionAddtext = ViewBindings.findChildViewById(rootView, id);
      if (layoutFunctionAddtext == null) {
        break missingId;
      }

      id = R.id.layout_function_background;
      FunctionBackgroundLayout layoutFunctionBackground = ViewBindings.findChildViewById(rootView, id);
      if (layoutFunctionBackground == null) {
        break missingId;
      }

      id = R.id.layout_function_buttons;
      HorizontalScrollView layoutFunctionButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutFunctionButtons == null) {
        break missingId;
      }

      id = R.id.layout_function_filter;
      FunctionFilterLayout layoutFunctionFilter = ViewBindings.findChildViewById(rootView, id);
      if (layoutFunctionFilter == null) {
        break missingId;
      }

      id = R.id.layout_menus;
      FrameLayout layoutMenus = ViewBindings.findChildViewById(rootView, id);
      if (layoutMenus == null) {
        break missingId;
      }

      id = R.id.layout_sticker;
      StickerView layoutSticker = ViewBindings.findChildViewById(rootView, id);
      if (layoutSticker == null) {
        break missingId;
      }

      id = R.id.lin_buttons;
      LinearLayout linButtons = ViewBindings.findChildViewById(rootView, id);
      if (linButtons == null) {
        break missingId;
      }

      id = R.id.lin_media_buttons;
      FrameLayout linMediaButtons = ViewBindings.findChildViewById(rootView, id);
      if (linMediaButtons == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txt_current;
      TextView txtCurrent = ViewBindings.findChildViewById(rootView, id);
      if (txtCurrent == null) {
        break missingId;
      }

      id = R.id.txt_duration;
      TextView txtDuration = ViewBindings.findChildViewById(rootView, id);
      if (txtDuration == null) {
        break missingId;
      }

      id = R.id.view_time;
      LinearLayout viewTime = ViewBindings.findChildViewById(rootView, id);
      if (viewTime == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout, even when every
      // child id was found.
      return new ActivityCollageEditorBinding((LinearLayout) rootView, btnAddSticker, btnAddText,
          btnBackground, btnDone, btnFilters, btnGotoFirst, btnPlayPause, btnRedo, btnUndo,
          content, layoutFunctionAddSticker, layoutFunctionAddtext, layoutFunctionBackground,
          layoutFunctionButtons, layoutFunctionFilter, layoutMenus, layoutSticker, linButtons,
          linMediaButtons, toolbar, txtCurrent, txtDuration, viewTime);
    }
    // getResourceName gives the full name in package:type/entry form, which is more useful in the
    // message than the bare integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
