/*
 * Stand-in for net.synemex.videoeditor.encoder.VideoEncoder of the in-house video engine (source
 * not in the tree). The engine encodes with MediaCodec into the writer's muxer; this stand-in
 * encodes nothing: processFrame() takes the last rendered frame time as its output time, hands it
 * to the MovieWriter and to the Beacon (video clock), and getLastEncoderOutputTimeUs() reports it.
 */
package net.synemex.videoeditor.encoder;

import android.media.MediaFormat;

import net.synemex.videoeditor.MovieWriter;
import net.synemex.videoeditor.exceptions.ProcessException;
import net.synemex.videoeditor.exceptions.SetupException;
import net.synemex.videoeditor.utils.Beacon;

public class VideoEncoder implements Encoder {

    private final MovieWriter movieWriter;
    private final MediaFormat format;
    private final Beacon beacon;
    private volatile long pendingTimeUs = -1;
    private volatile long lastOutputTimeUs;
    private boolean isSetup;

    public VideoEncoder(MovieWriter movieWriter, MediaFormat format, Beacon beacon) {
        this.movieWriter = movieWriter;
        this.format = format;
        this.beacon = beacon;
    }

    @Override
    public void setup() throws SetupException {
        if (movieWriter == null || format == null) {
            throw new SetupException("VideoEncoder needs a writer and a format");
        }
        isSetup = true;
    }

    @Override
    public void onInputFrame(long presentationTimeUs) {
        pendingTimeUs = presentationTimeUs;
    }

    @Override
    public void processFrame() throws ProcessException {
        if (!isSetup) {
            throw new ProcessException("VideoEncoder not set up");
        }
        long timeUs = pendingTimeUs;
        if (timeUs < 0) {
            return;
        }
        pendingTimeUs = -1;
        lastOutputTimeUs = timeUs;
        if (beacon != null) {
            beacon.videoTimeUs = timeUs;
        }
        movieWriter.writeVideoSample(timeUs);
    }

    @Override
    public long getLastEncoderOutputTimeUs() {
        return lastOutputTimeUs;
    }

    @Override
    public void release() {
        isSetup = false;
    }
}
