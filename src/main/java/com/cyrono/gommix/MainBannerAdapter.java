/*
 * Feeds the home banner pager with fragments for a list of banner entries that is shown as
 * endless. getItemCount reports Integer.MAX_VALUE, and createFragment maps each virtual position
 * onto a real entry with a modulo, building a MainBannerFragment whose arguments carry the entry's
 * image and text. The constructor fills the list with one default entry, and getRealCount gives
 * the list size that MainActivity uses for its start position and page counter.
 */
package com.cyrono.gommix;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.cyrono.gommix.views.MainBannerFragment;

public class MainBannerAdapter extends FragmentStateAdapter {
	/**
	 * Real banner entries keyed by index from 0; the constructor adds the one default entry.
	 */
	private final SparseArray<BannerItem> bannerItem = new SparseArray<>();

	/**
	 * Fragments cached by virtual position, so a later call for the same position returns the same
	 * instance.
	 */
	private final SparseArray<Fragment> fragments = new SparseArray<>();

	public MainBannerAdapter(FragmentActivity fa) {
		super(fa);
		bannerItem.append(0, new BannerItem(R.drawable.banner_default, null));
	}

	private Bundle createBundle(int position) {
		Bundle b = new Bundle();
		// Arguments for MainBannerFragment under the keys "image" and "text".
		b.putInt("image", bannerItem.get(position).imageRes);
		b.putString("text", bannerItem.get(position).textRes);
		return b;
	}

	@NonNull
	@Override
	public Fragment createFragment(int position) {
		Fragment fragment = fragments.get(position);
		if (fragment == null) {
			// With one banner, position 205 maps to entry 0; getRealCount must be above zero or
			// the modulo throws.
			int real = position % getRealCount();
			fragment = new MainBannerFragment();
			fragment.setArguments(createBundle(real));
			fragments.put(position, fragment);
		}
		return fragment;
	}

	public int getRealCount() {
		return bannerItem.size();
	}

	@Override
	public int getItemCount() {
		// A very large count makes the pager appear endless in both directions from the middle
		// start position.
		return Integer.MAX_VALUE;
	}

	public static class BannerItem {
		int imageRes;
		/**
		 * Holds a String despite its name; the default entry passes null.
		 */
		String textRes;

		public BannerItem(int imageRes, String textRes) {
			this.imageRes = imageRes;
			this.textRes = textRes;
		}
	}
}
