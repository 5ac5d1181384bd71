/*
 * Holds the editing state of one media clip: its source path, the part of the source in play,
 * speed, rotation and flip, transitions, split points and picture-in-picture placement. Length
 * values are derived in steps. setSpeed fixes speedRatio, setMaxDuration turns the source length
 * into currentDuration and thumbCount, and setCurrentDuration turns that into pipWidth, so the
 * order of these calls decides the results. Items are passed around as a Parcel, whose write and
 * read sequences must stay in lockstep, and can also be Java-serialized. Identity rests on a hash
 * taken at construction plus a creation timestamp. copy() keeps both, while copyNewItem() takes a
 * new timestamp.
 */
package com.cyrono.gommix.editors.timeline;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyrono.gommix.utils.LOG;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Callers write the public fields directly. Derived values such as speedRatio and pipWidth are
 * refreshed only when the matching setter runs.
 */
public class TrackItem implements Parcelable, Serializable {
    private static final String TAG = "TrackItem";

    public String path;
    public int width;
    public int height;
    public boolean hasAudio;
    public int videoRotation;
    public int thumbCount;
    /**
     * Assigning speed directly leaves speedRatio unchanged; setSpeed updates both.
     */
    public float speed = 1.0f;
    /**
     * Reciprocal of speed, which setMaxDuration uses to scale the source length to the played
     * length. A speed of 2.0 gives 0.5.
     */
    public float speedRatio = 1.0f;
    public float volume = 1.0f;

    private int maxDuration;
    private int currentDuration;
    private int startOffset;
    private int endOffset;
    /**
     * playStartTime and playEndTime bound the part of the source in use. The four-argument
     * constructor and setMaxDuration set them to 0 and the full duration.
     */
    private int playStartTime;
    private int playEndTime;

    public int rotate;
    public boolean hflip;
    public int filter;

    /**
     * Not written to the Parcel and not assigned by copy() or copyNewItem(), so items made by
     * those paths start with an empty list.
     */
    public ArrayList<Integer> textInfo = new ArrayList<>();

    public boolean isVideo;
    private String imagePath;
    private int transitionFirst;
    private int transitionLast;
    /**
     * Starts at 500 unless set. Copies and Parcel reads replace it with the source item's value.
     */
    private int transitionDelay = 0 + 500;
    private int aspectRatio = 0;
    private int scaleType = 0;
    private float frameRate = 25.0f;

    private boolean enabledDivide;
    private int playStartTime2;
    private int playEndTime2;
    private int divideStart;
    private int divideEnd;

    private int pipIndex;
    private int pipWidth;

    private int pipEncodingWidth;
    private int pipEncodingHeight;
    private int pipEncodingX;
    private int pipEncodingY;
    private float pipEncodingOffsetX;
    private float pipEncodingOffsetY;
    private float pipEncodingScaled;
    private float pipEncodingAngle;
    /**
     * Sized to nine floats, enough for a 3x3 matrix. setMatrixValue copies into this array, and
     * each copy gets its own array.
     */
    private float[] matrixValue = new float[9];
    /**
     * Taken once from the identity hash in the four-argument constructor, then carried through
     * copies and Parcel round trips. This keeps hashCode() stable as the item moves between
     * instances. An item built directly with the no-arg constructor keeps 0.
     */
    private int hashCode;

    private int pipViewWidth;
    private int pipViewHeight;
    /**
     * Set at construction, restored from the Parcel, and kept by copy(). It is one of the four
     * fields equals() compares.
     */
    private long createdTime = System.currentTimeMillis();

    private int pipTrackIndex;

    /**
     * Leaves every field at its default, including hashCode 0. copy() and copyNewItem() assign the
     * fields after calling it.
     */
    public TrackItem() {}

