/*
 * Draws and toggles a two-state control using the isOn flag and onToggledListener inherited from
 * ToggleableView. onTouchEvent turns a finger lift into performClick; performClick flips isOn,
 * schedules a redraw and calls the listener; onDraw then paints the track, thumb and label from
 * the current isOn. Colors and labels are read from resources once, in the constructor.
 */
package com.cyrono.gommix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.cyrono.gommix.R;
import com.cyrono.gommix.views.toggle.ToggleableView;

/**
 * A pill-shaped on/off switch with its label (ON/OFF) written on the free side of the thumb. A tap
 * flips it and tells the OnToggledListener.
 */
public class LabeledSwitch extends ToggleableView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private final int mColorOn;
    private final int mColorOff;
    private final int mColorThumb;
    private final String mLabelOn;
    private final String mLabelOff;

    public LabeledSwitch(Context context) {
        this(context, null);
    }

    public LabeledSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabeledSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mColorOn = ContextCompat.getColor(context, R.color.RadicalRed_100_FC4352);
        mColorOff = ContextCompat.getColor(context, R.color.Raven_100_6F7378);
        mColorThumb = ContextCompat.getColor(context, R.color.White_100_FFFFFF);
        mLabelOn = context.getString(R.string.switch_on);
        mLabelOff = context.getString(R.string.switch_off);

        mTextPaint.setColor(mColorThumb);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // 11 scaled pixels: scaledDensity follows the user's font size setting as well as the
        // screen density.
        mTextPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setFakeBoldText(true);

        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled switch returns false, so the touch goes on to the parent and the state never
        // changes.
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        // Returning true for DOWN and MOVE keeps the following UP coming to this view; any UP
        // flips the switch, even when the finger has slid off it.
        return true;
    }

    @Override
    public boolean performClick() {
        // super.performClick sends the accessibility click event and runs any OnClickListener
        // before isOn is flipped.
        super.performClick();
        isOn = !isOn;
        invalidate();
        if (onToggledListener != null) {
            onToggledListener.onSwitched(this, isOn);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2f;

        mPaint.setColor(isOn ? mColorOn : mColorOff);
        // Half alpha marks the disabled state; the thumb's setColor below sets alpha again from
        // its opaque color.
        mPaint.setAlpha(isEnabled() ? 255 : 128);
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, r, r, mPaint);

        // The padding is 10% of the height: for h = 40, r = 20, pad = 4 and the thumb radius is
        // 16, leaving a 4-pixel ring of track color around the thumb.
        float pad = h * 0.1f;
        float thumbR = r - pad;
        // r is half the height, so the track ends are semicircles and the thumb centre sits r from
        // the left end when off and from the right end when on.
        float cx = isOn ? w - r : r;
        mPaint.setColor(mColorThumb);
        canvas.drawCircle(cx, r, thumbR, mPaint);

        // The label sits in the half that the thumb leaves free.
        float textX = isOn ? (w - 2 * r) / 2f + pad : 2 * r + (w - 2 * r) / 2f - pad;
        // Subtracting half of descent plus ascent, where ascent is negative, moves the baseline so
        // the glyphs' middle lands on r; with w = 100 and h = 40 the label is centred at x = 34
        // when on and x = 66 when off.
        float textY = r - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(isOn ? mLabelOn : mLabelOff, textX, textY, mTextPaint);
    }
}
