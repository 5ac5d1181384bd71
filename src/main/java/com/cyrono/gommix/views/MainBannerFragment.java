/*
 * Builds the banner page in code instead of from a layout: a full-size FrameLayout holding a
 * centre-cropped ImageView and, when a text is given, a TextView pinned to its bottom start
 * corner. Both values come from the fragment arguments, so the creator of the page puts them under
 * the keys "image" and "text".
 */
package com.cyrono.gommix.views;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cyrono.gommix.R;

/**
 * One page of the home banner: the image from the "image" argument (a drawable id) and, when the
 * "text" argument is set, that text over its lower part.
 */
public class MainBannerFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments the image is 0 and the text null, which leaves an empty page instead
        // of a crash.
        Bundle args = getArguments();
        int image = args != null ? args.getInt("image", 0) : 0;
        String text = args != null ? args.getString("text") : null;

        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 0 is never a valid resource id, so it means no image and the ImageView stays empty.
        if (image != 0) {
            imageView.setImageResource(image);
        }
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // A null or empty text adds no view at all.
        if (!TextUtils.isEmpty(text)) {
            TextView textView = new TextView(inflater.getContext());
            textView.setText(text);
            textView.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.White_100_FFFFFF));
            // The size is in sp, so it follows the user's font size setting.
            textView.setTextSize(18);
            // 24 dp turned into pixels: at density 2.0 this is 48 px on every side.
            int margin = Math.round(24 * getResources().getDisplayMetrics().density);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
            params.setMargins(margin, margin, margin, margin);
            // Added after the image, so the FrameLayout draws the text on top of it.
            root.addView(textView, params);
        }
        return root;
    }
}
