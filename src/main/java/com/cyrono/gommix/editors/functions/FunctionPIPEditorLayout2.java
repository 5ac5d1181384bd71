/*
 * Edit panel for a list of picture-in-picture tracks: a TrimView sets the current item's play
 * range, a reorderable horizontal list picks or moves items, and a seek bar with a mute toggle
 * sets the item's volume. setTrackItems must run first; it stores the list and current index and
 * fills all three sections, and changeCurrentIndex refreshes trim and volume when the selection
 * moves. Edits are written straight into the TrackItem objects and then reported through the
 * inherited listener. Save and cancel end the session with FUNCTION_EDIT_PIP, while delete and the
 * volume icon act in place without finishing.
 */
package com.cyrono.gommix.editors.functions;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.GOMMixApplication;
import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.functions.trimmer.TrimView;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Toaster;
import com.cyrono.gommix.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class FunctionPIPEditorLayout2 extends BaseFunctionLayout implements View.OnClickListener, Handler.Callback {

    private static final String TAG = "FunctionPIPEditorLayout2";

    private TrimView mTrimView;

    private TextView mTxtCurrent, mTxtDuration, mTxtInfo;

    private ImageView mImgVolume;

    private TextView mTxtVolume;

    private SeekBar mSeekBarVolume;

    /**
     * Index into mTrackItems of the item being edited; every read of the current item uses it, so
     * it must be valid whenever the list is non-empty.
     */
    private int mCurrentPosition = 0;

    private SwapAdapter mAdapter;

    /**
     * Holds the caller's list itself after setTrackItems, so trim and volume edits change the
     * caller's TrackItem objects.
     */
    private ArrayList<TrackItem> mTrackItems = new ArrayList<>();

    /**
     * Current range in track time, loaded by setTrim: mSeekTo takes the play start and mSeekFrom
     * the play end; -1 until an item is loaded.
     */
    private int mSeekTo = -1;
    private int mSeekFrom = -1;

    /**
     * Speed of the current item; track-time values are multiplied by it for the displayed times.
     */
    private float mSpeedRatio = 1f;
    /**
     * Divide start of the current item, or 0 when it has none; updatePlayTime subtracts it so the
     * current-time label counts from that point.
     */
    private int mDividedStartTime = 0;

    /**
     * Range as it was when setTrim loaded the item; trim drags after that leave it unchanged.
     */
    private int mBeforeSeekTo, mBeforeSeekFrom;

    private float mBeforeVolume = 1;
    /**
     * Last nonzero seek bar progress (0-100), restored when the mute toggle unmutes.
     */
    private int mBeforeMuteVolume;

    private boolean isMute;

    private Toaster mToaster = new Toaster();

    public FunctionPIPEditorLayout2(Context context) {
        this(context, null);
    }

    public FunctionPIPEditorLayout2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionPIPEditorLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FunctionPIPEditorLayout2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_function_edit_pip, this);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        //Trim View
        {
            initTrimViews();
        }

        //Swap View
        {
            initSwapViews();
        }

        //Volume
        {
            initVolumeViews();
        }
    }

    private void initTrimViews() {
        mTrimView = findViewById(R.id.trim_function_pip_track);
        mTxtCurrent = findViewById(R.id.txt_function_pip_track_current);
        mTxtDuration = findViewById(R.id.txt_function_pip_track_duration);

        mTrimView.setOnTimeLineChangeListener(new TrimView.OnTimeLineChangeListener() {
            @Override
            public void onChanged(int seekTo, int seekFrom, boolean isLeftChanged) {
                // Either trim handle moved: store the range, refresh labels and write it into the
                // item, passing isLeftChanged as isFinal.
                LOG.d(TAG, "onChanged seekTo:" + seekTo + " seekFrom:" + seekFrom);
                mSeekTo = seekTo;
                mSeekFrom = seekFrom;
                updatePlayTime();
                onFunctionPIPTrackPlayTime(mSeekTo, mSeekFrom, true, isLeftChanged);
            }

            @Override
            public void onProgress(int progress) {
                if (mFunctionLayoutListener != null) {
                    final int offset = getTrackItem().getPlayStartTime();
                    // Progress is in track time; subtracting the play start makes the seek
                    // relative to the trimmed start, e.g. progress 7000 with play start 5000 seeks
                    // to 2000.
                    final int gap = progress - offset;
                    LOG.i(TAG, "onProgress:" + progress + " seekTo:" + gap);
                    mFunctionLayoutListener.onFunctionSeek(gap);
                }
            }

            @Override
            public void onEnd(boolean moved) {
                // Sends the range once more with isFinal true when the drag ends.
                onFunctionPIPTrackPlayTime(mSeekTo, mSeekFrom, true, true);
            }
        });

    }

    private void initSwapViews() {
        final RecyclerView recyclerView = findViewById(R.id.recyclerView_swap);
        mAdapter = new SwapAdapter(getContext(), true);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public int getPaddingLeft() {
                // Centers short rows: 4 items of 150 px fill 600 px, so on a 1080 px display the
                // left padding is round(540 - 300) = 240.
                final int totalSize = mAdapter.getItemViewSize() * mAdapter.getItemCount();
                final int displayWidth = Utils.getDisplayWidth(getContext());

                // center the items when they are narrower than the display
                if (totalSize < displayWidth)
                    return Math.round(displayWidth / 2f - (float) totalSize / 2f);
                return super.getPaddingLeft();
            }

            @Override
            public int getPaddingRight() {
                return super.getPaddingLeft();
            }
        });

        SwapItemTouchHelper swapItemTouchHelper = new SwapItemTouchHelper(mAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swapItemTouchHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        mAdapter.setOnSwapListener(new SwapAdapter.OnSwapListener() {

            @Override
            public void onSelected(int position) {
                // Reselecting the current item does nothing; a new selection reloads trim and
                // volume before the listener is told.
                if (mCurrentPosition != position) {
                    changeCurrentIndex(position);
                    if (mFunctionLayoutListener != null) {
                        mFunctionLayoutListener.onFunctionSelectedPIPTrack(position);
                    }
                }
            }

            @Override
            public void onDelete(int position) {
            }

            @Override
            public void onDropped(int fromPosition, int toPosition) {
                if (mFunctionLayoutListener != null) {
                    final TrackItem current = getCurrentTrackItem();
                    // The PIP track index comes from the current item before the move; afterwards
                    // the current index is reread from the adapter, which may have moved it.
                    final int pipIndex = current.getPipTrackIndex();
                    mFunctionLayoutListener.onFunctionSwapPIPTrack(pipIndex, fromPosition, toPosition, false);
                    changeCurrentIndex(mAdapter.getCurrentIndex());
                }
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                if (mFunctionLayoutListener != null) {
                    final TrackItem current = getCurrentTrackItem();
                    final int pipIndex = current.getPipTrackIndex();
                    // Same report while dragging, with temporary true; the current index is left
                    // alone until onDropped.
                    mFunctionLayoutListener.onFunctionSwapPIPTrack(pipIndex, fromPosition, toPosition, true);
                }
            }
        });

        mTxtInfo = findViewById(R.id.txt_info);
    }

    private void initVolumeViews() {
        mImgVolume = findViewById(R.id.img_function_volume_pip);
        mTxtVolume = findViewById(R.id.txt_function_volume_pip);
        mSeekBarVolume = findViewById(R.id.seek_function_volume_pip);

        mImgVolume.setOnClickListener(this);

        mSeekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Keeps the last nonzero level so a later unmute has something to return to.
                    if (progress > 0) mBeforeMuteVolume = progress;
                    // Only user drags apply volume here; code-driven setProgress calls in
                    // setVolume and setMute apply it through their own calls.
                    calculateVolumeValue(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touch start and stop also apply the current value, so the same volume may be
                // sent several times.
                calculateVolumeValue(seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                calculateVolumeValue(seekBar.getProgress());
            }
        });
    }

    /**
     * The list must hold at least one item, since setTrim and setVolume read the current item;
     * list and index are stored first for that reason.
     */
    public void setTrackItems(ArrayList<TrackItem> items, int current) {
        this.mTrackItems = items;
        this.mCurrentPosition = current;

        //set trim
        setTrim();
        //set swap
        setSwap();
        //set volume
        setVolume();
    }

    private TrackItem getCurrentTrackItem() {
        return mTrackItems.get(mCurrentPosition);
    }

    private void changeCurrentIndex(int index) {
        this.mCurrentPosition = index;
        // After the last item is deleted the current item cannot be read, so trim and volume views
        // keep their old state.
        if (mTrackItems.size() != 0) {
            setTrim();
            setVolume();
        }
    }

    private void setTrim() {
        final TrackItem item = getCurrentTrackItem();
        mSpeedRatio = item.speedRatio;
        // The trim view gets the full source duration and speed; the selected range is applied
        // afterwards with setSeekTo.
        mTrimView.setDataSource(item.path, item.getMaxDuration(), item.speedRatio, item.getDivideStartTime());

        mSeekTo = item.getPlayStartTime();
        mSeekFrom = item.getPlayEndTime();

        mBeforeSeekTo = mSeekTo;
        mBeforeSeekFrom = mSeekFrom;

        // A divide start of zero or below counts as no split.
        if(item.getDivideStartTime() > 0) {
            mDividedStartTime = item.getDivideStartTime();
        } else {
            mDividedStartTime = 0;
        }
        // Resets the trim type and at once writes the loaded range back into the item, which
        // reports it to the listener as final.
        updateType();

        mTrimView.setSeekTo(mSeekTo, mSeekFrom);
    }

    private void setSwap() {
        mAdapter.setItems(mTrackItems);
        mAdapter.setCurrentIndex(mCurrentPosition);
        updateTextInfo();
    }

    private void setVolume() {
        TrackItem trackItem = getCurrentTrackItem();
        // For non-video items the volume controls are disabled and dimmed but still show the
        // stored volume.
        mSeekBarVolume.setEnabled(trackItem.isVideo);
        mSeekBarVolume.setAlpha(trackItem.isVideo ? 1f : 0.5f);
        mImgVolume.setEnabled(trackItem.isVideo);
        mImgVolume.setAlpha(trackItem.isVideo ? 1f : 0.5f);
        mTxtVolume.setAlpha(trackItem.isVideo ? 1f : 0.5f);


        float volume = getCurrentTrackItem().volume;

        LOG.d(TAG, "VolumeChange PIPIndex:" + mCurrentPosition + " volume:" + volume + " isVideo:" + trackItem.isVideo);

        mBeforeVolume = volume;
        // Stored volume 0.0-1.0 maps to progress 0-100, e.g. 0.75 gives 75; the cast truncates.
        final int progress = (int) (100 * volume);
        mSeekBarVolume.setProgress(progress);
        mBeforeMuteVolume = progress;
        // Sends the loaded volume to the listener again and resets the mute icon.
        updateVolume(volume);
    }

    private void calculateVolumeValue(int progress) {
        // Progress 37 gives about 0.37; the rounding below removes float error from the
        // multiplication.
        float value = progress * 0.01f;

        //소수 둘자리에서 반올림 처리
        value = Math.round(value * 100f) / 100f;

        updateVolume(value);
    }

    private void updateVolume(float value) {
        // The cast truncates, so the label never rounds up.
        mTxtVolume.setText(String.format(Locale.getDefault(), "%d%%", (int) (value * 100)));
        if (mFunctionLayoutListener != null) {
            // The value is written into the item only when a listener is attached.
            final TrackItem item = mTrackItems.get(mCurrentPosition);
            item.volume = value;
            mFunctionLayoutListener.onFunctionPIPVolumeChange(value);
        }

        // Mute state follows the applied value, so dragging to 0 also counts as muted and switches
        // the icon.
        isMute = (value == 0f);
        mImgVolume.setImageResource(isMute ? R.drawable.ico_no_volume : R.drawable.ico_volume);
    }

    private void setMute(boolean isMute) {
        this.isMute = isMute;
        if (this.isMute) {
            // Saves the current level before zeroing; unmuting restores mBeforeMuteVolume, either
            // this saved level or the last nonzero drag.
            mBeforeMuteVolume = mSeekBarVolume.getProgress();
            mSeekBarVolume.setProgress(0);
        } else {
            mSeekBarVolume.setProgress(mBeforeMuteVolume);
        }
        // setProgress from code does not go through the fromUser branch, so the volume is applied
        // explicitly here.
        calculateVolumeValue(mSeekBarVolume.getProgress());
    }

    private void updateTextInfo() {
        // The info text shows only when there are at least two items.
        mTxtInfo.setVisibility(mTrackItems.size() > 1 ? VISIBLE : INVISIBLE);
    }

    public TrackItem getTrackItem() {
        return getCurrentTrackItem();
    }

    public int getIndex() {
        return mCurrentPosition;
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

    public void setUpdateCurrentTime(int currentTime) {
        final TrackItem item = getCurrentTrackItem();
        final int startOffset = item.getStartOffset();
        final int startTime = item.getPlayStartTime();
        // Converts timeline time to track time, e.g. current 12000, start offset 10000 and play
        // start 3000 give 5000.
        final int dividedCurrentTime = currentTime - startOffset + startTime;
        LOG.i(TAG, "setUpdateCurrentTime:" + currentTime + " mSeekFrom:" + mSeekFrom + " offset:" + startOffset + " startTime:" + startTime + " dividedCurrentTime:" + dividedCurrentTime);
        mTrimView.setCurrentPosition(dividedCurrentTime);

        // Label scales track time by speed, e.g. 5000 at speed 2 shows 10000 ms.
        final int playTime = Math.round((dividedCurrentTime) * mSpeedRatio);
        mTxtCurrent.setText(Utils.formatDuration(playTime, true, true));
    }

    private void updatePlayTime() {
        // Start counts from the divide start, and duration is (end - start) × speed, e.g. a range
        // of 2000..8000 at speed 0.5 shows a duration of 3000.
        final int startTime = (mSeekTo - mDividedStartTime);
        final int playTime = Math.round((startTime) * mSpeedRatio);

        mTxtCurrent.setText(Utils.formatDuration(playTime, true, true));
        mTxtDuration.setText(GOMMixApplication.getInstance().getString(R.string.total_duration, Utils.formatDuration((long) (((mSeekFrom - mSeekTo) * mSpeedRatio)), true, true)));
    }

    private void updateType() {
        //init type
        mTrimView.setType(0);
        // Reports with fromUser and isFinal both true, even though it runs when an item is loaded.
        onFunctionPIPTrackPlayTime(mSeekTo, mSeekFrom, true, true);
        updatePlayTime();
    }

    private void onFunctionPIPTrackPlayTime(final int playStart, final int playEnd, final boolean fromUser, final boolean isFinal) {
        final TrackItem item = getCurrentTrackItem();
        LOG.i(TAG, "onFunctionPIPTrackPlayTime startOffset:" + item.getStartOffset());
        LOG.i(TAG, "onFunctionPIPTrackPlayTime playStart:" + playStart + " playEnd:" + playEnd);
        // Derives duration and end offset from the range: start offset 1000 with range 2000..5000
        // gives duration 3000 and end offset 4000; the divide flag is cleared on each change.
        item.setCurrentDuration(playEnd - playStart);
        item.setEndOffset(item.getStartOffset() + item.getCurrentDuration());
        item.setPlayStartTime(playStart);
        item.setPlayEndTime(playEnd);
        item.setEnabledDivide(false);

        if (mFunctionLayoutListener != null) {
            mFunctionLayoutListener.onFunctionPIPTrackPlayTime(item.getStartOffset(), playStart, playEnd, fromUser, isFinal);
        }
    }

    private void delete() {
        final TrackItem deletedItem = getCurrentTrackItem();

        // The adapter chooses the new current index after removal, and changeCurrentIndex then
        // loads that item.
        mAdapter.removeItem(mCurrentPosition);
        mAdapter.notifyDataSetChanged();
        updateTextInfo();
        changeCurrentIndex(mAdapter.getCurrentIndex());

        if(mFunctionLayoutListener != null) {
            // Sends the removed item and whether the list is now empty; the session stays open.
            mFunctionLayoutListener.onFunctionRemovePIPTrack(deletedItem, mTrackItems.isEmpty());
        }
    }

    public void cancel() {
    }

    @Override
    public void onClick(View view) {
        // Same debounce as the other function panels, based on the inherited mLastClickTime.
        if (SystemClock.elapsedRealtime() - mLastClickTime >= MIN_CLICK_INTERVAL) {
            mLastClickTime = SystemClock.elapsedRealtime();
            final FunctionLayoutListener.FunctionConfirm function;
            final int id = view.getId();

            function = new FunctionLayoutListener.FunctionConfirm();
            // The current index goes with every confirm so the receiver knows which item was
            // edited.
            function.index = mCurrentPosition;

            if (id == R.id.btn_save) {
                function.save = true;
                function.saveAll = false;
            } else if (id == R.id.btn_delete) {
                function.delete = true;
                delete();
                // Delete and the mute toggle return early and never reach onFunctionFinish.
                return;
            } else if (id == R.id.btn_cancel) {
                cancel();
                function.save = false;
                function.saveAll = false;
            } else if (id == R.id.img_function_volume_pip) {
                setMute(!isMute);  // TOGGLE
                return;
            }

            if (mFunctionLayoutListener != null)
                mFunctionLayoutListener.onFunctionFinish(FunctionLayoutListener.FUNCTION_EDIT_PIP, function);
        }

    }

    @Override
    public boolean handleMessage(Message message) {
        // Reports every message as not handled.
        return false;
    }

    public void onPause() {

    }

    public void onResume() {

    }
}
