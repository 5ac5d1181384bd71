/*
 * Draws a rounded chip with an icon and a title, and in edit mode lets its width change by
 * dragging a left or right handle. Callers enter edit mode with setEditMode, pick a handle with
 * touchDown, feed horizontal movement to setDeltaX, read the result with getCurrentWidth and
 * release with touchUp. In edit mode onDraw draws nothing, so the chip appears only through
 * outside calls to the public drawView and drawHandle, in the parent coordinates taken from
 * getHitRect. mBackgroundRect holds the live shape, and mMinimumRect holds the clamped shape used
 * whenever a width or left limit is passed.
 */
package com.cyrono.gommix.editors.timeline.text;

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

public class TextChipView extends View {
    private final static String TAG = "TextChipView";
    /**
     * Raw pixels, unlike the other sizes here, which pass through Utils.getDimensionToPixel.
     */
    private final static int MINIMUM_WIDTH = 30;

    private boolean isEditor;

    private Paint mBackgroundPaint;
    private Paint mBackgroundEditorPaint;
    private RectF mBackgroundRect;
    private int mBackgroundStroke;
    private int mRounded;

    private Bitmap mIconBitmap;
    private Rect mIconRect;
    private int mIconLeftPadding;
    private int mIconTopPadding;

    private int mTextSize;
    private Paint mTextPaint;
    private String mTitle;

    private int mDrawablePadding;

    private Rect mHitRect = new Rect();
    /**
     * Clamped shape, written only by setDeltaX. It is read whenever the shared limit condition
     * holds.
     */
    private Rect mMinimumRect = new Rect();
    /**
     * Both handle rects start at x=0 from init. drawHandle moves them, and touchDown tests against
     * wherever they were last placed.
     */
    private Rect mRHandle = new Rect();
    private Rect mLHandle = new Rect();

    private Paint mHandlePaint;
    private int mHandleWidth;

    private int mDraggingDeltaX = 0;
    private boolean isExpand = true;
    private boolean isTouchedLeft;
    private boolean isTouchedRight;
    /**
     * The defaults 0 and Integer.MAX_VALUE leave the shape unbounded. setEditMode resets both, so
     * the setters must be called after it.
     */
    private int mMinimumLeft = 0;
    private int mMaximumRight = Integer.MAX_VALUE;
    /**
     * Hit-rect edges from the previous setDeltaX call, used to detect how far the view itself
     * moved since then.
     */
    private int mLeft;
    private int mRight;

    public TextChipView(Context context) {
        this(context, null);
    }

