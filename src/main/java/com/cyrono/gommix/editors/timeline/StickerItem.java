/*
 * Holds one sticker placed on the editor timeline: its image path and size, its start and length,
 * a 9-value transform matrix, the sticker image data, APNG frame paths and durations, and a set of
 * encoding position values. Readers get the length through getPlayDuration, which divides the
 * stored duration by scale, and calcWidth turns that scaled length into the timeline width. copy,
 * copyNewItem and setItem duplicate the persisted fields into fresh arrays and lists.
 * writeToParcel and the private Parcel constructor must handle the same fields in the same order.
 * createdTime, playOffset and the stored playDuration together decide equality.
 */
package com.cyrono.gommix.editors.timeline;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyrono.gommix.collage.sticker.StickerImageData;
import com.cyrono.gommix.editors.timeline.deco.DecoItem;
import com.cyrono.gommix.utils.LOG;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerItem extends DecoItem {
    private int position;
    private String path;
    private int imageWidth;
    private int imageHeight;
    private int playOffset;
    /**
     * Raw length as set; getPlayDuration divides it by scale, while equals, copy, setItem and
     * parceling use this raw value.
     */
    private int playDuration;
    /**
     * Cached by calcWidth and not refreshed by setScale, so it holds the value from the last
     * calcWidth call.
     */
    private int timelineWidth;
    private int trackIndex;
    /**
     * Allocated once at length 9; setMatrixValue and the Parcel constructor fill it in place,
     * while copy and setItem give the item its own new array.
     */
    private float[] matrixValue = new float[9];
    private StickerImageData data;
    /**
     * Stamped at construction; copy and setItem carry it over, copyNewItem re-stamps it, and
     * equals relies on it to tell items apart.
     */
    private long createdTime = System.currentTimeMillis();
    private List<Integer> apngFrameDurations = new ArrayList<>();
    private List<String> apngFramePaths = new ArrayList<>();
    /**
     * Divisor used by getPlayDuration; 1 leaves the stored length unchanged.
     */
    private float scale = 1;

    // encoding data
    private int encodingWidth;
    private int encodingHeight;
    private int encodingX;
    private int encodingY;
    private float encodingAngle;

    public StickerItem(int trackIndex) {
        this.trackIndex = trackIndex;
        // Default length of 4000, which calcWidth turns into a width of 240.
        this.playDuration = 4000;

        if (apngFrameDurations == null) {
            apngFrameDurations = new ArrayList<>();
        }
        if (apngFramePaths == null) {
            apngFramePaths = new ArrayList<>();
        }
        calcWidth();
    }

    /**
     * This constructor leaves trackIndex at 0.
     */
    public StickerItem(int playOffset, int playDuration) {
        this.playOffset = playOffset;
        this.playDuration = playDuration;

        if (apngFrameDurations == null) {
            apngFrameDurations = new ArrayList<>();
        }
        if (apngFramePaths == null) {
            apngFramePaths = new ArrayList<>();
        }
        calcWidth();
    }

    /**
     * Rounds the scaled length divided by 16.666666: 4000 at scale 1 gives round(240.0000096) =
     * 240, and at scale 2 the length 2000 gives 120.
     */
    public void calcWidth() {
        timelineWidth = Math.round(getPlayDuration() / 16.666666f);
    }

    /**
     * Both ends are inclusive and the scaled length is used: offset 1000 with length 4000 at scale
     * 1 accepts 1000 through 5000, 5000 included.
     */
    public boolean availablePlaytime(int time) {
        return time >= playOffset && time <= playOffset + getPlayDuration();
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    @Override
    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    @Override
    public int getTrackIndex() {
        return this.trackIndex;
    }

    public String getPath() {
        return this.path;
    }

    public int getImageWidth() {
        return this.imageWidth;
    }

    public int getImageHeight() {
        return this.imageHeight;
    }

    @Override
    public int getPlayOffset() {
        return this.playOffset;
    }

    @Override
    public void setPlayOffset(int playOffset) {
        this.playOffset = playOffset;
    }

    @Override
    public int getPlayDuration() {
        // Truncates toward zero: 4000 at scale 0.75 gives 5333. A scale of 0 makes the float
        // quotient infinite, which the cast turns into Integer.MAX_VALUE.
        return (int) (this.playDuration / this.scale);
    }

    @Override
    public void setPlayDuration(int playDuration) {
        this.playDuration = playDuration;
        // Width is recomputed at once so it follows the new length under the current scale.
        calcWidth();
    }

    /**
     * Only stores the divisor; timelineWidth keeps its old value until calcWidth runs again.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public int getTimelineWidth() {
        return this.timelineWidth;
    }

    @Override
    public void setMatrixValue(float[] matrixValue) {
        // Copies the first 9 values into the owned array, so later edits to the caller's array do
        // not reach this item; a source shorter than 9 makes System.arraycopy throw
        // IndexOutOfBoundsException.
        System.arraycopy(matrixValue, 0, this.matrixValue, 0, 9);
    }

    @Override
    public float[] getMatrixValue() {
        // Returns the owned array itself, so writes by the caller change this item's matrix.
        return this.matrixValue;
    }

    public void setStickerData(StickerImageData data) {
        this.data = data;
    }

    public StickerImageData getData() {
        return this.data;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    @Override
    public long getCreatedTime() {
        return this.createdTime;
    }

    public void setApngFrameDurations(List<Integer> apngFrameDurations) {
        // Keeps the given list itself, so the caller and this item share one list.
        this.apngFrameDurations = apngFrameDurations;
    }

    public List<Integer> getApngFrameDurations() {
        return this.apngFrameDurations;
    }

    public List<String> getApngFramePaths() {
        return this.apngFramePaths;
    }

    /**
     * Replaces the paths with every entry of the folder in File.compareTo order, which compares
     * path names as strings, so frame_10 sorts before frame_2 unless names are zero-padded.
     * listFiles returns null when folder is not a readable directory, and Arrays.sort then throws
     * NullPointerException.
     */
    public void setApngFramePaths(File folder) {
        if (apngFramePaths == null) {
            apngFramePaths = new ArrayList<>();
        }
        // Cleared in place, so a list already handed out by getApngFramePaths sees the new
        // contents.
        this.apngFramePaths.clear();
        File[] frames = folder.listFiles();
        Arrays.sort(frames);
        for (File file : frames) {
            this.apngFramePaths.add(file.getAbsolutePath());
            LOG.i("StickerItem", "setApngFramePaths:" + file.getAbsolutePath());
        }
    }

    public int getEncodingWidth() {
        return this.encodingWidth;
    }

    public void setEncodingWidth(int encodingWidth) {
        this.encodingWidth = encodingWidth;
    }

    public int getEncodingHeight() {
        return this.encodingHeight;
    }

    public void setEncodingHeight(int encodingHeight) {
        this.encodingHeight = encodingHeight;
    }

    public int getEncodingX() {
        return this.encodingX;
    }

    public void setEncodingX(int encodingX) {
        this.encodingX = encodingX;
    }

    public int getEncodingY() {
        return this.encodingY;
    }

    public void setEncodingY(int encodingY) {
        this.encodingY = encodingY;
    }

    public float getEncodingAngle() {
        return this.encodingAngle;
    }

    public void setEncodingAngle(float encodingAngle) {
        this.encodingAngle = encodingAngle;
    }

    /**
     * Builds a twin that keeps createdTime, so it equals this item by equals; the matrix and both
     * lists are new objects, and data is duplicated through its own copy method, so data must be
     * set first.
     */
    @Override
    public StickerItem copy() {
        // The constructor's default length and width are overwritten below, and its lists start
        // empty, so addAll yields copies that share no list with this item.
        StickerItem item = new StickerItem(trackIndex);
        item.position = this.position;
        item.path = this.path;
        item.imageWidth = this.imageWidth;
        item.imageHeight = this.imageHeight;
        item.playOffset = this.playOffset;
        item.playDuration = this.playDuration;
        item.timelineWidth = this.timelineWidth;
        float[] f = new float[9];
        System.arraycopy(this.matrixValue, 0, f, 0, 9);
        item.matrixValue = f;
        item.data = this.data.copy();
        item.createdTime = this.createdTime;
        if (this.apngFrameDurations != null) {
            item.apngFrameDurations.addAll(this.apngFrameDurations);
        }
        if (this.apngFramePaths != null) {
            item.apngFramePaths.addAll(this.apngFramePaths);
        }
        item.encodingWidth = encodingWidth;
        item.encodingHeight = encodingHeight;
        item.encodingX = encodingX;
        item.encodingY = encodingY;
        item.encodingAngle = encodingAngle;
        return item;
    }

    /**
     * Same field-by-field copy as copy(), except createdTime comes from the clock, so the result
     * normally is not equal to this item.
     */
    @Override
    public StickerItem copyNewItem() {
        StickerItem item = new StickerItem(trackIndex);
        item.position = this.position;
        item.path = this.path;
        item.imageWidth = this.imageWidth;
        item.imageHeight = this.imageHeight;
        item.playOffset = this.playOffset;
        item.playDuration = this.playDuration;
        item.timelineWidth = this.timelineWidth;
        float[] f = new float[9];
        System.arraycopy(this.matrixValue, 0, f, 0, 9);
        item.matrixValue = f;
        item.data = this.data.copy();
        item.createdTime = System.currentTimeMillis();
        if (this.apngFrameDurations != null) {
            item.apngFrameDurations.addAll(this.apngFrameDurations);
        }
        if (this.apngFramePaths != null) {
            item.apngFramePaths.addAll(this.apngFramePaths);
        }
        item.encodingWidth = encodingWidth;
        item.encodingHeight = encodingHeight;
        item.encodingX = encodingX;
        item.encodingY = encodingY;
        item.encodingAngle = encodingAngle;
        return item;
    }

    /**
     * Overwrites this item from another, which must be a StickerItem or the cast throws
     * ClassCastException; lists become new ArrayLists of the source's elements, and a null source
     * list leaves this item's list as it was.
     */
    @Override
    public void setItem(DecoItem item) {
        StickerItem stickerItem = (StickerItem) item;
        this.position = stickerItem.position;
        this.path = stickerItem.path;
        this.imageWidth = stickerItem.imageWidth;
        this.imageHeight = stickerItem.imageHeight;
        this.playOffset = stickerItem.playOffset;
        this.playDuration = stickerItem.playDuration;
        this.timelineWidth = stickerItem.timelineWidth;
        float[] f = new float[9];
        System.arraycopy(stickerItem.matrixValue, 0, f, 0, 9);
        this.matrixValue = f;
        this.data = stickerItem.data.copy();
        this.createdTime = stickerItem.createdTime;
        if (stickerItem.apngFrameDurations != null) {
            this.apngFrameDurations = new ArrayList<>(stickerItem.apngFrameDurations);
        }
        if (stickerItem.apngFramePaths != null) {
            this.apngFramePaths = new ArrayList<>(stickerItem.apngFramePaths);
        }
        this.encodingWidth = stickerItem.encodingWidth;
        this.encodingHeight = stickerItem.encodingHeight;
        this.encodingX = stickerItem.encodingX;
        this.encodingY = stickerItem.encodingY;
        this.encodingAngle = stickerItem.encodingAngle;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change on one side must be
     * mirrored on the other.
     */
    private StickerItem(Parcel in) {
        trackIndex = in.readInt();
        position = in.readInt();
        path = in.readString();
        imageWidth = in.readInt();
        imageHeight = in.readInt();
        playOffset = in.readInt();
        playDuration = in.readInt();
        timelineWidth = in.readInt();
        // Reads into the existing 9-length array; Parcel.readFloatArray throws if the stored
        // length differs.
        in.readFloatArray(matrixValue);
        data = in.readParcelable(StickerImageData.class.getClassLoader());
        createdTime = in.readLong();
        // A stored 0 is replaced by the current time.
        if (createdTime == 0) {
            createdTime = System.currentTimeMillis();
        }
        // readList appends into the empty list made by the field initializer.
        in.readList(apngFrameDurations, List.class.getClassLoader());
        if (apngFrameDurations == null) {
            apngFrameDurations = new ArrayList<>();
        }
        in.readList(apngFramePaths, List.class.getClassLoader());
        if (apngFramePaths == null) {
            apngFramePaths = new ArrayList<>();
        }
        encodingWidth = in.readInt();
        encodingHeight = in.readInt();
        encodingX = in.readInt();
        encodingY = in.readInt();
        encodingAngle = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the format the private Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(trackIndex);
        dest.writeInt(position);
        dest.writeString(path);
        dest.writeInt(imageWidth);
        dest.writeInt(imageHeight);
        dest.writeInt(playOffset);
        dest.writeInt(playDuration);
        dest.writeInt(timelineWidth);
        dest.writeFloatArray(matrixValue);
        dest.writeParcelable(data, 0);
        dest.writeLong(createdTime);
        dest.writeList(apngFrameDurations);
        dest.writeList(apngFramePaths);
        dest.writeInt(encodingWidth);
        dest.writeInt(encodingHeight);
        dest.writeInt(encodingX);
        dest.writeInt(encodingY);
        dest.writeFloat(encodingAngle);
    }

    /**
     * Parcelable needs this public static field to rebuild items through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<StickerItem> CREATOR = new Parcelable.Creator<StickerItem>() {
        @Override
        public StickerItem createFromParcel(Parcel in) {
            return new StickerItem(in);
        }

        @Override
        public StickerItem[] newArray(int size) {
            return new StickerItem[size];
        }
    };

    /**
     * Equal when createdTime, playOffset and the raw playDuration match; path, matrix, scale and
     * the other fields are ignored, so a copy() stays equal to its source until its timing
     * changes.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof StickerItem) && createdTime == ((StickerItem) o).createdTime && playOffset == ((StickerItem) o).playOffset && playDuration == ((StickerItem) o).playDuration;
    }

    /**
     * Prints only trackIndex and the matrix.
     */
    @Override
    public String toString() {
        return "StickerItem{" +
                "\n" + ", trackIndex=" + trackIndex +
                "\n" + ", matrixValue=" + Arrays.toString(matrixValue) +
                "\n" + '}';
    }
}
