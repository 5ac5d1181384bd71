/*
 * Holds one text overlay on the editor timeline: the title, its color, opacity, alignment and font
 * index, a 9-value transform matrix, an image path and size, and its start and length. Opacity
 * comes in as a 0–100 percentage and is kept on a 0–255 scale, alignment is kept as an index from
 * 0 to 2, and the font index is resolved through FontManager when a name or Typeface is asked for.
 * The timeline width is recomputed from playDuration whenever calcWidth runs. copy, copyNewItem
 * and setTextItem duplicate the fields, and writeToParcel and the Parcel constructor share one
 * field order.
 */
package com.cyrono.gommix.editors.timeline;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;

import com.cyrono.gommix.editors.timeline.deco.DecoItem;
import com.cyrono.gommix.utils.FontManager;

public class TextItem extends DecoItem {

    private int position;

    /**
     * Kept on a 0–255 scale; the default of 100 percent gives 255.
     */
    private int opacity = (int) (100 * 0.01f * 255);
    private int color;
    /**
     * 0, 1 or 2 as mapped by setAlignment.
     */
    private int alignment;
    /**
     * Index into FontManager's font list.
     */
    private int font;
    private float[] matrixValue = new float[9];

    private String title;
    private String path;
    /**
     * Timeline width, derived from playDuration by calcWidth.
     */
    private int width;
    private int imageWidth;
    private int imageHeight;
    private int trackIndex;
    private int playOffset;
    private int playDuration;
    /**
     * Stamped at construction; copy and setTextItem carry it over, copyNewItem re-stamps it, and
     * equals relies on it.
     */
    private long createdTime = System.currentTimeMillis();