    public TextChipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextChipView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TextChipView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Decodes again only after onDetachedFromWindow has recycled the bitmap, because init
        // already decoded it for the first attach.
        if (mIconBitmap == null) {
            mIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_small_text);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LOG.e(TAG, "onDetachedFromWindow");
        // Recycling frees the pixels, and setting the field to null makes drawView skip both the
        // icon and the title.
        if (mIconBitmap != null) {
            mIconBitmap.recycle();
            mIconBitmap = null;
        }
    }

    private void init() {
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(getContext().getColor(R.color.CornflowerBlue_100_567BF4));
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundEditorPaint = new Paint();
        mBackgroundEditorPaint.setColor(Color.WHITE);
        mBackgroundEditorPaint.setAntiAlias(true);
        mBackgroundRect = new RectF();
        // setBackgroundRect trims this from the top and bottom, which leaves room for the white
        // editor frame drawn at full height.
        mBackgroundStroke = Utils.getDimensionToPixel(getContext(), 2);

        mRounded = Utils.getDimensionToPixel(getContext(), 8);

        int icon_size = Utils.getDimensionToPixel(getContext(), 10);
        mIconRect = new Rect(0, 0, icon_size, icon_size);
        mIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_small_text);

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
        // Placeholder vertical span, which drawHandle overwrites before any handle is drawn.
        mRHandle.set(0, Utils.getDimensionToPixel(getContext(), 2), mHandleWidth, Utils.getDimensionToPixel(getContext(), 22));
        mLHandle.set(mRHandle);
    }

    public void setMinimumLeft(int minimumLeft) {
        mMinimumLeft = minimumLeft;
    }

    public void setMaximumRight(int maximumRight) {
        mMaximumRight = maximumRight;
    }

    public void setText(String text) {
        mTitle = text;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isEditMode() {
        return isEditor;
    }

    /**
     * In edit mode the background moves into parent coordinates. A view at left 100, width 50 and
     * height 24, with a stroke of 2, gets a background of 100..150 by 2..22. Leaving edit mode
     * restores the local 0..width shape. Both limits return to unbounded either way. Returns the
     * new mode.
     */
    public boolean setEditMode(boolean editor) {
        isEditor = editor;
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
        mMinimumLeft = 0;
        mMaximumRight = Integer.MAX_VALUE;
        invalidate();
        return isEditor;
    }

    /**
     * For the right handle, the left edge is first shifted by any movement of the view since the
     * last call (mLeft minus the new hit left), and then the right edge grows by deltaX. For
     * example, 100..150 with deltaX +10 and no view movement becomes 100..160. The background
     * itself is never clamped; only mMinimumRect is.
     */
    public void setDeltaX(int deltaX) {
        getHitRect(mHitRect);
        if (isTouchedRight) {
            int prevDeltaX = mLeft - mHitRect.left;
            mLeft = mHitRect.left;
            mDraggingDeltaX += deltaX;
            mBackgroundRect.left -= prevDeltaX;
            mBackgroundRect.right += deltaX;
            // For example, with a hit left of 100 and a width of 25, the clamp becomes 100..130,
            // and getCurrentWidth reports 30.
            if (mBackgroundRect.width() < MINIMUM_WIDTH) {  // 최소 MINIMUM_WIDTH 길이
                mMinimumRect.set(mHitRect.left, mHitRect.top + mBackgroundStroke, mHitRect.left + MINIMUM_WIDTH, mHitRect.bottom - mBackgroundStroke);
                return;
            }

            // mMaximumRight is compared with the width, so it caps the width measured from the
            // hit-rect left. A limit of 80 with a width of 90 gives a clamp of left..left+80.
            if (mBackgroundRect.width() > mMaximumRight) {
                mMinimumRect.set(mHitRect.left, mHitRect.top + mBackgroundStroke, mHitRect.left + mMaximumRight, mHitRect.bottom - mBackgroundStroke);
                return;
            }
        } else if (isTouchedLeft) {
            int prevDeltaX = mRight - mHitRect.right;
            mRight = mHitRect.right;
            mDraggingDeltaX += deltaX;
            mBackgroundRect.right -= prevDeltaX;
            mBackgroundRect.left += deltaX;
            if (mBackgroundRect.width() < MINIMUM_WIDTH) {  // 최소 MINIMUM_WIDTH 길이
                mMinimumRect.set(mHitRect.right - MINIMUM_WIDTH, mHitRect.top + mBackgroundStroke, mHitRect.right, mHitRect.bottom - mBackgroundStroke);
                return;
            }

            // The left edge may reach mMinimumLeft past the hit left. With a hit rect of 100..150,
            // a limit of 30 and a left edge of 60, the clamp is 70..150.
            if (mBackgroundRect.left < mHitRect.left - mMinimumLeft) {
                mMinimumRect.set(mHitRect.left - mMinimumLeft, mHitRect.top + mBackgroundStroke, mHitRect.right, mHitRect.bottom - mBackgroundStroke);
            }
        } else {
            // With no handle held, the background snaps back to the current hit rect.
            setBackgroundRect(mHitRect.left, mHitRect.top, mHitRect.right, mHitRect.bottom);
            mLeft = mHitRect.left;
            mRight = mHitRect.right;
        }
    }

    /**
     * x and y must be in the same coordinates as the handle rects placed by drawHandle. The left
     * handle is tested first, so it wins where the two overlap.
     */
    public void touchDown(int x, int y) {
        isTouchedLeft = false;
        isTouchedRight = false;
        if (mLHandle.contains(x, y)) {
            isTouchedLeft = true;
        } else if (mRHandle.contains(x, y)) {
            isTouchedRight = true;
        }
    }

    public void touchUp() {
        isTouchedLeft = false;
        isTouchedRight = false;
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

    public int getCurrentWidth() {
        // This condition is repeated in drawView, which applies it only in edit mode, and in
        // drawHandle; they must stay in step so width, drawing and handles agree on the clamped shape.
        if (mBackgroundRect.width() < MINIMUM_WIDTH || (mBackgroundRect.width() > mMaximumRight && isTouchedRight) || (mBackgroundRect.left < mHitRect.left - mMinimumLeft && isTouchedLeft)) {
            int ret = mMinimumRect.width();
            LOG.d(TAG, "EditMode getCurrentWidth :" + ret);
            return ret;
        }

        // Truncates the float width to int.
        int ret = (int) mBackgroundRect.width();
        LOG.e(TAG, "EditMode getCurrentWidth :" + ret);
        return ret;
    }

    private void setBackgroundRect(int left, int top, int right, int bottom) {
        // For a height of 24 and a stroke of 2, the vertical span is 2..22.
        mBackgroundRect.set(left, top + mBackgroundStroke, right, bottom - mBackgroundStroke);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centres the icon vertically; for example, h=24 with a 10-pixel icon gives 7.
        mIconTopPadding = (h - mIconRect.height()) / 2;
        // Resets the shape to local coordinates on every resize.
        setBackgroundRect(0, 0, w, h);
        LOG.d(TAG, "onSizeChanged w:" + w + " h:" + h);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEditMode()) {
            // Transparent drawn with the default source-over mode leaves the canvas unchanged.
            canvas.drawColor(Color.TRANSPARENT);
            return;
        }
        drawView(canvas);
    }

    /**
     * Picks the clamped or live shape by the same test as getCurrentWidth, applied only in edit
     * mode. When expanded in edit mode, a white frame, one stroke wider on each side and full
     * height, sits under the blue chip. The clip keeps the icon and title inside the drawn shape,
     * and save/restore undoes the clip and translations.
     */
    public void drawView(Canvas canvas) {
        canvas.save();
        int contentLeft;
        if (isEditMode() && (mBackgroundRect.width() < MINIMUM_WIDTH || (mBackgroundRect.width() > mMaximumRight && isTouchedRight) || (mBackgroundRect.left < mHitRect.left - mMinimumLeft && isTouchedLeft))) {
            if (isEditMode() && isExpand) {
                LOG.i(TAG, "drawView canvas height:" + canvas.getHeight() + " mMinimumRect height:" + mMinimumRect.toShortString());
                RectF editorRect = new RectF();
                editorRect.set(mMinimumRect.left - mBackgroundStroke, 0, mMinimumRect.right + mBackgroundStroke, getHeight());
                canvas.drawRoundRect(editorRect, mRounded, mRounded, mBackgroundEditorPaint);
                canvas.drawRoundRect(mMinimumRect.left, mMinimumRect.top, mMinimumRect.right, mMinimumRect.bottom, mRounded, mRounded, mBackgroundPaint);
                canvas.clipRect(editorRect);
            } else {
                canvas.drawRoundRect(mMinimumRect.left, mMinimumRect.top, mMinimumRect.right, mMinimumRect.bottom, mRounded, mRounded, mBackgroundPaint);
                canvas.clipRect(mMinimumRect);
            }
            contentLeft = mMinimumRect.left;

        } else {
            if (isEditMode() && isExpand) {
                RectF editorRect = new RectF();
                editorRect.set(mBackgroundRect.left - mBackgroundStroke, 0, mBackgroundRect.right + mBackgroundStroke, getHeight());
                canvas.drawRoundRect(editorRect, mRounded, mRounded, mBackgroundEditorPaint);
                LOG.d(TAG, "drawView canvas height:" + canvas.getHeight() + " mMinimumRect height:" + mBackgroundRect.toShortString());
                canvas.drawRoundRect(mBackgroundRect, mRounded, mRounded, mBackgroundPaint);
                canvas.clipRect(editorRect);
            } else {
                canvas.drawRoundRect(mBackgroundRect, mRounded, mRounded, mBackgroundPaint);
                canvas.clipRect(mBackgroundRect);
            }
            contentLeft = (int) mBackgroundRect.left;
        }

        // The title is drawn only together with the icon, so it disappears while the bitmap
        // is recycled, until onAttachedToWindow decodes it again.
        if (mIconBitmap != null && isExpand) {
            canvas.translate(contentLeft + mIconLeftPadding, mIconTopPadding);
            canvas.drawBitmap(mIconBitmap, null, mIconRect, null);
            // Moves past the icon and padding, and down by the text size. With an icon top of 7
            // and a text size of 9 px, the baseline lands at 7+9-3=13.
            canvas.translate(mIconRect.width() + mDrawablePadding, mTextSize);
            // The title is passed straight to drawText, so setText must have run before an
            // expanded draw with the icon present.
            canvas.drawText(mTitle, 0, -3, mTextPaint);
        }

        canvas.restore();
    }


    /**
     * Places each handle 4 px outside the shape's edge and insets it by one more stroke
     * vertically, then stores the rects for touchDown. Null bitmaps skip only the drawing, not the
     * repositioning. When collapsed, nothing runs and the rects keep their old positions.
     */
    public void drawHandle(Canvas canvas, Bitmap leftHandle, Bitmap rightHandle) {
        if (isExpand) {
            if (mBackgroundRect.width() < MINIMUM_WIDTH || (mBackgroundRect.width() > mMaximumRight && isTouchedRight) || (mBackgroundRect.left < mHitRect.left - mMinimumLeft && isTouchedLeft)) {
                mRHandle.set(mMinimumRect.right + 4, mMinimumRect.top + mBackgroundStroke, mMinimumRect.right + 4 + mHandleWidth, mMinimumRect.bottom - mBackgroundStroke);
                mLHandle.set(mMinimumRect.left - 4 - mHandleWidth, mMinimumRect.top + mBackgroundStroke, mMinimumRect.left - 4, mMinimumRect.bottom - mBackgroundStroke);
            } else {
                mRHandle.set((int) mBackgroundRect.right + 4, (int) mBackgroundRect.top + mBackgroundStroke, (int) mBackgroundRect.right + 4 + mHandleWidth, (int) mBackgroundRect.bottom - mBackgroundStroke);
                mLHandle.set((int) mBackgroundRect.left - 4 - mHandleWidth, (int) mBackgroundRect.top + mBackgroundStroke, (int) mBackgroundRect.left - 4, (int) mBackgroundRect.bottom - mBackgroundStroke);
            }
            if (rightHandle != null && mRHandle != null) {
                canvas.drawBitmap(rightHandle, null, mRHandle, mHandlePaint);
            }
            if (leftHandle != null && mLHandle != null) {
                canvas.drawBitmap(leftHandle, null, mLHandle, mHandlePaint);
            }
        }
    }

    /**
     * Collapsing hides the icon, title, editor frame and handles. invalidate redraws only this
     * view's own onDraw.
     */
    public void setExpand(boolean expand) {
        isExpand = expand;
        invalidate();
    }
}
