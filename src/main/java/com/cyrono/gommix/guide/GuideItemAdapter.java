/*
 * Pages the nested guide pager with one GuideItemFragment per index. Each page is built from the
 * same index of four parallel arrays supplied by GuideFragment, and the page count follows the
 * titles array.
 */
package com.cyrono.gommix.guide;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class GuideItemAdapter extends FragmentStateAdapter {

    private final SparseArray<Fragment> fragments = new SparseArray<>();

    private String[] titles;
    private String[] descriptions;
    private String[] images;
    private int[] imageErrors;

    public GuideItemAdapter(@NonNull Fragment fragment, String[] titles, String[] descriptions, String[] images, int[] imageErrors) {
        super(fragment);
        this.titles = titles;
        this.descriptions = descriptions;
        this.images = images;
        this.imageErrors = imageErrors;
    }

    @NonNull @Override public Fragment createFragment(int position) {
        // A new fragment on every call; the cache keeps the latest one created for each position.
        Fragment fragment = GuideItemFragment.newInstance(titles[position], descriptions[position], images[position], imageErrors[position]);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override public int getItemCount() {
        // Null titles yield an empty pager rather than an exception.
        return titles != null ? titles.length : 0;
    }
}
