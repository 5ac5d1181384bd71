/*
 * Draws a rounded timeline chip with an icon and, for text items, a title, and lets its width be
 * changed by dragging handles at either edge. Outside edit mode it paints itself in its own
 * coordinates. In edit mode onDraw paints nothing and the background rect comes from getHitRect,
 * so drawing relies on a caller passing a parent-coordinate canvas to drawView and drawHandle. A
 * drag runs touchDown, then setDeltaX for each move, with getCurrentWidth read for the result, and
 * ends with touchUp. Whenever the chip is narrower than MINIMUM_WIDTH or dragged past its bounds,
 * mMinimumRect is drawn and reported instead of mBackgroundRect.
 */
package com.cyrono.gommix.editors.timeline.deco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.cyrono.gommix.R;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

public class DecoChipView extends View {
    private static final String TAG = "DecoChipView";

    /**
     * Smallest chip width in pixels; narrower background rects are drawn and reported through
     * mMinimumRect, which is this wide.
     */
    private static final int MINIMUM_WIDTH = 30;

    private Paint mBackgroundPaint;
    private Paint mBackgroundEditorPaint;
    private RectF mBackgroundRect;
    private int mBackgroundStroke;
    private int mRounded;

    private Bitmap mIconBitmap;
    private RectF mIconRect;
    private float mIconTopPadding;
    private int mIconLeftPadding;

    private Paint mTextPaint;
    private String mTitle;
    private int mTextSize;

    private int mDrawablePadding;

    private Paint mHandlePaint;

    private int mHandleWidth;

    private Rect mHitRect = new Rect(); //현재 화면상의 아이템 위치
    private Rect mMinimumRect = new Rect(); //최소 가능한 아이템 사이즈

    /**
     * Hit-rect edges recorded at the last setEditMode or setDeltaX; setDeltaX compares them with
     * the current hit rect to shift the fixed edge when the view has moved in its parent.
     */
    private int mLeft;
    private int mRight;

    private Rect mRHandle = new Rect();
    private Rect mLHandle = new Rect();

    private boolean isEditor;

    private boolean isTouchedLeft;
    private boolean isTouchedRight;
    /**
     * Sum of the deltas passed to setDeltaX during a handle drag, reset by setEditMode.
     */
    private int mDraggingDeltaX = 0;
    /**
     * When false, drawView skips the editor border and the icon, and drawHandle draws nothing.
     */
    private boolean isExpand = true;
    private boolean isText = true;

    /**
     * Drag bounds: how far left of the hit rect the left edge may go, and the largest width
     * allowed when dragging the right edge. setEditMode resets both, so set them after entering
     * edit mode.
     */
    private int mMinimumLeft = 0;
    private int mMaximumRight = Integer.MAX_VALUE;

    public DecoChipView(Context context) {
        this(context, null);
    }

