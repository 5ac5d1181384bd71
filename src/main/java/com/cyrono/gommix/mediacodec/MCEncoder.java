/*
 * Renders an edited timeline to a file in one of three ways and reports progress, completion,
 * errors and cancellation to a single OnEditingListener. handleVideos has two modes. It can mix
 * only the audio of main, PIP and sound clips through an AudioMixer. Otherwise it queues
 * VideoSources for the main track and up to three PIP layers, gives their audio inputs to a
 * MovieWriter, and has VideoCircular compose the video. handleFour either paints a still collage
 * into a JPEG or hands the tile sources to VideoFour. Worker callbacks never reach the caller
 * directly: they post Bundle messages to editMessageHandler, which starts encoders, stops the
 * writer and forwards events. The handle methods set the fields that cancel, the handler and the
 * listeners read, and the done bitmask gathers end flags from the video and audio sides.
 */
package com.cyrono.gommix.mediacodec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.SparseArray;

import com.daasuu.epf.filter.GPUImageLookup3x3Filter;
import com.cyrono.gommix.R;
import com.cyrono.gommix.collage.GOMMixLogo;
import com.cyrono.gommix.editors.timeline.StickerItem;
import com.cyrono.gommix.editors.timeline.TextItem;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.sound.SoundItem;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;

import net.synemex.videoeditor.MovieWriter;
import net.synemex.videoeditor.OnEditingListener;
import net.synemex.videoeditor.VideoCircular;
import net.synemex.videoeditor.VideoFour;
import net.synemex.videoeditor.datasource.DataSource;
import net.synemex.videoeditor.datasource.VideoSource;
import net.synemex.videoeditor.utils.Beacon;
import net.synemex.videoeditor.utils.BitmapUtil;
import net.synemex.videoeditor.utils.MediaUtils;

import zeroonezero.android.audio_mixer.AudioMixer;
import zeroonezero.android.audio_mixer.input.AudioInput;
import zeroonezero.android.audio_mixer.input.BlankAudioInput;
import zeroonezero.android.audio_mixer.input.GeneralAudioInput;

/**
 * editMessageHandler is built during field initialization with the Handler constructor that takes
 * no Looper, so an MCEncoder must be constructed on a thread that has a Looper, and every listener
 * callback then runs on that thread.
 */
public class MCEncoder {
    private final static String TAG = "MCEncoder";

    /**
     * Converts the timeline's millisecond values into the microseconds passed to the audio inputs
     * and VideoSource constructors; for example 2500 ms becomes 2,500,000.
     */
    private static final int MILL_TO_MICRO = 1000;

    /**
     * Writer shared by the video and audio sides in both video paths. The handler stops it on end,
     * error or cancel, and it stays null in the audio-only path, so those stops are skipped.
     */
    private MovieWriter movieWriter;
    /**
     * A handle call creates at most one of these: VideoCircular in handleVideos, VideoFour in
     * handleFour's video branch. cancel and the start messages null-check each.
     */
    private VideoCircular videoCircular;
    private VideoFour videoFour;
    /**
     * Total output length in microseconds, stored as the millisecond argument times MILL_TO_MICRO;
     * editorListener.progress divides reported time by it.
     */
    private long duration;
    /**
     * elapsedRealtime taken just before the start message is posted; the handler subtracts it so
     * the caller receives wall-clock milliseconds spent encoding.
     */
    private long startTimeMs;

    /**
     * Message type codes stored in each Bundle under "type". The handler switches on them, so each
     * must stay distinct from the others and from 0, the default for a missing key.
     */
    private final static int HANDLER_VIDEOENCODER_START = 1;
    private final static int HANDLER_ENCODING_END = 2;
    private final static int HANDLER_ENCODING_PROGRESS = 3;
    private final static int HANDLER_ENCODING_ERROR = 4;
    private final static int HANDLER_ENCODING_CANCEL = 5;

    /**
     * Starts VideoFour instead of VideoCircular; only handleFour's video branch posts it.
     */
    private final static int HANDLER_VIDEOFOUR_START = 10;

    /**
     * The caller's listener, replaced on each handle call. Only the handler calls it, and every
     * use checks for null, so events are still acted on internally when it is null.
     */
    private OnEditingListener onEditingListener;
    /**
     * Bitmask of finished tracks. The video encoder's onEncodingEnd and the audio mixer's onEnd OR
     * their flag into it, and the run ends only when the combined value equals exactly 11, or 12
     * in the encoder listener. volatile alone does not make the OR atomic, so both updates also
     * synchronize on this instance.
     */
    private volatile int done = 0;

    /**
     * Cancels whichever worker exists, checking VideoCircular first, then VideoFour, then the
     * audio-only mixer, and stops at the first one found. For the two video encoders the outcome
     * returns later through editorListener.onEncodingCancel. The mixer is stopped and released
     * right here, and no cancel message is posted for it.
     */
    public void cancel() {
        if (videoCircular != null) {
            LOG.d(TAG, "##### USER STOP videoCircular cancel()");
            videoCircular.cancel();
            return;
        }

        if (videoFour != null) {
            LOG.d(TAG, "##### USER STOP videoFour cancel()");
            videoFour.cancel();
            return;
        }
        if (audioMixer != null) {
            LOG.d(TAG, "##### USER STOP audioMixer cancel()");
            audioMixer.stop();
            audioMixer.release();
        }
    }

    /**
     * Shortcut for messages that carry no exception.
     */
    private void sendEditMessage(int type, float value) {
        sendEditMessage(type, value, null);
    }

    /**
     * Packs type, value and an optional exception into the Message's Bundle and queues it on
     * editMessageHandler, so code on encoder or mixer threads never calls the caller's listener
     * itself. Every Throwable is Serializable, and the error case reads it back under the same
     * "error" key.
     */
    private void sendEditMessage(int type, float value, Exception exception) {
        Message message = editMessageHandler.obtainMessage();
        Bundle data = message.getData();
        data.putInt("type", type);
        data.putFloat("value", value);
        if (exception != null) {
            data.putSerializable("error", exception);
        }
        editMessageHandler.sendMessage(message);
    }

    /**
     * Same packing, but with no exception and delivered no sooner than 500 ms later. A
     * progress-100 message posted just before it is therefore handled first.
     */
    private void sendEditMessageDelayed(int type, float value) {
        Message message = editMessageHandler.obtainMessage();
        Bundle data = message.getData();
        data.putInt("type", type);
        data.putFloat("value", value);
        editMessageHandler.sendMessageDelayed(message, 500);
    }

    /**
     * Set only by the audio-only branch of handleVideos; cancel stops and releases it when no
     * video encoder exists.
     */
    private AudioMixer audioMixer = null;

