package com.cyrono.gommix.editors.functions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.sound.SoundItem;

import java.util.ArrayList;

/**
 * Base class for function panels. It holds the before-change snapshots used for undo/redo and the
 * click time shared by subclasses.
 */
public class BaseFunctionLayout extends FrameLayout {
    public static final long MIN_CLICK_INTERVAL = 200;

    public FunctionLayoutListener mFunctionLayoutListener;
    /**
     * FunctionAddStickerLayout stores SystemClock.elapsedRealtime() here to throttle clicks.
     */
    public long mLastClickTime;

    private final ArrayList<TrackItem> trackItems = new ArrayList<>();
    private final ArrayList<SoundItem> soundItems = new ArrayList<>();
    private TrackItem trackItem;

    public BaseFunctionLayout(@NonNull Context context) {
        super(context);
    }

    public BaseFunctionLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFunctionLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseFunctionLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setFunctionLayoutListener(FunctionLayoutListener listener) {
        this.mFunctionLayoutListener = listener;
    }

    /**
     * Undo Redo 처리를 위해 field 값 들의 변경전과 변경후를 저장하기 위해서 변경전사항이 필요하다면 반드시 구현 및 호출해야 한다.
     * @param items 변경전 items
     */
    public void setBeforeTrackItems(ArrayList<TrackItem> items) {
        // Clearing first makes the snapshot replace the previous one instead of appending to it.
        // item.copy() is stored, not the caller's objects. A null list throws
        // NullPointerException, and an empty list leaves an empty snapshot.
        trackItems.clear();
        for (TrackItem item : items) {
            trackItems.add(item.copy());
        }
    }

    /**
     * Undo Redo 처리를 위해 field 값 들의 변경전과 변경후를 저장하기 위해서 변경전사항이 필요하다면 반드시 구현 및 호출해야 한다.
     * @return 변경전 items
     */

    public ArrayList<TrackItem> getBeforeTrackItems() {
        // This returns the internal list itself, so changes made by the caller alter the snapshot.
        return trackItems;
    }

    /**
     * Undo Redo 처리를 위해 field 값 들의 변경전과 변경후를 저장하기 위해서 변경전사항이 필요하다면 반드시 구현 및 호출해야 한다.
     * @param items 변경전 items
     */
    public void setBeforeSoundItems(ArrayList<SoundItem> items) {
        soundItems.clear();
        for (SoundItem item : items) {
            soundItems.add(item.copy());
        }
    }

    /**
     * Undo Redo 처리를 위해 field 값 들의 변경전과 변경후를 저장하기 위해서 변경전사항이 필요하다면 반드시 구현 및 호출해야 한다.
     * @return 변경전 items
     */
    public ArrayList<SoundItem> getBeforeSoundItems() {
        return soundItems;
    }

    /**
     * Null until setBeforeTrackItem has been called.
     */
    public TrackItem getBeforeTrackItem() {
        return trackItem;
    }

    /**
     * Undo Redo 처리를 위해 field 값 들의 변경전과 변경후를 저장하기 위해서 변경전사항이 필요하다면 반드시 구현 및 호출해야 한다.
     * @param trackItem 변경전 items
     */
    public void setBeforeTrackItem(TrackItem trackItem) {
        // A null argument throws NullPointerException.
        this.trackItem = trackItem.copy();
    }
}
