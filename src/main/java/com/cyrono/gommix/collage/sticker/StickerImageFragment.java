/*
 * Shows one sticker category as a five-column grid and hands a tapped sticker to the host. The
 * items come in as a Parcelable list in the arguments set by newInstance and are read back in
 * onCreate. The inner adapter then loads each thumbnail from assets as it binds a cell. The host
 * becomes the listener in onAttach only if it implements OnStickerImageClick, and it is forgotten
 * in onDetach. A tap while no listener is set is only logged.
 */
package com.cyrono.gommix.collage.sticker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.databinding.ListitemStickerImageBinding;
import com.cyrono.gommix.utils.LOG;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * One page of the sticker picker: a grid of the stickers of one category. A tap hands the
 * sticker to the host activity's OnStickerImageClick.
 */
public class StickerImageFragment extends Fragment {
    private static final String TAG = "StickerImageFragment";
    private static final String ARG_ITEMS = "items";
    private static final int SPAN_COUNT = 5;

    /**
     * Implemented by the host activity, which gets a fresh copy of the tapped sticker on each
     * call.
     */
    public interface OnStickerImageClick {
        void onStickerAddImage(StickerImageData stickerImageData);
    }

    private ArrayList<StickerImageData> mItems = new ArrayList<>();
    private OnStickerImageClick mListener;

    /**
     * Keeping the list in the arguments rather than a field lets the framework recreate the page
     * with the same stickers after a configuration change or process death.
     */
    public static StickerImageFragment newInstance(ArrayList<StickerImageData> items) {
        StickerImageFragment fragment = new StickerImageFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_ITEMS, items);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnStickerImageClick) {
            mListener = (OnStickerImageClick) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing list leaves the empty default, so the grid shows no cells.
            ArrayList<StickerImageData> items = getArguments().getParcelableArrayList(ARG_ITEMS);
            if (items != null) {
                mItems = items;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The page is a RecyclerView built in code, with no layout file; MATCH_PARENT makes it
        // fill the pager page.
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), SPAN_COUNT));
        recyclerView.setAdapter(new ImageAdapter());
        return recyclerView;
    }

    private void onItemClick(StickerImageData data) {
        LOG.i(TAG, "onItemClick " + data);
        if (mListener != null) {
            // Passing a copy means the receiver never holds the same object that the grid binds.
            mListener.onStickerAddImage(data.copy());
        }
    }

    private static class ImageHolder extends RecyclerView.ViewHolder {
        final ListitemStickerImageBinding binding;

        ImageHolder(ListitemStickerImageBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {

        @NonNull
        @Override
        public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ImageHolder(ListitemStickerImageBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
            final StickerImageData data = mItems.get(position);
            // The still preview when there is one, else the sticker itself (an APNG shows its
            // first frame).
            String path = TextUtils.isEmpty(data.getPreviewPath()) ? data.getPath() : data.getPreviewPath();
            // try-with-resources closes the asset stream after decoding. A missing or unreadable
            // asset clears the image, so a recycled holder does not keep showing the previous
            // sticker.
            try (InputStream in = holder.itemView.getContext().getAssets().open(path)) {
                holder.binding.image.setImageDrawable(Drawable.createFromStream(in, path));
            } catch (IOException e) {
                LOG.e(TAG, "onBindViewHolder " + path + " " + e);
                holder.binding.image.setImageDrawable(null);
            }
            // The listener is set again on every bind, so a recycled holder reports the sticker of
            // its current position.
            holder.itemView.setOnClickListener(v -> onItemClick(data));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }
}
