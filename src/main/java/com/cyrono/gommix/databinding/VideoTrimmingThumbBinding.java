/*
 * Binds the video_trimming_thumb layout. Its FrameLayout root holds a volume row made of a
 * LinearLayout and a TextView, a thumbnail ImageView, and two ImageViews for the first and last
 * transition. inflate builds the tree, and bind resolves five child ids, throwing on the first one
 * missing. The root is exposed twice, as getRoot and as viewGroup. Callers get every view as a
 * final field, fixed once bind returns.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

public final class VideoTrimmingThumbBinding implements ViewBinding {
    /**
     * Points to the same FrameLayout instance as viewGroup, so a change made through either
     * reference affects one view.
     */
    private final FrameLayout rootView;

    public final LinearLayout linVolume;
    public final ImageView thumb;
    public final TextView txtVolume;
    /**
     * This is not found by id; bind assigns the root itself here, so viewGroup == getRoot() always
     * holds.
     */
    public final FrameLayout viewGroup;
    public final ImageView viewTransitionFirst;
    public final ImageView viewTransitionLast;

    private VideoTrimmingThumbBinding(FrameLayout rootView,
                                      LinearLayout linVolume, ImageView thumb,
                                      TextView txtVolume, FrameLayout viewGroup,
                                      ImageView viewTransitionFirst, ImageView viewTransitionLast) {
        this.rootView = rootView;
        this.linVolume = linVolume;
        this.thumb = thumb;
        this.txtVolume = txtVolume;
        this.viewGroup = viewGroup;
        this.viewTransitionFirst = viewTransitionFirst;
        this.viewTransitionLast = viewTransitionLast;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static VideoTrimmingThumbBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static VideoTrimmingThumbBinding inflate(LayoutInflater inflater,
                                                    ViewGroup parent,
                                                    boolean attachToParent) {
        // Attach is false at inflate time, so the parent only provides layout params. The manual
        // addView afterwards runs only for attachToParent true, and a null parent then throws.
        View view = inflater.inflate(R.layout.video_trimming_thumb, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * The checks run in the order lin_volume, thumb, txt_volume, view_transition_first,
     * view_transition_last. The first id not found under the root raises the NullPointerException
     * carrying its resource name.
     */
    public static VideoTrimmingThumbBinding bind(View rootView) {
        LinearLayout linVolume = ViewBindings.findChildViewById(rootView, R.id.lin_volume);
        if (linVolume == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.lin_volume));
        }

        ImageView thumb = ViewBindings.findChildViewById(rootView, R.id.thumb);
        if (thumb == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.thumb));
        }

        TextView txtVolume = ViewBindings.findChildViewById(rootView, R.id.txt_volume);
        if (txtVolume == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.txt_volume));
        }

        // The root layout itself doubles as the view_group view
        FrameLayout viewGroup = (FrameLayout) rootView;

        // The transition lookups run after the root cast above. A root that is not a FrameLayout
        // therefore fails with ClassCastException before either transition id is checked.
        ImageView viewTransitionFirst = ViewBindings.findChildViewById(rootView, R.id.view_transition_first);
        if (viewTransitionFirst == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.view_transition_first));
        }

        ImageView viewTransitionLast = ViewBindings.findChildViewById(rootView, R.id.view_transition_last);
        if (viewTransitionLast == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.view_transition_last));
        }

        // The first and fifth arguments are the same cast root, which keeps rootView and viewGroup
        // identical.
        return new VideoTrimmingThumbBinding((FrameLayout) rootView,
                linVolume, thumb, txtVolume, viewGroup, viewTransitionFirst, viewTransitionLast);
    }
}
