/*
 * Shows a full-screen, transparent, non-cancelable dialog whose image runs a frame animation while
 * the caller's work is in progress. Back presses and outside touches are ignored, so only the
 * caller dismissing it closes it.
 */
package com.cyrono.gommix.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cyrono.gommix.R;

/**
 * ProgressDialogFragment
 */

public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment create(){
        return new ProgressDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleFullScreenTransparentDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_progress, null, false);

        ImageView imgLoading = view.findViewById(R.id.img_loading);
        // The layout must give this image an AnimationDrawable background; any other drawable
        // fails the cast. The animation starts as soon as the view is built.
        AnimationDrawable loadingAnim = (AnimationDrawable) imgLoading.getBackground();
        loadingAnim.start();

        // Cancelability is turned off here rather than at creation, so it applies whenever the
        // view is built.
        setCancelable(false);

        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
