/*
 * Stand-in for the ad view of the vendor's ad SDK, which no registry serves. It lives in the app
 * package because the callers import com.cyrono.gommix.ad.AD. It fills nothing: the container is
 * left empty (and so takes no room), no network call is made, and destroy() only forgets it.
 * Placements: 400 home banner, 403 exit dialog.
 */
package com.cyrono.gommix.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.cyrono.gommix.utils.LOG;

public class AD {
    private static final String TAG = "AD";

    private ViewGroup mContainer;
    private final int mPlacement;

    public AD(Context context, ViewGroup container, int placement) {
        mContainer = container;
        mPlacement = placement;
        LOG.d(TAG, "AD placement:" + placement + " (stand-in, no ad is loaded)");
    }

    public void destroy() {
        LOG.d(TAG, "destroy placement:" + mPlacement);
        mContainer = null;
    }
}
