/*
 * Edits one timeline track item's play range in three modes: trim keeps the span between two
 * handles, cut removes the span between two handles, and division marks one split point.
 * setTrackItem must run first, since it loads the item, records its original start and end, and
 * resets every per-mode memory. Drags and seeks on the TrimView arrive through its listener, which
 * updates mSeekTo/mSeekFrom, refreshes the time labels and forwards positions to
 * mFunctionLayoutListener. The mode buttons restore or compute handle positions and restyle
 * through updateType. Save and cancel end the session with a FunctionConfirm reported as
 * FUNCTION_CUTTER.
 */
package com.cyrono.gommix.editors.functions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.cyrono.gommix.GOMMixApplication;
import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.functions.trimmer.TrimView;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.splunk.SplunkClient;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Toaster;
import com.cyrono.gommix.utils.Utils;

public class FunctionVideoEditorLayout extends BaseFunctionLayout implements View.OnClickListener, Handler.Callback {

    private static final String TAG = "FunctionVideoTrackLayout";

    /**
     * Mode values kept in mType and passed to TrimView.setType; trim selects the shorter
     * onFunctionVideoTrackPlayTime overload, and the other two modes select the one that also
     * carries the segment bounds.
     */
    public static final int TYPE_TRIM = 0;
    public static final int TYPE_CUT = 1;
    public static final int TYPE_DIVISION = 2;

    /**
     * Position of the edited item, sent with every play-time callback so the listener can tell
     * which item changed.
     */
    private int mIndex = 0;
    private int mType;

    private Button mBtnTrim;
    private Button mBtnCut;
    private Button mBtnDivision;
    private Typeface mTypefaceDefault;
    private Typeface mTypefaceBold;

    private TrimView mTrimView;
    private TextView mTxtCurrent;
    private TextView mTxtDuration;

    /**
     * Original play start and end of the item as captured in setTrackItem; cancel restores them,
     * and trim mode falls back to them until its handles have been moved.
     */
    private int mBeforeSeekTo;
    private int mBeforeSeekFrom;

    /**
     * Last handle positions per mode, so switching modes returns each one to where the user left
     * it; setTrackItem resets them to 0, and 0 is read as "not moved yet".
     */
    private int mBeforeSeekTo_Trim;
    private int mBeforeSeekFrom_Trim;
    private int mBeforeSeekTo_Cut;
    private int mBeforeSeekFrom_Cut;
    private int mBeforeSeekDivide;

    /**
     * Current start handle (or split point) and end handle, in source milliseconds; -1 until
     * setTrackItem runs.
     */
    private int mSeekTo = -1;
    private int mSeekFrom = -1;

    private TrackItem mTrackItem;

    private Toaster mToaster;

    /**
     * Number of items on the track, checked on save because cut and division add an item.
     */
    private int mTrackItemTotalSize;

    /**
     * Multiplies timeline milliseconds into the times shown in the labels.
     */
    private float mSpeedRatio = 1f;
    /**
     * Bounds of this item's segment within its source; start is 0 when undivided, and the end
     * falls back to the full max duration.
     */
    private int mDividedStartTime = 0;
    private int mDividedEndTime = 0;

    public FunctionVideoEditorLayout(Context context) {
        this(context, null);
    }

