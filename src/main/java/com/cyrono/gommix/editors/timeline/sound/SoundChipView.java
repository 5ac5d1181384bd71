/*
 * Renders a timeline sound clip as a rounded yellow chip with a music icon and a title, and lets
 * the chip's left and right edges be dragged to resize it. In normal mode the view draws itself in
 * its own coordinates. setEditMode(true) copies the view's hit rect, in parent coordinates, into
 * the background rect, and onDraw then draws nothing, so drawView and drawHandle must be called on
 * a canvas in those coordinates. A drag runs as touchDown on a handle, repeated setDeltaX calls,
 * getCurrentWidth to read the result, then touchUp. When the dragged rect breaks the minimum
 * width, the width cap or the left limit, a clamped rect is drawn and measured instead.
 */
package com.cyrono.gommix.editors.timeline.sound;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cyrono.gommix.R;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;

public class SoundChipView extends View {

    private static final String TAG = "SoundChipView";

    /**
     * Width floor in raw pixels, not converted from dp. A narrower background rect is replaced by
     * mMinimumRect when drawing, when placing handles and when reporting width.
     */
    private static final int MINIMUM_WIDTH = 30;

    private int mRounded;
    private Paint mBackgroundPaint;
    private Paint mBackgroundEditorPaint;
    private int mBackgroundStroke;
    /**
     * Chip body, inset at top and bottom by mBackgroundStroke. It is in local coordinates in
     * normal mode and in parent coordinates in edit mode, and it may grow or shrink without limit
     * during a drag.
     */
    private RectF mBackgroundRect;
    private RectF mIconRect;
    private Bitmap mIconBitmap;

    private Paint mTextPaint;
    private String mTitle; // 음악 제목
    private int mTextSize; // 텍스트 사이즈 (음악 제목 폰트)
    private int mDrawablePadding; // 아이콘과 텍스트 사이 간격
    private float mIconTopPadding; // 아이콘의 상단 패딩
    private int mIconLeftPadding; // 아이콘의 왼쪽 패딩

    private Rect mHitRect = new Rect();
    /**
     * Clamped rect used in place of mBackgroundRect whenever the shared three-part test holds: too
     * narrow, too wide on a right drag, or too far left on a left drag. It is only rewritten when
     * setDeltaX or setBackgroundRect takes a clamp branch.
     */
    private Rect mMinimumRect = new Rect();
    /**
     * Handle rects start as a 14dp-wide box from 2dp to 22dp high, so touchDown has something to
     * test. They are moved beside the chip each time drawHandle runs.
     */
    private Rect mRHandle = new Rect();
    private Rect mLHandle = new Rect();
    /**
     * Hit rect left and right as of the last setEditMode or setDeltaX call. Their difference from
     * the current hit rect gives how far the view itself moved between calls.
     */
    private int mLeft;
    private int mRight;
    private int mDraggingDeltaX = 0; // 시작 포인트에서 drag 일어난 delta x 증가량
    private boolean isTouchedLeft;
    private boolean isTouchedRight;
    private boolean isEditor;
    private Paint mHandlePaint;
    private int mHandleWidth;
    private boolean isExpand = true;  // box mode / text mode
    private boolean isText = true;  // text
    private int mMinimumLeft = 0; // hit left left ~ minimum left 최소 왼쪽
    /**
     * mMaximumRight is compared against the background width, so it acts as a width cap measured
     * from the hit rect's left. setEditMode resets both limits, so they must be set after entering
     * edit mode.
     */
    private int mMaximumRight = Integer.MAX_VALUE; // hit left ~ maximum  right 최대 오른쪽

    public SoundChipView(Context context) {
        this(context, null);
    }

    public SoundChipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoundChipView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SoundChipView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(getContext().getColor(R.color.MoonYellow_100_FFBD18));
        mBackgroundPaint.setAntiAlias(true);

        mBackgroundEditorPaint = new Paint();
        mBackgroundEditorPaint.setColor(Color.WHITE);
        mBackgroundEditorPaint.setAntiAlias(true);

        mBackgroundRect = new RectF();
        mBackgroundStroke = Utils.getDimensionToPixel(getContext(), 2);
        mRounded = Utils.getDimensionToPixel(getContext(), 8);