    public DecoChipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DecoChipView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DecoChipView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init(){
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(getContext().getColor(R.color.CornflowerBlue_100_567BF4));
        mBackgroundPaint.setAntiAlias(true);

        mBackgroundEditorPaint = new Paint();
        mBackgroundEditorPaint.setColor(Color.WHITE);
        mBackgroundEditorPaint.setAntiAlias(true);

        mBackgroundRect = new RectF();
        mBackgroundStroke = Utils.getDimensionToPixel(getContext(), 2);
        mRounded = Utils.getDimensionToPixel(getContext(), 8);

        int width = Utils.getDimensionToPixel(getContext(), 10);
        mIconRect = new RectF(0, 0, width, width);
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
        // Initial handle rects; drawHandle moves them beside the chip, and touchDown hit-tests
        // whatever rects the last drawHandle left.
        mRHandle.set(0, Utils.getDimensionToPixel(getContext(), 2), mHandleWidth, Utils.getDimensionToPixel(getContext(), 22));
        mLHandle.set(mRHandle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        LOG.e(TAG, "onDetachedFromWindow");

        // drawView checks for null, so after recycling here a reattached view draws without an
        // icon until setAssets is called again.
        if (mIconBitmap != null) {
            mIconBitmap.recycle();
            mIconBitmap = null;
        }
    }

    public void setMinimumLeft(int left) {
        mMinimumLeft = left;
    }

    public void setMaximumRight(int right) {
        mMaximumRight = right;
    }

    public void setText(String title){
        mTitle = title;
        isText = true;

        // Switches to text style; the current icon bitmap is kept as it is.
        mBackgroundPaint.setColor(getContext().getColor(R.color.CornflowerBlue_100_567BF4));
    }

    public void setAssets(String assetPath) {
        isText = false;

        mBackgroundPaint.setColor(getContext().getColor(R.color.DarkTurquoise_100_08D2E7));

        try {
            if (mIconBitmap != null) {
                mIconBitmap.recycle();
                mIconBitmap = null;
            }
            // The asset at assetPath must decode to a BitmapDrawable. On IOException the old
            // icon is already recycled, so the chip draws without an icon and keeps its previous
            // mIconRect.
            Drawable d;
            try (InputStream is = getContext().getAssets().open(assetPath)) {
                d = Drawable.createFromStream(is, null);
            }
            Bitmap original = ((BitmapDrawable) d).getBitmap();
            float width = Utils.getDimensionToPixel(getContext(), d.getIntrinsicWidth());
            float height = Utils.getDimensionToPixel(getContext(), d.getIntrinsicHeight());

            float sWidth = Utils.getDimensionToPixel(getContext(), 14f);
            float sHeight;

            // Fits the longer side to the converted 14 value and scales the other to keep the
            // aspect ratio. Example: converted sizes 40x20 with sWidth 28 give 28x14; 20x40 gives
            // sHeight 28 and sWidth 20*28/40 = 14.
            if(width >= height) {
                sHeight = height * sWidth / width;
            } else {
                sHeight = sWidth;
                sWidth = width * sWidth / height ;
            }

            mIconBitmap = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(original, (int)sWidth, (int)sHeight, true)).getBitmap();
            // createScaledBitmap returns the source itself when the size already matches, so the
            // original is recycled only when a new bitmap was made.
            if (mIconBitmap != original) {
                original.recycle();
            }

            // mIconTopPadding is not recomputed here; it changes only in onSizeChanged or when
            // drawView finds it zero.
            mIconRect = new RectF(0, 0, sWidth, sHeight);
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    public String getTitle(){
        return mTitle;
    }

    public boolean isEditMode(){
        return isEditor;
    }

    public boolean setEditMode(boolean editMode){
        isEditor = editMode;

        mDraggingDeltaX = 0;

        // In edit mode the background follows the hit rect, the chip's position in its parent;
        // leaving edit mode returns it to local coordinates. Clickable is turned off while editing
        // and back on after.
        if(isEditor){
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
     * Applies one drag move to mBackgroundRect. The dragged edge moves by deltaX; the other edge
     * shifts by how far the hit rect moved since the last call. Example: left-handle drag with
     * mRight 200 and hit right now 190 gives offset 10, so the right edge goes from 200 to 190
     * while left moves by deltaX. With no handle touched it only resyncs to the hit rect.
     */
    public void setDeltaX(int deltaX) {
        getHitRect(mHitRect);

        if(isTouchedRight) {
            //이전 사이즈 변경주걸 빼서 따로 처리한다.
            int offset = mLeft - mHitRect.left;

            mLeft = mHitRect.left;
            mDraggingDeltaX += deltaX;

            mBackgroundRect.left -= offset;
            mBackgroundRect.right += deltaX;
            // Clamping only updates mMinimumRect; mBackgroundRect keeps the raw size so later
            // deltas can bring it back in range. mMaximumRight is compared with and applied as a
            // width from the hit rect's left.
            if(mBackgroundRect.width() < MINIMUM_WIDTH) {
                mMinimumRect.set(mHitRect.left, mHitRect.top + mBackgroundStroke, mHitRect.left + MINIMUM_WIDTH, mHitRect.bottom - mBackgroundStroke);
            } else if(mBackgroundRect.width() > mMaximumRight) {
                mMinimumRect.set(mHitRect.left, mHitRect.top + mBackgroundStroke, mHitRect.left + mMaximumRight, mHitRect.bottom - mBackgroundStroke);
            }
        } else if(isTouchedLeft) {
            int offset = mRight - mHitRect.right;

            mRight = mHitRect.right;
            mDraggingDeltaX += deltaX;

            mBackgroundRect.right -= offset;
            mBackgroundRect.left += deltaX;
            if(mBackgroundRect.width() < MINIMUM_WIDTH) {
                mMinimumRect.set(mHitRect.right - MINIMUM_WIDTH, mHitRect.top + mBackgroundStroke, mHitRect.right, mHitRect.bottom - mBackgroundStroke);
            } else if(mBackgroundRect.left < mHitRect.left - mMinimumLeft) {
                mMinimumRect.set(mHitRect.left - mMinimumLeft, mHitRect.top + mBackgroundStroke, mHitRect.right, mHitRect.bottom - mBackgroundStroke);
            }
        } else {
            setBackgroundRect(mHitRect.left, mHitRect.top, mHitRect.right, mHitRect.bottom);

            mLeft = mHitRect.left;
            mRight = mHitRect.right;
        }
    }

    /**
     * Picks the handle under (x, y), which must be in the coordinates drawHandle used. Each area
     * is widened 10 px outward, and the left handle wins if both match.
     */
    public void touchDown(int x, int y) {
        Rect leftTouchArea = new Rect(mLHandle);
        leftTouchArea.left -= 10;
        Rect rightTouchArea = new Rect(mRHandle);
        rightTouchArea.right += 10;

        isTouchedLeft = false;
        isTouchedRight = false;
        if(leftTouchArea.contains(x,y)) {
            isTouchedLeft = true;
        } else if (rightTouchArea.contains(x, y)) {
            isTouchedRight = true;
        }
    }

    public void touchUp(){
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

    /**
     * Same three-way clamp test as drawView and drawHandle; keeping them identical makes the
     * reported width match what is drawn. Example: a raw width of 20 returns mMinimumRect's 30.
     */
    public int getCurrentWidth() {
        if(mBackgroundRect.width() < MINIMUM_WIDTH || (mBackgroundRect.width() > mMaximumRight && isTouchedRight) || (mBackgroundRect.left < mHitRect.left - mMinimumLeft && isTouchedLeft)) {
            LOG.d(TAG, "EditMode getCurrentWidth :" + mMinimumRect.width());
            return mMinimumRect.width();
        } else {
            LOG.e(TAG,"EditMode getCurrentWidth :" + String.valueOf((int) mBackgroundRect.width()));
            return (int) mBackgroundRect.width();
        }
    }

    /**
     * Insets top and bottom by the stroke. If the result is under MINIMUM_WIDTH, mMinimumRect is
     * anchored at left, e.g. left 100 and right 120 give a rect from 100 to 130; otherwise
     * mMinimumRect keeps its old value.
     */
    private void setBackgroundRect(int left, int top, int right, int bottom){
        mBackgroundRect.set(left, top + mBackgroundStroke, right, bottom - mBackgroundStroke);
        if (mBackgroundRect.width() < MINIMUM_WIDTH) {
            mMinimumRect.set(left, top + mBackgroundStroke, left + MINIMUM_WIDTH, bottom - mBackgroundStroke);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Centres the icon vertically: h 24 and an icon height of 10 give 7.
        mIconTopPadding = (h - mIconRect.height()) / 2f;

        // Runs in either mode, so a size change resets the background to local bounds.
        setBackgroundRect(0, 0, w, h);

        LOG.d(TAG, "onSizeChanged w:" + w + " h:" + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(isEditMode()) {
            // Nothing is drawn here in edit mode; the chip then appears only through calls to
            // drawView and drawHandle.
            canvas.drawColor(Color.TRANSPARENT);
        } else {
            drawView(canvas);
        }
    }

    public void drawView(Canvas canvas){
        canvas.save();
        int startIconLeft;
        if(mBackgroundRect.width() < MINIMUM_WIDTH || (mBackgroundRect.width() > mMaximumRight && isTouchedRight) || (mBackgroundRect.left < mHitRect.left - mMinimumLeft && isTouchedLeft)) {
            // The white rect, full view height and wider than the chip by the stroke on each side,
            // shows as a border around the coloured chip; clipping to it keeps the icon and text
            // inside.
            if(isEditMode() && isExpand) {
                LOG.i(TAG, "drawView canvas height:" + canvas.getHeight() + " mMinimumRect height:" + mMinimumRect.toShortString());
                RectF rectF = new RectF();
                rectF.set(mMinimumRect.left - mBackgroundStroke, 0, mMinimumRect.right + mBackgroundStroke, getHeight());
                canvas.drawRoundRect(rectF, mRounded, mRounded, mBackgroundEditorPaint);

                canvas.drawRoundRect(mMinimumRect.left, mMinimumRect.top, mMinimumRect.right, mMinimumRect.bottom, mRounded, mRounded, mBackgroundPaint);
                canvas.clipRect(rectF);
            } else {
                canvas.drawRoundRect(mMinimumRect.left, mMinimumRect.top, mMinimumRect.right, mMinimumRect.bottom, mRounded, mRounded, mBackgroundPaint);
                canvas.clipRect(mMinimumRect);
            }
            startIconLeft = mMinimumRect.left;
        } else {
            if(isEditMode() && isExpand) {
                RectF rectF = new RectF();
                rectF.set(mBackgroundRect.left - mBackgroundStroke, 0, mBackgroundRect.right + mBackgroundStroke, getHeight());
                canvas.drawRoundRect(rectF, mRounded, mRounded, mBackgroundEditorPaint);
                LOG.d(TAG, "drawView canvas height:" + canvas.getHeight() + " mMinimumRect height:" + mBackgroundRect.toShortString());

                canvas.drawRoundRect(mBackgroundRect, mRounded, mRounded, mBackgroundPaint);
                canvas.clipRect(rectF);
            } else {
                canvas.drawRoundRect(mBackgroundRect, mRounded, mRounded, mBackgroundPaint);
                canvas.clipRect(mBackgroundRect);
            }

            startIconLeft = (int)mBackgroundRect.left;
        }

        if(mIconBitmap != null && mIconRect != null && isExpand) {
            // Fallback when onSizeChanged has not set a padding or set it to zero.
            if(mIconTopPadding == 0) {
                mIconTopPadding = (getHeight() - mIconRect.height()) / 2f;
            }

            canvas.translate(startIconLeft + mIconLeftPadding, mIconTopPadding);
            canvas.drawBitmap(mIconBitmap, null, mIconRect, null);

            if(isText){
                // Moves right past the icon and its padding, then down by the text size; the -3
                // lifts the baseline 3 px above that point.
                float px = mIconRect.width() + mDrawablePadding;
                canvas.translate(px, mTextSize);
                canvas.drawText(mTitle, 0, -3, mTextPaint);
            }
        }

        // Undoes the translations and clip so the caller's canvas is unchanged afterwards.
        canvas.restore();
    }

    /**
     * Places each handle 4 px outside the drawn chip, clamped or raw, inset vertically by the
     * stroke on top of the rect's own inset, then draws the bitmaps; these positions are what
     * touchDown tests.
     */
    public void drawHandle(Canvas canvas, Bitmap lHandle, Bitmap rHandle){
        if(isExpand) {
            if (mBackgroundRect.width() < MINIMUM_WIDTH || (mBackgroundRect.width() > mMaximumRight && isTouchedRight) || (mBackgroundRect.left < mHitRect.left - mMinimumLeft && isTouchedLeft)) {
                mRHandle.set(mMinimumRect.right + 4, mMinimumRect.top + mBackgroundStroke, mMinimumRect.right + 4 + mHandleWidth, mMinimumRect.bottom - mBackgroundStroke);
                mLHandle.set(mMinimumRect.left - 4 - mHandleWidth, mMinimumRect.top + mBackgroundStroke, mMinimumRect.left - 4, mMinimumRect.bottom - mBackgroundStroke);
            } else {
                mRHandle.set((int) mBackgroundRect.right + 4, (int) mBackgroundRect.top + mBackgroundStroke, (int) mBackgroundRect.right + 4 + mHandleWidth, (int) mBackgroundRect.bottom - mBackgroundStroke);
                mLHandle.set((int) mBackgroundRect.left - 4 - mHandleWidth, (int) mBackgroundRect.top + mBackgroundStroke, (int) mBackgroundRect.left - 4, (int) mBackgroundRect.bottom - mBackgroundStroke);
            }

            if (rHandle != null && mRHandle != null) {
                canvas.drawBitmap(rHandle, null, mRHandle, mHandlePaint);
            }

            if (lHandle != null && mLHandle != null) {
                canvas.drawBitmap(lHandle, null, mLHandle, mHandlePaint);
            }
        }
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
        LOG.i(TAG,"expand:" + isExpand);
        invalidate();
    }
}