    /**
     * Reads values in exactly the order writeToParcel writes them. A field added, removed or moved
     * in one method must change the same way in the other, or every later value lands in the wrong
     * field. Booleans arrive as ints, where 1 means true.
     */
    private TrackItem(Parcel in) {
        path = in.readString();
        width = in.readInt();
        height = in.readInt();
        hasAudio = in.readInt() == 1;
        videoRotation = in.readInt();

        thumbCount = in.readInt();
        maxDuration = in.readInt();
        currentDuration = in.readInt();
        startOffset = in.readInt();
        endOffset = in.readInt();
        playStartTime = in.readInt();
        playEndTime = in.readInt();
        speed = in.readFloat();
        speedRatio = in.readFloat();
        volume = in.readFloat();

        rotate = in.readInt();
        hflip = in.readInt() == 1;
        filter = in.readInt();

        isVideo = in.readInt() == 1;
        imagePath = in.readString();
        transitionFirst = in.readInt();
        transitionLast = in.readInt();
        transitionDelay = in.readInt();
        aspectRatio = in.readInt();
        scaleType = in.readInt();
        frameRate = in.readFloat();

        enabledDivide = in.readInt() == 1;
        playStartTime2 = in.readInt();
        playEndTime2 = in.readInt();
        divideStart = in.readInt();
        divideEnd = in.readInt();
        pipIndex = in.readInt();
        pipWidth = in.readInt();

        pipEncodingWidth = in.readInt();
        pipEncodingHeight = in.readInt();
        pipEncodingX = in.readInt();
        pipEncodingY = in.readInt();
        pipEncodingOffsetX = in.readFloat();
        pipEncodingOffsetY = in.readFloat();
        pipEncodingScaled = in.readFloat();
        pipEncodingAngle = in.readFloat();
        // Fills the existing nine-element array in place, so its length must match the array that
        // writeToParcel wrote.
        in.readFloatArray(matrixValue);
        hashCode = in.readInt();

        pipViewWidth = in.readInt();
        pipViewHeight = in.readInt();
        createdTime = in.readLong();
        pipTrackIndex = in.readInt();
    }

    /**
     * Starts with the whole source in play: currentDuration and playEndTime equal maxDuration, and
     * playStartTime stays 0. pipWidth is not computed here and stays 0 until setCurrentDuration
     * runs.
     */
    public TrackItem(String path, int thumbCount, int maxDuration, boolean isVideo) {
        this.path = path;
        this.thumbCount = thumbCount;
        this.maxDuration = maxDuration;
        this.currentDuration = maxDuration;
        this.isVideo = isVideo;
        playEndTime = maxDuration;
        // super.hashCode() is the Object identity hash of this new instance. Storing it lets later
        // copies report the same hash.
        hashCode = super.hashCode();
    }

    @Override
    public int hashCode() {
        // Returns the stored value rather than one computed from fields, so changing startOffset
        // or currentDuration never changes the hash.
        return hashCode;
    }

