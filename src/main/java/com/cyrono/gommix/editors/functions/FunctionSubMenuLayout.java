/*
 * Shows a bottom sub-menu of editing functions for one timeline track, identified by its index.
 * show(trackIndex, trackType) records the index, slides the panel in the first time, and shows or
 * hides delete according to the type. Clicks pass a 200 ms debounce in onClick and then become
 * back(), delete(index) or showFunction(id) calls on the FunctionSubMenuListener. The isShow flag,
 * shared by show() and hide(), keeps the animations tied to real state changes.
 */
package com.cyrono.gommix.editors.functions;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyrono.gommix.R;
import com.cyrono.gommix.utils.LOG;

public class FunctionSubMenuLayout extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "FunctionSubMenuLayout";

    /**
     * Minimum gap in milliseconds between two handled clicks. onClick drops a quicker second
     * click.
     */
    public static final long MIN_CLICK_INTERVAL = 200;
    public long mLastClickTime;

    private FunctionSubMenuListener mFunctionSubMenuListener;

    /**
     * Holds -1 until show() or setCurrentTrackIndex() is called. Delete passes the value
     * unchanged, so a delete before any show reports -1.
     */
    private int mTrackIndex = -1;

    private ImageButton mBtnDelete;

    /**
     * True from a show() until the next hide(). It gates the slide-in and slide-out animations.
     */
    private boolean isShow;

    public FunctionSubMenuLayout(@NonNull Context context) {
        this(context, null);
    }

    public FunctionSubMenuLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionSubMenuLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FunctionSubMenuLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {
        // The layout must contain every id looked up below. A missing one makes its
        // setOnClickListener call throw a NullPointerException.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_function_submenu, this);

        findViewById(R.id.btn_back_submenu).setOnClickListener(this);

        mBtnDelete = findViewById(R.id.btn_delete_submenu);
        mBtnDelete.setOnClickListener(this);
        findViewById(R.id.btn_cutter_submenu).setOnClickListener(this);

        findViewById(R.id.btn_filters_submenu).setOnClickListener(this);
        findViewById(R.id.btn_volume_control_submenu).setOnClickListener(this);
        findViewById(R.id.btn_speed_playback_submenu).setOnClickListener(this);
        findViewById(R.id.btn_rotate_submenu).setOnClickListener(this);
        findViewById(R.id.btn_flip_submenu).setOnClickListener(this);
        findViewById(R.id.btn_transition_submenu).setOnClickListener(this);
        findViewById(R.id.btn_copy_submenu).setOnClickListener(this);
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * The index is stored even when the panel is already shown, so a visible menu can be moved to
     * another track without animating again.
     */
    public void show(int trackIndex, int trackType) {
        setCurrentTrackIndex(trackIndex);
        if (!isShow) {
            isShow = true;

            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom));
            setVisibility(VISIBLE);

        }

        // Runs on every call, after the visibility branch, so the delete button follows the latest
        // trackType. Type 1 hides it as GONE and any other value shows it. Example: show(3, 1)
        // targets track 3 with no delete button.
        mBtnDelete.setVisibility(trackType == 1 ? GONE : VISIBLE);
    }

    /**
     * With animation false the panel disappears without slide_out_bottom. A call while it is
     * already hidden only logs.
     */
    public void hide(boolean animation) {
        LOG.i(TAG, "hide:" + isShow);
        if (isShow) {
            isShow = false;
            if (animation) {
                startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom));
            }
            setVisibility(GONE);
        }
    }

    public int getCurrentTrackIndex() {
        return mTrackIndex;
    }

    /**
     * Public, so the target track can change without show(). Delete sends whatever index is
     * current at click time.
     */
    public void setCurrentTrackIndex(int index) {
        mTrackIndex = index;
        LOG.i(TAG, "setCurrentTrackIndex:" + index);
    }

    public void setFunctionSubMenuListener(FunctionSubMenuListener listener) {
        mFunctionSubMenuListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Same 200 ms debounce as the other sub-menus. Only accepted clicks move mLastClickTime.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        int id = v.getId();
        if (id == R.id.btn_back_submenu) {
            if (mFunctionSubMenuListener != null) {
                mFunctionSubMenuListener.back();
            }
            return;
        } else if (id == R.id.btn_delete_submenu) {
            // Delete first calls back() and then delete(mTrackIndex) on the same listener, so the
            // listener sees that order. Unlike the decoration menu, this panel does not hide
            // itself here.
            if (mFunctionSubMenuListener != null) {
                mFunctionSubMenuListener.back();
                mFunctionSubMenuListener.delete(mTrackIndex);
            }
            return;
        }

        // map the pressed button to the function id passed to the listener
        int function = -1;
        if (id == R.id.btn_cutter_submenu) {
            function = FunctionLayoutListener.FUNCTION_CUTTER;
        } else if (id == R.id.btn_filters_submenu) {
            function = FunctionLayoutListener.FUNCTION_FILTERS;
        } else if (id == R.id.btn_speed_playback_submenu) {
            function = FunctionLayoutListener.FUNCTION_SPEED;
        } else if (id == R.id.btn_volume_control_submenu) {
            function = FunctionLayoutListener.FUNCTION_VOLUME_CONTROL;
        } else if (id == R.id.btn_rotate_submenu) {
            function = FunctionLayoutListener.FUNCTION_ROTATE;
        } else if (id == R.id.btn_flip_submenu) {
            function = FunctionLayoutListener.FUNCTION_FLIP;
        } else if (id == R.id.btn_transition_submenu) {
            function = FunctionLayoutListener.FUNCTION_TRANSITION;
        } else if (id == R.id.btn_copy_submenu) {
            function = FunctionLayoutListener.FUNCTION_COPY_TRACK;
        }
        // -1 means no branch matched. Such clicks, and clicks made while no listener is set, are
        // ignored.
        if (function != -1) {
            if (mFunctionSubMenuListener != null) {
                mFunctionSubMenuListener.showFunction(function);
            }
        }
    }

    /**
     * Callback for the owner of the menu. delete receives the stored track index, and showFunction
     * a FunctionLayoutListener function constant.
     */
    public interface FunctionSubMenuListener {
        void showFunction(int function);
        void back();
        void delete(int index);
    }
}