    /* starts the video encoder once the audio track is ready */
    private MovieWriter.AudioTrackReadyListener audioTrackReadyListener = new MovieWriter.AudioTrackReadyListener() {
        @Override
        public void onReady() {
            // Posted rather than calling videoCircular.start() directly, so the start runs on the
            // handler's thread; if videoCircular is still null when the message is handled, that
            // case does nothing.
            sendEditMessage(HANDLER_VIDEOENCODER_START, 0);
        }
    };


    /* onEnd(); audio mixer callback */
    private MovieWriter.AudioMixerListener audioMixerListener = new MovieWriter.AudioMixerListener() {
        // Mixer progress is ignored; the percentage shown to the caller comes from
        // editorListener.progress or, in audio-only mode, from the AudioMixer listener.
        @Override
        public void onProgress(float progress) {
        }

        // ORs the finished track flag into done and reads the combined mask inside the same lock,
        // so an end from the video side at the same moment cannot be lost. The end is posted only
        // when the mask equals exactly 11; any other combination waits for the remaining side.
        @Override
        public void onEnd(int track) {
            int mask;
            synchronized (MCEncoder.this) {
                mask = done |= track;
            }

            if (mask == 11) {
                LOG.d(TAG, "##### ENCODING AUDIO DONE!!!");
                sendEditMessage(HANDLER_ENCODING_END, 1);
            }
        }
    };


    /**
     * Listener handed to VideoCircular and VideoFour. It turns their callbacks into handler
     * messages and is separate from the caller's onEditingListener, which hears of events only
     * through the handler.
     */
    private OnEditingListener editorListener = new OnEditingListener() {

        // Merges the encoder's flag into done in the same way as the audio side. At 11 it posts
        // progress 100 and the end at once; at 12 it posts progress 100 and an end delayed by 500
        // ms. The handler reports onEncodingEnd(11) to the caller in both cases.
        @Override
        public void onEncodingEnd(int i) {
            int mask;
            synchronized (MCEncoder.this) {
                mask = done |= i;
            }

            if (mask == 11) {
                LOG.d(TAG, "##### ENCODING VIDEO DONE!!!");
                sendEditMessage(HANDLER_ENCODING_PROGRESS, 100);
                sendEditMessage(HANDLER_ENCODING_END, 1);
            } else if (mask == 12) {
                LOG.d(TAG, "##### ENCODING FOUR VIDEOS DONE!!!");
                sendEditMessage(HANDLER_ENCODING_PROGRESS, 100);
                sendEditMessageDelayed(HANDLER_ENCODING_END, 1);

            }
        }

        // Recomputes the percentage from time and the stored duration instead of using the
        // encoder's own progress value. Example: time 4,500,000 with duration 9,000,000 gives
        // 50.0, a time beyond the end is clamped to 100, and rounding turns 33.33 into 33.
        @Override
        public void progress(float progress, long time) {
            float value = Math.min(100f, ((float) time / (float) duration) * 100f);
            value = Math.round(value);
            sendEditMessage(HANDLER_ENCODING_PROGRESS, value);
        }

        // Forwards the exception so the handler can stop the writer before it notifies the caller.
        @Override
        public void onEncodingError(Exception e) {
            LOG.d(TAG, "##### ENCODING VIDEO ERROR!!!");
            sendEditMessage(HANDLER_ENCODING_ERROR, 1, e);
        }

        // Arrives after cancel() on a video encoder; the handler stops the writer and then tells
        // the caller.
        @Override
        public void onEncodingCancel() {
            sendEditMessage(HANDLER_ENCODING_CANCEL, 1);
        }
    };


    /**
     * Runs on the Looper of the thread that constructed MCEncoder and is the only place that
     * starts encoders, stops the shared writer or calls the caller's listener. Returning false
     * lets Handler.handleMessage run afterwards, and a plain Handler does nothing there.
     */
    private Handler editMessageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // getInt and getFloat return 0 for missing keys, and no case is 0, so a message
            // without a type falls through the switch and is ignored.
            Bundle data = msg.getData();
            int type = data.getInt("type");
            float value = data.getFloat("value");

            switch (type) {
                case HANDLER_VIDEOENCODER_START:
                    LOG.d(TAG, "##### handleMessage HANDLER_VIDEOENCODER_START");
                    if (videoCircular != null)
                        videoCircular.start();

                    break;
                case HANDLER_VIDEOFOUR_START:
                    LOG.d(TAG, "##### handleMessage HANDLER_VIDEOFOUR_START");
                    if (videoFour != null)
                        videoFour.start();
                    break;

                // value is the percentage computed by the sender; the second argument is
                // wall-clock milliseconds since startTimeMs, not media time.
                case HANDLER_ENCODING_PROGRESS:
                    if (onEditingListener != null) {
                        onEditingListener.progress(value, SystemClock.elapsedRealtime() - startTimeMs);
                    }
                    break;
                // The writer is stopped before the caller hears of the end. In audio-only mode
                // movieWriter is null, so only the listener is called. The caller always receives
                // 11 here, whichever mask completed.
                case HANDLER_ENCODING_END:
                    LOG.d(TAG, "##### handleMessage HANDLER_ENCODING_END");
                    if (movieWriter != null)
                        movieWriter.stop();

                    if (onEditingListener != null) {
                        onEditingListener.onEncodingEnd(11);
                    }

                    break;
                // The exception comes back from the key written by sendEditMessage; it is null for
                // an error message posted without one.
                case HANDLER_ENCODING_ERROR:
                    LOG.e(TAG, "##### handleMessage HANDLER_ENCODING_ERROR");
                    if (movieWriter != null)
                        movieWriter.stop();
                    if (onEditingListener != null) {
                        Exception e = (Exception) data.getSerializable("error");
                        onEditingListener.onEncodingError(e);
                    }
                    break;
                case HANDLER_ENCODING_CANCEL:
                    LOG.e(TAG, "##### handleMessage HANDLER_ENCODING_CANCEL");

                    if (movieWriter != null)
                        movieWriter.stop();

                    if (onEditingListener != null) {
                        onEditingListener.onEncodingCancel();
                    }
                    break;
            }

