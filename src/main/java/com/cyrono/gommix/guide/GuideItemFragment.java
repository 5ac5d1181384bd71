/*
 * Builds one guide page from the arguments that newInstance stores: onCreateView inflates the page
 * layout, fills the title and description, and asks Glide to load the image URL into the picture
 * view. Keeping the values in the fragment's Bundle lets the system recreate the page with the
 * same content.
 */
package com.cyrono.gommix.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyrono.gommix.R;

/**
 * One guide page: an animated picture loaded from the network (GIF) above its title and
 * description. errorRes is shown when the picture cannot be loaded; 0 means none.
 */
public class GuideItemFragment extends Fragment {

    /**
     * Keys shared by newInstance and onCreateView; renaming one on only one side makes the page
     * read null texts or an errorRes of 0.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_IMAGE_URL = "imageUrl";
    private static final String ARG_ERROR_RES = "errorRes";

    public static GuideItemFragment newInstance(String title, String description, String imageUrl, int errorRes) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_TITLE, title);
        bundle.putString(ARG_DESCRIPTION, description);
        bundle.putString(ARG_IMAGE_URL, imageUrl);
        bundle.putInt(ARG_ERROR_RES, errorRes);
        GuideItemFragment fragment = new GuideItemFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_item, container, false);

        // A fragment created without newInstance has no arguments; the empty Bundle then gives
        // null texts and errorRes 0, so the page shows no text and no error picture.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ((TextView) view.findViewById(R.id.txt_guide_title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.txt_guide_description)).setText(args.getString(ARG_DESCRIPTION));

        ImageView imageView = view.findViewById(R.id.img_guide);
        int errorRes = args.getInt(ARG_ERROR_RES, 0);
        // DiskCacheStrategy.DATA keeps the downloaded source bytes on disk, so returning to the
        // page decodes the cached file instead of fetching the URL again.
        RequestBuilder<?> request = Glide.with(this)
                .load(args.getString(ARG_IMAGE_URL))
                .diskCacheStrategy(DiskCacheStrategy.DATA);
        // 0 is never a valid resource id, so only a non-zero id is attached as the error picture.
        if (errorRes != 0) {
            request = request.error(errorRes);
        }
        // Glide.with(this) ties the load to this fragment's lifecycle, so it stops when the
        // fragment is stopped or destroyed.
        request.into(imageView);
        return view;
    }
}
