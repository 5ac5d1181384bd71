/*
 * Draws a horizontal trim strip for a media file and lets the user drag handles over it, reporting
 * times in milliseconds. Video thumbnails are fetched with Glide on a background thread and handed
 * to the UI thread through mWeakHandler into mBitmapList, which onDraw lays out left to right.
 * Positions map to time through mProportion, the strip's pixels per millisecond, which
 * setDataSource and onSizeChanged recompute. setSeekTo turns times into handle rects, and
 * onTouchEvent turns drags back into leftTime, rightTime or centerTime and calls
 * OnTimeLineChangeListener. mType picks which handles, frame and shadow are drawn and how touches
 * are clamped.
 */
package com.cyrono.gommix.editors.functions.trimmer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.cyrono.gommix.R;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.utils.WeakHandler;

public class TrimView extends AppCompatSeekBar implements Handler.Callback {
    private static final String TAG = "TrimView";

    /**
     * Value is in milliseconds, the shortest span the handles may leave (see mMinimumWidth).
     */
    public static final int MINIMUM_TRIM_SECOND = 1000;
    /**
     * Converted to the pixel gap mMinimumWidth through mProportion; setDataSource resets it to
     * MINIMUM_TRIM_SECOND.
     */
    private int mMinimumTrimSecond = MINIMUM_TRIM_SECOND;


    private Bitmap mBitmapHandleL;
    private Bitmap mBitmapHandleR;

    /**
     * Handle bitmaps used while isDragging is set. In mType 1, onDraw puts the right-hand bitmaps
     * on the left handle and the left-hand ones on the right handle.
     */
    private Bitmap mBitmapHandleLS;
    private Bitmap mBitmapHandleRS;

    /**
     * Center handle bitmaps for mType 2. They are decoded once in init and are not recycled in
     * onDetachedFromWindow.
     */
    private Bitmap mBitmapHandleC;
    private Bitmap mBitmapHandleCS;

    private Bitmap mBitmapSelectedTime;
    private int mDefaultColor;
    private int mSelectedColor;

    /**
     * View width less both side paddings; handles and strip are laid out inside it, shifted right
     * by mViewLeftRightPadding.
     */
    private int mViewWidth;
    private int mViewHeight;
    private int mHandleWidth = 0;
    private int mHandleWidthHalf = 0;
    /**
     * Strip width between the two resting handle slots (mViewWidth minus two handle widths).
     * Thumbnails fill it, and mProportion maps it onto mMaxDuration.
     */
    private int mThumbViewWidth;
    private int mThumbViewHeight;
    private int mThumbViewTopBottom;
    private int mHandleTopBottom = 0;

    /**
     * Start and end times last passed to setSeekTo, kept so onSizeChanged can place the handles
     * again at the new scale.
     */
    private int mSeekTo;
    private int mSeekFrom;
    private long mMaxDuration;
    /**
     * Pixel width of mMinimumTrimSecond; for example 1000 ms at 0.01 px/ms is 10 px.
     */
    private float mMinimumWidth;
    /**
     * Strip pixels per millisecond, mThumbViewWidth / mMaxDuration; 940 px over 94000 ms gives
     * 0.01. It is 0 while the view has no width yet.
     */
    private float mProportion = 0;
    /**
     * Multiplies only the time shown in the drag bubble; the times reported to the listener are
     * not scaled.
     */
    private float mSpeedRatio = 1.f;

    /**
     * Set by setDataSource when the same source, offset and duration arrive again after layout, so
     * getBitmap keeps the current thumbnails.
     */
    private boolean alreadyThumbnail = false;

    private boolean isAudio = false;
    private String mVideoPath;
    /**
     * Millisecond offset of the shown range within the source: added to thumbnail frame times and
     * to times in onChanged, and subtracted from the times given to setSeekTo.
     */
    private int mDividedOffset = 0;
    private int mViewLeftRightPadding;

    private int mSelectedTopPadding;
    private int mSelectedLeftPadding;
    private int mSelectedTimeWidth;
    private int mSelectedTimeHeight;

    /**
     * Thumbnails keyed 0, 1, 2 and so on in strip order; written only on the UI thread through
     * putThumbnail.
     */
    private LongSparseArray<Bitmap> mBitmapList = new LongSparseArray<>();
    private WeakHandler<TrimView> mWeakHandler = new WeakHandler<>(this);
    private RectF mLeftHandleRect;
    private RectF mRightHandleRect;
    private RectF mProgressBarRect;
    private RectF mSelectedTimeRect;

    /**
     * Touch point of ACTION_DOWN; ACTION_MOVE adds x - touchX to the handle edge saved in
     * beforeLeftX, beforeRightX or beforeCenterLeftX.
     */
    private float touchX = 0;
    private float touchY = 0;
    private float beforeLeftX = 0;
    private float beforeRightX = 0;
    private float beforeCenterLeftX = 0;
    /**
     * Which part ACTION_DOWN hit; ACTION_UP and ACTION_CANCEL clear all four.
     */
    private boolean handleLeft = false;
    private boolean handleRight = false;
    private boolean handleCenter = false;
    private boolean handleProgress = false;
    private boolean isDragging = false;
    /**
     * For mType 1, the side of the cut-out range that the slider touch last fell on. Only
     * touchProgress sets them, and they persist across gestures.
     */
    private boolean leftHang;
    private boolean rightHang;

