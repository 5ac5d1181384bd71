/*
 * Stand-in for zeroonezero.android.audio_mixer.AudioMixer of the app's fork of ZeroOneZeroR's
 * android_audio_mixer (JitPack only, not served here; the fork adds setOverlapCount). The library
 * decodes, mixes and AAC-encodes with MediaCodec into a MediaMuxer; this stand-in does not. It
 * opens (creates) the output file like the muxer would, and processing walks the mix's own length
 * in 100 ms steps: PARALLEL mixing lasts as long as the input that ends last (start offset + play
 * window / speed), SEQUENTIAL as all windows together. It reports onProgress(0..1) per step, then
 * leaves a placeholder .m4a of the processed length at the output path (see
 * standin.MediaPlaceholder) and calls onEnd. As in the public library, start() with no input throws
 * UnsupportedOperationException and onEnd also follows stop(); stop() waits for the processing
 * thread, so the file is complete when it returns.
 */
package zeroonezero.android.audio_mixer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.MediaPlaceholder;
import zeroonezero.android.audio_mixer.input.AudioInput;

public class AudioMixer {

    public enum MixingType {
        PARALLEL,
        SEQUENTIAL,
    }

    public interface ProcessingListener {
        void onProgress(double progress);

        void onEnd();
    }

    private static final long STEP_US = 100000L;

    private final String outputPath;
    private final List<AudioInput> inputs = new ArrayList<>();
    private MixingType mixingType = MixingType.PARALLEL;
    private int overlapCount = 1;
    private ProcessingListener listener;
    private long durationUs;
    private boolean started;
    private volatile boolean stopped;
    private Thread processThread;

    public AudioMixer(String outputPath) throws IOException {
        this.outputPath = outputPath;
        new FileOutputStream(outputPath).close();
    }

    public void addDataSource(AudioInput input) throws IOException {
        inputs.add(input);
    }

    public void setMixingType(MixingType mixingType) {
        this.mixingType = mixingType;
    }

    /** How many inputs may sound at once; the fork's mixing divides by it. */
    public void setOverlapCount(int overlapCount) {
        this.overlapCount = overlapCount;
    }

    public void setProcessingListener(ProcessingListener listener) {
        this.listener = listener;
    }

    public void start() throws IOException {
        if (inputs.isEmpty()) {
            throw new UnsupportedOperationException("There is no any input file");
        }
        durationUs = 0;
        for (AudioInput input : inputs) {
            long length = input.getOutputDurationUs();
            if (mixingType == MixingType.PARALLEL) {
                durationUs = Math.max(durationUs, input.getStartOffsetUs() + length);
            } else {
                durationUs += length;
            }
        }
        started = true;
    }

    public void processAsync() {
        processThread = new Thread(this::processSync, "AudioMixer");
        processThread.start();
    }

    public void processSync() {
        if (!started) {
            throw new IllegalStateException("Mixer not started");
        }
        long timeUs = 0;
        while (timeUs < durationUs && !stopped) {
            if (listener != null) {
                listener.onProgress((double) timeUs / durationUs);
            }
            timeUs = Math.min(durationUs, timeUs + STEP_US);
        }
        try {
            MediaPlaceholder.write(outputPath, timeUs, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listener != null) {
            if (!stopped) {
                listener.onProgress(1.0);
            }
            listener.onEnd();
        }
    }

    public long getDurationUs() {
        return durationUs;
    }

    public void stop() {
        stopped = true;
        Thread thread = processThread;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void release() {
        stop();
        inputs.clear();
    }
}