    public TextItem(int trackIndex) {
        this.trackIndex = trackIndex;
        // Default length of 4000, which calcWidth turns into a width of 240.
        this.playDuration = 4000;

        calcWidth();
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getImageWidth() {
        return this.imageWidth;
    }

    public int getImageHeight() {
        return this.imageHeight;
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

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public int getOpacity() {
        return this.opacity;
    }

    public int getOpacityProgress() {
        // Converts back to a percentage with truncation: 255 gives 100, but 127 gives 49.8 and so
        // 49.
        return (int)(this.opacity / 2.55f);
    }

    public void setOpacity(int opacity) {
        // Expects a percentage: 50 becomes 50 × 0.01 × 255 = 127.5, truncated to 127, so a round
        // trip through getOpacityProgress returns 49.
        this.opacity = (int) (opacity * 0.01f * 255);
    }

    /**
     * ALIGN_NORMAL maps to 0 and ALIGN_CENTER to 1; every other value, ALIGN_OPPOSITE included,
     * maps to 2.
     */
    public void setAlignment(Layout.Alignment alignment) {
        if(alignment == Layout.Alignment.ALIGN_NORMAL) {
            this.alignment = 0;
        }
        else if(alignment == Layout.Alignment.ALIGN_CENTER) {
            this.alignment = 1;
        }
        else {
            this.alignment = 2;
        }
    }

    /**
     * Any stored value other than 0 or 1, such as one read from a parcel, yields ALIGN_OPPOSITE.
     */
    public Layout.Alignment getAlignment() {
        if(alignment == 0) {
            return Layout.Alignment.ALIGN_NORMAL;
        }
        else if(alignment == 1) {
            return Layout.Alignment.ALIGN_CENTER;
        }
        else {
            return Layout.Alignment.ALIGN_OPPOSITE;
        }
    }

    public int getAlignmentIndex() {
        return alignment;
    }

    public void setFont(int fontIndex) {
        this.font = fontIndex;
    }

    public int getFontIndex() {
        return font;
    }

    public String getFontNameKO() {
        return FontManager.getInstance().getFontNameKO(font);
    }

    /**
     * Looks the stored index up directly in FontManager's font list, so the index must be valid
     * for that list.
     */
    public Typeface getTypeface() {
        return FontManager.getInstance().getFonts().get(font).getTypeface();
    }

    public int getColor() {
        return this.color;
    }

    public String getColorHex() {
        // Drops the alpha byte and prints six uppercase hex digits: 0xFF3366CC gives "3366CC", and
        // 0xFF0000FF gives "0000FF" with its leading zeros kept.
        return String.format("%06X", (0xFFFFFF & color));
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getWidth() {
        return this.width;
    }

    @Override
    public int getTimelineWidth() {
        return this.width;
    }

    @Override
    public void setPlayOffset(int playOffset) {
        this.playOffset = playOffset;

        // Width depends only on playDuration, so a new offset leaves it unchanged.
        calcWidth();
    }

    @Override
    public void setMatrixValue(float[] matrixValue) {
        // Copies the first 9 values into the owned array; a source shorter than 9 makes
        // System.arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(matrixValue, 0, this.matrixValue, 0, 9);
    }

    @Override
    public float[] getMatrixValue() {
        // Returns the owned array itself, so writes by the caller change this item's matrix.
        return this.matrixValue;
    }

    @Override
    public int getPlayOffset() {
        return this.playOffset;
    }

    public boolean availablePlaytime(int time) {
        // Inclusive at both ends with the raw length: offset 2000 and length 4000 accept 2000
        // through 6000.
        return time >= this.playOffset && time <= this.playOffset + this.playDuration;
    }

    @Override
    public int getPlayDuration() {
        return this.playDuration;
    }

    @Override
    public void setPlayDuration(int playDuration) {
        this.playDuration = playDuration;

        calcWidth();
    }

    private void calcWidth() {
        // 4000 / 16.666666 rounds to 240, and 1000 rounds to 60.
        width = Math.round(playDuration / 16.666666f);
    }

    @Override
    public void setItem(DecoItem item) {

    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    @Override
    public long getCreatedTime() {
        return this.createdTime;
    }

    /**
     * Keeps createdTime, so the result equals this item by equals; the matrix gets a new array,
     * and the constructor's default length and width are overwritten.
     */
    @Override
    public TextItem copy() {
        TextItem item = new TextItem(trackIndex);
        item.position = this.position;
        item.color = this.color;
        item.opacity = this.opacity;
        item.alignment = this.alignment;
        item.font = this.font;
        item.title = this.title;
        item.width = this.width;
        item.playOffset = this.playOffset;
        item.playDuration = this.playDuration;
        float[] f = new float[9];
        System.arraycopy(this.matrixValue, 0, f, 0, 9);
        item.matrixValue = f;
        item.path = this.path;
        item.imageWidth = this.imageWidth;
        item.imageHeight = this.imageHeight;
        item.createdTime = this.createdTime;
        return item;
    }

    /**
     * Matches copy() except createdTime comes from the clock, so the new item normally differs by
     * equals.
     */
    @Override
    public TextItem copyNewItem() {
        TextItem item = new TextItem(trackIndex);
        item.position = this.position;
        item.color = this.color;
        item.opacity = this.opacity;
        item.alignment = this.alignment;
        item.font = this.font;
        item.title = this.title;
        item.width = this.width;
        item.playOffset = this.playOffset;
        item.playDuration = this.playDuration;
        float[] f = new float[9];
        System.arraycopy(this.matrixValue, 0, f, 0, 9);
        item.matrixValue = f;
        item.path = this.path;
        item.imageWidth = this.imageWidth;
        item.imageHeight = this.imageHeight;
        item.createdTime = System.currentTimeMillis();
        return item;
    }

    /**
     * Copies every field of item into this one, trackIndex included.
     */
    public void setTextItem(TextItem item) {
        this.trackIndex = item.trackIndex;
        this.position = item.position;
        this.color = item.color;
        this.opacity = item.opacity;
        this.alignment = item.alignment;
        this.font = item.font;
        this.title = item.title;
        this.width = item.width;
        this.playOffset = item.playOffset;
        this.playDuration = item.playDuration;
        // The matrix values are copied rather than shared, so later matrix edits on either
        // object stay separate.
        System.arraycopy(item.matrixValue, 0, this.matrixValue, 0, 9);
        this.path = item.path;
        this.imageWidth = item.imageWidth;
        this.imageHeight = item.imageHeight;
        this.createdTime = item.createdTime;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when createdTime, playOffset and playDuration match; title, color and the other
        // fields are ignored.
        return o instanceof TextItem && this.createdTime == ((TextItem) o).createdTime && this.playOffset == ((TextItem) o).playOffset && this.playDuration == ((TextItem) o).playDuration;
    }

    @Override
    public String toString() {
        // Lists identity and timing fields only; color, opacity, font and matrix are left out.
        StringBuffer text = new StringBuffer();
        text.append("\ntrackIndex:" + trackIndex);
        text.append("\nposition:" + position);
        text.append("\ntitle:" + title);
        text.append("\nplayOffset:" + playOffset);
        text.append("\nplayDuration:" + playDuration);
        text.append("\npath:" + path);
        text.append("\n");
        return text.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order is the format read by the private Parcel constructor; both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(trackIndex);
        dest.writeInt(position);
        dest.writeInt(color);
        dest.writeInt(opacity);
        dest.writeInt(alignment);
        dest.writeInt(font);
        dest.writeString(title);
        dest.writeInt(width);
        dest.writeInt(playOffset);
        dest.writeInt(playDuration);
        dest.writeFloatArray(matrixValue);
        dest.writeString(path);
        dest.writeInt(imageWidth);
        dest.writeInt(imageHeight);
        dest.writeLong(createdTime);
    }

    private TextItem(Parcel in) {
        trackIndex = in.readInt();
        position = in.readInt();
        color = in.readInt();
        opacity = in.readInt();
        alignment = in.readInt();
        font = in.readInt();
        title = in.readString();
        width = in.readInt();
        playOffset = in.readInt();
        playDuration = in.readInt();
        // Fills the existing 9-length array; Parcel.readFloatArray throws if the stored length
        // differs.
        in.readFloatArray(matrixValue);
        path = in.readString();
        imageWidth = in.readInt();
        imageHeight = in.readInt();
        // A stored 0 is kept as it is.
        createdTime = in.readLong();
    }

    /**
     * Parcelable needs this public static field to rebuild items through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<TextItem> CREATOR = new Parcelable.Creator<TextItem>() {

        @Override
        public TextItem[] newArray(int size) {
            return new TextItem[size];
        }

        @Override
        public TextItem createFromParcel(Parcel in) {
            return new TextItem(in);
        }
    };
}
