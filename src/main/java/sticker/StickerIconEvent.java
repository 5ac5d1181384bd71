package sticker;

import android.view.MotionEvent;

/**
 * What a sticker icon (delete, edit, zoom) does while it is touched.
 */
public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
