/*
 * Stand-in for net.synemex.videoeditor.encoder.VideoEncodeConfig of the in-house video engine
 * (source not in the tree): the H.264 encoder settings as a MediaFormat.
 */
package net.synemex.videoeditor.encoder;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

public class VideoEncodeConfig {

    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;

    private final int width;
    private final int height;
    private final int bitrate;
    private final int frameRate;

    public VideoEncodeConfig(int width, int height, int bitrate, int frameRate) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.frameRate = frameRate;
    }

    public MediaFormat toFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        return format;
    }

    @Override
    public String toString() {
        return "VideoEncodeConfig{" + width + "x" + height + ", bitrate=" + bitrate + ", fps=" + frameRate + ", " + MIME + "}";
    }
}
