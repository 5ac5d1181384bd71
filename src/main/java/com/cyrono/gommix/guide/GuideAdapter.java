/*
 * Supplies the activity's pager with two GuideFragment pages, built fresh on each request:
 * position 0 is the make guide and any other position is the collage guide.
 */
package com.cyrono.gommix.guide;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class GuideAdapter extends FragmentStateAdapter {

    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public GuideAdapter(@NonNull FragmentActivity fragment) {
        super(fragment);
    }

    @NonNull @Override public Fragment createFragment(int position) {
        // Each request gets a new instance; the latest one is remembered by position.
        Fragment fragment = position == 0 ? GuideFragment.newInstance(GuideFragment.TYPE_MAKE) : GuideFragment.newInstance(GuideFragment.TYPE_COLLAGE);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override public int getItemCount() {
        // Fixed at two, matching the two pages GuideActivity.switchGuideView selects.
        return 2;
    }
}
