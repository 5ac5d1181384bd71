/*
 * Stand-in for net.synemex.videoeditor.MovieWriter of the in-house video engine (source not in the
 * tree, no registry serves it). The engine's writer shares one MediaMuxer between the video
 * encoder and an audio mixer; this stand-in muxes nothing:
 * - prepare(path) opens an AudioMixer (stand-in) on the output for the audio inputs added with
 *   setAudioInputs; prepareBlankAudio(path) writes video with silent audio (no mixer);
 * - audioMixerStart() starts the mixer, reports the audio track ready (onReady) and mixes on the
 *   mixer's thread: onProgress(0..1), then onEnd(AUDIO_END) once;
 * - the video encoder stand-in reports each written frame time;
 * - stop() (safe to call more than once, and while the workers still run) stops the mixer and
 *   leaves a placeholder .mp4 as long as the longer of the video and audio written (see
 *   standin.MediaPlaceholder). No callback follows stop().
 * End values: MCEncoder posts the end when audio and video end values OR to exactly 11, and for
 * VideoFour (12) an audio end must leave 12 unchanged; so audio reports 8 and VideoCircular 3.
 */
package net.synemex.videoeditor;

import com.cyrono.gommix.utils.LOG;

import java.io.File;
import java.io.IOException;

import standin.MediaPlaceholder;
import zeroonezero.android.audio_mixer.AudioMixer;
import zeroonezero.android.audio_mixer.input.AudioInput;

public class MovieWriter {
    private static final String TAG = "MovieWriter";

    /** onEnd value of the audio side; with VideoCircular's 3 it makes 11, and 12 | 8 stays 12. */
    public static final int AUDIO_END = 8;

    public interface AudioTrackReadyListener {
        void onReady();
    }

    public interface AudioMixerListener {
        void onProgress(float progress);

        void onEnd(int track);
    }

    private String outputPath;
    private AudioMixer audioMixer;
    private AudioTrackReadyListener audioTrackReadyListener;
    private AudioMixerListener audioMixerListener;
    private volatile long videoTimeUs;
    private volatile long audioTimeUs;
    private volatile boolean stopped;

    public MovieWriter() {
    }

    public void prepare(String outputPath) throws IOException {
        checkOutput(outputPath);
        this.outputPath = outputPath;
        audioMixer = new AudioMixer(outputPath);
        audioMixer.setMixingType(AudioMixer.MixingType.PARALLEL);
        audioMixer.setProcessingListener(new AudioMixer.ProcessingListener() {
            @Override
            public void onProgress(double progress) {
                if (!stopped && audioMixerListener != null) {
                    audioMixerListener.onProgress((float) progress);
                }
            }

            @Override
            public void onEnd() {
                if (audioMixer != null) {
                    audioTimeUs = audioMixer.getDurationUs();
                }
                if (!stopped && audioMixerListener != null) {
                    audioMixerListener.onEnd(AUDIO_END);
                }
            }
        });
    }

    public void prepareBlankAudio(String outputPath) throws IOException {
        checkOutput(outputPath);
        this.outputPath = outputPath;
    }

    private static void checkOutput(String outputPath) throws IOException {
        File parent = new File(outputPath).getAbsoluteFile().getParentFile();
        if (parent == null || (!parent.isDirectory() && !parent.mkdirs())) {
            throw new IOException("Cannot write " + outputPath);
        }
    }

    public void setAudioTrackReadyListener(AudioTrackReadyListener listener) {
        this.audioTrackReadyListener = listener;
    }

    public void setAudioMixerListener(AudioMixerListener listener) {
        this.audioMixerListener = listener;
    }

    /** Adds one audio input to the mix (called once per input). */
    public void setAudioInputs(AudioInput input) throws IOException {
        if (audioMixer != null) {
            audioMixer.addDataSource(input);
        }
    }

    public void setOverlapCount(int overlapCount) {
        if (audioMixer != null) {
            audioMixer.setOverlapCount(overlapCount);
        }
    }

    public void audioMixerStart() {
        if (audioMixer == null) {
            LOG.e(TAG, "audioMixerStart without prepare");
            return;
        }
        try {
            audioMixer.start();
        } catch (IOException | RuntimeException e) {
            LOG.e(TAG, "audioMixerStart " + e);
            return;
        }
        if (audioTrackReadyListener != null) {
            audioTrackReadyListener.onReady();
        }
        audioMixer.processAsync();
    }

    /** Called by the video encoder for each frame it writes. */
    public void writeVideoSample(long presentationTimeUs) {
        if (!stopped && presentationTimeUs > videoTimeUs) {
            videoTimeUs = presentationTimeUs;
        }
    }

    public void stop() {
        synchronized (this) {
            if (stopped) {
                return;
            }
            stopped = true;
        }
        if (audioMixer != null) {
            audioMixer.stop();
            audioMixer.release();
        }
        if (outputPath == null) {
            return;
        }
        try {
            MediaPlaceholder.write(outputPath, Math.max(videoTimeUs, audioTimeUs), false);
        } catch (IOException e) {
            LOG.e(TAG, "stop " + e);
        }
    }
}