    /**
     * Handle times in ms from the strip start, without mDividedOffset.
     */
    private int leftTime;
    private int rightTime;
    private int centerTime;

    private long mCurrentPosition;
    private OnTimeLineChangeListener mOnTimeLineChangeListener;

    // 0: left/right handles keep the range between them, 1: the range between the handles is cut out, 2: single center handle
    private int mType;
    private Paint mBackgroundFramePaint;
    private RectF mBgFrameRect;
    private RectF mBgFrameRectT;
    private RectF mBgFrameRectL;
    private RectF mBgFrameRectR;
    private RectF mCenterHandleRect;

    private Paint mShadowPaint;
    private int mSlideBarWidth = 0;
    private int mSlideBarWidthHalf = 0;
    private Bitmap mBitmapSliderBar;

    /**
     * startTime is subtracted from the times given to setSeekTo when it is positive.
     */
    private int startTime;
    private int endTime;
    private Paint mSelectedTimePaint;

    public TrimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TrimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The sizes set here are the video layout; setAudio replaces them with the audio layout.
     */
    private void init() {
        mHandleWidth = Utils.getDimensionToPixel(getContext(), 20);
        mHandleWidthHalf = mHandleWidth / 2;


        mSlideBarWidth = Utils.getDimensionToPixel(getContext(), 9);
        mSlideBarWidthHalf = mSlideBarWidth / 2;
        mThumbViewTopBottom = Utils.getDimensionToPixel(getContext(), 5);
        mHandleTopBottom = Utils.getDimensionToPixel(getContext(), 4);

        mSelectedTopPadding = Utils.getDimensionToPixel(getContext(), 30);
        mSelectedLeftPadding = Utils.getDimensionToPixel(getContext(), 12);
        mSelectedTimeWidth = Utils.getDimensionToPixel(getContext(), 50);
        mSelectedTimeHeight = Utils.getDimensionToPixel(getContext(), 29);

        mViewLeftRightPadding = Utils.getDimensionToPixel(getContext(), 10);

        // Decoded here once, unlike the other handle bitmaps, which are decoded on each attach.
        mBitmapHandleC = BitmapFactory.decodeResource(getResources(), R.drawable.handle_cut_n);
        mBitmapHandleCS = BitmapFactory.decodeResource(getResources(), R.drawable.handle_cut_s);

        mDefaultColor = ContextCompat.getColor(getContext(), R.color.SteelGrey_100_44474B);
        mSelectedColor = Color.WHITE;
    }

    /**
     * onChanged gets handle times plus mDividedOffset during a drag. onProgress gets the slider
     * time from the strip start, without the offset. onEnd gets whether the left handle was held.
     */
    public interface OnTimeLineChangeListener {
        void onChanged(int start, int end, boolean isLeftChanged);

        void onProgress(int p);

        void onEnd(boolean isLeftChanged);
    }

