/*
 * Holds one sound clip on a timeline: its source path and title, the trimmed range
 * playStartTime..playEndTime within the file, its start on the timeline (playOffset), volume,
 * bitrate and track. The trim setters recompute a pixel width from the trimmed length. Identity
 * comes from creation time, track and offset. Items can be copied either keeping or renewing that
 * identity, and can be passed through a Parcel.
 */
package com.cyrono.gommix.editors.timeline.sound;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SoundItem implements Parcelable, Serializable  {

    private static final String TAG = "GAudio_SoundItem";
    public String path;
    public String title;
    private int playMaxDuration; // 파일 재생길이

    /**
     * The trimmed length divided by 16.666666 and truncated; for example, 3000 gives 180.
     */
    private int width; // 재생 구간 길이로 계산된 폭

    private int playOffset; // 재생 offset

    private int playStartTime; // 재생 start 지점
    private int playEndTime; // 재생 end 지점

    public float volume = 1f;

    /**
     * Part of equals and hashCode; copy keeps it, while copyNewItem replaces it.
     */
    private long createdTime = System.currentTimeMillis();

    private int bitrate; // sound bit rate

    private int mTrackIndex; // 트랙 인덱스


    /**
     * Used only by the copy methods, which fill every field.
     */
    private SoundItem() {

    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them, so adding a field means
     * changing both.
     */
    private SoundItem(Parcel in) {
        path = in.readString();
        title = in.readString();
        playMaxDuration = in.readInt();
        width = in.readInt();
        playOffset = in.readInt();
        playStartTime = in.readInt();
        playEndTime = in.readInt();
        volume = in.readFloat();
        bitrate = in.readInt();
        mTrackIndex = in.readInt();
        createdTime = in.readLong();
    }

    public SoundItem(String path, String title, int playMaxDuration) {
        super();
        this.path = path;
        this.title = title;
        this.playMaxDuration = playMaxDuration;
        playEndTime = playMaxDuration;
        // Starts untrimmed, so for example 10000 gives a width of 600.
        width = (int) ((float) playMaxDuration / 16.666666F);
    }

    public int getTrackIndex() {
        return mTrackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        mTrackIndex = trackIndex;
    }

    /**
     * True when time lies on the timeline span from offset to offset + duration, with both ends
     * included. For example, offset 2000, start 1000 and end 4000 accept 2000 through 5000.
     */
    public boolean availablePlaytime(int time) {
        if (time < playOffset || time > (playOffset + getPlayDuration())) {
            return false;
        } else {

            return true;
        }
    }

    public int getWidth() {
        return width;
    }

    /**
     * The offset is not part of the width formula, so the recompute leaves width unchanged, but
     * the offset does change equals and hashCode.
     */
    public void setPlayOffset(int playOffset) {
        this.playOffset = playOffset;
        calcWidth();
    }

    public int getPlayOffset() {
        return playOffset;
    }

    public int getPlayEndOffset() {
        return getPlayDuration() + playOffset;
    }

    public int getPlayStartTime() {
        return playStartTime;
    }

    public int getPlayEndTime() {
        return playEndTime;
    }

    public int getPlayDuration() {
        return playEndTime - playStartTime;
    }

    public int getPlayMaxDuration() {
        return playMaxDuration;
    }

    public void setPlayStartTime(int playStartTime) {
        this.playStartTime = playStartTime;
        calcWidth();
    }

    public void setPlayEndTime(int playEndTime) {
        this.playEndTime = playEndTime;
        calcWidth();
    }

    private void calcWidth() {
        width = (int) ((float) (playEndTime - playStartTime) / 16.666666F);
    }


    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }


    public int getBitrate() {
        return bitrate;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\npath:").append(path);
        sb.append("\ntitle:").append(title);
        sb.append("\nplayMaxDuration:").append(playMaxDuration);
        sb.append("\nplayStartOffset:").append(playOffset);
        sb.append("\nplayStartTime:").append(playStartTime);
        sb.append("\nplayEndTime:").append(playEndTime);
        sb.append("\nvolume:").append(volume);
        sb.append("\n");
        return sb.toString();

    }


    /**
     * Two items are equal when they were created in the same millisecond and have the same track
     * and offset. Changing the offset or track of an item held in a hash set, or used as a map
     * key, changes its hash.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SoundItem) {

            return  (createdTime == ((SoundItem)obj).createdTime) &&
                    (mTrackIndex == ((SoundItem)obj).mTrackIndex) &&
                    (playOffset == ((SoundItem)obj).playOffset);
        }

        return false;
    }

    @Override
    public int hashCode() {
        int result = (int) (createdTime ^ (createdTime >>> 32));
        result = 31 * result + mTrackIndex;
        result = 31 * result + playOffset;
        return result;
    }


    /**
     * Field-by-field copy that keeps createdTime, so the result equals the original.
     */
    public SoundItem copy() {
        SoundItem clone = new SoundItem();
        clone.path = path;
        clone.title = title;
        clone.playMaxDuration = playMaxDuration;
        clone.width = width;
        clone.playOffset = playOffset;
        clone.playStartTime = playStartTime;
        clone.playEndTime = playEndTime;
        clone.volume = volume;
        clone.bitrate = bitrate;
        clone.mTrackIndex = mTrackIndex;
        clone.createdTime = createdTime;

        return clone;
    }

    public SoundItem copyNewItem() {
        SoundItem clone = new SoundItem();
        clone.path = path;
        clone.title = title;
        clone.playMaxDuration = playMaxDuration;
        clone.width = width;
        clone.playOffset = playOffset;
        clone.playStartTime = playStartTime;
        clone.playEndTime = playEndTime;
        clone.volume = volume;
        clone.bitrate = bitrate;
        clone.mTrackIndex = mTrackIndex;
        // A fresh timestamp makes the duplicate a separate item for equals, unless it is made in
        // the same millisecond with the same track and offset.
        clone.createdTime = System.currentTimeMillis();

        return clone;
    }
    public static final Creator<SoundItem> CREATOR = new Creator<SoundItem>() {
        @Override
        public SoundItem createFromParcel(Parcel in) {
            return new SoundItem(in);
        }

        @Override
        public SoundItem[] newArray(int size) {
            return new SoundItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(title);
        dest.writeInt(playMaxDuration);
        dest.writeInt(width);
        dest.writeInt(playOffset);
        dest.writeInt(playStartTime);
        dest.writeInt(playEndTime);
        dest.writeFloat(volume);
        dest.writeInt(bitrate);
        dest.writeInt(mTrackIndex);
        dest.writeLong(createdTime);
    }
}
