/*
 * Shows five collage layout buttons in a pop-up, each tied by index to one layout type, and
 * reports the chosen type. The constructor wires every button and marks the starting type. A tap
 * always closes the pop-up; only a type different from mType updates mType, re-marks the buttons
 * through updateSelected and notifies the listener. getType returns the latest choice.
 */
package com.cyrono.gommix.collage.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cyrono.gommix.R;
import com.cyrono.gommix.collage.CollageViewManager;
import com.cyrono.gommix.utils.LOG;

/**
 * Layout chooser of the collage camera (layout_collage). The current layout is shown selected;
 * choosing another one closes the pop-up and reports the new type.
 */
public class CollagePopupWindow extends PopupWindow {
    private static final String TAG = "CollagePopupWindow";

    public interface OnCollageTypeListener {
        void onCollageType(int type);
    }

    /**
     * BUTTON_IDS and TYPES are parallel arrays: the button at index i picks TYPES[i], so both must
     * keep the same length and order.
     */
    private static final int[] BUTTON_IDS = {
            R.id.btn_collage_1, R.id.btn_collage_2, R.id.btn_collage_3, R.id.btn_collage_4, R.id.btn_collage_5
    };
    private static final int[] TYPES = {
            CollageViewManager.COLLAGE_TYPE_2CUT_1,
            CollageViewManager.COLLAGE_TYPE_2CUT_2,
            CollageViewManager.COLLAGE_TYPE_4CUT_1,
            CollageViewManager.COLLAGE_TYPE_4CUT_2,
            CollageViewManager.COLLAGE_TYPE_4CUT_3
    };

    private final View mContentView;
    private final OnCollageTypeListener mListener;
    private int mType;

    public CollagePopupWindow(Context context, int type, OnCollageTypeListener listener) {
        // The last argument makes the pop-up focusable, so it receives key events such as Back.
        super(LayoutInflater.from(context).inflate(R.layout.layout_collage, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContentView = getContentView();
        mListener = listener;
        mType = type;

        // A background lets a touch outside or Back close the pop-up.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);

        for (int i = 0; i < BUTTON_IDS.length; i++) {
            // Copied into a final local because the lambda cannot capture the changing loop index.
            final int selectedType = TYPES[i];
            mContentView.findViewById(BUTTON_IDS[i]).setOnClickListener(v -> {
                // Dismissed first, so tapping the layout that is already selected just closes the
                // pop-up with no callback.
                dismiss();
                if (selectedType != mType) {
                    LOG.i(TAG, "collage type:" + mType + " -> " + selectedType);
                    mType = selectedType;
                    updateSelected();
                    if (mListener != null) {
                        mListener.onCollageType(selectedType);
                    }
                }
            });
        }
        // A starting type that is not in TYPES leaves every button unselected.
        updateSelected();
    }

    public int getType() {
        return mType;
    }

    private void updateSelected() {
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            mContentView.findViewById(BUTTON_IDS[i]).setSelected(TYPES[i] == mType);
        }
    }
}
