/*
 * Thin static wrappers that build a NotificationChannel or MediaMuxer, or put an EncodingService
 * in the foreground with a service type, each passing its arguments straight to the platform
 * constructor or method.
 */
package com.cyrono.gommix.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.media.MediaMuxer;

import com.cyrono.gommix.encoding.EncodingService;

import java.io.FileDescriptor;
import java.io.IOException;

public final class ExternalApiHelper {
    public static NotificationChannel createNotificationChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

    /**
     * An IOException from MediaMuxer, such as when the descriptor cannot be written, propagates to
     * the caller.
     */
    public static MediaMuxer createMuxer(FileDescriptor fd, int format) throws IOException {
        return new MediaMuxer(fd, format);
    }

    public static void startForeground(EncodingService service, int id, Notification notification, int foregroundServiceType) {
        service.startForeground(id, notification, foregroundServiceType);
    }
}
