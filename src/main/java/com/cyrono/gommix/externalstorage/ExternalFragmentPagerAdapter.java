package com.cyrono.gommix.externalstorage;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cyrono.gommix.album.AlbumFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the media picker (video, image, all files), paged and titled as the gallery's are;
 * ExternalStorageActivity finds them by the same "android:switcher:" tags.
 */
public class ExternalFragmentPagerAdapter extends AlbumFragmentPagerAdapter {

    public ExternalFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm, fragments);
    }
}
