/*
 * Stand-in for zeroonezero.android.audio_mixer.input.AudioInput of the app's fork of ZeroOneZeroR's
 * android_audio_mixer (JitPack only, not served here). Keeps the play window, offset and volume;
 * the stand-in mixer reads getOutputDurationUs to know how long the input sounds.
 */
package zeroonezero.android.audio_mixer.input;

public abstract class AudioInput {

    private float volume = 1f;
    private long startTimeUs;
    private long endTimeUs = -1;
    private long startOffsetUs;

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setStartTimeUs(long startTimeUs) {
        this.startTimeUs = startTimeUs;
    }

    /** A negative end means the end of the source. */
    public void setEndTimeUs(long endTimeUs) {
        this.endTimeUs = endTimeUs;
    }

    public void setStartOffsetUs(long startOffsetUs) {
        this.startOffsetUs = startOffsetUs;
    }

    public long getStartOffsetUs() {
        return startOffsetUs;
    }

    /** Length of the source itself in µs (0 when unknown). */
    protected abstract long getSourceDurationUs();

    protected float getSpeed() {
        return 1f;
    }

    /** How long the input sounds in the mix: its play window at its speed, in µs. */
    public long getOutputDurationUs() {
        long end = endTimeUs >= 0 ? endTimeUs : getSourceDurationUs();
        float speed = getSpeed() > 0 ? getSpeed() : 1f;
        return (long) (Math.max(0, end - startTimeUs) / speed);
    }
}
