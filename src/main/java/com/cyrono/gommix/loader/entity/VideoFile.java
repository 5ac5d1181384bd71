/*
 * Video entry that travels through a Parcel: the shared BaseFile fields are written first, then
 * the duration as a long and the thumbnail string, and CREATOR reads them back in that order into
 * a new instance.
 */
package com.cyrono.gommix.loader.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoFile extends BaseFile implements Parcelable {

    private long duration;
    /**
     * May be null; writeString and readString carry a null through the parcel as null.
     */
    private String thumbnail;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel mirrors this sequence with one read per write, and the types must match
        // too: duration goes out with writeLong and so must come back with readLong, not readInt.
        dest.writeLong(getId());
        dest.writeInt(getIndex());
        dest.writeString(getName());
        dest.writeString(getPath());
        dest.writeString(getImagePath());
        dest.writeLong(getSize());
        dest.writeInt(getWidth());
        dest.writeInt(getHeight());
        dest.writeString(getBucketId());
        dest.writeString(getBucketName());
        dest.writeLong(getDate());
        dest.writeByte((byte) (isSelected() ? 1 : 0));
        dest.writeLong(getDuration());
        dest.writeString(getThumbnail());
    }

    public static final Parcelable.Creator<VideoFile> CREATOR = new Parcelable.Creator<VideoFile>() {
        public VideoFile[] newArray(int size) {
            return new VideoFile[size];
        }

        public VideoFile createFromParcel(Parcel source) {
            VideoFile video = new VideoFile();
            video.setId(source.readLong());
            video.setIndex(source.readInt());
            video.setName(source.readString());
            video.setPath(source.readString());
            video.setImagePath(source.readString());
            video.setSize(source.readLong());
            video.setWidth(source.readInt());
            video.setHeight(source.readInt());
            video.setBucketId(source.readString());
            video.setBucketName(source.readString());
            video.setDate(source.readLong());
            // Any non-zero byte restores as selected, matching the 1 or 0 written by
            // writeToParcel.
            video.setSelected(source.readByte() != 0);
            video.setDuration(source.readLong());
            video.setThumbnail(source.readString());
            return video;
        }
    };
}
