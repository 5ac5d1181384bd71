/*
 * Stand-in for zeroonezero.android.audio_mixer.input.GeneralAudioInput of the app's fork of
 * ZeroOneZeroR's android_audio_mixer (JitPack only, not served here; the fork's constructor takes
 * a speed and request headers). It decodes nothing: like the library, which opens the source with
 * MediaExtractor, it throws when the file is missing; the source length is read with
 * MediaMetadataRetriever only when no end time is set.
 */
package zeroonezero.android.audio_mixer.input;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

public class GeneralAudioInput extends AudioInput {

    private final String path;
    private final float speed;
    private final Map<String, String> headers;
    private long sourceDurationUs = -1;

    public GeneralAudioInput(String path, float speed, Map<String, String> headers) throws IOException {
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException("No audio source " + path);
        }
        this.path = path;
        this.speed = speed;
        this.headers = headers;
    }

    @Override
    protected float getSpeed() {
        return speed;
    }

    @Override
    protected long getSourceDurationUs() {
        if (sourceDurationUs < 0) {
            sourceDurationUs = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (ms != null) {
                    sourceDurationUs = Long.parseLong(ms) * 1000L;
                }
            } catch (RuntimeException ignored) {
                // unknown length
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        return sourceDurationUs;
    }
}
