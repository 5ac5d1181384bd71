/*
 * Wraps the listitem_transition_thumbnail layout in typed fields. inflate builds the view tree and
 * passes its root to bind. bind finds the thumbnail image, duration text and background frame by
 * id, and fails at once if any of them is absent. The returned object keeps the root FrameLayout
 * and those three children, so callers read them as fields instead of repeating lookups.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

public final class ListitemTransitionThumbnailBinding implements ViewBinding {
    /**
     * This is the same view that was inflated or handed to bind; getRoot returns it typed as a
     * FrameLayout.
     */
    private final FrameLayout rootView;
    public final ImageView imgThumbnail;
    public final TextView txtDuration;
    public final FrameLayout viewBg;

    private ListitemTransitionThumbnailBinding(FrameLayout rootView, ImageView imgThumbnail, TextView txtDuration, FrameLayout viewBg) {
        this.rootView = rootView;
        this.imgThumbnail = imgThumbnail;
        this.txtDuration = txtDuration;
        this.viewBg = viewBg;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ListitemTransitionThumbnailBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is passed with attach set to false, so it only supplies layout params. The root
     * is added by addView afterwards, and only when asked. attachToParent true with a null parent
     * throws at addView.
     */
    public static ListitemTransitionThumbnailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.listitem_transition_thumbnail, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * The lookups run in the order thumbnail, duration, background, so the exception names only
     * the first id that is missing.
     */
    public static ListitemTransitionThumbnailBinding bind(View view) {
        ImageView imgThumbnail = (ImageView) ViewBindings.findChildViewById(view, R.id.img_thumbnail);
        if (imgThumbnail == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.img_thumbnail));
        TextView txtDuration = (TextView) ViewBindings.findChildViewById(view, R.id.txt_duration);
        if (txtDuration == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.txt_duration));
        FrameLayout viewBg = (FrameLayout) ViewBindings.findChildViewById(view, R.id.view_bg);
        if (viewBg == null) throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.view_bg));
        // This cast throws ClassCastException if the layout root is not a FrameLayout.
        return new ListitemTransitionThumbnailBinding((FrameLayout) view, imgThumbnail, txtDuration, viewBg);
    }
}