    public void setOnTimeLineChangeListener(OnTimeLineChangeListener listener) {
        mOnTimeLineChangeListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Decoded on every attach, because onDetachedFromWindow recycles them; only onDraw uses
        // them.
        mBitmapHandleL = BitmapFactory.decodeResource(getResources(), R.drawable.handle_n_l);
        mBitmapHandleR = BitmapFactory.decodeResource(getResources(), R.drawable.handle_n_r);

        mBitmapHandleLS = BitmapFactory.decodeResource(getResources(), R.drawable.handle_s_l);
        mBitmapHandleRS = BitmapFactory.decodeResource(getResources(), R.drawable.handle_s_r);

        mBitmapSliderBar = BitmapFactory.decodeResource(getResources(), R.drawable.slider_bar);
        mBitmapSelectedTime = BitmapFactory.decodeResource(getResources(), R.drawable.img_select_time);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The bitmaps decoded in onAttachedToWindow are recycled and nulled here.
        if (mBitmapHandleL != null) {
            mBitmapHandleL.recycle();
            mBitmapHandleL = null;
        }
        if (mBitmapHandleR != null) {
            mBitmapHandleR.recycle();
            mBitmapHandleR = null;
        }

        if (mBitmapHandleLS != null) {
            mBitmapHandleLS.recycle();
            mBitmapHandleLS = null;
        }
        if (mBitmapHandleRS != null) {
            mBitmapHandleRS.recycle();
            mBitmapHandleRS = null;
        }

        if (mBitmapSliderBar != null) {
            mBitmapSliderBar.recycle();
            mBitmapSliderBar = null;
        }

        if (mBitmapSelectedTime != null) {
            mBitmapSelectedTime.recycle();
            mBitmapSelectedTime = null;
        }

        if (mBitmapList != null) {
            mBitmapList.clear();
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only a width change rescales; a change in height alone keeps the old rects and scale.
        if (w != oldw) {
            mViewWidth = w - (2 * mViewLeftRightPadding);
            mViewHeight = h;

            mThumbViewWidth = mViewWidth - (2 * mHandleWidth);
            mThumbViewHeight = h;

            // Recomputed here because setDataSource may have run while mThumbViewWidth was still
            // 0.
            mProportion = mThumbViewWidth / (mMaxDuration * 1.f);
            mMinimumWidth = mMinimumTrimSecond * mProportion;
            LOG.d(TAG, "w:" + w + "x" + h + " mThumbViewWidth:" + mThumbViewWidth + " mMinimumWidth:" + mMinimumWidth);

            // The rects must exist before setSeekTo can move them. setSeekTo then places the
            // handles again from mSeekTo and mSeekFrom at the new scale.
            setRects();
            getBitmap(getContext(), mThumbViewWidth);

            setSeekTo(mSeekTo, mSeekFrom, startTime, endTime);
        }
    }

    /**
     * Builds the resting layout: the frame spans the strip, the handles sit just outside it on
     * each side, and the center handle starts mid-view. Paints are created only the first time, so
     * a later size change keeps whatever frame color touch handling has set.
     */
    private void setRects() {
        LOG.i(TAG, "setRects");

        int strokeWidth = Utils.getDimensionToPixel(getContext(), 2);
        // Inset by half the stroke width so the 2 dp stroke of mBackgroundFramePaint stays within
        // the handle height.
        mBgFrameRect = new RectF(mViewLeftRightPadding + mHandleWidth,
                mSelectedTopPadding + mHandleTopBottom + strokeWidth / 2,
                (mViewWidth - mHandleWidth) + mViewLeftRightPadding,
                mThumbViewHeight - mHandleTopBottom - strokeWidth / 2
        );

        // Copies for the frame shapes: T spans the kept range in mType 0, while L and R span the
        // two kept ends in mType 1.
        mBgFrameRectT = new RectF(mBgFrameRect);
        mBgFrameRectL = new RectF(mBgFrameRect);
        mBgFrameRectR = new RectF(mBgFrameRect);

        mLeftHandleRect = new RectF(mViewLeftRightPadding,
                mSelectedTopPadding + mHandleTopBottom,
                mHandleWidth + mViewLeftRightPadding,
                mThumbViewHeight - mHandleTopBottom
        );

        mRightHandleRect = new RectF((mViewWidth - mHandleWidth) + mViewLeftRightPadding,
                mSelectedTopPadding + mHandleTopBottom,
                mViewWidth + mViewLeftRightPadding,
                mThumbViewHeight - mHandleTopBottom
        );

        mCenterHandleRect = new RectF((mViewWidth / 2) - mHandleWidthHalf,
                mSelectedTopPadding,
                (mViewWidth / 2) + mHandleWidthHalf,
                mThumbViewHeight
        );

        // Zero width until setSeekTo or setCurrentPosition places the slider bar.
        mProgressBarRect = new RectF(0, mSelectedTopPadding, 0, mThumbViewHeight);
        // Only the bubble's size is set here; onTouchEvent positions it next to the dragged
        // handle.
        mSelectedTimeRect = new RectF(0, 0, mSelectedTimeWidth, mSelectedTimeHeight);

        if (mBackgroundFramePaint == null) {
            mBackgroundFramePaint = new Paint();
            mBackgroundFramePaint.setColor(mDefaultColor);
            mBackgroundFramePaint.setStrokeWidth(Utils.getDimensionToPixel(getContext(), 2));
            mBackgroundFramePaint.setStyle(Paint.Style.STROKE);
        }

        if (mShadowPaint == null) {
            mShadowPaint = new Paint();
            mShadowPaint.setColor(Color.BLACK);
            mShadowPaint.setAlpha(127);
            mShadowPaint.setStyle(Paint.Style.FILL);
        }

        if (mSelectedTimePaint == null) {
            mSelectedTimePaint = new Paint();
            mSelectedTimePaint.setColor(Color.WHITE);
            mSelectedTimePaint.setTextSize(Utils.getDimensionToPixel(getContext(), 11));
            mSelectedTimePaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.nanumsquareroundbr));
            mSelectedTimePaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    private void getBitmap(Context context, final int viewWidth) {
        // Runs only with a path, only for video, and only when setDataSource did not mark the
        // current thumbnails as reusable.
        if (!TextUtils.isEmpty(mVideoPath) && !alreadyThumbnail && !isAudio) {
            // Each fetch fills its own list, so thumbnails of an earlier source or width never mix
            // in.
            final LongSparseArray<Bitmap> bitmapList = mBitmapList = new LongSparseArray<>();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Thumbnails have a 2:3 aspect; the last one is narrowed to the remaining width
                    int thumbnailHeight = (mThumbViewHeight - (2 * mThumbViewTopBottom)) - mSelectedTopPadding;
                    int thumbnailWidth = (int) (thumbnailHeight / 1.5f);
                    int numThumbs = (int) Math.ceil(viewWidth / (float) thumbnailWidth);

                    // Each thumbnail stands for an equal slice of mMaxDuration; thumbnail i shows
                    // the frame at mDividedOffset + i * duration ms.
                    long duration = mMaxDuration / numThumbs;
                    LOG.i(TAG, "numThumbs:" + numThumbs + " mProportion:" + mProportion + " mMinimumWidth:" + mMinimumWidth + " mMaxDuration:" + mMaxDuration + " viewWidth:" + viewWidth + " duration:" + (viewWidth / mProportion));
                    int lastViewWidth = 0;
                    for (int i = 0; i < numThumbs; i++) {
                        int width = thumbnailWidth + lastViewWidth;
                        try {
                            // With 23 thumbnails of 40 px already placed (920 px), the next would
                            // end at 960 > 940, so it is cut to 20 px.
                            if (width > mThumbViewWidth) {
                                thumbnailWidth = mThumbViewWidth - lastViewWidth;
                            }
                            // get() blocks until Glide has decoded the frame, which is why this
                            // runs on its own thread. frame() takes microseconds, hence the * 1000
                            // on the millisecond time.
                            Bitmap bitmap = Glide.with(context)
                                    .asBitmap()
                                    .load(mVideoPath)
                                    .override(thumbnailWidth, thumbnailHeight)
                                    .centerCrop()
                                    .frame((mDividedOffset + (i * duration)) * 1000L)
                                    .submit()
                                    .get();

                            // Keyed by index. A failed frame gets a blank bitmap of the same size,
                            // so the later thumbnails keep their places.
                            putThumbnail(bitmapList, i, bitmap);
                            lastViewWidth += thumbnailWidth;
                        } catch (Exception e) {
                            e.printStackTrace();
                            putThumbnail(bitmapList, i, Bitmap.createBitmap(thumbnailWidth, thumbnailHeight, Bitmap.Config.ARGB_8888));
                            lastViewWidth += thumbnailWidth;
                        }
                    }
                }
            });
            thread.start();
        }
    }


    /**
     * Stores a fetched thumbnail on the UI thread, where onDraw reads the list, and repaints. A
     * list that a newer fetch has replaced is left alone.
     */
    private void putThumbnail(LongSparseArray<Bitmap> bitmapList, int index, Bitmap bitmap) {
        mWeakHandler.post(() -> {
            if (bitmapList == mBitmapList) {
                bitmapList.put(index, bitmap);
                invalidate();
            }
        });
    }

    /**
     * Switches to the audio sizes, which setRects reads from onSizeChanged. Rects built earlier
     * keep the old sizes until the width changes again. Setting isAudio also stops getBitmap from
     * fetching thumbnails.
     */
    public void setAudio(boolean audio) {
        isAudio = audio;

        mHandleWidth = Utils.getDimensionToPixel(getContext(), 18);
        mHandleWidthHalf = mHandleWidth / 2;

        mSlideBarWidth = Utils.getDimensionToPixel(getContext(), 9);
        mSlideBarWidthHalf = mSlideBarWidth / 2;

        mThumbViewTopBottom = Utils.getDimensionToPixel(getContext(), 4);
        mHandleTopBottom = Utils.getDimensionToPixel(getContext(), 3);

        mSelectedTopPadding = Utils.getDimensionToPixel(getContext(), 29);
        mSelectedLeftPadding = Utils.getDimensionToPixel(getContext(), 12);
        mSelectedTimeWidth = Utils.getDimensionToPixel(getContext(), 50);
        mSelectedTimeHeight = Utils.getDimensionToPixel(getContext(), 29);

        mViewLeftRightPadding = Utils.getDimensionToPixel(getContext(), 12);
    }

    public void setDataSource(String videoPath, int duration) {
        setDataSource(videoPath, duration, 1.f, 0);
    }

    /**
     * ratio becomes mSpeedRatio and divideStartTime becomes mDividedOffset.
     */
    public void setDataSource(String videoPath, int duration, float ratio, int divideStartTime) {
        // Compared against the previous values before they are overwritten below. mThumbViewWidth
        // > 0 means thumbnails could already have been fetched for this layout.
        if (!TextUtils.isEmpty(mVideoPath) && mVideoPath.equals(videoPath) &&
                mDividedOffset == divideStartTime &&
                mMaxDuration == duration &&
                mThumbViewWidth > 0) {
            alreadyThumbnail = true;
        } else {
            alreadyThumbnail = false;
            // A new source drops the old thumbnails at once, so onDraw does not show them while
            // the new ones load.
            mBitmapList.clear();
        }

        mVideoPath = videoPath;
        mMaxDuration = (long) (duration * 1.f);
        mProportion = mThumbViewWidth / (mMaxDuration * 1.f);
        mMinimumTrimSecond = MINIMUM_TRIM_SECOND;
        // While mThumbViewWidth is 0, mProportion and mMinimumWidth come out 0 here; onSizeChanged
        // recomputes both.
        mMinimumWidth = mMinimumTrimSecond * mProportion;
        mSpeedRatio = ratio;

        LOG.i(TAG, "setDataSource duration:" + duration + " mThumbViewWidth:" + mThumbViewWidth + " mMaxDuration:" + mMaxDuration + " mMinimumWidth:" + mMinimumWidth + " mProportion:" + mProportion + " divideStartTime:" + divideStartTime + " alreadyThumbnail:" + alreadyThumbnail);
        // Set before getBitmap, whose thread reads it for the frame times.
        mDividedOffset = divideStartTime;

        // If the view has no width yet, onSizeChanged starts the fetch instead.
        if (mThumbViewWidth > 0) {
            getBitmap(getContext(), mThumbViewWidth);
        }
    }

    /**
     * Read by setSeekTo, drawing and touch handling. Setting it before setSeekTo gives the handles
     * the matching offsets.
     */
    public void setType(int type) {
        mType = type;
    }

    public void setSeekTo(int start, int end) {
        setSeekTo(start, end, 0, 0);
    }

    /**
     * Places handles from times that include mDividedOffset, at x = padding + (time -
     * mDividedOffset) * mProportion. Example with 10 px padding, 20 px handles, 0.01 px/ms and no
     * offset: start 10000 puts the left handle at 110 to 130, so its right edge meets the strip
     * point for 10000 ms (10 + 20 + 100 = 130).
     */
    public void setSeekTo(int start, int end, int startTime, int endTime) {
        mSeekTo = start;
        mSeekFrom = end;

        leftTime = mSeekTo;
        rightTime = mSeekFrom;

        this.startTime = startTime;
        this.endTime = endTime;

        LOG.i(TAG, "setSeekTo - 1 start:" + mSeekTo + " from:" + mSeekFrom + " mDividedOffset:" + mDividedOffset + " startTime:" + startTime + " endTime:" + endTime + " leftTime:" + leftTime + " rightTime:" + rightTime);
        // leftTime and rightTime become relative to startTime; with startTime 0 they keep the
        // given values.
        if (startTime > 0) {
            leftTime -= startTime;
            rightTime -= startTime;
        }
        LOG.i(TAG, "setSeekTo - 2 start:" + mSeekTo + " from:" + mSeekFrom + " mDividedOffset:" + mDividedOffset + " startTime:" + startTime + " endTime:" + endTime + " leftTime:" + leftTime + " rightTime:" + rightTime);
        if (mLeftHandleRect != null) {
            mLeftHandleRect.left = mViewLeftRightPadding + Math.round((mSeekTo - mDividedOffset) * mProportion);
            // In mType 1 the left handle moves one handle width right, so its left edge rather
            // than its right marks the start. The right handle below moves left, so its right edge
            // marks the end.
            if (mType == 1) {
                mLeftHandleRect.left += mHandleWidth;
            }
            mLeftHandleRect.right = mLeftHandleRect.left + mHandleWidth;
            mBgFrameRectT.left = mLeftHandleRect.right;
        }

        if (mRightHandleRect != null) {
            // The extra mHandleWidth puts the right handle's left edge on the strip point of the
            // end time.
            mRightHandleRect.left = mViewLeftRightPadding + Math.round((mSeekFrom - mDividedOffset) * mProportion) + mHandleWidth;
            if (mType == 1) {
                mRightHandleRect.left -= mHandleWidth;
            }
            mRightHandleRect.right = mRightHandleRect.left + mHandleWidth;
            mBgFrameRectT.right = mRightHandleRect.left;
        }

        if (mType == 2) {
            if (mCenterHandleRect != null) {
                // Adding half a handle width centers the handle on the strip point of the start
                // time.
                mCenterHandleRect.left = mViewLeftRightPadding + Math.round((mSeekTo - mDividedOffset) * mProportion) + mHandleWidthHalf;
                mCenterHandleRect.right = mCenterHandleRect.left + mHandleWidth;
            }
        }

        if (mProgressBarRect != null) {
            mProgressBarRect.left = 0;
            mProgressBarRect.right = 0;
        }

        if (mLeftHandleRect != null && mRightHandleRect != null) {
            LOG.i(TAG, "mLeftHandleRect:" + mLeftHandleRect + " rightHandleRect:" + mRightHandleRect + " mBgFrameRect:" + mBgFrameRect.toShortString() + " mProportion:" + mProportion);

            if (mBgFrameRect != null) {
                if (mType == 0) {
                    mBgFrameRectT.left = mLeftHandleRect.right;
                    mBgFrameRectT.right = mRightHandleRect.left;

                } else if (mType == 1) {
                    mBgFrameRectL.left = mBgFrameRect.left;
                    mBgFrameRectL.right = mLeftHandleRect.left;

                    mBgFrameRectR.left = mRightHandleRect.right;
                    mBgFrameRectR.right = mBgFrameRect.right;
                }
            }
        }
        if (mProgressBarRect != null) {
            if (mType == 0) {
                // mType 0 parks the slider bar at the left handle; the other types put it at the
                // strip start.
                setCurrentPosition(leftTime);
            } else if (mType == 1) {
                setCurrentPosition(0);
            } else {
                setCurrentPosition(0);
            }
        }

        invalidate();
    }

    /**
     * pos is in ms from the strip start, and the bar is centered on that point. The bar stays
     * where it is while a side handle is held, but invalidate runs either way.
     */
    public void setCurrentPosition(int pos) {
        if (mProgressBarRect != null) {
            if (!handleLeft && !handleRight) {
                int left = Math.round(pos * mProportion);
                mProgressBarRect.left = left + mHandleWidth + mViewLeftRightPadding - mSlideBarWidthHalf;
                mProgressBarRect.right = mProgressBarRect.left + mSlideBarWidth;
            }
        }
        invalidate();
    }

    @Override
    public boolean handleMessage(Message msg) {
        invalidate();
        return false;
    }

    /**
     * Darkens the strip outside the kept part. In mType 0 that is the area beyond each handle; in
     * mType 1 it is the cut-out range from the left handle's left edge to the right handle's right
     * edge. mType 2 draws no shadow.
     */
    private void drawShadow(Canvas canvas) {
        if (mLeftHandleRect != null && mRightHandleRect != null) {
            if (mType == 0) {
                RectF rectShadowStart = new RectF(
                        mHandleWidth + mViewLeftRightPadding,
                        mSelectedTopPadding + mThumbViewTopBottom,
                        mLeftHandleRect.right,
                        mThumbViewHeight - mThumbViewTopBottom
                );
                canvas.drawRect(rectShadowStart, mShadowPaint);
                // Starts half a handle inside the right handle, so the shadow runs beneath it.
                RectF rectShadowEnd = new RectF(
                        mRightHandleRect.right - mHandleWidthHalf,
                        mSelectedTopPadding + mThumbViewTopBottom,
                        mViewWidth - mHandleWidth + mViewLeftRightPadding,
                        mThumbViewHeight - mThumbViewTopBottom
                );
                canvas.drawRect(rectShadowEnd, mShadowPaint);
            } else if (mType == 1) {
                RectF rectShadowCenter = new RectF(
                        mLeftHandleRect.left,
                        mSelectedTopPadding + mThumbViewTopBottom,
                        mRightHandleRect.right,
                        mThumbViewHeight - mThumbViewTopBottom
                );
                canvas.drawRect(rectShadowCenter, mShadowPaint);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmapList != null && mBitmapList.size() > 0) {
            int size = mBitmapList.size();

            int left = 0;
            for (int i = 0; i < size; i++) {
                // get(i) looks up by key. The keys are thumbnail indices, so this walks them in
                // strip order, and each bitmap starts where the previous one ended.
                Bitmap bitmap = mBitmapList.get(i);
                if (bitmap != null) {
                    int bitmapX = mHandleWidth + left;

                    int lastWidth = bitmap.getWidth();
                    if (!bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, mViewLeftRightPadding + bitmapX, mSelectedTopPadding + mThumbViewTopBottom, null);
                        left += lastWidth;
                    }
                }
            }
        }

        if (mType == 0) {
            if (mBgFrameRectT != null) {
                canvas.drawRect(mBgFrameRectT, mBackgroundFramePaint);
            }
        } else if (mType == 1) {
            if (mBgFrameRectL != null && mBgFrameRectR != null) {
                canvas.drawRect(mBgFrameRectL, mBackgroundFramePaint);
                canvas.drawRect(mBgFrameRectR, mBackgroundFramePaint);
            }
        }

        drawShadow(canvas);

        if (mLeftHandleRect != null) {
            if (mType == 0) {
                canvas.drawBitmap(isDragging ? mBitmapHandleLS : mBitmapHandleL, null, mLeftHandleRect, null);
            } else if (mType == 1) {
                canvas.drawBitmap(isDragging ? mBitmapHandleRS : mBitmapHandleR, null, mLeftHandleRect, null);
            }
        }
        if (mRightHandleRect != null) {
            if (mType == 0) {
                canvas.drawBitmap(isDragging ? mBitmapHandleRS : mBitmapHandleR, null, mRightHandleRect, null);
            } else if (mType == 1) {
                canvas.drawBitmap(isDragging ? mBitmapHandleLS : mBitmapHandleL, null, mRightHandleRect, null);
            }
        }

        if (mCenterHandleRect != null) {
            if (mType == 2) {
                canvas.drawBitmap(isDragging ? mBitmapHandleCS : mBitmapHandleC, null, mCenterHandleRect, null);
            }
        }

        if (mSelectedTimeRect != null) {
            // The bubble shows only while a handle is dragged. ACTION_DOWN collapses its rect to
            // zero width, so centerX stays 0 and nothing is drawn until the first ACTION_MOVE
            // places it.
            if ((handleLeft || handleRight || handleCenter) && isDragging) {
                int centerX = (int) mSelectedTimeRect.centerX();
                int centerY = (int) mSelectedTimeRect.centerY();
                if (centerX > 0) {
                    canvas.drawBitmap(mBitmapSelectedTime, null, mSelectedTimeRect, null);
                    // The shown time is the held handle's time times mSpeedRatio: 10000 ms at
                    // ratio 0.5 shows 5000 ms.
                    canvas.drawText(Utils.formatDuration(Math.round((handleLeft ? leftTime : handleRight ? rightTime : centerTime) * mSpeedRatio), true, true), centerX, centerY, mSelectedTimePaint);
                }
            }
        }

        // The slider bar is hidden while any handle is held.
        if (mProgressBarRect != null && !handleLeft && !handleRight && !handleCenter) {
            LOG.i(TAG, "ProgressBar:" + mProgressBarRect);
            canvas.drawBitmap(mBitmapSliderBar, null, mProgressBarRect, null);
        }

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                // In mType 2 only the center handle can be grabbed, and anywhere else moves the
                // slider bar. Grabbing the handle also reports its time through onProgress.
                if (mType == 2) {
                    if (mCenterHandleRect.contains(touchX, touchY)) {
                        handleLeft = false;
                        handleRight = false;
                        handleCenter = true;
                        beforeCenterLeftX = mCenterHandleRect.left;
                        touchProgress(mCenterHandleRect.centerX(), true);
                    } else {
                        handleProgress = true;
                        touchProgress(touchX, true);
                    }
                } else {
                    // The left handle is checked first, so where the two overlap the left one is
                    // taken.
                    if (mLeftHandleRect.contains(touchX, touchY)) {
                        handleLeft = true;
                        beforeLeftX = mLeftHandleRect.left;
                    } else if (mRightHandleRect.contains(touchX, touchY)) {
                        handleRight = true;
                        beforeRightX = mRightHandleRect.left;
                    } else {
                        handleProgress = true;
                        touchProgress(touchX, true);
                    }
                }
                // Collapses the bubble so onDraw hides it until the first move.
                mSelectedTimeRect.left = 0;
                mSelectedTimeRect.right = 0;
                // The frame turns white while touched; ACTION_UP and ACTION_CANCEL restore
                // mDefaultColor.
                mBackgroundFramePaint.setColor(mSelectedColor);
                isDragging = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onEnd follows a handle drag. A plain slider touch ends without it, except for
                // audio, where every gesture reports it. handleLeft is read before the flags are
                // cleared below.
                if (!handleProgress || isAudio) {
                    if (mOnTimeLineChangeListener != null) {
                        mOnTimeLineChangeListener.onEnd(handleLeft);
                    }
                }
                handleLeft = false;
                handleRight = false;
                handleCenter = false;
                handleProgress = false;
                mSelectedTimeRect.left = 0;
                mSelectedTimeRect.right = 0;
                mBackgroundFramePaint.setColor(mDefaultColor);
                isDragging = false;

                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Types 1 and 2 keep handles mHandleWidth + mMinimumWidth from the outer edges. In
                // type 1 this keeps leftTime at 1000 ms or more and rightTime at mMaxDuration -
                // 1000 or less.
                float barTo = mType == 0 ? 0 : (mHandleWidth + mMinimumWidth);
                float x = event.getX();

                if (handleLeft || handleRight) {
                    if (handleLeft) {
                        // The new left edge is the edge at ACTION_DOWN plus the finger's travel.
                        float leftX = beforeLeftX + (x - touchX);

                        if (leftX < (mViewLeftRightPadding + barTo)) {
                            leftX = (mViewLeftRightPadding + barTo);
                        } else {
                            if (mType == 1) {
                                // In mType 1 the left handle may slide as far as the right
                                // handle's right edge.
                                if (leftX > mRightHandleRect.right) {
                                    leftX = mRightHandleRect.right;
                                }
                            } else {
                                // Type 0 keeps at least mMinimumWidth of strip between the
                                // handles, so rightTime - leftTime stays at least
                                // mMinimumTrimSecond. When there is not even that much room, the
                                // outer bound wins.
                                if (leftX > ((mRightHandleRect.left) - mHandleWidth - mMinimumWidth)) {
                                    leftX = (mRightHandleRect.left) - mHandleWidth - mMinimumWidth;
                                    if (leftX < (mViewLeftRightPadding + barTo)) {
                                        leftX = (mViewLeftRightPadding + barTo);
                                    }
                                }
                            }
                        }

                        // Final bound for every type, applied after the outer bound.
                        if (leftX > mRightHandleRect.right) {
                            leftX = mRightHandleRect.right;
                        }

                        mLeftHandleRect.left = leftX;
                        mLeftHandleRect.right = mLeftHandleRect.left + mHandleWidth;

                        mSelectedTimeRect.left = (mLeftHandleRect.left - mSelectedLeftPadding);
                        mSelectedTimeRect.right = mSelectedTimeRect.left + mSelectedTimeWidth;

                        if (mType == 0) {
                            mBgFrameRectT.left = mLeftHandleRect.right;
                        } else if (mType == 1) {
                            mBgFrameRectL.right = mLeftHandleRect.left;
                        }

                    } else {
                        float rightX = beforeRightX + (x - touchX);

                        // The outer bound is the right handle's resting left edge, less barTo in
                        // types 1 and 2.
                        if (rightX > ((mViewWidth - mHandleWidth + mViewLeftRightPadding) - barTo)) {
                            rightX = (mViewWidth - mHandleWidth + mViewLeftRightPadding) - barTo;
                        } else {
                            if (mType == 1) {
                                // In mType 1 the right handle may pass the left handle's left edge
                                // by one handle width.
                                if (rightX < (mLeftHandleRect.left - mHandleWidth)) {
                                    rightX = (mLeftHandleRect.left - mHandleWidth);
                                }
                            } else {
                                if (rightX < mLeftHandleRect.right + mMinimumWidth) {
                                    rightX = (mLeftHandleRect.right + mMinimumWidth);
                                    if (rightX > ((mViewWidth - mHandleWidth + mViewLeftRightPadding) - barTo)) {
                                        rightX = (mViewWidth - mHandleWidth + mViewLeftRightPadding) - barTo;
                                    }
                                }
                            }
                        }

                        if (rightX < (mLeftHandleRect.left - mHandleWidth)) {
                            rightX = (mLeftHandleRect.left - mHandleWidth);
                        }

                        mRightHandleRect.left = rightX;
                        mRightHandleRect.right = mRightHandleRect.left + mHandleWidth;
                        mSelectedTimeRect.left = (mRightHandleRect.left - (mSelectedLeftPadding * 2));
                        mSelectedTimeRect.right = mSelectedTimeRect.left + mSelectedTimeWidth;

                        if (mType == 0) {
                            mBgFrameRectT.right = mRightHandleRect.left;
                        } else if (mType == 1) {
                            mBgFrameRectR.left = mRightHandleRect.right;
                        }
                    }

                    // Inverts setSeekTo's placement. Example with 10 px padding, 20 px handles and
                    // 0.01 px/ms in mType 0: a left handle at 110 gives (110 - 10) / 0.01 = 10000
                    // ms, and a right handle at 530 gives (530 - 20 - 10) / 0.01 = 50000 ms. The
                    // times must be set before touchProgress, which clamps against them.
                    leftTime = Math.round((((mLeftHandleRect.left - mViewLeftRightPadding) - (mType == 1 ? mHandleWidth : 0)) / mProportion));
                    rightTime = Math.round((((mRightHandleRect.left - mHandleWidth - mViewLeftRightPadding) + (mType == 1 ? mHandleWidth : 0)) / mProportion));

                    // For mType 1 the bar goes to the strip start after a left drag and to the
                    // right handle's right edge (rightTime) after a right drag. For the other
                    // types it goes to the left handle (leftTime). isSet false means onProgress is
                    // not called.
                    if (handleLeft || handleRight) {
                        if (mType == 1) {
                            if (handleLeft) {
                                touchProgress(mBgFrameRect.left, false);
                            } else {
                                touchProgress(mRightHandleRect.right, false);
                            }
                        } else {
                            touchProgress(mLeftHandleRect.right, false);
                        }
                    }

                    invalidate();

                    // Both times are reported with mDividedOffset added, on every move.
                    if (mOnTimeLineChangeListener != null) {
                        mOnTimeLineChangeListener.onChanged(leftTime + mDividedOffset, rightTime + mDividedOffset, handleLeft);
                    }
                } else if (handleCenter) {
                    float leftX = beforeCenterLeftX + (x - touchX);

                    // Keeps the center point at least mMinimumWidth (1000 ms) in from either end
                    // of the strip.
                    if (leftX < (mViewLeftRightPadding + mHandleWidthHalf + mMinimumWidth)) {
                        leftX = (mViewLeftRightPadding + mHandleWidthHalf + mMinimumWidth);
                        LOG.e(TAG, "centerX < mViewLeftRightPadding " + leftX + " < " + (mViewLeftRightPadding));
                    } else {
                        if (leftX > ((mViewWidth - mViewLeftRightPadding * 2) + mHandleWidthHalf - mMinimumWidth)) {
                            leftX = (mViewWidth - mViewLeftRightPadding * 2) + mHandleWidthHalf - mMinimumWidth;
                            LOG.e(TAG, "centerX > mViewWidth " + leftX + " < " + (mViewWidth - mViewLeftRightPadding * 2 + mHandleWidthHalf));
                        } else {
                            LOG.i(TAG, "centerX:" + leftX);
                        }
                    }

                    mCenterHandleRect.left = leftX;
                    mCenterHandleRect.right = mCenterHandleRect.left + mHandleWidth;
                    mSelectedTimeRect.left = (mCenterHandleRect.centerX() - (mSelectedLeftPadding * 2));
                    mSelectedTimeRect.right = mSelectedTimeRect.left + mSelectedTimeWidth;
                    // The handle's left edge less padding and half a handle gives the strip point:
                    // an edge at padding + half + 100 px is 10000 ms at 0.01 px/ms. touchProgress
                    // on centerX lands on the same time.
                    centerTime = Math.round(((mCenterHandleRect.left - mViewLeftRightPadding - mHandleWidthHalf) / mProportion));

                    touchProgress(mCenterHandleRect.centerX(), false);
                    invalidate();

                    if (mOnTimeLineChangeListener != null) {
                        // Both arguments carry centerTime, and handleLeft is false here.
                        mOnTimeLineChangeListener.onChanged(centerTime + mDividedOffset, centerTime + mDividedOffset, handleLeft);
                    }
                } else if (handleProgress) {
                    // A slider drag reports every move through onProgress.
                    touchProgress(x, true);
                }
                break;
        }
        return true;
    }

    /**
     * Turns an x position into ms from the strip start and clamps it by mType. It then moves the
     * slider bar there and, when isSet, reports the time through onProgress.
     */
    private void touchProgress(float progressX, boolean isSet) {
        // The pixel offset is truncated to int before dividing: x 135.7 less 30 px of handle and
        // padding gives 105 px, which is 10500 ms at 0.01 px/ms.
        int timeMs = Math.round((int) (progressX - mHandleWidth - mViewLeftRightPadding) / mProportion);
        LOG.i(TAG, "touch progress touchTime:" + timeMs);

        int leftTime = this.leftTime;
        int rightTime = this.rightTime;
        // mType 0 keeps the bar within the kept range between leftTime and rightTime.
        if (mType == 0) {
            if (timeMs < leftTime) {
                timeMs = leftTime;
            } else if (timeMs > rightTime) {
                timeMs = rightTime;
            }
        } else if (mType == 1) {
            // A touch outside the cut-out range records which side it was on.
            if (timeMs < leftTime) {
                leftHang = true;
                rightHang = false;
            } else if (timeMs > rightTime) {
                leftHang = false;
                rightHang = true;
            }

            if (timeMs < 0) {
                timeMs = 0;
            } else if (timeMs > mMaxDuration) {
                timeMs = (int) mMaxDuration;
            } else if (timeMs > leftTime && timeMs < rightTime) {
                if (leftHang) {
                    timeMs = leftTime;
                } else if (rightHang) {
                    timeMs = rightTime;
                }
            }
        } else if (mType == 2) {
            if (timeMs < 0) {
                timeMs = 0;
            } else if (timeMs > mMaxDuration) {
                timeMs = (int) mMaxDuration;
            }
        }

        int left = Math.round(timeMs * mProportion);
        mProgressBarRect.left = left + mHandleWidth + mViewLeftRightPadding - mSlideBarWidthHalf;
        mProgressBarRect.right = mProgressBarRect.left + mSlideBarWidth;
        LOG.i(TAG, "touch progress:" + progressX + " leftTime:" + this.leftTime + " 기준(" + startTime + ") rightTime:" + this.rightTime + " 기준(" + endTime + ") centerTime:" + centerTime + " --- touchTime:" + timeMs + "(" + mProgressBarRect.left + ") leftHang:" + leftHang + " rightHang:" + rightHang);

        // postInvalidate, unlike invalidate, may also be called off the UI thread.
        postInvalidate();

        if (mOnTimeLineChangeListener != null && isSet) {
            mOnTimeLineChangeListener.onProgress(timeMs);
        }
    }
}
