/*
 * Stand-in for zeroonezero.android.audio_mixer.input.BlankAudioInput of ZeroOneZeroR's
 * android_audio_mixer (JitPack only, not served here): silence of the given length.
 */
package zeroonezero.android.audio_mixer.input;

public class BlankAudioInput extends AudioInput {

    private final long durationUs;

    public BlankAudioInput(long durationUs) {
        this.durationUs = durationUs;
    }

    @Override
    protected long getSourceDurationUs() {
        return durationUs;
    }
}
