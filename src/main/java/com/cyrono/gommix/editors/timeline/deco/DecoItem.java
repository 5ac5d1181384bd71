/*
 * Abstract contract for a timeline decoration: track index, play offset and duration, a float
 * array of matrix values, timeline width, creation time, copying and taking over another item's
 * data; every subclass is both Parcelable and Serializable.
 */
package com.cyrono.gommix.editors.timeline.deco;

import android.os.Parcelable;

import java.io.Serializable;

public abstract class DecoItem implements Parcelable, Serializable {
    public abstract int getTrackIndex();
    public abstract void setTrackIndex(int index);

    public abstract int getPlayOffset();
    public abstract void setPlayOffset(int offset);

    public abstract int getPlayDuration();
    public abstract void setPlayDuration(int duration);

    public abstract float[] getMatrixValue();
    public abstract void setMatrixValue(float[] source);

    public abstract int getTimelineWidth();
    public abstract void setItem(DecoItem item);
    public abstract long getCreatedTime();

    public abstract DecoItem copyNewItem();
    public abstract DecoItem copy();
}