    public void setImagePath(String path) {
        imagePath = path;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * With speed 0 the float division gives Infinity rather than throwing. currentDuration is not
     * rescaled here, so call setMaxDuration afterwards to apply the new speed.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        speedRatio = 1.f / speed;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Steps 0, 90, 180, 270 and back to 0. A value off the 90-degree grid keeps its offset, so 45
     * becomes 135.
     */
    public void changeRotate() {
        rotate = (rotate + 90) % 360;
    }

    /**
     * Toggling the flip also swaps 90 and 270, while 0 and 180 stay as they are. Two calls restore
     * both hflip and rotate; for example, 90 becomes 270 and then 90 again.
     */
    public void changeFlipHorizontal() {
        hflip = !hflip;
        computeRotate();
    }

    private void computeRotate() {
        if (rotate == 90) {
            rotate = 270;
        } else if (rotate == 270) {
            rotate = 90;
        }
    }

    /**
     * Resets the play window to the whole source and scales the played length by speedRatio, so
     * setSpeed must come first for a speed change to show. thumbCount is the ceiling of
     * currentDuration / 4000. For example, duration 10000 at speed 2.0 gives ratio 0.5 and
     * currentDuration 5000; 5000 / 4000 is 1 with remainder 1000, so there are 2 thumbnails.
     * pipWidth is left as it was.
     */
    public void setMaxDuration(int duration) {
        maxDuration = duration;
        playStartTime = 0;
        playEndTime = duration;
        currentDuration = Math.round(duration * speedRatio);
        thumbCount = currentDuration / 4000;
        if (currentDuration % 4000 > 0) {
            thumbCount++;
        }
        LOG.i(TAG, "TEST currentDuration:" + currentDuration + " playStartTime:" + playStartTime + " playEndTime:" + playEndTime
            + " speedRatio:" + speedRatio + " thumbCount:" + thumbCount);
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    /**
     * The only public path that recomputes pipWidth, so use it when the width must follow the
     * duration.
     */
    public void setCurrentDuration(int duration) {
        currentDuration = duration;
        calcWidth();
    }

    public int getCurrentDuration() {
        return currentDuration;
    }

    /**
     * startOffset takes part in equals(), so moving an item changes which items it equals while
     * its hashCode stays the same.
     */
    public void setStartOffset(int offset) {
        startOffset = offset;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public void setEndOffset(int offset) {
        endOffset = offset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public void setPlayStartTime(int time) {
        playStartTime = time;
        LOG.i(TAG, "TEST setPlayStartTime:" + time);
    }

    public int getPlayStartTime() {
        return playStartTime;
    }

    public void setPlayStartTime2(int time) {
        playStartTime2 = time;
    }

    public int getPlayStartTime2() {
        return playStartTime2;
    }

    public void setDivideStartTime(int time) {
        divideStart = time;
    }

    public int getDivideStartTime() {
        return divideStart;
    }

    public void setPlayEndTime(int time) {
        playEndTime = time;
    }

    public int getPlayEndTime() {
        return playEndTime;
    }

    public void setPlayEndTime2(int time) {
        playEndTime2 = time;
    }

    public int getPlayEndTime2() {
        return playEndTime2;
    }

    public void setDivideEndTime(int time) {
        divideEnd = time;
    }

    public int getDivideEndTime() {
        return divideEnd;
    }

    public void setEnabledDivide(boolean enabled) {
        enabledDivide = enabled;
    }

    public boolean getEnabledDivide() {
        return enabledDivide;
    }

    public int getTransitionFirst() {
        return transitionFirst;
    }

    public void setTransitionFirst(int type) {
        transitionFirst = type;
    }

    public int getTransitionLast() {
        return transitionLast;
    }

    public void setTransitionLast(int type) {
        transitionLast = type;
    }

    public int getTransitionDelay() {
        return transitionDelay;
    }

    public void setTransitionDelay(int delay) {
        transitionDelay = delay;
    }

    public void setAspectRatio(int type) {
        aspectRatio = type;
    }

    public int getAspectRatio() {
        return aspectRatio;
    }

    public void setScaleType(int type) {
        scaleType = type;
    }

    public int getScaleType() {
        return scaleType;
    }

    public void setFrameRate(float rate) {
        frameRate = rate;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public int getPipIndex() {
        return pipIndex;
    }

    public void setPipIndex(int index) {
        pipIndex = index;
    }

    public int getPipWidth() {
        return pipWidth;
    }

    /**
     * Converts duration to width at 60 per 1000 units. 1000 / 60.f is about 16.667, so
     * currentDuration 5000 gives round(300.0) = 300.
     */
    private void calcWidth() {
        pipWidth = Math.round(currentDuration / (1000 / 60.f));
        LOG.d(TAG, "calcWidth:" + pipWidth);
    }

    /**
     * Inclusive at both ends. With startOffset 2000 and currentDuration 3000, times 2000 through
     * 5000 return true and 5001 returns false.
     */
    public boolean availablePlaytime(int time) {
        return time >= startOffset && time <= startOffset + currentDuration;
    }

    public int getPipEncodingWidth() {
        return pipEncodingWidth;
    }

    public void setPipEncodingWidth(int value) {
        pipEncodingWidth = value;
    }

    public int getPipEncodingHeight() {
        return pipEncodingHeight;
    }

    public void setPipEncodingHeight(int value) {
        pipEncodingHeight = value;
    }

    public int getPipEncodingX() {
        return pipEncodingX;
    }

    public void setPipEncodingX(int value) {
        pipEncodingX = value;
    }

    public int getPipEncodingY() {
        return pipEncodingY;
    }

    public void setPipEncodingY(int value) {
        pipEncodingY = value;
    }

    public float getPipEncodingOffsetX() {
        return pipEncodingOffsetX;
    }

    public void setPipEncodingOffsetX(float value) {
        pipEncodingOffsetX = value;
    }

    public float getPipEncodingOffsetY() {
        return pipEncodingOffsetY;
    }

    public void setPipEncodingOffsetY(float value) {
        pipEncodingOffsetY = value;
    }

    public float getPipEncodingScaled() {
        return pipEncodingScaled;
    }

    public void setPipEncodingScaled(float value) {
        pipEncodingScaled = value;
    }

    public float getPipEncodingAngle() {
        return pipEncodingAngle;
    }

    public void setPipEncodingAngle(float value) {
        pipEncodingAngle = value;
    }

    /**
     * Copies exactly the first nine values into the item's own array, so later edits to the
     * caller's array have no effect. An array shorter than nine throws
     * ArrayIndexOutOfBoundsException, and a longer one is cut to nine.
     */
    public void setMatrixValue(float[] values) {
        System.arraycopy(values, 0, matrixValue, 0, 9);
    }

    /**
     * Returns the item's own array, not a copy, so writes through the result change this item.
     */
    public float[] getMatrixValue() {
        return matrixValue;
    }

    public int getPipViewWidth() {
        return pipViewWidth;
    }

    public void setPipViewWidth(int width) {
        pipViewWidth = width;
    }

    public int getPipViewHeight() {
        return pipViewHeight;
    }

    public void setPipViewHeight(int height) {
        pipViewHeight = height;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long time) {
        createdTime = time;
    }

    public int getPipTrackIndex() {
        return pipTrackIndex;
    }

    public void setPipTrackIndex(int pipTrackIndex) {
        this.pipTrackIndex = pipTrackIndex;
    }

    @Override
    public String toString() {
        // Covers the source, length, trim, speed, transform and transition fields. Divide and
        // picture-in-picture state are not included.
        return "\n" +
                "path:" + path + "\n" +
                "width x height(" + width + "x" + height + ")\n" +
                "hasAudio:" + hasAudio + "\n" +
                "videoRotation:" + videoRotation + "\n" +
                "maxDuration:" + maxDuration + "\n" +
                "currentDuration:" + currentDuration + "\n" +
                "startOffset:" + startOffset + "\n" +
                "endOffset:" + endOffset + "\n" +
                "playStartTime:" + playStartTime + "\n" +
                "playEndTime:" + playEndTime + "\n" +
                "speed:" + speed + "\n" +
                "volume:" + volume + "\n" +
                "rotate:" + rotate + "\n" +
                "hflip:" + hflip + "\n" +
                "filter:" + filter + "\n" +
                "isVideo:" + isVideo + "\n" +
                "imagePath:" + imagePath + "\n" +
                "transitionFirst:" + transitionFirst + "\n" +
                "transitionLast:" + transitionLast + "\n" +
                "transitionDelay:" + transitionDelay + "\n";
    }

    public String toPIPString() {
        return "\n" +
            "path:" + path + "\n" +
            "width x height(" + width + "x" + height + ")\n" +
            "angle:" + pipEncodingAngle;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes in the same order the Parcel constructor reads. Booleans go out as 1 or 0, and
        // matrixValue as a length-prefixed float array.
        out.writeString(path);
        out.writeInt(width);
        out.writeInt(height);
        out.writeInt(hasAudio ? 1 : 0);
        out.writeInt(videoRotation);

        out.writeInt(thumbCount);
        out.writeInt(maxDuration);
        out.writeInt(currentDuration);
        out.writeInt(startOffset);
        out.writeInt(endOffset);
        out.writeInt(playStartTime);
        out.writeInt(playEndTime);
        out.writeFloat(speed);
        out.writeFloat(speedRatio);
        out.writeFloat(volume);
        out.writeInt(rotate);
        out.writeInt(hflip ? 1 : 0);
        out.writeInt(filter);

        out.writeInt(isVideo ? 1 : 0);
        out.writeString(imagePath);
        out.writeInt(transitionFirst);
        out.writeInt(transitionLast);
        out.writeInt(transitionDelay);
        out.writeInt(aspectRatio);
        out.writeInt(scaleType);
        out.writeFloat(frameRate);

        out.writeInt(enabledDivide ? 1 : 0);
        out.writeInt(playStartTime2);
        out.writeInt(playEndTime2);
        out.writeInt(divideStart);
        out.writeInt(divideEnd);
        out.writeInt(pipIndex);
        out.writeInt(pipWidth);

        out.writeInt(pipEncodingWidth);
        out.writeInt(pipEncodingHeight);
        out.writeInt(pipEncodingX);
        out.writeInt(pipEncodingY);
        out.writeFloat(pipEncodingOffsetX);
        out.writeFloat(pipEncodingOffsetY);
        out.writeFloat(pipEncodingScaled);
        out.writeFloat(pipEncodingAngle);
        out.writeFloatArray(matrixValue);
        out.writeInt(hashCode);

        out.writeInt(pipViewWidth);
        out.writeInt(pipViewHeight);
        out.writeLong(createdTime);
        out.writeInt(pipTrackIndex);
    }

    /**
     * Duplicates every field except textInfo, which starts empty in the copy. matrixValue gets a
     * fresh array, so the two items can be edited separately. Because createdTime and hashCode are
     * kept, the copy equals the original as long as startOffset and currentDuration also match.
     */
    public TrackItem copy() {
        TrackItem trackItem = new TrackItem();
        trackItem.path = path;
        trackItem.width = width;
        trackItem.height = height;
        trackItem.hasAudio = hasAudio;
        trackItem.videoRotation = videoRotation;

        trackItem.thumbCount = thumbCount;
        trackItem.maxDuration = maxDuration;
        trackItem.currentDuration = currentDuration;
        trackItem.startOffset = startOffset;
        trackItem.endOffset = endOffset;
        trackItem.playStartTime = playStartTime;
        trackItem.playEndTime = playEndTime;
        trackItem.speed = speed;
        trackItem.speedRatio = speedRatio;
        trackItem.volume = volume;

        trackItem.rotate = rotate;
        trackItem.hflip = hflip;
        trackItem.filter = filter;

        trackItem.isVideo = isVideo;
        trackItem.imagePath = imagePath;
        trackItem.transitionFirst = transitionFirst;
        trackItem.transitionLast = transitionLast;
        trackItem.transitionDelay = transitionDelay;
        trackItem.aspectRatio = aspectRatio;
        trackItem.scaleType = scaleType;
        trackItem.frameRate = frameRate;

        trackItem.enabledDivide = enabledDivide;
        trackItem.playStartTime2 = playStartTime2;
        trackItem.playEndTime2 = playEndTime2;
        trackItem.divideStart = divideStart;
        trackItem.divideEnd = divideEnd;
        trackItem.pipIndex = pipIndex;
        trackItem.pipWidth = pipWidth;

        trackItem.pipEncodingWidth = pipEncodingWidth;
        trackItem.pipEncodingHeight = pipEncodingHeight;
        trackItem.pipEncodingX = pipEncodingX;
        trackItem.pipEncodingY = pipEncodingY;
        trackItem.pipEncodingOffsetX = pipEncodingOffsetX;
        trackItem.pipEncodingOffsetY = pipEncodingOffsetY;
        trackItem.pipEncodingScaled = pipEncodingScaled;
        trackItem.pipEncodingAngle = pipEncodingAngle;
        float[] values = new float[9];
        System.arraycopy(matrixValue, 0, values, 0, 9);
        trackItem.matrixValue = values;
        trackItem.hashCode = hashCode;

        trackItem.pipViewWidth = pipViewWidth;
        trackItem.pipViewHeight = pipViewHeight;
        trackItem.createdTime = createdTime;
        trackItem.pipTrackIndex = pipTrackIndex;

        return trackItem;
    }

    /**
     * Works like copy() but takes a fresh createdTime, so the result does not equal its source
     * unless both timestamps fall in the same millisecond. hashCode is still shared, so the two
     * land in the same bucket of hashed collections but are told apart by equals().
     */
    public TrackItem copyNewItem() {
        TrackItem trackItem = new TrackItem();
        trackItem.path = path;
        trackItem.width = width;
        trackItem.height = height;
        trackItem.hasAudio = hasAudio;
        trackItem.videoRotation = videoRotation;

        trackItem.thumbCount = thumbCount;
        trackItem.maxDuration = maxDuration;
        trackItem.currentDuration = currentDuration;
        trackItem.startOffset = startOffset;
        trackItem.endOffset = endOffset;
        trackItem.playStartTime = playStartTime;
        trackItem.playEndTime = playEndTime;
        trackItem.speed = speed;
        trackItem.speedRatio = speedRatio;
        trackItem.volume = volume;

        trackItem.rotate = rotate;
        trackItem.hflip = hflip;
        trackItem.filter = filter;

        trackItem.isVideo = isVideo;
        trackItem.imagePath = imagePath;
        trackItem.transitionFirst = transitionFirst;
        trackItem.transitionLast = transitionLast;
        trackItem.transitionDelay = transitionDelay;
        trackItem.aspectRatio = aspectRatio;
        trackItem.scaleType = scaleType;
        trackItem.frameRate = frameRate;

        trackItem.enabledDivide = enabledDivide;
        trackItem.playStartTime2 = playStartTime2;
        trackItem.playEndTime2 = playEndTime2;
        trackItem.divideStart = divideStart;
        trackItem.divideEnd = divideEnd;
        trackItem.pipIndex = pipIndex;
        trackItem.pipWidth = pipWidth;

        trackItem.pipEncodingWidth = pipEncodingWidth;
        trackItem.pipEncodingHeight = pipEncodingHeight;
        trackItem.pipEncodingX = pipEncodingX;
        trackItem.pipEncodingY = pipEncodingY;
        trackItem.pipEncodingOffsetX = pipEncodingOffsetX;
        trackItem.pipEncodingOffsetY = pipEncodingOffsetY;
        trackItem.pipEncodingScaled = pipEncodingScaled;
        trackItem.pipEncodingAngle = pipEncodingAngle;
        float[] values = new float[9];
        System.arraycopy(matrixValue, 0, values, 0, 9);
        trackItem.matrixValue = values;
        trackItem.hashCode = hashCode;

        trackItem.pipViewWidth = pipViewWidth;
        trackItem.pipViewHeight = pipViewHeight;
        trackItem.createdTime = System.currentTimeMillis();
        trackItem.pipTrackIndex = pipTrackIndex;

        return trackItem;
    }

    /**
     * Android uses this to rebuild items from a Parcel through the private constructor. newArray
     * only allocates an array of the given size.
     */
    public static final Parcelable.Creator<TrackItem> CREATOR = new Parcelable.Creator<TrackItem>() {
        public TrackItem[] newArray(int size) {
            return new TrackItem[size];
        }

        public TrackItem createFromParcel(Parcel in) {
            return new TrackItem(in);
        }
    };

    /**
     * Two items are equal only when createdTime, startOffset, currentDuration and the stored hash
     * all match. Null and non-TrackItem objects give false.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof TrackItem) {
            TrackItem other = (TrackItem) object;
            // The stored hash is one of the compared fields, so equal items always return the same
            // hashCode(), as hashed collections require.
            if (createdTime == other.createdTime && startOffset == other.startOffset && currentDuration == other.currentDuration
                    && hashCode == other.hashCode) {
                return true;
            }
        }
        return false;
    }
}
