/*
 * Icon behaviour that acts only on release: down and move are ignored, and up asks the sticker
 * view to remove its current sticker.
 */
package sticker;

import android.view.MotionEvent;

/**
 * The delete icon: releasing it removes the selected sticker.
 */
public class DeleteIconEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }
}
