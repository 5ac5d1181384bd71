/*
 * Holds the inflated activity_guide layout: a LinearLayout root with a finish button, two
 * LinearLayout sections and a ViewPager2. The inflate methods create the view hierarchy and pass
 * it to bind. bind checks the four ids in order and constructs the binding only when every one
 * resolves.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.cyrono.gommix.R;

public final class ActivityGuideBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnFinish;

  @NonNull
  public final LinearLayout collageGuide;

  @NonNull
  public final LinearLayout makeGuide;

  @NonNull
  public final ViewPager2 viewpager;

  private ActivityGuideBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnFinish,
      @NonNull LinearLayout collageGuide, @NonNull LinearLayout makeGuide,
      @NonNull ViewPager2 viewpager) {
    this.rootView = rootView;
    this.btnFinish = btnFinish;
    this.collageGuide = collageGuide;
    this.makeGuide = makeGuide;
    this.viewpager = viewpager;
  }

  /**
   * Covariant override returning the LinearLayout root directly.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout's top view is needed by bind, so attachToRoot stays false. Attachment is done by
    // hand just below.
    View root = inflater.inflate(R.layout.activity_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGuideBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id tracks the id currently being looked up. A break leaves it on the first absent view, and
    // lookups after that one are skipped.
    missingId: {
      id = R.id.btn_finish;
      ImageButton btnFinish = ViewBindings.findChildViewById(rootView, id);
      if (btnFinish == null) {
        break missingId;
      }

      id = R.id.collage_guide;
      LinearLayout collageGuide = ViewBindings.findChildViewById(rootView, id);
      if (collageGuide == null) {
        break missingId;
      }

      id = R.id.make_guide;
      LinearLayout makeGuide = ViewBindings.findChildViewById(rootView, id);
      if (makeGuide == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager2 viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // Casting requires the layout's top element to be a LinearLayout. Otherwise a
      // ClassCastException is thrown.
      return new ActivityGuideBinding((LinearLayout) rootView, btnFinish, collageGuide, makeGuide,
          viewpager);
    }
    // Example: without make_guide, the first two lookups pass, the third breaks out, and the
    // message names id/make_guide.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
