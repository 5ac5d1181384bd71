/*
 * Stand-in for net.synemex.videoeditor.datasource.VideoSource of the in-house video engine (source
 * not in the tree). The engine decodes the clip with MediaExtractor/MediaCodec into a surface;
 * this stand-in decodes nothing. setup() checks that the file is there (a missing file fails as
 * the decoder would); each processFrame() then produces the next frame of the play window at the
 * clip's own frame rate (30 fps when unknown) as a Frame without pixels, whose presentation time
 * is the output time: time offset + start offset + elapsed source time / speed. The frames are
 * handed on through Provider (dequeueOutputBuffer). useUp() is true once the window is spent.
 * The three constructors are the main-track, PIP and collage-cell forms MCEncoder uses; the public
 * fields are the ones VideoFour reads.
 */
package net.synemex.videoeditor.datasource;

import android.view.Surface;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.synemex.videoeditor.exceptions.ProcessException;
import net.synemex.videoeditor.exceptions.SetupException;
import net.synemex.videoeditor.pipeline.Provider;
import net.synemex.videoeditor.structs.Frame;

public class VideoSource implements DataSource, Provider<Frame> {

    public String path;
    public String imagePath;
    public float frameRate;
    public int videoRotation;
    public int rotate;
    public int filter;
    public int width;
    public int height;
    public int locationX;
    public int locationY;
    public int frameWidth;
    public int frameHeight;
    public float videoOffsetX;
    public float videoOffsetY;
    public float videoScaled = 1f;
    public float angle;
    public float speed = 1f;
    public float volume = 1f;
    public boolean hflip;
    public boolean isVideo = true;
    public int transitionFirst;
    public int transitionLast;
    public long createdTime;
    /** Play window in the source, µs. */
    public long startTimeUs;
    public long endTimeUs;
    /** Where the window starts on the output timeline, µs (PIPs). */
    public long startOffsetUs;

    private Surface surface;
    private long timeOffsetUs;
    private boolean isSetup;
    private long frameIndex;
    private final ConcurrentLinkedQueue<Frame> frames = new ConcurrentLinkedQueue<>();

    /** Main track: the play window startUs..endUs of the clip. */
    public VideoSource(String path, long startUs, long endUs, int width, int height, int videoRotation, int rotate,
                       float frameRate, float speed, float volume, boolean hflip, int transitionFirst,
                       int transitionLast, int filter) {
        this.path = path;
        this.startTimeUs = startUs;
        this.endTimeUs = endUs;
        this.width = width;
        this.height = height;
        this.videoRotation = videoRotation;
        this.rotate = rotate;
        this.frameRate = frameRate;
        this.speed = speed;
        this.volume = volume;
        this.hflip = hflip;
        this.transitionFirst = transitionFirst;
        this.transitionLast = transitionLast;
        this.filter = filter;
    }

    /** PIP: the window playStartUs..playEndUs placed at startOffsetUs, drawn at x, y in w x h. */
    public VideoSource(String path, long startOffsetUs, long playStartUs, long playEndUs, int width, int height,
                       int x, int y, int videoRotation, float angle, float frameRate, long createdTime, float speed,
                       float volume, boolean hflip, int filter) {
        this.path = path;
        this.startOffsetUs = startOffsetUs;
        this.startTimeUs = playStartUs;
        this.endTimeUs = playEndUs;
        this.width = width;
        this.height = height;
        this.locationX = x;
        this.locationY = y;
        this.videoRotation = videoRotation;
        this.angle = angle;
        this.frameRate = frameRate;
        this.createdTime = createdTime;
        this.speed = speed;
        this.volume = volume;
        this.hflip = hflip;
        this.filter = filter;
    }

    /** Collage cell: durationUs from startUs, drawn in the frame at x, y with crop offsets and scale. */
    public VideoSource(String path, String imagePath, long startUs, long durationUs, int width, int height,
                       int frameWidth, int frameHeight, int x, int y, float offsetX, float offsetY, float scaled,
                       int videoRotation, float frameRate, float volume, int filter, boolean isVideo) {
        this.path = path;
        this.imagePath = imagePath;
        this.startTimeUs = startUs;
        this.endTimeUs = startUs + durationUs;
        this.width = width;
        this.height = height;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.locationX = x;
        this.locationY = y;
        this.videoOffsetX = offsetX;
        this.videoOffsetY = offsetY;
        this.videoScaled = scaled;
        this.videoRotation = videoRotation;
        this.frameRate = frameRate;
        this.volume = volume;
        this.filter = filter;
        this.isVideo = isVideo;
    }

    @Override
    public void config(Surface surface, long timeOffsetUs) throws SetupException {
        this.surface = surface;
        this.timeOffsetUs = timeOffsetUs;
    }

    @Override
    public void setup() throws SetupException {
        if (path == null || !new File(path).isFile()) {
            throw new SetupException("Cannot open video " + path);
        }
        isSetup = true;
    }

    private double frameIntervalUs() {
        return 1000000.0 / (frameRate > 0 ? frameRate : 30f);
    }

    /** Length of the window on the output timeline, µs. */
    public long getOutputDurationUs() {
        return (long) (Math.max(0, endTimeUs - startTimeUs) / (speed > 0 ? speed : 1f));
    }

    @Override
    public void processFrame() throws ProcessException {
        if (!isSetup) {
            throw new ProcessException("VideoSource not set up: " + path);
        }
        if (useUp()) {
            return;
        }
        Frame frame = new Frame();
        frame.presentationTimeUs = timeOffsetUs + startOffsetUs
                + (long) (frameIndex * frameIntervalUs() / (speed > 0 ? speed : 1f));
        frames.add(frame);
        frameIndex++;
    }

    @Override
    public boolean useUp() {
        return frameIndex * frameIntervalUs() >= endTimeUs - startTimeUs;
    }

    @Override
    public void enqueueOutputBuffer(Frame buffer) {
        frames.add(buffer);
    }

    /** The oldest produced frame, or null when none is waiting. */
    @Override
    public Frame dequeueOutputBuffer() {
        return frames.poll();
    }

    @Override
    public void release() {
        frames.clear();
        surface = null;
        isSetup = false;
    }
}