            return false;
        }
    });

    /**
     * Starts one asynchronous render and returns without waiting; results arrive through
     * onEditingListener on the handler thread. duration is in milliseconds. With extractAudioOnly
     * every clip's audio is mixed straight into outputPath. Otherwise the same audio inputs go to
     * a MovieWriter while VideoCircular composes the main track, three PIP layers and the
     * text/image overlays.
     */
    public void handleVideos(
            ArrayList<TrackItem> trackItems,
            ArrayList<SoundItem> soundItems,
            ArrayList<TextItem> texts,
            ArrayList<TrackItem> pips,
            ArrayList<StickerItem> stickers,
            ArrayList<Parcelable> textAndImages,
            String outputPath,
            long duration,
            int outputWidth,
            int outputHeight,
            int bitrate,
            boolean extractAudioOnly,

            OnEditingListener onEditingListener) {
        LOG.d(TAG, "##### handleVideos durationUs = " + duration + ", " + Utils.formatDuration(duration, false));

        // Groups PIP items by getPipTrackIndex so each layer can be queued on its own. Only
        // indices 0, 1 and 2 are read afterwards, so items with another index add audio but no
        // video layer. pips must be non-null, because this loop iterates it before any null check.
        SparseArray<ArrayList<TrackItem>> pipList = new SparseArray<>();
        ArrayList<TrackItem> pips0 = null;
        ArrayList<TrackItem> pips1 = null;
        ArrayList<TrackItem> pips2 = null;

        for (TrackItem item : pips) {
            int index = item.getPipTrackIndex();
            // put after add changes nothing for an existing list and stores a new one; items keep
            // their input order within each layer.
            ArrayList<TrackItem> itemList = pipList.get(index);
            if (itemList == null) {
                itemList = new ArrayList<>();
            }
            itemList.add(item);
            pipList.put(index, itemList);
        }
        pips2 = pipList.get(2);
        pips1 = pipList.get(1);
        pips0 = pipList.get(0);

        if (pips2 != null) {
            LOG.i(TAG, "PIP TRACK[2] child count:" + pips2.size());
        }

        if (pips1 != null) {
            LOG.i(TAG, "PIP TRACK[1] child count:" + pips1.size());
        }

        if (pips0 != null) {
            LOG.i(TAG, "PIP TRACK[0] child count:" + pips0.size());
        }

        // The field holds microseconds for the progress ratio. The parameter keeps milliseconds,
        // and every end-time clamp below compares against the parameter.
        this.duration = duration * MILL_TO_MICRO;
        this.onEditingListener = onEditingListener;

        // use audio recording mixer
        if (extractAudioOnly) {

            // audio overlap count
            int audioOverlapCount = 1;

            // Counts the audio layers that can sound at once. It is 1 for the main track, set to 2
            // when any PIP exists, plus 1 when sound items exist, plus 1 more if any two sound
            // items overlap in time. Example: PIPs and two overlapping sounds give 2 + 1 + 1 = 4.
            try {
                audioMixer = new AudioMixer(outputPath);
                // Main-track items with hasAudio false add no input. Each added input carries its
                // own timeline start offset, play window, the item's speed and its volume.
                for (TrackItem item : trackItems) {

                    GeneralAudioInput audioInput = null;
                    if (item.hasAudio) {
                        audioInput = new GeneralAudioInput(item.path, item.speed, null);
                        audioInput.setStartOffsetUs(item.getStartOffset() * MILL_TO_MICRO);
                        audioInput.setStartTimeUs(item.getPlayStartTime() * MILL_TO_MICRO);
                        audioInput.setEndTimeUs(item.getPlayEndTime() * MILL_TO_MICRO);
                        audioInput.setVolume(item.volume);
                    }

                    if (audioInput != null)
                        audioMixer.addDataSource(audioInput);
                }

                // PIP audio is always built with speed 1, and a clip whose start offset is at or
                // after the timeline end is skipped.
                if (pips != null && pips.size() > 0) {
                    audioOverlapCount = 2;
                    for (int i = 0; i < pips.size(); i++) {
                        TrackItem item = pips.get(i);
                        GeneralAudioInput audioInput = null;
                        if (item.hasAudio) {
                            if (item.getStartOffset() >= duration) {
                                continue;
                            }
                            audioInput = new GeneralAudioInput(item.path, 1.f, null);
                            audioInput.setStartOffsetUs(item.getStartOffset() * MILL_TO_MICRO);
                            audioInput.setStartTimeUs(item.getPlayStartTime() * MILL_TO_MICRO);
                            // Clamps a PIP whose span would run past the timeline end. Example:
                            // duration 10000, offset 8000, play window 1000–5000 gives 8000 + 4000
                            // = 12000 > 10000, so the end becomes 1000 + 10000 − 8000 = 3000, and
                            // the clip stops exactly at 10000 on the timeline.
                            if (item.getStartOffset() + item.getPlayEndTime() - item.getPlayStartTime() > duration) {
                                audioInput.setEndTimeUs((item.getPlayStartTime() + duration - item.getStartOffset()) * MILL_TO_MICRO);
                            } else {
                                audioInput.setEndTimeUs(item.getPlayEndTime() * MILL_TO_MICRO);
                            }
                            audioInput.setVolume(item.volume);
                        }
                        if (audioInput != null) {
                            audioMixer.addDataSource(audioInput);
                        }
                    }
                }


                // Each sound item with a non-empty path is placed at getPlayOffset on the
                // timeline. Empty paths add no input, but the layer count still rises because the
                // list is non-empty.
                if (soundItems != null && soundItems.size() > 0) {
                    boolean overlap = false;
                    audioOverlapCount += 1;
                    for (int i = 0; i < soundItems.size(); i++) {
                        SoundItem item = soundItems.get(i);

                        GeneralAudioInput audioInput = null;
                        if (!item.path.isEmpty()) {
                            audioInput = new GeneralAudioInput(item.path, 1.f, null);
                            audioInput.setStartOffsetUs(item.getPlayOffset() * MILL_TO_MICRO);
                            long soundOffset = item.getPlayOffset();
                            audioInput.setStartTimeUs(item.getPlayStartTime() * MILL_TO_MICRO);
                            long soundEndOffset;
                            // Trims a sound that ends after the timeline. Example: end offset
                            // 12000 with duration 10000, offset 7000 and playStartTime 500 gives
                            // end time 500 + 10000 − 7000 = 3500, and soundEndOffset becomes 10000
                            // for the overlap check.
                            if (item.getPlayEndOffset() > duration) {
                                LOG.d(TAG, "##### SoundItem ENDOFFSET = " + item.getPlayEndOffset() + ", ENDTIME = " + (item.getPlayStartTime() + duration - item.getPlayOffset()) + ", DUR = " + duration);

                                audioInput.setEndTimeUs((item.getPlayStartTime() + duration - item.getPlayOffset()) * MILL_TO_MICRO);
                                soundEndOffset = duration;
                            } else {
                                audioInput.setEndTimeUs(item.getPlayEndTime() * MILL_TO_MICRO);
                                soundEndOffset = item.getPlayEndOffset();
                            }
                            audioInput.setVolume(item.volume);

                            // Compares this item with every earlier one as half-open spans
                            // [offset, end), with ends clamped to duration; earlier items with
                            // empty paths are compared too. Example: 0–5000 and 4000–7000 overlap
                            // because 0 < 7000 and 4000 < 5000, but 0–5000 and 5000–8000 do not,
                            // because 5000 < 5000 is false. After the first overlap the check is
                            // skipped, since the count rises only once.
                            if (!overlap) {
                                // Multi Overlap Checking Start
                                for (int j = 0; j < i; j++) {
                                    SoundItem overlapItem = soundItems.get(j);
                                    long overlapItemOffset = overlapItem.getPlayOffset();
                                    long overlapItemEndOffset;
                                    if (overlapItem.getPlayEndOffset() > duration) {
                                        overlapItemEndOffset = duration;
                                    } else {
                                        overlapItemEndOffset = overlapItem.getPlayEndOffset();
                                    }
                                    if (overlapItemOffset < soundEndOffset && soundOffset < overlapItemEndOffset) {
                                        overlap = true;
                                        break;
                                    }
                                }
                            } // Multi Overlap Checking End
                        }
                        if (audioInput != null) {
                            audioMixer.addDataSource(audioInput);
                        }
                    }
                    if (overlap) {
                        audioOverlapCount += 1;
                    }
                }

            } catch (Exception e) {
                // Any failure while building inputs posts an error and releases the mixer. Setting
                // it to null skips the start block below and makes cancel ignore it.
                sendEditMessage(HANDLER_ENCODING_ERROR, 1, e);
                if (audioMixer != null) {
                    audioMixer.release();
                    audioMixer = null;
                }
            }

            if (audioMixer != null) {
                LOG.d(TAG, "##### OVERLAPCOUNT = " + audioOverlapCount);
                // Parallel mixing with the computed overlap count is configured before start.
                // Mixer progress is multiplied by 100, so 0.37 is reported as 37.0.
                audioMixer.setMixingType(AudioMixer.MixingType.PARALLEL);
                audioMixer.setOverlapCount(audioOverlapCount);
                audioMixer.setProcessingListener(new AudioMixer.ProcessingListener() {
                    @Override
                    public void onProgress(double progress) {
                        sendEditMessage(HANDLER_ENCODING_PROGRESS, (float) (100 * progress));
                    }

                    @Override
                    public void onEnd() {
                        // Posted directly, not through the done mask, because this branch has no
                        // video side to wait for.
                        sendEditMessage(HANDLER_ENCODING_END, 1);
                    }
                });

                // On IOException the mixer is released and an error message is posted.
                try {
                    // start must come before processAsync. Mixer callbacks then reach the listener
                    // above, which only posts messages, so the caller is still called on the
                    // handler thread.
                    audioMixer.start();
                    audioMixer.processAsync();
                } catch (IOException e) {
                    audioMixer.release();
                    sendEditMessage(HANDLER_ENCODING_ERROR, 1, e);
                }
            }

            /**
             * VIDEO CIRCULAR EDITOR
             */
        } else {
            // Counted the same way as in the audio-only branch, but here PIP presence sets 2 after
            // the PIP inputs are added, and the result goes to movieWriter.setOverlapCount.
            int audioOverlapCount = 1;
            // A fresh writer is created on each call; the handler's end, error and cancel cases
            // stop whichever instance this field holds last.
            movieWriter = new MovieWriter();
            Queue<DataSource> dataSources = null;
            Queue<DataSource> pip0 = null;
            Queue<DataSource> pip1 = null;
            Queue<DataSource> pip2 = null;
            try {

                // If prepare throws, the catch below only logs, dataSources stays null, no
                // VideoCircular is built, and the later start message finds nothing to start.
                movieWriter.prepare(outputPath);
                movieWriter.setAudioTrackReadyListener(audioTrackReadyListener);
                movieWriter.setAudioMixerListener(audioMixerListener);

                // These queues keep insertion order, which is the order of trackItems and of each
                // PIP layer's items.
                dataSources = new LinkedBlockingQueue<>();
                pip0 = new LinkedBlockingQueue<>();
                pip1 = new LinkedBlockingQueue<>();
                pip2 = new LinkedBlockingQueue<>();


                // Items with an empty path are left out of both video and audio. Every kept item
                // adds exactly one video source and one audio input, using a BlankAudioInput when
                // the clip has no audio, so the two sequences stay the same length.
                for (TrackItem item : trackItems) {
                    if (!item.path.isEmpty()) {
                        dataSources.add(
                                new VideoSource(
                                        item.path,
                                        item.getPlayStartTime() * MILL_TO_MICRO,
                                        item.getPlayEndTime() * MILL_TO_MICRO,
                                        item.width,
                                        item.height,
                                        item.videoRotation,
                                        item.rotate,
                                        item.getFrameRate(),
                                        item.speed,
                                        item.volume,
                                        item.hflip,
                                        item.getTransitionFirst(),
                                        item.getTransitionLast(),
                                        item.filter)
                        );
                        LOG.d(TAG, "##### AUDIO INPUT START TIME = " + item.getPlayStartTime() + ", END TIME = " + item.getPlayEndTime());
                        AudioInput audioInput;
                        if (item.hasAudio) {
                            GeneralAudioInput tempAudioInput = new GeneralAudioInput(item.path, item.speed, null);
                            tempAudioInput.setStartOffsetUs(item.getStartOffset() * MILL_TO_MICRO);
                            tempAudioInput.setStartTimeUs(item.getPlayStartTime() * MILL_TO_MICRO);
                            tempAudioInput.setEndTimeUs(item.getPlayEndTime() * MILL_TO_MICRO);
                            tempAudioInput.setVolume(item.volume);
                            audioInput = tempAudioInput;
                        } else {
                            audioInput = new BlankAudioInput(1000000);
                        }
                        movieWriter.setAudioInputs(audioInput);
                    }
                }

                // Unlike the audio-only branch, PIP items without audio get a BlankAudioInput
                // here. Items with audio that start at or after the timeline end are skipped,
                // using the same end clamp as before.
                if (pips != null && pips.size() > 0) {
                    for (int i = 0; i < pips.size(); i++) {
                        AudioInput audioInput;
                        TrackItem item = pips.get(i);
                        if (item.hasAudio) {
                            if (item.getStartOffset() >= duration) {
                                continue;
                            }
                            GeneralAudioInput tempAudioInput = new GeneralAudioInput(item.path, 1.f, null);

                            tempAudioInput.setStartOffsetUs(item.getStartOffset() * MILL_TO_MICRO);
                            tempAudioInput.setStartTimeUs(item.getPlayStartTime() * MILL_TO_MICRO);
                            LOG.d(TAG, "##### PIPItem STARTOFFSET = " + item.getStartOffset() + ", PLAYSTARTTIME = " + item.getPlayStartTime() + ", PLAYENDTIME = " + item.getPlayEndTime());

                            if (item.getStartOffset() + item.getPlayEndTime() - item.getPlayStartTime() > duration) {
                                LOG.d(TAG, "##### PIPItem ADJUST ENDTIME = " + (item.getPlayStartTime() + duration - item.getStartOffset()));

                                tempAudioInput.setEndTimeUs((item.getPlayStartTime() + duration - item.getStartOffset()) * MILL_TO_MICRO);
                            } else {
                                tempAudioInput.setEndTimeUs(item.getPlayEndTime() * MILL_TO_MICRO);
                            }
                            tempAudioInput.setVolume(item.volume);
                            audioInput = tempAudioInput;
                        } else {
                            audioInput = new BlankAudioInput(1000000);
                        }
                        movieWriter.setAudioInputs(audioInput);
                    }
                    audioOverlapCount = 2;
                }


                // Placement, trimming and overlap check are identical to the audio-only branch;
                // the inputs go to movieWriter instead of a mixer.
                if (soundItems != null && soundItems.size() > 0) {
                    boolean overlap = false;
                    audioOverlapCount += 1;
                    for (int i = 0; i < soundItems.size(); i++) {
                        SoundItem item = soundItems.get(i);

                        GeneralAudioInput audioInput = null;
                        if (!item.path.isEmpty()) {
                            audioInput = new GeneralAudioInput(item.path, 1.f, null);
                            audioInput.setStartOffsetUs(item.getPlayOffset() * MILL_TO_MICRO);
                            long soundOffset = item.getPlayOffset();
                            audioInput.setStartTimeUs(item.getPlayStartTime() * MILL_TO_MICRO);
                            long soundEndOffset;
                            if (item.getPlayEndOffset() > duration) {
                                LOG.d(TAG, "##### SoundItem ENDOFFSET = " + item.getPlayEndOffset() + ", ENDTIME = " + (item.getPlayStartTime() + duration - item.getPlayOffset()) + ", DUR = " + duration);
                                audioInput.setEndTimeUs((item.getPlayStartTime() + duration - item.getPlayOffset()) * MILL_TO_MICRO);
                                soundEndOffset = duration;
                            } else {
                                audioInput.setEndTimeUs(item.getPlayEndTime() * MILL_TO_MICRO);
                                soundEndOffset = item.getPlayEndOffset();
                            }
                            audioInput.setVolume(item.volume);

                            if (!overlap) {
                                // Multi Overlap Checking Start
                                for (int j = 0; j < i; j++) {
                                    SoundItem overlapItem = soundItems.get(j);
                                    long overlapItemOffset = overlapItem.getPlayOffset();
                                    long overlapItemEndOffset;
                                    if (overlapItem.getPlayEndOffset() > duration) {
                                        overlapItemEndOffset = duration;
                                    } else {
                                        overlapItemEndOffset = overlapItem.getPlayEndOffset();
                                    }

                                    if (overlapItemOffset < soundEndOffset && soundOffset < overlapItemEndOffset) {
                                        overlap = true;
                                        break;
                                    }
                                }
                            } // Multi Overlap Checking End

                        }
                        if (audioInput != null) {
                            movieWriter.setAudioInputs(audioInput);
                        }
                    }
                    if (overlap) {
                        audioOverlapCount += 1;
                    }
                }

                // Set after every input is added and before audioMixerStart below.
                movieWriter.setOverlapCount(audioOverlapCount);
                LOG.d(TAG, "##### OVERLAPCOUNT = " + audioOverlapCount);

            } catch (IOException e) {
                // An IOException from prepare or input setup is only logged; the method goes on
                // and still starts the audio mixer.
                LOG.e(TAG, "[handleVideos] IOException e = " + e.getMessage());
            }

            // Audio mixing begins before VideoCircular exists; the video encoder starts later,
            // when the handler processes the start message.
            movieWriter.audioMixerStart();

            // dataSources is null only when prepare threw before the queues were created.
            if (dataSources != null) {
                try {
                    // trackItems must be non-empty: get(0) on an empty list throws
                    // IndexOutOfBoundsException, which this IOException catch does not handle. The
                    // first clip's video/avc format and rotate value are passed to VideoCircular
                    // for the whole output.
                    MediaFormat mediaFormat = MediaUtils.getMediaFormat(trackItems.get(0).path, "video/avc");
                    Beacon beacon = new Beacon();
                    videoCircular = new VideoCircular(dataSources, movieWriter, beacon, outputWidth, outputHeight, bitrate, trackItems.get(0).rotate);
                    videoCircular.setOnEditingListener(editorListener);
                    videoCircular.setMediaFormat(mediaFormat);

                    // Send dataSource from each pip tracks
                    if (pips0 != null && !pips0.isEmpty()) {
                        // PIP sources use a VideoSource constructor that also takes the timeline
                        // start offset, on-screen size and position, angle and creation time, with
                        // speed fixed at 1.0 and hflip false. A layer's queue is handed over only
                        // when that layer has items.
                        for (TrackItem pip : pips0) {

                            LOG.e(TAG, "##### PIPItem0 Encoding X = " + pip.getPipEncodingWidth() + ", Y = " + pip.getPipEncodingHeight());
                            pip0.add(
                                    new VideoSource(
                                            pip.path,
                                            pip.getStartOffset() * MILL_TO_MICRO,
                                            pip.getPlayStartTime() * MILL_TO_MICRO,
                                            pip.getPlayEndTime() * MILL_TO_MICRO,
                                            pip.getPipEncodingWidth(),
                                            pip.getPipEncodingHeight(),
                                            pip.getPipEncodingX(),
                                            pip.getPipEncodingY(),
                                            pip.videoRotation,
                                            pip.getPipEncodingAngle(),
                                            pip.getFrameRate(),
                                            pip.getCreatedTime(),
                                            1.0f,
                                            pip.volume,
                                            false,
                                            0)
                            );
                        }
                        videoCircular.setPips0(pip0);
                    }
                    if (pips1 != null && !pips1.isEmpty()) {
                        for (TrackItem pip : pips1) {

                            LOG.e(TAG, "##### PIPItem1 Encoding X = " + pip.getPipEncodingWidth() + ", Y = " + pip.getPipEncodingHeight());
                            pip1.add(
                                    new VideoSource(
                                            pip.path,
                                            pip.getStartOffset() * MILL_TO_MICRO,
                                            pip.getPlayStartTime() * MILL_TO_MICRO,
                                            pip.getPlayEndTime() * MILL_TO_MICRO,
                                            pip.getPipEncodingWidth(),
                                            pip.getPipEncodingHeight(),
                                            pip.getPipEncodingX(),
                                            pip.getPipEncodingY(),
                                            pip.videoRotation,
                                            pip.getPipEncodingAngle(),
                                            pip.getFrameRate(),
                                            pip.getCreatedTime(),
                                            1.0f,
                                            pip.volume,
                                            false,
                                            0)
                            );
                        }
                        videoCircular.setPips1(pip1);
                    }

                    if (pips2 != null && !pips2.isEmpty()) {
                        for (TrackItem pip : pips2) {
                            LOG.e(TAG, "##### PIPItem2 Encoding X = " + pip.getPipEncodingWidth() + ", Y = " + pip.getPipEncodingHeight());
                            pip2.add(
                                    new VideoSource(
                                            pip.path,
                                            pip.getStartOffset() * MILL_TO_MICRO,
                                            pip.getPlayStartTime() * MILL_TO_MICRO,
                                            pip.getPlayEndTime() * MILL_TO_MICRO,
                                            pip.getPipEncodingWidth(),
                                            pip.getPipEncodingHeight(),
                                            pip.getPipEncodingX(),
                                            pip.getPipEncodingY(),
                                            pip.videoRotation,
                                            pip.getPipEncodingAngle(),
                                            pip.getFrameRate(),
                                            pip.getCreatedTime(),
                                            1.0f,
                                            pip.volume,
                                            false,
                                            0)
                            );
                        }
                        videoCircular.setPips2(pip2);
                    }

                    // When textAndImages is null, no overlay list is passed.
                    if (textAndImages != null) {
                        videoCircular.setTextAndImages(textAndImages);
                    }
                } catch (IOException e) {
                    LOG.e(TAG, "[handleVideos] IOException2 e = " + e.getMessage());
                    // A failure reading the media format or building VideoCircular posts an error
                    // and returns before startTimeMs is set or the start message is posted.
                    sendEditMessage(HANDLER_ENCODING_ERROR, 1, e);
                    return;
                }
            }
            // Taken just before the start message, so the elapsed time in progress callbacks
            // covers encoding and not setup.
            startTimeMs = SystemClock.elapsedRealtime();
            // The encoder starts only when the handler processes this message, which happens after
            // this method returns if it was called on the handler's own thread.
            sendEditMessage(HANDLER_VIDEOENCODER_START, 0);
        }

    }

    /**
     * Builds a collage of trackItems, each placed in its own rectangle over a logo background. If
     * no item is a video, it draws everything into one bitmap, writes a JPEG to outputPath on the
     * calling thread and posts a delayed end. Otherwise it sets up a MovieWriter and VideoFour and
     * posts the start message. duration is in milliseconds on entry.
     */
    public void handleFour(
            Context context,
            ArrayList<TrackItem> trackItems,
            ArrayList<SoundItem> soundItems,
            ArrayList<StickerItem> stickerItems,
            GOMMixLogo logo,
            String outputPath,
            long duration, int outputWidth, int outputHeight, int bitrate,
            OnEditingListener onEditingListener) {

        boolean isImageOnly = true;
        LOG.d(TAG, "##### handleFour durationUs = " + duration + ", " + Utils.formatDuration(duration, false));
        // From here the local duration is in microseconds, for example 15000 becomes 15,000,000;
        // the sound trimming below divides it back into milliseconds.
        duration = duration * MILL_TO_MICRO;
        this.duration = duration;
        this.onEditingListener = onEditingListener;

        // One video item is enough to take the encoder branch; an empty trackItems list counts as
        // image-only.
        for (TrackItem item : trackItems) {
            if (item.isVideo) {
                isImageOnly = false;
            }
        }

        if (isImageOnly) {
            int canvasWidth = outputWidth;
            int canvasHeight = outputHeight;

            // The canvas has the output size and is filled with the logo colour, then the logo is
            // drawn at its own size and position. Tiles and stickers are painted over it in that
            // order, so later draws cover earlier ones.
            Bitmap quadBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(quadBitmap);
            canvas.drawColor(logo.getColor());

            // Drawing copies pixels into quadBitmap, so the loaded logo and its scaled copy can be
            // recycled right after the draw.
            Bitmap logoBitmap = BitmapUtil.loadBitmap(logo.getPath());
            Bitmap resizeLogo = Bitmap.createScaledBitmap(logoBitmap, logo.getWidth(), logo.getHeight(), false);

            canvas.drawBitmap(resizeLogo, logo.getX(), logo.getY(), null);
            logoBitmap.recycle();
            resizeLogo.recycle();

            for (TrackItem item : trackItems) {
                String path = item.getImagePath();
                Bitmap bmp = null;

                // A non-zero filter code builds a GPUImage and picks a tone curve, lookup table,
                // blend or effect for codes 1 to 18; any other non-zero code matches no case and
                // leaves the filter unset.
                int filter = item.filter;
                if (filter != 0) {
                    GPUImage mGPUImage = new GPUImage(context);
                    switch (filter) {
                        case 1:
                            InputStream is = context.getResources().openRawResource(R.raw.tone_cuver_sample);
                            GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
                            toneCurveFilter.setFromCurveFileInputStream(is);
                            mGPUImage.setFilter(toneCurveFilter);
                            break;
                        case 2:
                            GPUImageLookup3x3Filter filter2 = new GPUImageLookup3x3Filter();
                            filter2.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.camera_film_01));
                            mGPUImage.setFilter(filter2);
                            break;
                        case 3:
                            GPUImageLookup3x3Filter filter3 = new GPUImageLookup3x3Filter();
                            filter3.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.sns_ging));
                            mGPUImage.setFilter(filter3);
                            break;
                        case 4:
                            GPUImageLookup3x3Filter filter4 = new GPUImageLookup3x3Filter();
                            filter4.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pastel_01));
                            mGPUImage.setFilter(filter4);
                            break;
                        case 5:
                            GPUImageLookup3x3Filter filter5 = new GPUImageLookup3x3Filter();
                            filter5.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.sns_claren));
                            mGPUImage.setFilter(filter5);
                            break;
                        case 6:
                            GPUImageLookup3x3Filter filter6 = new GPUImageLookup3x3Filter();
                            filter6.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.topaz_01));
                            mGPUImage.setFilter(filter6);
                            break;
                        case 7:
                            GPUImageLookup3x3Filter filter7 = new GPUImageLookup3x3Filter();
                            filter7.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.sns_lud));
                            mGPUImage.setFilter(filter7);
                            break;
                        case 8:
                            GPUImageLookup3x3Filter filter8 = new GPUImageLookup3x3Filter();
                            filter8.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.sns_jun));
                            mGPUImage.setFilter(filter8);
                            break;
                        case 9:
                            GPUImageLookup3x3Filter filter9 = new GPUImageLookup3x3Filter();
                            filter9.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.sapphire_01));
                            mGPUImage.setFilter(filter9);
                            break;
                        case 10:
                            mGPUImage.setFilter(new GPUImageHazeFilter());
                            break;
                        case 11:
                            GPUImageLookupFilter filter0 = new GPUImageLookupFilter();
                            filter0.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_amatorka));
                            mGPUImage.setFilter(filter0);
                            break;
                        case 12:
                            GPUImageLookup3x3Filter filter11 = new GPUImageLookup3x3Filter();
                            filter11.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.turquoise_01));
                            mGPUImage.setFilter(filter11);
                            break;
                        case 13:
                            mGPUImage.setFilter(new GPUImageToonFilter());
                            break;
                        case 14:
                            GPUImageLookup3x3Filter filter12 = new GPUImageLookup3x3Filter();
                            filter12.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.vintage_01));
                            mGPUImage.setFilter(filter12);
                            break;
                        case 15:
                            GPUImageLookup3x3Filter filter13 = new GPUImageLookup3x3Filter();
                            filter13.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.old_picture_01));
                            mGPUImage.setFilter(filter13);
                            break;
                        case 16:
                            mGPUImage.setFilter(new GPUImageSepiaToneFilter());
                            break;
                        case 17:
                            GPUImageAlphaBlendFilter filter14 = new GPUImageAlphaBlendFilter();
                            filter14.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.wallpaper_01));
                            filter14.setMix(0.55f);
                            mGPUImage.setFilter(filter14);
                            break;
                        case 18:
                            mGPUImage.setFilter(new GPUImageColorInvertFilter());
                            break;
                        default:
                            break;
                    }
                    // The image is loaded and run through GPUImage; if that yields null, the check
                    // below reloads it unfiltered.
                    bmp = BitmapUtil.loadBitmap(path);
                    bmp = mGPUImage.getBitmapWithFilterApplied(bmp);
                }

                // Reached with bmp null for filter 0, and as a fallback when filtering returned
                // null.
                if (bmp == null) {
                    bmp = BitmapUtil.loadBitmap(path);
                }
                LOG.i(TAG, "##### handleFour outWidth:" + outputWidth + " outHeight:" + outputHeight);

                // item.width and item.height, not the loaded bitmap's own size, drive the aspect
                // comparison; the bitmap is then scaled to the computed size whatever its pixel
                // dimensions.
                float imageWidth = item.width * 1.0f;
                float imageHeight = item.height * 1.0f;

                int frameX = item.getPipEncodingX();
                int frameY = item.getPipEncodingY();
                int frameWidth = item.getPipEncodingWidth();
                int frameHeight = item.getPipEncodingHeight();
                float videoOffsetX = item.getPipEncodingOffsetX();
                float videoOffsetY = item.getPipEncodingOffsetY();
                float videoScale = item.getPipEncodingScaled();

                int scaledImageWidth;
                int scaledImageHeight;

                float ratio;

                // Chooses the scale that makes the image cover the whole frame. Example: image
                // 1000x2000 gives imageRatio 2.0 and frame 500x500 gives 1.0. Since 2.0 ≥ 1.0 the
                // width is matched, ratio = 500 / 1000 = 0.5, the scaled image is 500x1000, and
                // the excess is vertical.
                float imageRatio = imageHeight / imageWidth;
                float frameRatio = frameHeight / ((float) frameWidth) * 1.0f;

                if (imageRatio >= frameRatio) {
                    LOG.d(TAG, "##### handleFour 1. 이미지가 프레임의 좌/우에 맞춰지는 경우(이미지가 위/아래로 움직이는 상황)");
                    ratio = ((float) frameWidth / imageWidth);
                } else {
                    LOG.d(TAG, "##### handleFour 2. 이미지가 프레임의 위/아래에 맞춰지는 경우(이미지가 좌/우로 움직이는 상황)");
                    ratio = ((float) frameHeight / imageHeight);
                }

                // videoScale enlarges past the covering size; with scale 1.5 the example becomes
                // 750x1500.
                scaledImageWidth = Math.round(imageWidth * ratio * videoScale);
                scaledImageHeight = Math.round(imageHeight * ratio * videoScale);

                Bitmap scaledImage = Bitmap.createScaledBitmap(bmp, scaledImageWidth, scaledImageHeight, true);

                // constantX and constantY are half of how far the scaled image overflows the
                // frame, truncated to whole pixels. The offsets shift the crop away from centre,
                // with X subtracting and Y adding. Example: a height overflow of 500 gives
                // constantY 250, so offsetY 0 crops from 250, 1 from 500 and −1 from 0.
                float constantX = (int) ((scaledImageWidth - frameWidth) / 2.0f);
                int cropX = (int) (constantX - constantX * videoOffsetX);
                float constantY = (int) ((scaledImageHeight - frameHeight) / 2.0f);
                int cropY = (int) (constantY + constantY * videoOffsetY);

                LOG.d(TAG, "##### handleFour imageWidth = " + imageWidth + ", imageHeight = " + imageHeight + ", frameWidth = " + frameWidth + ", frameHeight = " + frameHeight);
                LOG.d(TAG, "##### handleFour scaledImageWidth:" + scaledImageWidth + " scaledImageHeight:" + scaledImageHeight + " ratio:" + ratio);
                LOG.d(TAG, "##### handleFour cropX = " + cropX + ", cropY = " + cropY + ", videoOffsetX = " + videoOffsetX + ", videoOffsetY = " + videoOffsetY);
                LOG.d(TAG, "##### handleFour locationX = " + frameX + ", locationY = " + frameY);

                // Shrinks the crop so it stays inside the scaled image, because
                // Bitmap.createBitmap throws IllegalArgumentException when x plus width exceeds
                // the source width. Example: scaled width 600, cropX 150 and frame width 500 give
                // 650 > 600, so the width becomes 450.
                if (frameWidth + cropX > scaledImageWidth) {
                    frameWidth = scaledImageWidth - cropX;
                }

                if (frameHeight + cropY > scaledImageHeight) {
                    frameHeight = scaledImageHeight - cropY;
                }

                // The crop is drawn at the tile's position, then the scaled and cropped bitmaps
                // are recycled.
                Bitmap croppedImage = Bitmap.createBitmap(scaledImage, cropX, cropY, frameWidth, frameHeight);
                canvas.drawBitmap(croppedImage, frameX, frameY, null);
                scaledImage.recycle();
                croppedImage.recycle();
            }

            // Adding Sticker to Canvas!
            for (StickerItem item : stickerItems) {
                // Each sticker is stretched to the full canvas and drawn at the origin as a
                // full-frame overlay. stickerItems must be non-null, because this loop iterates it
                // directly.
                Bitmap stickerBitmap = BitmapUtil.loadBitmap(item.getPath());
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(stickerBitmap, canvasWidth, canvasHeight, true);
                canvas.drawBitmap(resizedBitmap, 0.0f, 0.0f, null);
                stickerBitmap.recycle();
                resizedBitmap.recycle();
            }

            // The JPEG is written at quality 100 straight into outputPath. createNewFile returns
            // false when the file already exists, its result is not checked, and FileOutputStream
            // then overwrites the file.
            File file = new File(outputPath);
            OutputStream out = null;
            try {
                file.createNewFile();
                out = new FileOutputStream(file);

                quadBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the error is posted and the method returns, but the finally block
                // first closes the stream and recycles quadBitmap.
                sendEditMessage(HANDLER_ENCODING_ERROR, 1, e);
                return;
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                    // quadBitmap is recycled on success and on failure, and an IOException from
                    // close is ignored.
                    quadBitmap.recycle();
                } catch (IOException e) {

                }
            }

            // The end is posted only when writing succeeded; a failure above posts an error.
            sendEditMessageDelayed(HANDLER_ENCODING_END, 1);
        } else {
            // With sound items the writer is prepared to mix them; without them, prepareBlankAudio
            // is used and no audio mixer is started below.
            movieWriter = new MovieWriter();
            ArrayList<DataSource> dataSources = null;
            try {
                if (soundItems != null && !soundItems.isEmpty()) {
                    movieWriter.prepare(outputPath);
                    movieWriter.setAudioMixerListener(audioMixerListener);
                } else {
                    movieWriter.prepareBlankAudio(outputPath);
                }

                // Tile sources go into an ArrayList. Each VideoSource carries both the video and
                // the image path, the run duration in microseconds, its tile rectangle, pan
                // offsets, scale, filter and isVideo flag, so image and video items share one
                // list.
                dataSources = new ArrayList<>();

                for (TrackItem item : trackItems) {
                    if (!item.path.isEmpty()) {
                        dataSources.add(
                                new VideoSource(
                                        item.path,
                                        item.getImagePath(),
                                        item.getPlayStartTime() * MILL_TO_MICRO,
                                        duration,
                                        item.width,
                                        item.height,
                                        item.getPipEncodingWidth(),
                                        item.getPipEncodingHeight(),
                                        item.getPipEncodingX(),
                                        item.getPipEncodingY(),
                                        item.getPipEncodingOffsetX(),
                                        item.getPipEncodingOffsetY(),
                                        item.getPipEncodingScaled(),
                                        item.videoRotation,
                                        item.getFrameRate(),
                                        item.volume,
                                        item.filter,
                                        item.isVideo
                                )
                        );
                    }
                }

                // soundItems must be non-null here: this loop iterates it directly, even though
                // the prepare choice above checks for null.
                for (SoundItem item : soundItems) {
                    GeneralAudioInput audioInput = null;
                    if (!item.path.isEmpty()) {
                        audioInput = new GeneralAudioInput(item.path, 1.f, null);
                        audioInput.setStartOffsetUs(item.getPlayOffset() * MILL_TO_MICRO);
                        audioInput.setStartTimeUs(item.getPlayStartTime() * MILL_TO_MICRO);
                        // duration is in microseconds at this point, so it is divided by
                        // MILL_TO_MICRO before comparing with the millisecond end offset. Example:
                        // 15,000,000 becomes 15000, and a sound at offset 12000 with playStartTime
                        // 0 and end offset 18000 gets end time 3000 ms, or 3,000,000.
                        if (item.getPlayEndOffset() > duration / MILL_TO_MICRO) {
                            LOG.d(TAG, "##### SoundItem ENDOFFSET = " + item.getPlayEndOffset() + ", ENDTIME = " + (item.getPlayStartTime() + (duration / MILL_TO_MICRO) - item.getPlayOffset()) + ", DUR = " + (duration / MILL_TO_MICRO));
                            audioInput.setEndTimeUs((item.getPlayStartTime() + (duration / MILL_TO_MICRO) - item.getPlayOffset()) * MILL_TO_MICRO);

                        } else {
                            audioInput.setEndTimeUs(item.getPlayEndTime() * MILL_TO_MICRO);
                        }
                        audioInput.setVolume(item.volume);
                    }
                    if (audioInput != null) {
                        movieWriter.setAudioInputs(audioInput);
                    }
                }

            } catch (IOException e) {
                // Setup failures are only logged. If prepare threw, dataSources is null, no
                // VideoFour is built and the start message does nothing; a later failure leaves a
                // partly filled list that is still used.
                LOG.e(TAG, "[handleVideos] IOException e = " + e.getMessage());
            }

            // Matches the prepare branch: the mixer starts only when prepare set one up for sound
            // items.
            if (soundItems != null && !soundItems.isEmpty()) {
                movieWriter.audioMixerStart();
            }

            if (dataSources != null) {
                try {
                    MediaUtils.getMediaFormat(trackItems.get(0).path, "video/avc");
                    Beacon beacon = new Beacon();
                    // VideoFour gets the shared writer, the logo for the background and the
                    // microsecond duration stored in the field. Stickers are passed only when the
                    // list is non-empty.
                    videoFour = new VideoFour(dataSources, movieWriter, logo, beacon, this.duration, outputWidth, outputHeight, bitrate);
                    videoFour.setOnEditingListener(editorListener);
                    if (stickerItems != null && !stickerItems.isEmpty())
                        videoFour.setStickerItem(stickerItems);
                } catch (IOException e) {
                    LOG.e(TAG, "[handleVideos] IOException2 e = " + e.getMessage());
                    // A failure here posts an error and returns without setting startTimeMs or
                    // posting the start.
                    sendEditMessage(HANDLER_ENCODING_ERROR, 1, e);
                    return;
                }
            }
            // As in handleVideos, the start time is taken just before the start message, and
            // VideoFour starts when the handler receives HANDLER_VIDEOFOUR_START.
            startTimeMs = SystemClock.elapsedRealtime();
            sendEditMessage(HANDLER_VIDEOFOUR_START, 0);
        }
    }

}
