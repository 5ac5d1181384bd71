/*
 * Forwards each message to a Handler.Callback that is held only through a weak reference, so a
 * pending message does not keep the callback reachable; once the callback is collected, messages
 * are dropped.
 */
package com.cyrono.gommix.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler<T extends Handler.Callback> extends Handler {
    private final WeakReference<T> mHandlerReference;

    public WeakHandler(T handler) {
        mHandlerReference = new WeakReference<>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Callback callback = mHandlerReference.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
