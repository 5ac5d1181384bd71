/*
 * Keeps a small preview of a collage layout inside a parent FrameLayout, with one cell per clip
 * slot and the cells for already recorded slots recolored. setType stores one of five layout
 * constants, then inflates the matching mini layout into the parent. It also sets mMaxCollageSize
 * to 2 or 4 and fills mCollageView with that many cells. setRecordedFileCount later recolors those
 * cells. Static helpers map a type to its full-size layout resource and its cell count, and
 * getCollageIcon maps the current type to a button drawable. The constructor inflates nothing, so
 * setRecordedFileCount has no cells to color until setType has run.
 */
package com.cyrono.gommix.collage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyrono.gommix.R;
import com.cyrono.gommix.utils.Utils;

public class CollageViewManager {
    public static final int COLLAGE_TYPE_2CUT_1 = 0;
    public static final int COLLAGE_TYPE_2CUT_2 = 1;

    /**
     * Two-cut types are 0 and 1 and four-cut types start at 100. The static mappers send any
     * unmatched value to the 4CUT_3 layout and a count of 4.
     */
    public static final int COLLAGE_TYPE_4CUT_1 = 100;
    public static final int COLLAGE_TYPE_4CUT_2 = 101;
    public static final int COLLAGE_TYPE_4CUT_3 = 102;

    private FrameLayout mParent;
    private Context mContext;
    /**
     * Only a default value: no view exists for it until setType calls initView.
     */
    private int mCurrentType = COLLAGE_TYPE_4CUT_2;

    private View[] mCollageView;
    private int mRecordedCount = 0;
    /**
     * Starts at 4 to match the default four-cut type, so getMaxCollage returns 4 before any
     * setType call.
     */
    private int mMaxCollageSize = 4;