        int dp10 = Utils.getDimensionToPixel(getContext(), 10f);
        mIconRect = new RectF(0, 0, dp10, dp10);
        mIconBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.ico_small_music);
        mIconLeftPadding = Utils.getDimensionToPixel(getContext(), 9);

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextSize = Utils.getDimensionToPixel(getContext(), 9);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setAntiAlias(true);

        mDrawablePadding = Utils.getDimensionToPixel(getContext(), 7);

        mHandlePaint = new Paint();
        mHandlePaint.setAntiAlias(true);

        mHandleWidth = Utils.getDimensionToPixel(getContext(), 14);

        // 사운드 손잡이
        mRHandle.set(0, Utils.getDimensionToPixel(getContext(), 2),
                mHandleWidth, Utils.getDimensionToPixel(getContext(), 22));
        mLHandle.set(mRHandle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mIconBitmap == null) {
            mIconBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ico_small_music);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LOG.e(TAG, "onDetachedFromWindow");

        // The icon is decoded again on attach; draws skip it while it is null.
        if (mIconBitmap != null) {
            mIconBitmap.recycle();
            mIconBitmap = null;
        }
    }

    // hit left left ~ minimum left 최소 왼쪽
    // left bar leftMost
    public void setMinimumLeft(int minimumLeft) {
        mMinimumLeft = minimumLeft;
    }

    // hit left ~ maximum  right 최대 오른쪽
    // right bar rightMost
    public void setMaximumRight(int currentMaximumRight) {
        mMaximumRight = currentMaximumRight;
    }


    /**
     * Besides storing the title, turns text drawing back on and resets the background paint to the
     * chip colour.
     */
    public void setText(String title) {
        mTitle = title;
        isText = true;
        mBackgroundPaint.setColor(getContext().getColor(R.color.MoonYellow_100_FFBD18));
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isEditMode() {
        return isEditor;
    }


    /**
     * Entering edit mode snapshots the hit rect into mBackgroundRect, mLeft and mRight and makes
     * the view unclickable. Leaving edit mode goes back to local coordinates from 0 to the view's
     * width. Both paths clear the drag delta and the limits, and the method returns the mode just
     * set.
     */
    public boolean setEditMode(boolean isEditor) {
        this.isEditor = isEditor;

        mDraggingDeltaX = 0;

        if (isEditor) {
            getHitRect(mHitRect);
            setBackgroundRect(mHitRect.left, mHitRect.top, mHitRect.right, mHitRect.bottom);
            mLeft = mHitRect.left;
            mRight = mHitRect.right;
            setClickable(false);
            LOG.v(TAG, "setEditMode:" + mHitRect.toShortString());
        } else {

            setBackgroundRect(0, 0, getWidth(), getHeight());
            setClickable(true);
        }

        // reset
        mMinimumLeft = 0;
        mMaximumRight = Integer.MAX_VALUE;
        invalidate();
        return isEditor;
    }

    /**
     * Applies one drag step of deltaX pixels to the touched edge, while the other edge follows
     * wherever the view itself has moved. Example for the right handle: with hit rect 100..200,
     * deltaX +20 gives 100..220 (width 120). A later net change of -100 gives 100..120, width 20,
     * which is under 30, so mMinimumRect becomes 100..130. With no handle touched, the rect is
     * reset to the hit rect.
     */
    public void setDeltaX(int deltaX) {
        getHitRect(mHitRect);

        if (isTouchedRight) {
            // How far the view's left edge moved since the last call. Subtracting it keeps the
            // untouched left edge aligned with the view.
            int dX = mLeft - mHitRect.left;

            mLeft = mHitRect.left;
            mDraggingDeltaX += deltaX;
            mBackgroundRect.left -= dX;
            mBackgroundRect.right += deltaX;


            if (mBackgroundRect.width() < MINIMUM_WIDTH) {
                mMinimumRect.set(mHitRect.left, mHitRect.top + mBackgroundStroke,
                        mHitRect.left + MINIMUM_WIDTH, mHitRect.bottom-mBackgroundStroke);
            } else if (mBackgroundRect.width() > mMaximumRight) {
                // Here mMaximumRight limits the width: the clamp spans from hit left to hit left +
                // mMaximumRight.
                mMinimumRect.set(mHitRect.left, mHitRect.top + mBackgroundStroke,
                        mHitRect.left + mMaximumRight, mHitRect.bottom-mBackgroundStroke);
            }
        } else if (isTouchedLeft) {
            int dR = mRight - mHitRect.right;
            mRight = mHitRect.right;
            mDraggingDeltaX += deltaX;
            mBackgroundRect.right -= dR;
            mBackgroundRect.left += deltaX;

            if (mBackgroundRect.width() < MINIMUM_WIDTH) {
                mMinimumRect.set(mHitRect.right - MINIMUM_WIDTH, mHitRect.top + mBackgroundStroke,
                        mHitRect.right, mHitRect.bottom-mBackgroundStroke);
            } else if (mBackgroundRect.left < (mHitRect.left - mMinimumLeft)) {
                // The left edge may not pass mMinimumLeft pixels to the left of the hit rect. For
                // example, hit left 100 and mMinimumLeft 40 clamp the rect to start at 60.
                mMinimumRect.set((mHitRect.left - mMinimumLeft), mHitRect.top + mBackgroundStroke,
                        mHitRect.right, mHitRect.bottom-mBackgroundStroke);
            }
        } else {

            setBackgroundRect(mHitRect.left, mHitRect.top, mHitRect.right, mHitRect.bottom);
            mLeft = mHitRect.left;
            mRight = mHitRect.right;
        }


    }

    /**
     * Chooses the handle for a drag by testing the handle rects from the last drawHandle, widened
     * 10 pixels outward. The point must be in the coordinates the handles were drawn in. The left
     * handle wins if both match, and a miss leaves neither touched.
     */
    public void touchDown(int x, int y) {
        isTouchedLeft = isTouchedRight = false; // clear

        Rect tmpLeftHandle = new Rect(mLHandle);
        tmpLeftHandle.left -= 10;
        Rect tmpRightHandle = new Rect(mRHandle);
        tmpRightHandle.right += 10;

        if (tmpLeftHandle.contains(x, y)) {
            isTouchedLeft = true;
            return;
        }

        if (tmpRightHandle.contains(x, y)) {
            isTouchedRight = true;
            return;
        }
    }

    public void touchUp() {
        isTouchedLeft = isTouchedRight = false; // clear
    }

    public boolean isTouched() {
        return isTouchedLeft || isTouchedRight;
    }

    public boolean isTouchedLeft() {
        return isTouchedLeft;
    }

    public boolean isTouchedRight() {
        return isTouchedRight;
    }


    // 현재 드래그된 (살아있는) 가로 길이  값을 가져옵니다.
    public int getCurrentWidth() {

        // Uses the same three-part test as drawView and drawHandle, so the reported width matches
        // what is drawn. The too-wide and too-far-left cases only count while their handle is
        // held, so read this before touchUp.
        if ((mBackgroundRect.width() < MINIMUM_WIDTH) ||
                ((mBackgroundRect.width() > mMaximumRight) && isTouchedRight) ||
                (mBackgroundRect.left < (mHitRect.left - mMinimumLeft) && isTouchedLeft)) {
            int width = mMinimumRect.width();
            LOG.d(TAG, "EditMode getCurrentWidth :" + width);
            return width;
        } else {
            int width = (int) mBackgroundRect.width();
            LOG.e(TAG, "EditMode getCurrentWidth :" + width);
            return width;
        }
    }


    /**
     * Insets top and bottom by the stroke width, leaving room for the edit-mode white border. A
     * rect under MINIMUM_WIDTH also gets a 30-pixel clamp rect anchored at its left.
     */
    private void setBackgroundRect(int left, int top, int right, int bottom) {
        mBackgroundRect.set(left, top + mBackgroundStroke, right, bottom - mBackgroundStroke);
        if (mBackgroundRect.width() < MINIMUM_WIDTH) {
            mMinimumRect.set(left, top + mBackgroundStroke, left + MINIMUM_WIDTH, bottom - mBackgroundStroke);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Centres the icon vertically; for example, h 60 with a 30-pixel icon gives 15.
        mIconTopPadding = (h - mIconRect.height()) / 2;

        // Rebuilds the chip in local coordinates; this also replaces an edit-mode rect if the size
        // changes while editing.
        setBackgroundRect(0, 0, w, h);

        LOG.d(TAG, "onSizeChanged w:" + w + " h:" + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isEditMode()) {
            // In edit mode the view itself stays empty; the chip is drawn through drawView and
            // drawHandle on another canvas.
            canvas.drawColor(Color.TRANSPARENT);
        } else {
            drawView(canvas);
        }
    }


    /**
     * Draws the clipped background, then the icon and title from startX, which is the left of
     * whichever rect was drawn. save and restore undo the clip and the translations. Vertical
     * positions come from 0 and getHeight(), not from the hit rect's top.
     */
    public void drawView(Canvas canvas) {
        canvas.save();
        int startX = 0;

        if ((mBackgroundRect.width() < MINIMUM_WIDTH) ||
                ((mBackgroundRect.width() > mMaximumRight) && isTouchedRight) ||
                (mBackgroundRect.left < (mHitRect.left - mMinimumLeft) && isTouchedLeft)) {

            if (isEditMode() && isExpand) {
                RectF rectF = new RectF();
                // With edit mode and expand both on, a white rect one stroke wider on each side
                // and full height sits behind the yellow body to form its border. The clip then
                // uses that outer rect.
                rectF.set(mMinimumRect.left - mBackgroundStroke, 0, mMinimumRect.right + mBackgroundStroke, getHeight());
                canvas.drawRoundRect(rectF, mRounded, mRounded, mBackgroundEditorPaint);
                canvas.drawRoundRect(mMinimumRect.left, mMinimumRect.top, mMinimumRect.right, mMinimumRect.bottom,
                        mRounded, mRounded, mBackgroundPaint);
                canvas.clipRect(rectF);
            } else {
                canvas.drawRoundRect(mMinimumRect.left, mMinimumRect.top, mMinimumRect.right, mMinimumRect.bottom,
                        mRounded, mRounded, mBackgroundPaint);
                canvas.clipRect(mMinimumRect);
            }
            startX = mMinimumRect.left;
        } else {
            if (isEditMode() && isExpand) {
                RectF rectF = new RectF();
                rectF.set(mBackgroundRect.left - mBackgroundStroke, 0, mBackgroundRect.right + mBackgroundStroke, getHeight());
                canvas.drawRoundRect(rectF, mRounded, mRounded, mBackgroundEditorPaint);
                canvas.drawRoundRect(mBackgroundRect, mRounded, mRounded, mBackgroundPaint);
                canvas.clipRect(rectF);
            } else {
                canvas.drawRoundRect(mBackgroundRect, mRounded, mRounded, mBackgroundPaint);

                canvas.clipRect(mBackgroundRect);
            }
            startX = (int) mBackgroundRect.left;
        }

        if (mIconBitmap != null && mIconRect != null && isExpand) {
            // Falls back to centring here when onSizeChanged has not yet set the padding.
            if (mIconTopPadding == 0) {
                mIconTopPadding = (getHeight() - mIconRect.height()) / 2;
            }
            canvas.translate(startX + mIconLeftPadding,
                    mIconTopPadding);
            canvas.drawBitmap(mIconBitmap, null, mIconRect, null);

            if (isText) {
                // Moves right past the icon and the drawable padding, and down by the text size,
                // so the baseline lands at icon top + text size - 3.
                canvas.translate(mIconRect.width() + mDrawablePadding, mTextSize);
                canvas.drawText(mTitle, 0, -3, mTextPaint);
            }
        }
        canvas.restore();

    }

    //  boundary 위에 그려지는것.
    public void drawHandle(Canvas canvas, Bitmap lHandleBmp, Bitmap rHandleBmp) {
        // Places each handle 4 pixels outside the drawn rect, mHandleWidth wide and inset one more
        // stroke at top and bottom, and stores the rects for touchDown. For example, a rect ending
        // at 220 with 42-pixel handles puts the right handle at 224..266. Nothing is moved or
        // drawn when collapsed.
        if (isExpand) {

            if ((mBackgroundRect.width() < MINIMUM_WIDTH) ||
                    ((mBackgroundRect.width() > mMaximumRight) && isTouchedRight) ||
                    (mBackgroundRect.left < (mHitRect.left - mMinimumLeft) && isTouchedLeft)) {
                mRHandle.set(mMinimumRect.right + 4, mMinimumRect.top + mBackgroundStroke,
                        mMinimumRect.right + 4 + mHandleWidth, mMinimumRect.bottom - mBackgroundStroke);
                mLHandle.set(mMinimumRect.left - 4 - mHandleWidth, mMinimumRect.top + mBackgroundStroke,
                        mMinimumRect.left - 4, mMinimumRect.bottom - mBackgroundStroke);
            } else {
                int l = (int) mBackgroundRect.right + 4;
                int t = (int) mBackgroundRect.top + mBackgroundStroke;
                int r = (int) mBackgroundRect.right + 4 + mHandleWidth;
                int bo = (int) mBackgroundRect.bottom - mBackgroundStroke;

                mRHandle.set(l, t, r, bo);
                mLHandle.set((int) mBackgroundRect.left - 4 - mHandleWidth, (int) mBackgroundRect.top + mBackgroundStroke,
                        (int) mBackgroundRect.left - 4, (int) mBackgroundRect.bottom - mBackgroundStroke);
            }

            if (rHandleBmp != null && mRHandle != null) {
                canvas.drawBitmap(rHandleBmp, null, mRHandle, mHandlePaint);
            }

            if (lHandleBmp != null && mLHandle != null) {
                canvas.drawBitmap(lHandleBmp, null, mLHandle, mHandlePaint);
            }
        }
    }

    /**
     * Collapsing hides the icon, the title and the handles, but the body is still drawn.
     */
    public void setExpand(boolean expand) {
        isExpand = expand;
        LOG.i(TAG, "expand:" + isExpand);
        invalidate();
    }
}
