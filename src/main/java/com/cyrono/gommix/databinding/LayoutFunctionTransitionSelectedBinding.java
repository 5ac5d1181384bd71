/*
 * Binds the selected-transition layout, a LinearLayout root with eighteen required children:
 * cancel and save controls, eight transition choices, and a matching DotLayouts and ImageView for
 * four of those choices. The clean, push, slide and stretch choices are LinearLayout containers,
 * while dissolve, fade, none and zoom are ImageButtons, so click handling must work on both kinds.
 * inflate delegates to bind, which looks every child up by id in a fixed order. It then either
 * builds the holder or throws naming the first id it did not find.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;
import com.cyrono.gommix.views.DotLayouts;

public final class LayoutFunctionTransitionSelectedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnCancel;

  @NonNull
  public final Button btnSave;

  /**
   * A LinearLayout, not a button; its name pairs it with dotTransitionClean and
   * imgTransitionClean, and the same trio pattern holds for push, slide and stretch.
   */
  @NonNull
  public final LinearLayout btnTransitionClean;

  /**
   * The four ImageButton choices have no DotLayouts or ImageView fields of their own in this
   * holder.
   */
  @NonNull
  public final ImageButton btnTransitionDissolve;

  @NonNull
  public final ImageButton btnTransitionFade;

  @NonNull
  public final ImageButton btnTransitionNone;

  @NonNull
  public final LinearLayout btnTransitionPush;

  @NonNull
  public final LinearLayout btnTransitionSlide;

  @NonNull
  public final LinearLayout btnTransitionStretch;

  @NonNull
  public final ImageButton btnTransitionZoom;

  /**
   * DotLayouts is a project view class; bind only checks that a view of that class exists under
   * the root and sets no state on it.
   */
  @NonNull
  public final DotLayouts dotTransitionClean;

  @NonNull
  public final DotLayouts dotTransitionPush;

  @NonNull
  public final DotLayouts dotTransitionSlide;

  @NonNull
  public final DotLayouts dotTransitionStretch;

  /**
   * The four ImageView fields are bound like the rest; this holder assigns no image content to
   * them.
   */
  @NonNull
  public final ImageView imgTransitionClean;

  @NonNull
  public final ImageView imgTransitionPush;

  @NonNull
  public final ImageView imgTransitionSlide;

  @NonNull
  public final ImageView imgTransitionStretch;

  private LayoutFunctionTransitionSelectedBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnCancel, @NonNull Button btnSave,
      @NonNull LinearLayout btnTransitionClean, @NonNull ImageButton btnTransitionDissolve,
      @NonNull ImageButton btnTransitionFade, @NonNull ImageButton btnTransitionNone,
      @NonNull LinearLayout btnTransitionPush, @NonNull LinearLayout btnTransitionSlide,
      @NonNull LinearLayout btnTransitionStretch, @NonNull ImageButton btnTransitionZoom,
      @NonNull DotLayouts dotTransitionClean, @NonNull DotLayouts dotTransitionPush,
      @NonNull DotLayouts dotTransitionSlide, @NonNull DotLayouts dotTransitionStretch,
      @NonNull ImageView imgTransitionClean, @NonNull ImageView imgTransitionPush,
      @NonNull ImageView imgTransitionSlide, @NonNull ImageView imgTransitionStretch) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.btnTransitionClean = btnTransitionClean;
    this.btnTransitionDissolve = btnTransitionDissolve;
    this.btnTransitionFade = btnTransitionFade;
    this.btnTransitionNone = btnTransitionNone;
    this.btnTransitionPush = btnTransitionPush;
    this.btnTransitionSlide = btnTransitionSlide;
    this.btnTransitionStretch = btnTransitionStretch;
    this.btnTransitionZoom = btnTransitionZoom;
    this.dotTransitionClean = dotTransitionClean;
    this.dotTransitionPush = dotTransitionPush;
    this.dotTransitionSlide = dotTransitionSlide;
    this.dotTransitionStretch = dotTransitionStretch;
    this.imgTransitionClean = imgTransitionClean;
    this.imgTransitionPush = imgTransitionPush;
    this.imgTransitionSlide = imgTransitionSlide;
    this.imgTransitionStretch = imgTransitionStretch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFunctionTransitionSelectedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFunctionTransitionSelectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached because LayoutInflater would otherwise return the parent, and bind must
    // receive this layout's own LinearLayout root.
    View root = inflater.inflate(R.layout.layout_function_transition_selected, parent, false);
    // Attaching happens before bind, so if a child is missing, the thrown error leaves the
    // inflated view already inside parent; a null parent with attachToParent true throws here
    // instead.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFunctionTransitionSelectedBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error below.
    int id;
    missingId: {
      // The search covers only views under this root, so btn_cancel and btn_save resolve to this
      // layout's copies even though other bindings use the same ids.
      id = R.id.btn_cancel;
      ImageButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_save;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      // The expected class comes from the local variable, so if btn_transition_clean were given a
      // view other than a LinearLayout, this assignment would throw ClassCastException instead of
      // reaching the missing-view message.
      id = R.id.btn_transition_clean;
      LinearLayout btnTransitionClean = ViewBindings.findChildViewById(rootView, id);
      if (btnTransitionClean == null) {
        break missingId;
      }

      id = R.id.btn_transition_dissolve;
      ImageButton btnTransitionDissolve = ViewBindings.findChildViewById(rootView, id);
      if (btnTransitionDissolve == null) {
        break missingId;
      }

      id = R.id.btn_transition_fade;
      ImageButton btnTransitionFade = ViewBindings.findChildViewById(rootView, id);
      if (btnTransitionFade == null) {
        break missingId;
      }

      id = R.id.btn_transition_none;
      ImageButton btnTransitionNone = ViewBindings.findChildViewById(rootView, id);
      if (btnTransitionNone == null) {
        break missingId;
      }

      id = R.id.btn_transition_push;
      LinearLayout btnTransitionPush = ViewBindings.findChildViewById(rootView, id);
      if (btnTransitionPush == null) {
        break missingId;
      }

      id = R.id.btn_transition_slide;
      LinearLayout btnTransitionSlide = ViewBindings.findChildViewById(rootView, id);
      if (btnTransitionSlide == null) {
        break missingId;
      }

      id = R.id.btn_transition_stretch;
      LinearLayout btnTransitionStretch = ViewBindings.findChildViewById(rootView, id);
      if (btnTransitionStretch == null) {
        break missingId;
      }

      id = R.id.btn_transition_zoom;
      ImageButton btnTransitionZoom = ViewBindings.findChildViewById(rootView, id);
      if (btnTransitionZoom == null) {
        break missingId;
      }

      // Dot and image lookups run after all ten controls. With btn_transition_zoom and
      // dot_transition_clean both absent, the message names btn_transition_zoom, and an absent dot
      // view is reported only once every control id was found.
      id = R.id.dot_transition_clean;
      DotLayouts dotTransitionClean = ViewBindings.findChildViewById(rootView, id);
      if (dotTransitionClean == null) {
        break missingId;
      }

      id = R.id.dot_transition_push;
      DotLayouts dotTransitionPush = ViewBindings.findChildViewById(rootView, id);
      if (dotTransitionPush == null) {
        break missingId;
      }

      id = R.id.dot_transition_slide;
      DotLayouts dotTransitionSlide = ViewBindings.findChildViewById(rootView, id);
      if (dotTransitionSlide == null) {
        break missingId;
      }

      id = R.id.dot_transition_stretch;
      DotLayouts dotTransitionStretch = ViewBindings.findChildViewById(rootView, id);
      if (dotTransitionStretch == null) {
        break missingId;
      }

      id = R.id.img_transition_clean;
      ImageView imgTransitionClean = ViewBindings.findChildViewById(rootView, id);
      if (imgTransitionClean == null) {
        break missingId;
      }

      id = R.id.img_transition_push;
      ImageView imgTransitionPush = ViewBindings.findChildViewById(rootView, id);
      if (imgTransitionPush == null) {
        break missingId;
      }

      id = R.id.img_transition_slide;
      ImageView imgTransitionSlide = ViewBindings.findChildViewById(rootView, id);
      if (imgTransitionSlide == null) {
        break missingId;
      }

      id = R.id.img_transition_stretch;
      ImageView imgTransitionStretch = ViewBindings.findChildViewById(rootView, id);
      if (imgTransitionStretch == null) {
        break missingId;
      }

      // Reached only after all eighteen lookups returned non-null; the root cast is checked last
      // and throws ClassCastException if rootView is not a LinearLayout.
      return new LayoutFunctionTransitionSelectedBinding((LinearLayout) rootView, btnCancel,
          btnSave, btnTransitionClean, btnTransitionDissolve, btnTransitionFade, btnTransitionNone,
          btnTransitionPush, btnTransitionSlide, btnTransitionStretch, btnTransitionZoom,
          dotTransitionClean, dotTransitionPush, dotTransitionSlide, dotTransitionStretch,
          imgTransitionClean, imgTransitionPush, imgTransitionSlide, imgTransitionStretch);
    }
    // The raw int id is turned into its full resource name, and the failure is thrown as a
    // NullPointerException with no partial holder returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
