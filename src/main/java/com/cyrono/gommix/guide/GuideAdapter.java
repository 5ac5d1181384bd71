package com.cyrono.gommix.guide;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * Always two pages. Position 0 is the make guide, and every other position is the collage guide.
 */
public class GuideAdapter extends FragmentStateAdapter {

    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public GuideAdapter(@NonNull FragmentActivity fragment) {
        super(fragment);
    }

    @NonNull @Override public Fragment createFragment(int position) {
        // Fragments are cached by position, so repeated requests for the same position return the
        // same instance.
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            fragment = position == 0 ? GuideFragment.newInstance(GuideFragment.TYPE_MAKE) : GuideFragment.newInstance(GuideFragment.TYPE_COLLAGE);
            fragments.put(position, fragment);
        }
        return fragment;
    }

    @Override public int getItemCount() {
        return 2;
    }
}
