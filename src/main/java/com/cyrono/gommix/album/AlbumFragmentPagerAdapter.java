package com.cyrono.gommix.album;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the gallery (video, image, bgm). getItemId is left as the position, so the pages keep
 * the "android:switcher:<pager id>:<position>" tags AlbumActivity looks them up by.
 */
public class AlbumFragmentPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> mFragments;
    private ArrayList<String> mTitles = new ArrayList<>();

    @SuppressWarnings("deprecation")
    public AlbumFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        // Every page stays resumed (the behaviour of the plain FragmentPagerAdapter(fm)), so each
        // keeps loading its list while another tab is shown.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        mFragments = fragments;
    }

    /**
     * Tab titles by position; TabLayout.setupWithViewPager reads them through getPageTitle.
     */
    public void setPagerTitle(ArrayList<String> titles) {
        mTitles = titles;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return position < mTitles.size() ? mTitles.get(position) : null;
    }
}
