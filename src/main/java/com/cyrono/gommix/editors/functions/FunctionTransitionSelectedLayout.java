/*
 * Shows the transition picker panel: four single-code buttons plus four direction groups, each
 * group backed by a DotLayouts row that holds its direction codes. setTransition loads a stored
 * code and remembers it together with the slot index, without notifying anyone. Each tap goes
 * through changeTransition, which updates the highlight via updateTransition and reports the
 * resulting code to the TransitionListener with cancel set to false. For a group, updateTransition
 * takes the code from the group's row rather than from its argument, so repeated taps on an
 * already selected group call nextSelect on that row. Save and cancel only forward to the
 * listener's onConfirm and onCancel.
 */
package com.cyrono.gommix.editors.functions;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.views.DotLayouts;

public class FunctionTransitionSelectedLayout extends BaseFunctionLayout implements View.OnClickListener
{
    private TransitionListener mTransitionListener;
    private View mBtnNone, mBtnFade, mBtnZoom, mBtnDissolve, mBtnSlide, mBtnPush, mBtnClean, mBtnStretch;
    private ImageView mImgSlide, mImgPush, mImgClean, mImgStretch;
    /**
     * In init each row is given its group's codes: four each for slide, push and clean, and two
     * for stretch.
     */
    private DotLayouts mDotSlide, mDotPush, mDotClean, mDotStretch;
    /**
     * setTransition fixes mBeforeTransition and mIndex, and the host reads them on cancel.
     * mTransition is the code last shown, which for a group is the row's code rather than the one
     * passed in.
     */
    private int mBeforeTransition, mIndex, mTransition;

    public FunctionTransitionSelectedLayout(Context context) {
        this(context, null);
    }

    public FunctionTransitionSelectedLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionTransitionSelectedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FunctionTransitionSelectedLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_function_transition_selected, this);

        mBtnNone = findViewById(R.id.btn_transition_none);
        mBtnFade = findViewById(R.id.btn_transition_fade);
        mBtnZoom = findViewById(R.id.btn_transition_zoom);
        mBtnDissolve = findViewById(R.id.btn_transition_dissolve);
        mBtnSlide = findViewById(R.id.btn_transition_slide);
        mBtnPush = findViewById(R.id.btn_transition_push);
        mBtnClean = findViewById(R.id.btn_transition_clean);
        mBtnStretch = findViewById(R.id.btn_transition_stretch);

        mImgSlide = findViewById(R.id.img_transition_slide);
        mImgPush = findViewById(R.id.img_transition_push);
        mImgClean = findViewById(R.id.img_transition_clean);
        mImgStretch = findViewById(R.id.img_transition_stretch);

        mDotSlide = findViewById(R.id.dot_transition_slide);
        mDotPush = findViewById(R.id.dot_transition_push);
        mDotClean = findViewById(R.id.dot_transition_clean);
        mDotStretch = findViewById(R.id.dot_transition_stretch);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        mBtnNone.setOnClickListener(this);
        mBtnFade.setOnClickListener(this);
        mBtnZoom.setOnClickListener(this);
        mBtnDissolve.setOnClickListener(this);
        mBtnSlide.setOnClickListener(this);
        mBtnPush.setOnClickListener(this);
        mBtnClean.setOnClickListener(this);
        mBtnStretch.setOnClickListener(this);

        // Registers the codes each row can report through getTransition. The stretch row gets only
        // two.
        mDotSlide.addTransition(TransitionItem.TRANSITION_SLIDE_LEFT);
        mDotSlide.addTransition(TransitionItem.TRANSITION_SLIDE_RIGHT);
        mDotSlide.addTransition(TransitionItem.TRANSITION_SLIDE_UP);
        mDotSlide.addTransition(TransitionItem.TRANSITION_SLIDE_DOWN);

        mDotPush.addTransition(TransitionItem.TRANSITION_PUSH_LEFT);
        mDotPush.addTransition(TransitionItem.TRANSITION_PUSH_RIGHT);
        mDotPush.addTransition(TransitionItem.TRANSITION_PUSH_UP);
        mDotPush.addTransition(TransitionItem.TRANSITION_PUSH_DOWN);

        mDotClean.addTransition(TransitionItem.TRANSITION_CLEAN_LEFT);
        mDotClean.addTransition(TransitionItem.TRANSITION_CLEAN_RIGHT);
        mDotClean.addTransition(TransitionItem.TRANSITION_CLEAN_UP);
        mDotClean.addTransition(TransitionItem.TRANSITION_CLEAN_DOWN);

        mDotStretch.addTransition(TransitionItem.TRANSITION_STRETCH_LEFT_RIGHT);
        mDotStretch.addTransition(TransitionItem.TRANSITION_STRETCH_UP_DOWN);
    }

    public void setTransitionListener(TransitionListener listener) {
        mTransitionListener = listener;
    }

    /**
     * The host calls this when a slot is tapped. It calls updateTransition rather than
     * changeTransition, so opening the panel sends nothing to the listener and changes no track.
     */
    public void setTransition(int transition, int index)
    {
        mBeforeTransition = transition;
        mIndex = index;
        // Every row starts unselected, on the stored code where it holds it, so updateTransition
        // shows that code instead of advancing from an earlier pick.
        mDotSlide.unSelect(transition);
        mDotPush.unSelect(transition);
        mDotClean.unSelect(transition);
        mDotStretch.unSelect(transition);
        updateTransition(transition);
    }

    public int getBeforeTransition() {
        return mBeforeTransition;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * Handles a user choice: updates the buttons, then reports the code they now show with false
     * as the third argument.
     */
    private void changeTransition(int transition)
    {
        // A single-code choice clears all four rows with unSelect. Group codes skip this because
        // updateTransition unselects the other three rows itself.
        switch (transition)
        {
            case TransitionItem.TRANSITION_NONE:
            case TransitionItem.TRANSITION_FADE:
            case TransitionItem.TRANSITION_ZOOM:
            case TransitionItem.TRANSITION_DISSOLVE:
                mDotSlide.unSelect();
                mDotPush.unSelect();
                mDotClean.unSelect();
                mDotStretch.unSelect();
                break;
        }

        updateTransition(transition);

        // For example, a tap on the slide button passes mDotSlide.getTransition() in, and the code
        // sent is whatever that row returns after setSelect or nextSelect, as stored in
        // mTransition.
        if (mTransitionListener != null)
            mTransitionListener.onTransition(mTransition, mIndex, false);
    }

    /**
     * Resets every button to the plain background and hides every row, then outlines only the
     * matching button, so exactly one button is outlined for any listed code. A code outside the
     * cases leaves every button plain, with mTransition set to that code.
     */
    private void updateTransition(int transition)
    {
        // Set first so that single codes keep it; the group cases overwrite it below.
        mTransition = transition;

        mBtnNone.setBackgroundResource(R.drawable.bg_rounded_shark_15);
        mBtnFade.setBackgroundResource(R.drawable.bg_rounded_shark_15);
        mBtnZoom.setBackgroundResource(R.drawable.bg_rounded_shark_15);
        mBtnDissolve.setBackgroundResource(R.drawable.bg_rounded_shark_15);
        mBtnSlide.setBackgroundResource(R.drawable.bg_rounded_shark_15);
        mBtnPush.setBackgroundResource(R.drawable.bg_rounded_shark_15);
        mBtnClean.setBackgroundResource(R.drawable.bg_rounded_shark_15);
        mBtnStretch.setBackgroundResource(R.drawable.bg_rounded_shark_15);

        mDotSlide.setVisibility(GONE);
        mDotPush.setVisibility(GONE);
        mDotClean.setVisibility(GONE);
        mDotStretch.setVisibility(GONE);

        switch (transition)
        {
            case TransitionItem.TRANSITION_NONE:
                mBtnNone.setBackgroundResource(R.drawable.bg_rounded_shark_15_stroke_02_red);
                break;
            case TransitionItem.TRANSITION_FADE:
                mBtnFade.setBackgroundResource(R.drawable.bg_rounded_shark_15_stroke_02_red);
                break;
            case TransitionItem.TRANSITION_ZOOM:
                mBtnZoom.setBackgroundResource(R.drawable.bg_rounded_shark_15_stroke_02_red);
                break;
            case TransitionItem.TRANSITION_DISSOLVE:
                mBtnDissolve.setBackgroundResource(R.drawable.bg_rounded_shark_15_stroke_02_red);
                break;
            case TransitionItem.TRANSITION_SLIDE_LEFT:
            case TransitionItem.TRANSITION_SLIDE_RIGHT:
            case TransitionItem.TRANSITION_SLIDE_UP:
            case TransitionItem.TRANSITION_SLIDE_DOWN:
                // An already selected slide row moves on with nextSelect; otherwise setSelect is
                // called. The row's getTransition then supplies mTransition, and its
                // getDrawableResource supplies the slide button's image.
                if (mDotSlide.isSelected())
                    mDotSlide.nextSelect();
                else
                    mDotSlide.setSelect();

                mDotSlide.setVisibility(VISIBLE);

                mTransition = mDotSlide.getTransition();
                mImgSlide.setImageResource(mDotSlide.getDrawableResource());
                mBtnSlide.setBackgroundResource(R.drawable.bg_rounded_shark_15_stroke_02_red);

                // Clears the other three rows so that only the slide row keeps a selection.
                mDotPush.unSelect();
                mDotClean.unSelect();
                mDotStretch.unSelect();
                break;
            case TransitionItem.TRANSITION_PUSH_LEFT:
            case TransitionItem.TRANSITION_PUSH_RIGHT:
            case TransitionItem.TRANSITION_PUSH_UP:
            case TransitionItem.TRANSITION_PUSH_DOWN:
                // Same steps as the slide case, applied to the push row and its image.
                if (mDotPush.isSelected())
                    mDotPush.nextSelect();
                else
                    mDotPush.setSelect();

                mDotPush.setVisibility(VISIBLE);

                mTransition = mDotPush.getTransition();
                mImgPush.setImageResource(mDotPush.getDrawableResource());
                mBtnPush.setBackgroundResource(R.drawable.bg_rounded_shark_15_stroke_02_red);

                mDotSlide.unSelect();
                mDotClean.unSelect();
                mDotStretch.unSelect();
                break;
            case TransitionItem.TRANSITION_CLEAN_LEFT:
            case TransitionItem.TRANSITION_CLEAN_RIGHT:
            case TransitionItem.TRANSITION_CLEAN_UP:
            case TransitionItem.TRANSITION_CLEAN_DOWN:
                // Same steps as the slide case, applied to the clean row and its image.
                if (mDotClean.isSelected())
                    mDotClean.nextSelect();
                else
                    mDotClean.setSelect();

                mDotClean.setVisibility(VISIBLE);

                mTransition = mDotClean.getTransition();
                mImgClean.setImageResource(mDotClean.getDrawableResource());
                mBtnClean.setBackgroundResource(R.drawable.bg_rounded_shark_15_stroke_02_red);

                mDotSlide.unSelect();
                mDotPush.unSelect();
                mDotStretch.unSelect();
                break;
            case TransitionItem.TRANSITION_STRETCH_LEFT_RIGHT:
            case TransitionItem.TRANSITION_STRETCH_UP_DOWN:
                // Same steps as the slide case, applied to the stretch row, which holds only two
                // codes.
                if (mDotStretch.isSelected())
                    mDotStretch.nextSelect();
                else
                    mDotStretch.setSelect();

                mDotStretch.setVisibility(VISIBLE);

                mTransition = mDotStretch.getTransition();
                mImgStretch.setImageResource(mDotStretch.getDrawableResource());
                mBtnStretch.setBackgroundResource(R.drawable.bg_rounded_shark_15_stroke_02_red);

                mDotSlide.unSelect();
                mDotPush.unSelect();
                mDotClean.unSelect();
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        // A click that arrives less than MIN_CLICK_INTERVAL after the previous accepted one is
        // ignored.
        if (SystemClock.elapsedRealtime() - mLastClickTime < MIN_CLICK_INTERVAL)
            return;
        mLastClickTime = SystemClock.elapsedRealtime();

        int id = v.getId();
        if (id == R.id.btn_transition_none) {
            changeTransition(TransitionItem.TRANSITION_NONE);
        } else if (id == R.id.btn_transition_fade) {
            changeTransition(TransitionItem.TRANSITION_FADE);
        } else if (id == R.id.btn_transition_zoom) {
            changeTransition(TransitionItem.TRANSITION_ZOOM);
        } else if (id == R.id.btn_transition_dissolve) {
            changeTransition(TransitionItem.TRANSITION_DISSOLVE);
        } else if (id == R.id.btn_transition_slide) {
            // Group buttons pass their row's current code, so the matching group case in
            // updateTransition is reached whichever direction the row holds.
            changeTransition(mDotSlide.getTransition());
        } else if (id == R.id.btn_transition_push) {
            changeTransition(mDotPush.getTransition());
        } else if (id == R.id.btn_transition_clean) {
            changeTransition(mDotClean.getTransition());
        } else if (id == R.id.btn_transition_stretch) {
            changeTransition(mDotStretch.getTransition());
        } else if (id == R.id.btn_save) {
            // Save and cancel hand control to the host without sending a code. On cancel the host
            // replays getBeforeTransition for getIndex.
            if (mTransitionListener != null)
                mTransitionListener.onConfirm();
        } else if (id == R.id.btn_cancel) {
            if (mTransitionListener != null)
                mTransitionListener.onCancel();
        }
    }


    /**
     * onTransition receives a code and the strip position. cancel is false from changeTransition
     * and true when the host replays the stored code.
     */
    public interface TransitionListener
    {
        void onTransition(int transition, int index, boolean cancel);

        void onConfirm();

        void onCancel();
    }
}