    public FunctionVideoEditorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionVideoEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FunctionVideoEditorLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mToaster = new Toaster();
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_function_video_track, this);

        mBtnTrim = findViewById(R.id.btn_function_video_trim);
        mBtnCut = findViewById(R.id.btn_function_video_cut);
        mBtnDivision = findViewById(R.id.btn_function_video_division);
        mTrimView = findViewById(R.id.trim_function_video_track);
        mTxtCurrent = findViewById(R.id.txt_function_video_track_current);
        mTxtDuration = findViewById(R.id.txt_function_video_track_duration);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        mBtnTrim.setOnClickListener(this);
        mBtnCut.setOnClickListener(this);
        mBtnDivision.setOnClickListener(this);

        mTrimView.setOnTimeLineChangeListener(new TrimView.OnTimeLineChangeListener() {
            @Override
            public void onChanged(int seekTo, int seekFrom, boolean moveLeft) {
                LOG.d(TAG, "onChanged seekTo:" + seekTo + " seekFrom:" + seekFrom + " handleLeft:" + moveLeft);

                // Store the handles before updatePlayTime, which reads them to build both labels.
                mSeekTo = seekTo;
                mSeekFrom = seekFrom;

                updatePlayTime(false);

                if (mFunctionLayoutListener != null) {
                    // Remember the dragged positions under the current mode so a later mode switch
                    // can bring them back.
                    if (mType == TYPE_TRIM) {
                        mBeforeSeekTo_Trim = seekTo;
                        mBeforeSeekFrom_Trim = seekFrom;
                        mFunctionLayoutListener.onFunctionVideoTrackPlayTime(mIndex, mSeekTo, mSeekFrom, true, moveLeft);
                    }
                    else {
                        if (mType == TYPE_CUT) {
                            mBeforeSeekTo_Cut = seekTo;
                            mBeforeSeekFrom_Cut = seekFrom;
                        }
                        else {
                            // Division has a single split point, so only seekTo is remembered.
                            mBeforeSeekDivide = seekTo;
                        }
                        mFunctionLayoutListener.onFunctionVideoTrackPlayTime(mIndex, mDividedStartTime, mSeekTo, mSeekFrom, mDividedEndTime, true, moveLeft, false);
                    }
                }
            }

            @Override
            public void onProgress(int progress) {
                if (mFunctionLayoutListener != null) {
                    if (mType == TYPE_TRIM) {
                        // In trim mode the TrimView progress is shifted into the item's own time:
                        // e.g. progress 5000, play start 3000 and divided start 1000 give a seek
                        // to 3000.
                        progress = progress - mTrackItem.getPlayStartTime() + mDividedStartTime;
                        mFunctionLayoutListener.onFunctionSeek(progress);
                    }
                    else if (mType == TYPE_CUT) {
                        mFunctionLayoutListener.onFunctionSeek(progress);
                    }
                    else if (mType == TYPE_DIVISION) {
                        mFunctionLayoutListener.onFunctionSeek(progress);
                    }
                }
            }

            @Override
            public void onEnd(boolean moveLeft) {
                if (mFunctionLayoutListener != null) {
                    if (mType == TYPE_TRIM) {
                        mFunctionLayoutListener.onFunctionVideoTrackPlayTime(mIndex, mSeekTo, mSeekFrom, true, true);
                    }
                    else {
                        // The final flag is true here, unlike during the drag in onChanged,
                        // marking that the handle was released.
                        mFunctionLayoutListener.onFunctionVideoTrackPlayTime(mIndex, mDividedStartTime, mSeekTo, mSeekFrom, mDividedEndTime, true, moveLeft, true);

                        if (mType == TYPE_CUT) {
                            // After a cut the current-time label is reset to zero instead of
                            // showing the head length.
                            updatePlayTime(true);
                        }
                        else {
                            updatePlayTime(false);
                        }
                    }
                }
            }
        });

        mTypefaceDefault = ResourcesCompat.getFont(getContext(), R.font.nanumsquareroundbr);
        mTypefaceBold = ResourcesCompat.getFont(getContext(), R.font.nanumsquareroundbeb);
    }

    public void setTrackItem(int index, TrackItem item, int totalTrackItemSize) {
        // Every new item starts in trim mode.
        mType = TYPE_TRIM;

        mTrackItemTotalSize = totalTrackItemSize;
        mIndex = index;
        mTrackItem = item;
        mSpeedRatio = mTrackItem.speedRatio;

        // The divide start is passed so the TrimView can place its thumbnails and handles relative
        // to this segment.
        mTrimView.setDataSource(mTrackItem.path, mTrackItem.getMaxDuration(), mTrackItem.speedRatio, mTrackItem.getDivideStartTime());

        // Handles start at the item's play range, and the same values are kept as the originals
        // for cancel.
        mSeekTo =  mBeforeSeekTo = mTrackItem.getPlayStartTime();
        mSeekFrom =  mBeforeSeekFrom = mTrackItem.getPlayEndTime();

        mBeforeSeekTo_Trim = 0;
        mBeforeSeekFrom_Trim = 0;
        mBeforeSeekTo_Cut = 0;
        mBeforeSeekFrom_Cut = 0;
        mBeforeSeekDivide = 0;

        // A non-positive divide start or end means the item is not divided, so the whole source
        // from 0 to max duration is used.
        if (mTrackItem.getDivideStartTime() > 0) {
            mDividedStartTime = mTrackItem.getDivideStartTime();
        } else {
            mDividedStartTime = 0;
        }

        if (mTrackItem.getDivideEndTime() > 0) {
            mDividedEndTime = mTrackItem.getDivideEndTime();
        } else {
            mDividedEndTime = mTrackItem.getMaxDuration();
        }

        LOG.i(TAG, "setTrackItem index:" + mIndex + " seekTo:" + mSeekTo + " seekFrom:" + mSeekFrom + " mSpeedRatio:" + mSpeedRatio + " mDividedStartTime:" + mDividedStartTime + " mDividedEndTime:" + mDividedEndTime);

        // updateType runs before setSeekTo so the TrimView already knows the mode when it receives
        // the handle positions.
        updateType();
        mTrimView.setSeekTo(mSeekTo, mSeekFrom, mDividedStartTime, mDividedEndTime);
    }

    public int getIndex() {
        return mIndex;
    }

    public int getType() {
        return mType;
    }

    public int getBeforeSeekTo() {
        return mBeforeSeekTo;
    }

    public int getBeforeSeekFrom() {
        return mBeforeSeekFrom;
    }

    public int getSeekTo() {
        return mSeekTo;
    }

    /**
     * Takes a playback position in source time and converts it to segment time for the TrimView.
     * The label additionally scales it by the speed ratio: position 4000 with divided start 1000
     * and ratio 2 moves the marker to 3000 and shows 6000 ms.
     */
    public void setUpdateCurrentTime(int position) {
        LOG.i(TAG, "setUpdateCurrentTime:" + position + " mSeekFrom:" + mSeekFrom);
        position = position - mDividedStartTime;
        mTrimView.setCurrentPosition(position);
        mTxtCurrent.setText(Utils.formatDuration(Math.round(position * mSpeedRatio), true, true));
    }

    /**
     * Refreshes the current-time and total-duration labels from the handles; zero forces the
     * current label to 0, but only in cut and division modes.
     */
    private void updatePlayTime(boolean zero) {
        int position = mSeekTo - mDividedStartTime;

        LOG.i(TAG, "updatePlayTime:" + position);
        mTxtCurrent.setText(Utils.formatDuration(Math.round(position * mSpeedRatio), true, true));
        if (mType == FunctionVideoEditorLayout.TYPE_TRIM) {
            // Trim keeps only the span between the handles, e.g. 2000 to 6000 at ratio 1 shows
            // 4000 ms.
            final long duration = (long) ((mSeekFrom - mSeekTo) * mSpeedRatio);
            mTxtDuration.setText(GOMMixApplication.getInstance().getString(R.string.total_duration, Utils.formatDuration(duration, true, true)));
        }
        else if (mType == FunctionVideoEditorLayout.TYPE_CUT) {
            // Cut keeps the head before seekTo and the tail after seekFrom: segment 0 to 10000
            // with handles at 3000 and 7000 gives 3000 + 3000 = 6000 ms.
            final int headDuration = position;
            final int tailDuration = mDividedEndTime - mSeekFrom;

            final long duration = (long)((headDuration + tailDuration) * mSpeedRatio);
            mTxtDuration.setText(GOMMixApplication.getInstance().getString(R.string.total_duration, Utils.formatDuration(duration, true, true)));

            if (zero) {
                mTxtCurrent.setText(Utils.formatDuration(0, true, true));
            }
        }
        else {
            // Division does not change the length, so the total is the whole segment.
            final long duration = (long)((mDividedEndTime - mDividedStartTime) * mSpeedRatio);
            mTxtDuration.setText(GOMMixApplication.getInstance().getString(R.string.total_duration, Utils.formatDuration(duration, true, true)));

            if (zero) {
                mTxtCurrent.setText(Utils.formatDuration(0, true, true));
            }
        }
    }

    /**
     * Highlights the selected mode button and dims the other two.
     */
    private void updateType() {
        if (mType == TYPE_TRIM) {
            mBtnTrim.setBackgroundResource(R.drawable.bg_rounded_white_10);
            mBtnCut.setBackgroundResource(R.drawable.bg_rounded_shark_10);
            mBtnDivision.setBackgroundResource(R.drawable.bg_rounded_shark_10);
            mBtnTrim.setTextColor(getContext().getColor(R.color.MidnightExpress_100_262A33));
            mBtnCut.setTextColor(Color.WHITE);
            mBtnDivision.setTextColor(Color.WHITE);
            mBtnTrim.setTypeface(mTypefaceBold);
            mBtnCut.setTypeface(mTypefaceDefault);
            mBtnDivision.setTypeface(mTypefaceDefault);
        } else if (mType == TYPE_CUT) {
            mBtnTrim.setBackgroundResource(R.drawable.bg_rounded_shark_10);
            mBtnCut.setBackgroundResource(R.drawable.bg_rounded_white_10);
            mBtnDivision.setBackgroundResource(R.drawable.bg_rounded_shark_10);
            mBtnTrim.setTextColor(Color.WHITE);
            mBtnCut.setTextColor(getContext().getColor(R.color.MidnightExpress_100_262A33));
            mBtnDivision.setTextColor(Color.WHITE);
            mBtnTrim.setTypeface(mTypefaceDefault);
            mBtnCut.setTypeface(mTypefaceBold);
            mBtnDivision.setTypeface(mTypefaceDefault);
        } else {
            mBtnTrim.setBackgroundResource(R.drawable.bg_rounded_shark_10);
            mBtnCut.setBackgroundResource(R.drawable.bg_rounded_shark_10);
            mBtnDivision.setBackgroundResource(R.drawable.bg_rounded_white_10);
            mBtnTrim.setTextColor(Color.WHITE);
            mBtnCut.setTextColor(Color.WHITE);
            mBtnDivision.setTextColor(getContext().getColor(R.color.MidnightExpress_100_262A33));
            mBtnTrim.setTypeface(mTypefaceDefault);
            mBtnCut.setTypeface(mTypefaceDefault);
            mBtnDivision.setTypeface(mTypefaceBold);
        }

        // The TrimView is switched to the new mode and given the full bounds before the labels are
        // refreshed.
        mTrimView.setType(mType);

        if (mFunctionLayoutListener != null) {
            if (mType == TYPE_TRIM) {
                mFunctionLayoutListener.onFunctionVideoTrackPlayTime(mIndex, mSeekTo, mSeekFrom, true, true);
            }
            else {
                mFunctionLayoutListener.onFunctionVideoTrackPlayTime(mIndex, mDividedStartTime, mSeekTo, mSeekFrom, mDividedEndTime, true, true, true);
            }
        }

        updatePlayTime(true);
    }

    @Override
    public void onClick(View v) {
        // ignore clicks arriving within 200 ms of the previous one
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < MIN_CLICK_INTERVAL) return;
        mLastClickTime = SystemClock.elapsedRealtime();

        final int id = v.getId();
        // Trim restores its last dragged handles, or the item's original range if they were never
        // moved.
        if (id == R.id.btn_function_video_trim) {
            if (mBeforeSeekTo_Trim == 0 && mBeforeSeekFrom_Trim == 0) {
                mSeekTo = mBeforeSeekTo;
                mSeekFrom = mBeforeSeekFrom;
            }
            else {
                mSeekTo = mBeforeSeekTo_Trim;
                mSeekFrom = mBeforeSeekFrom_Trim;
            }
            mType = TYPE_TRIM;
            updateType();
            mTrimView.setSeekTo(mSeekTo, mSeekFrom, mDividedStartTime, mDividedEndTime);
        }
        else if (id == R.id.btn_function_video_cut) {
            final int maxDuration = mTrackItem.getMaxDuration();
            // Cut and division need a source of at least 2000 ms; shorter items only get a toast
            // and stay in the current mode.
            if (maxDuration >= 2000) {
                if (mBeforeSeekTo_Cut == 0 && mBeforeSeekFrom_Cut == 0) {
                    // The default cut covers the middle 40 %: max duration 10000 gives handles at
                    // 3000 and 7000.
                    mSeekTo = (int)(maxDuration * 0.3f);
                    mSeekFrom = maxDuration - mSeekTo;

                    // For a divided item, seekTo is offset by the segment start, and seekFrom is
                    // placed the same distance back from the segment end.
                    if (mDividedStartTime > 0) {
                        mSeekTo = mDividedStartTime + mSeekTo;
                        mSeekFrom = mDividedEndTime - (mSeekTo - mDividedStartTime);
                    }
                }
                else {
                    mSeekTo = mBeforeSeekTo_Cut;
                    mSeekFrom = mBeforeSeekFrom_Cut;
                }

                mType = TYPE_CUT;
                updateType();
                mTrimView.setSeekTo(mSeekTo, mSeekFrom, mDividedStartTime, mDividedEndTime);
            } else {
                mToaster.showToast(getContext(), R.string.error_video_cutter_minimum2);
            }
        }
        else if (id == R.id.btn_function_video_division) {
            final int maxDuration = mTrackItem.getMaxDuration();
            if (maxDuration >= 2000) {
                if (mBeforeSeekDivide != 0) {
                    // Division uses one point, so both handles are set to the same value.
                    mSeekTo = mSeekFrom = mBeforeSeekDivide;
                }
                else {
                    // The default split is halfway through the source, shifted by the segment
                    // start when the item is divided.
                    mSeekTo = maxDuration / 2;

                    if (mDividedStartTime > 0) {
                        mSeekTo = mDividedStartTime + mSeekTo;
                    }
                    mSeekFrom = mSeekTo;
                }
                mType = TYPE_DIVISION;
                updateType();
                mTrimView.setSeekTo(mSeekTo, mSeekFrom, mDividedStartTime, mDividedEndTime);
            }
            else {
                mToaster.showToast(getContext(), R.string.error_video_cutter_minimum2);
            }
        }
        else {
            final FunctionLayoutListener.FunctionConfirm confirm = new FunctionLayoutListener.FunctionConfirm();
            if (id == R.id.btn_save) {
                confirm.save = true;
                confirm.saveAll = false;

                // Only cut and division are checked here, because both add an item to the track.
                if (mType == TYPE_CUT || mType == TYPE_DIVISION) {
                    if (mTrackItemTotalSize >= Utils.getMaximumFileAddCount()) {
                        mToaster.showToast(getContext(), R.string.copy_error);
                        return;
                    }

                    // Both remaining pieces must be at least 1000 ms long: with the segment
                    // starting at 0, a seekTo of 800 is rejected.
                    if ((mSeekTo - mDividedStartTime) < 1000 || (mDividedEndTime - mSeekFrom) < 1000) {
                        mToaster.showToast(getContext(), R.string.error_video_cutter_minimum);
                        return;
                    }
                }

                // Records which mode was saved.
                SplunkClient.getInstance().sendEditVideoCutter(getContext(), mType);

            } else if (id == R.id.btn_cancel) {
                // Restores the handles and also writes the original play range back onto the item,
                // undoing any changes made while dragging.
                cancel();
                if (mTrackItem != null) {
                    mTrackItem.setPlayStartTime(mBeforeSeekTo);
                    mTrackItem.setPlayEndTime(mBeforeSeekFrom);
                }

                confirm.save = false;
                confirm.saveAll = false;
            }

            // Save and cancel both reach here; failed save checks return above without finishing.
            if (mFunctionLayoutListener != null) {
                mFunctionLayoutListener.onFunctionFinish(FunctionLayoutListener.FUNCTION_CUTTER, confirm);
            }
        }
    }

    /**
     * Resets only the handles and the TrimView to the original range; the click handler writes
     * that range back onto the TrackItem itself.
     */
    public void cancel() {
        mSeekTo = mBeforeSeekTo;
        mSeekFrom = mBeforeSeekFrom;
        mTrimView.setSeekTo(mSeekTo, mSeekFrom, mDividedStartTime, mDividedEndTime);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    public void onResume() {

    }

    public void onPause() {

    }
}