    public CollageViewManager(Context context, FrameLayout parent) {
        mContext = context;

        mParent = parent;
        mParent.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the parent and inflates the mini layout for mCurrentType at a fixed size. A type
     * matching no branch leaves the parent empty, while mCollageView and mMaxCollageSize keep
     * their previous values.
     */
    private void initView() {
        mParent.removeAllViews();

        int width = Utils.getDimensionToPixel(mContext, 32);
        int height = Utils.getDimensionToPixel(mContext, 44);

        if (mCurrentType == COLLAGE_TYPE_2CUT_1) {
            mMaxCollageSize = 2;
            // The layout is inflated with a null root, so its size comes only from the
            // LayoutParams given to addView.
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.layout_collage_mini_type_2cut_1, null);
            mCollageView = new View[mMaxCollageSize];
            mCollageView[0] = viewGroup.findViewById(R.id.view_step1);
            mCollageView[1] = viewGroup.findViewById(R.id.view_step2);
            mParent.addView(viewGroup, new FrameLayout.LayoutParams(width, height));
        } else if (mCurrentType == COLLAGE_TYPE_2CUT_2) {
            mMaxCollageSize = 2;
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.layout_collage_mini_type_2cut_2, null);
            mCollageView = new View[mMaxCollageSize];
            mCollageView[0] = viewGroup.findViewById(R.id.view_step1);
            mCollageView[1] = viewGroup.findViewById(R.id.view_step2);
            mParent.addView(viewGroup, new FrameLayout.LayoutParams(width, height));
        } else if (mCurrentType == COLLAGE_TYPE_4CUT_1) {
            mMaxCollageSize = 4;
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.layout_collage_mini_type_4cut_1, null);
            mCollageView = new View[mMaxCollageSize];
            mCollageView[0] = viewGroup.findViewById(R.id.view_step1);
            mCollageView[1] = viewGroup.findViewById(R.id.view_step2);
            mCollageView[2] = viewGroup.findViewById(R.id.view_step3);
            mCollageView[3] = viewGroup.findViewById(R.id.view_step4);
            mParent.addView(viewGroup, new FrameLayout.LayoutParams(width, height));
        } else if (mCurrentType == COLLAGE_TYPE_4CUT_2) {
            mMaxCollageSize = 4;
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.layout_collage_mini_type_4cut_2, null);
            mCollageView = new View[mMaxCollageSize];
            mCollageView[0] = viewGroup.findViewById(R.id.view_step1);
            mCollageView[1] = viewGroup.findViewById(R.id.view_step2);
            mCollageView[2] = viewGroup.findViewById(R.id.view_step3);
            mCollageView[3] = viewGroup.findViewById(R.id.view_step4);
            mParent.addView(viewGroup, new FrameLayout.LayoutParams(width, height));
        } else if (mCurrentType == COLLAGE_TYPE_4CUT_3) {
            mMaxCollageSize = 4;
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.layout_collage_mini_type_4cut_3, null);
            mCollageView = new View[mMaxCollageSize];
            mCollageView[0] = viewGroup.findViewById(R.id.view_step1);
            mCollageView[1] = viewGroup.findViewById(R.id.view_step2);
            mCollageView[2] = viewGroup.findViewById(R.id.view_step3);
            mCollageView[3] = viewGroup.findViewById(R.id.view_step4);
            mParent.addView(viewGroup, new FrameLayout.LayoutParams(width, height));
        }
    }

    public void setType(int type) {
        mCurrentType = type;
        initView();
    }

    public int getType() {
        return mCurrentType;
    }

    /**
     * Any type other than the first four, including unknown values, yields the 4cut_03 drawable.
     */
    public int getCollageIcon() {
        int resId;
        if (mCurrentType == COLLAGE_TYPE_2CUT_1) {
            resId = R.drawable.btn_layout_2cut_01_on;
        } else if (mCurrentType == COLLAGE_TYPE_2CUT_2) {
            resId = R.drawable.btn_layout_2cut_02_on;
        } else if (mCurrentType == COLLAGE_TYPE_4CUT_1) {
            resId = R.drawable.btn_layout_4cut_01_on;
        } else if (mCurrentType == COLLAGE_TYPE_4CUT_2) {
            resId = R.drawable.btn_layout_4cut_02_on;
        } else {
            resId = R.drawable.btn_layout_4cut_03_on;
        }

        return resId;
    }

    public static int getCollageViewCount(int type) {
        int count;
        if (type == CollageViewManager.COLLAGE_TYPE_2CUT_1) {
            count = 2;
        } else if (type == CollageViewManager.COLLAGE_TYPE_2CUT_2) {
            count = 2;
        } else {
            count = 4;
        }

        return count;
    }

    public static int getCollageViewRes(int type) {
        int resId;
        if (type == COLLAGE_TYPE_2CUT_1) {
            resId = R.layout.layout_collage_type_2cut_1;
        } else if (type == COLLAGE_TYPE_2CUT_2) {
            resId = R.layout.layout_collage_type_2cut_2;
        } else if (type == COLLAGE_TYPE_4CUT_1) {
            resId = R.layout.layout_collage_type_4cut_1;
        } else if (type == COLLAGE_TYPE_4CUT_2) {
            resId = R.layout.layout_collage_type_4cut_2;
        } else {
            resId = R.layout.layout_collage_type_4cut_3;
        }

        return resId;
    }

    /**
     * Posted to the parent's message queue, so the recolor runs on the UI thread after any work
     * already queued there. A count larger than the cell count skips recoloring entirely; for
     * example, 3 on a two-cut layout leaves the colors unchanged. Otherwise cells below count get
     * the radicalred drawable and the rest get periwinkle. For example, 2 on a four-cut layout
     * recolors cells 0 and 1 radicalred and cells 2 and 3 periwinkle. A count of 0 or less
     * recolors every cell periwinkle.
     */
    public void setRecordedFileCount(int count) {
        mParent.post(() -> {
            mRecordedCount = count;
            if (mCollageView == null || mCollageView.length < count) {
                return;
            }

            for (int i = 0; i < mCollageView.length; i++) {
                if (i < count) {
                    mCollageView[i].setBackgroundResource(R.drawable.bg_rounded_radicalred_02);
                } else {
                    mCollageView[i].setBackgroundResource(R.drawable.bg_rounded_periwinkle_03);
                }
            }
        });
    }

    public int getMaxCollage() {
        return mMaxCollageSize;
    }
}
