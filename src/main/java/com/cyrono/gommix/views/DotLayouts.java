/*
 * Shows one small dot for each transition code added and keeps a current index into that list. The
 * dot at the index gets the highlight color only while the row is marked selected. nextSelect
 * cycles the index, and unSelect(int) can jump it to a given code. getTransition returns the code
 * at the index, and getDrawableResource maps that code to an icon. Codes must be added before
 * getTransition is called, because an empty list makes it throw.
 */
package com.cyrono.gommix.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cyrono.gommix.R;
import com.cyrono.gommix.utils.Utils;

import java.util.ArrayList;

/**
 * 트랜지션 목록을 점으로 표시 해주는 클래스.
 */
public class DotLayouts extends LinearLayout {
    /**
     * Codes and dot views are kept in parallel lists, so index i of one list belongs to index i of
     * the other.
     */
    private ArrayList<Integer> mTransitions = new ArrayList<>();
    private ArrayList<View> mViews = new ArrayList<>();
    private int mSelectedIndex;
    /**
     * Separate from View's own selected state. The isSelected override below returns this flag,
     * and only setSelect and unSelect change it.
     */
    private boolean isSelected = false;

    private int mSelectedColor;
    private int mNormalColor;

    public DotLayouts(Context context) {
        this(context, null);
    }

    public DotLayouts(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotLayouts(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public DotLayouts(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        mNormalColor = context.getColor(R.color.Raven_100_6F7378);
        mSelectedColor = context.getColor(R.color.RadicalRed_100_FF4352);
    }

    public void addTransition(int transition) {
        mTransitions.add(transition);
        // Each dot is 4dp square with a 6dp gap. The first dot gets no start margin, so the row
        // begins flush.
        int width = Utils.getDimensionToPixel(getContext(), 4);
        int margin = Utils.getDimensionToPixel(getContext(), 6);

        LayoutParams params = new LayoutParams(width, width);
        params.setMarginStart(mViews.isEmpty() ? 0 : margin);

        View view = new View(getContext());
        view.setLayoutParams(params);

        addView(view);
        mViews.add(view);
        view.setBackgroundResource(R.drawable.bg_circle_white);
        // A new dot always starts in the normal color, even when the row is selected, until the
        // next updateDotViews call recolors it.
        view.setBackgroundTintList(ColorStateList.valueOf(mNormalColor));
    }

    public int getTransition() {
        // The index starts at 0. With no codes added, this throws IndexOutOfBoundsException.
        return mTransitions.get(mSelectedIndex);
    }

    public int getDrawableResource() {
        // Only codes 300 to 1600 in steps of 100 have an icon; any other code falls back to the
        // none icon.
        switch (getTransition()) {
            case 300:
                return R.drawable.ico_slide1;
            case 400:
                return R.drawable.ico_slide2;
            case 500:
                return R.drawable.ico_slide3;
            case 600:
                return R.drawable.ico_slide4;
            case 700:
                return R.drawable.ico_push1;
            case 800:
                return R.drawable.ico_push2;
            case 900:
                return R.drawable.ico_push3;
            case 1000:
                return R.drawable.ico_push4;
            case 1100:
                return R.drawable.ico_clean1;
            case 1200:
                return R.drawable.ico_clean2;
            case 1300:
                return R.drawable.ico_clean3;
            case 1400:
                return R.drawable.ico_clean4;
            case 1500:
                return R.drawable.ico_stretch1;
            case 1600:
                return R.drawable.ico_stretch2;
            default:
                return R.drawable.ico_none;
        }
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    public void unSelect() {
        isSelected = false;
        updateDotViews();
    }

    /**
     * Unselects the row, first moving to the dot of the given code when the row holds it.
     */
    public void unSelect(int transition) {
        // For a duplicated code, indexOf picks its first position. A code not in the row leaves
        // the index where it was.
        if (mTransitions.contains(transition)) {
            mSelectedIndex = mTransitions.indexOf(transition);
        }
        unSelect();
    }

    public void setSelect() {
        isSelected = true;
        updateDotViews();
    }

    public void nextSelect() {
        // Wraps past the last dot: with three dots, index 2 becomes 3 and then resets to 0.
        mSelectedIndex++;
        if (mViews.size() == mSelectedIndex) {
            mSelectedIndex = 0;
        }
        updateDotViews();
    }

    private void updateDotViews() {
        int i = 0;
        for (int j = mViews.size(); i < j; i++) {
            View view = mViews.get(i);
            // Highlighting needs both conditions, so an unselected row shows every dot in the
            // normal color.
            if (i == mSelectedIndex && isSelected) {
                view.setBackgroundTintList(ColorStateList.valueOf(mSelectedColor));
            } else {
                view.setBackgroundTintList(ColorStateList.valueOf(mNormalColor));
            }
        }
    }
}
