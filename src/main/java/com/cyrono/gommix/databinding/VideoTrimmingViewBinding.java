/*
 * Binds the video_trimming_view layout. Its FrameLayout root contains a RecyclerView and a
 * LinearLayout with the id seekBarLayout. inflate creates the tree and passes the root to bind,
 * which resolves both ids and throws if either is absent. Callers then reach the list and the seek
 * bar container directly as fields, while getRoot supplies the outer frame for adding to a
 * hierarchy.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

public final class VideoTrimmingViewBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final RecyclerView recyclerView;
    public final LinearLayout seekBarLayout;

    private VideoTrimmingViewBinding(FrameLayout rootView,
                                     RecyclerView recyclerView,
                                     LinearLayout seekBarLayout) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.seekBarLayout = seekBarLayout;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static VideoTrimmingViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static VideoTrimmingViewBinding inflate(LayoutInflater inflater,
                                                   ViewGroup parent,
                                                   boolean attachToParent) {
        // Attach is false during inflation so the parent only shapes the layout params. The root
        // is attached by addView only when attachToParent is true, which requires a non-null
        // parent.
        View view = inflater.inflate(R.layout.video_trimming_view, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * The ids here are R.id.recyclerView and R.id.seekBarLayout. recyclerView is resolved first,
     * so if both are missing the exception message names recyclerView.
     */
    public static VideoTrimmingViewBinding bind(View rootView) {
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recyclerView);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.recyclerView));
        }

        LinearLayout seekBarLayout = ViewBindings.findChildViewById(rootView, R.id.seekBarLayout);
        if (seekBarLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.seekBarLayout));
        }

        // Throws ClassCastException if video_trimming_view's root is not a FrameLayout, after both
        // child lookups have already succeeded.
        return new VideoTrimmingViewBinding((FrameLayout) rootView, recyclerView, seekBarLayout);
    }
}
