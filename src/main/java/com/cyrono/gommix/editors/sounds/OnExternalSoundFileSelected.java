/*
 * Declares one callback that passes a SoundItem to its implementer.
 */
package com.cyrono.gommix.editors.sounds;

import com.cyrono.gommix.editors.timeline.sound.SoundItem;

public interface OnExternalSoundFileSelected {
    public void onExternalSoundFileSelected(SoundItem item);
}
