package com.cyrono.gommix.collage.sticker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the sticker picker: one StickerImageFragment per category. A null list (the JSON could
 * not be read) gives no pages.
 */
public class StickerAdapter extends FragmentStateAdapter {
    private final List<StickerJsonData> mStickerJsonDataList;

    public StickerAdapter(@NonNull FragmentActivity fragmentActivity, @Nullable ArrayList<StickerJsonData> list) {
        super(fragmentActivity);
        mStickerJsonDataList = list != null ? list : new ArrayList<>();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return StickerImageFragment.newInstance(mStickerJsonDataList.get(position).toImageDataList());
    }

    @Override
    public int getItemCount() {
        return mStickerJsonDataList.size();
    }
}
