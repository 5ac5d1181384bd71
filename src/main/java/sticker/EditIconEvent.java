/*
 * Forwards a tap on a sticker's edit icon to the view's operation listener. It reports the current
 * sticker when the finger lifts and ignores down and move.
 */
package sticker;

import android.view.MotionEvent;

public class EditIconEvent  implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        // The listener may be unset, so the callback is skipped in that case.
        if (stickerView.getOnStickerOperationListener() != null) {
            stickerView.getOnStickerOperationListener().onStickerEditClicked(stickerView.getCurrentSticker());
        }
    }
}
