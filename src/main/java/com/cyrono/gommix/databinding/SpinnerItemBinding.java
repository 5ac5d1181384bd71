/*
 * Binds the spinner_item layout. inflate creates a LinearLayout tree, and bind finds its two text
 * views by the platform ids android.R.id.text1 and android.R.id.text2. It throws if either is
 * absent; otherwise callers reach both labels as fields and use getRoot as the item view.
 */
package com.cyrono.gommix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyrono.gommix.R;

/**
 * Binds the XML layout `spinner_item.xml`.
 */
public final class SpinnerItemBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final TextView text1;
    public final TextView text2;

    private SpinnerItemBinding(LinearLayout rootView,
                               TextView text1, TextView text2) {
        this.rootView = rootView;
        this.text1 = text1;
        this.text2 = text2;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static SpinnerItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SpinnerItemBinding inflate(LayoutInflater inflater,
                                             ViewGroup parent,
                                             boolean attachToParent) {
        // The parent only lets the inflater build matching layout params. The root is attached
        // afterwards, and only when attachToParent is true, which then needs a non-null parent.
        View view = inflater.inflate(R.layout.spinner_item, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Platform ids are looked up rather than app ids, so the layout must declare android:id/text1
     * and android:id/text2. text1 is checked first, so when both are missing the message names
     * text1.
     */
    public static SpinnerItemBinding bind(View rootView) {
        TextView text1 = ViewBindings.findChildViewById(rootView, android.R.id.text1);
        if (text1 == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(android.R.id.text1));
        }

        TextView text2 = ViewBindings.findChildViewById(rootView, android.R.id.text2);
        if (text2 == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(android.R.id.text2));
        }

        // Throws ClassCastException if the root of spinner_item is anything other than a
        // LinearLayout.
        return new SpinnerItemBinding((LinearLayout) rootView, text1, text2);
    }
}
