/*
 * Stand-in for net.synemex.videoeditor.VideoCircular of the in-house video engine (source not in
 * the tree), the timeline exporter MCEncoder drives. The engine decodes the clips in turn, draws
 * them with the PIPs, texts and stickers through GL filters and encodes with MediaCodec; this
 * stand-in makes no GL or codec call. On its own thread (start() is idempotent, since MCEncoder
 * may post it twice) it plays the main sources one after another on the output timeline, each
 * frame at the clip's own rate and speed (see datasource.VideoSource), steps the PIP sources whose
 * window has begun, passes each frame time through the VideoEncoder stand-in to the MovieWriter,
 * and reports progress(0, output time in µs). Then onEncodingEnd(VIDEO_END) — 3, which with the
 * writer's audio end 8 makes the 11 MCEncoder waits for — or onEncodingCancel after cancel(), or
 * onEncodingError when a source or the encoder fails. Texts and stickers are kept, not drawn.
 */
package net.synemex.videoeditor;

import android.media.MediaFormat;
import android.os.Parcelable;

import com.cyrono.gommix.utils.LOG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Queue;
import java.util.Set;

import net.synemex.videoeditor.datasource.DataSource;
import net.synemex.videoeditor.datasource.VideoSource;
import net.synemex.videoeditor.encoder.Encoder;
import net.synemex.videoeditor.encoder.VideoEncodeConfig;
import net.synemex.videoeditor.encoder.VideoEncoder;
import net.synemex.videoeditor.pipeline.Provider;
import net.synemex.videoeditor.structs.Frame;
import net.synemex.videoeditor.utils.Beacon;

public class VideoCircular {
    private static final String TAG = "VideoCircular";

    /** onEncodingEnd value of the video side (see MovieWriter.AUDIO_END). */
    public static final int VIDEO_END = 3;
    private static final int DEFAULT_FRAME_RATE = 30;

    private final Queue<DataSource> dataSources;
    private final MovieWriter movieWriter;
    private final Beacon beacon;
    private final int outWidth;
    private final int outHeight;
    private final int bitrate;
    private final int rotate;
    private final ArrayList<Queue<DataSource>> pipQueues = new ArrayList<>();
    private final Set<DataSource> startedPips = Collections.newSetFromMap(new IdentityHashMap<>());
    private ArrayList<Parcelable> textAndImages;
    private MediaFormat mediaFormat;
    private OnEditingListener onEditingListener;
    private Thread worker;
    private volatile boolean cancelled;
    private boolean cancelReported;

    public VideoCircular(Queue<DataSource> dataSources, MovieWriter movieWriter, Beacon beacon,
                         int outWidth, int outHeight, int bitrate, int rotate) {
        this.dataSources = dataSources;
        this.movieWriter = movieWriter;
        this.beacon = beacon;
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        // As in VideoFour, the caller's bitrate is in units of 1024 bits per second.
        this.bitrate = bitrate * 1024;
        this.rotate = rotate;
    }

    public void setOnEditingListener(OnEditingListener onEditingListener) {
        this.onEditingListener = onEditingListener;
    }

    public void setMediaFormat(MediaFormat mediaFormat) {
        this.mediaFormat = mediaFormat;
    }

    public void setPips0(Queue<DataSource> pips) {
        pipQueues.add(pips);
    }

    public void setPips1(Queue<DataSource> pips) {
        pipQueues.add(pips);
    }

    public void setPips2(Queue<DataSource> pips) {
        pipQueues.add(pips);
    }

    public void setTextAndImages(ArrayList<Parcelable> textAndImages) {
        this.textAndImages = textAndImages;
    }

    public synchronized void start() {
        if (worker != null || cancelled) {
            return;
        }
        worker = new Thread(this::run, TAG);
        worker.start();
    }

    public void cancel() {
        boolean reportNow;
        synchronized (this) {
            cancelled = true;
            // Without a running worker nobody else will report the cancel.
            reportNow = worker == null && !cancelReported;
            cancelReported |= reportNow;
        }
        if (reportNow && onEditingListener != null) {
            onEditingListener.onEncodingCancel();
        }
    }

    private void run() {
        Encoder encoder = null;
        try {
            int frameRate = DEFAULT_FRAME_RATE;
            if (mediaFormat != null && mediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                frameRate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
            }
            encoder = new VideoEncoder(movieWriter,
                    new VideoEncodeConfig(outWidth, outHeight, bitrate, frameRate).toFormat(), beacon);
            encoder.setup();

            long offsetUs = 0;
            DataSource source;
            while (!cancelled && (source = dataSources.poll()) != null) {
                source.config(null, offsetUs);
                source.setup();
                while (!cancelled && !source.useUp()) {
                    source.processFrame();
                    Frame frame = source instanceof Provider ? ((Provider<Frame>) source).dequeueOutputBuffer() : null;
                    if (frame == null) {
                        continue;
                    }
                    processPips(frame.presentationTimeUs);
                    encoder.onInputFrame(frame.presentationTimeUs);
                    encoder.processFrame();
                    if (onEditingListener != null) {
                        onEditingListener.progress(0f, encoder.getLastEncoderOutputTimeUs());
                    }
                }
                if (source instanceof VideoSource) {
                    offsetUs += ((VideoSource) source).getOutputDurationUs();
                }
                source.release();
            }
            LOG.d(TAG, "video done at " + offsetUs + " us, cancelled " + cancelled);
            if (cancelled) {
                reportCancel();
            } else if (onEditingListener != null) {
                onEditingListener.onEncodingEnd(VIDEO_END);
            }
        } catch (Exception e) {
            LOG.e(TAG, "run " + e);
            if (cancelled) {
                reportCancel();
            } else if (onEditingListener != null) {
                onEditingListener.onEncodingError(e);
            }
        } finally {
            if (encoder != null) {
                encoder.release();
            }
            releaseAll();
        }
    }

    /** Steps each PIP track's current source whose window has begun at this output time. */
    private void processPips(long timeUs) throws Exception {
        for (Queue<DataSource> queue : pipQueues) {
            DataSource pip = queue.peek();
            if (!(pip instanceof VideoSource) || timeUs < ((VideoSource) pip).startOffsetUs) {
                continue;
            }
            VideoSource source = (VideoSource) pip;
            if (startedPips.add(source)) {
                source.config(null, 0L);
                source.setup();
            }
            source.processFrame();
            while (source.dequeueOutputBuffer() != null) {
                // the frame would be drawn as a PIP here
            }
            if (source.useUp()) {
                source.release();
                queue.poll();
            }
        }
    }

    private void releaseAll() {
        DataSource source;
        while ((source = dataSources.poll()) != null) {
            source.release();
        }
        for (Queue<DataSource> queue : pipQueues) {
            while ((source = queue.poll()) != null) {
                source.release();
            }
        }
    }

    private void reportCancel() {
        synchronized (this) {
            if (cancelReported) {
                return;
            }
            cancelReported = true;
        }
        if (onEditingListener != null) {
            onEditingListener.onEncodingCancel();
        }
    }
}
