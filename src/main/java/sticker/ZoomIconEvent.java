/*
 * Handles the touch stream of the sticker zoom icon: a press does nothing, each move hands the
 * event to the sticker view to scale and turn the current sticker, and the lift reports the
 * finished zoom to the view's listener.
 */
package sticker;

import android.view.MotionEvent;

/**
 * The zoom icon: dragging it scales and turns the selected sticker about its centre.
 */
public class ZoomIconEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.zoomAndRotateCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        // The listener is optional and the current sticker may be null, so if either is missing
        // the finished-zoom callback is skipped.
        if (stickerView.getOnStickerOperationListener() != null && stickerView.getCurrentSticker() != null) {
            stickerView.getOnStickerOperationListener().onStickerZoomFinished(stickerView.getCurrentSticker());
        }
    }
}
