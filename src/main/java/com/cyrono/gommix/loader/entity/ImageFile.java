/*
 * Image entry that can be passed between Android components through a Parcel: writeToParcel
 * flattens the fields inherited from BaseFile, then orientation and duration, and CREATOR rebuilds
 * a fresh instance by reading the same values back in the same order.
 */
package com.cyrono.gommix.loader.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageFile extends BaseFile implements Parcelable {

    private int orientation;
    /**
     * Default for a newly constructed object; createFromParcel overwrites it with whatever value
     * was written.
     */
    private int duration = 4000;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel layout: createFromParcel reads in exactly this sequence,
        // so adding, removing or reordering a write without changing the reader shifts every later
        // value.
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
        // Selection is stored as a single byte, 1 when selected and 0 otherwise; the reader treats
        // any non-zero byte as true.
        dest.writeByte((byte) (isSelected() ? 1 : 0));
        dest.writeInt(orientation);
        dest.writeInt(duration);
    }

    public static final Parcelable.Creator<ImageFile> CREATOR = new Parcelable.Creator<ImageFile>() {
        public ImageFile[] newArray(int size) {
            return new ImageFile[size];
        }

        public ImageFile createFromParcel(Parcel source) {
            ImageFile image = new ImageFile();
            image.setId(source.readLong());
            image.setIndex(source.readInt());
            image.setName(source.readString());
            image.setPath(source.readString());
            image.setImagePath(source.readString());
            image.setSize(source.readLong());
            image.setWidth(source.readInt());
            image.setHeight(source.readInt());
            image.setBucketId(source.readString());
            image.setBucketName(source.readString());
            image.setDate(source.readLong());
            image.setSelected(source.readByte() != 0);
            image.setOrientation(source.readInt());
            image.setDuration(source.readInt());
            return image;
        }
    };
}
