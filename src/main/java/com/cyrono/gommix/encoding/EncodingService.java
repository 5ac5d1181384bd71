/*
 * Runs a timeline export as an Android started service. Static helpers pack the timeline items and
 * output settings into an intent, and onStartCommand takes them on the first start. preProcessing
 * then stages watermark images, a sound file and working copies of the tracks, and encodingMedia
 * hands everything to MCEncoder, in either a normal multi-track mode or a four-track collage mode.
 * Encoder callbacks only post messages to mHandler, and handleMessage turns those into the
 * success, failure, progress and cancel steps. Output is written to a temp folder and renamed into
 * its final folder on success. The finished and result flags feed local broadcasts, the
 * notifications' tap intents and bound clients, which reach this instance through the binder.
 */
package com.cyrono.gommix.encoding;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.MediaMetadataRetriever;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.daasuu.FilterType;
import com.daasuu.mp4compose.composer.Mp4Composer;
import com.cyrono.gommix.GOMMixApplication;
import com.cyrono.gommix.R;
import com.cyrono.gommix.collage.CollageEncodingDisplayActivity;
import com.cyrono.gommix.collage.GOMMixLogo;
import com.cyrono.gommix.common.Config;
import com.cyrono.gommix.editors.timeline.StickerItem;
import com.cyrono.gommix.editors.timeline.TextItem;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.sound.SoundItem;
import com.cyrono.gommix.mediacodec.MCEncoder;
import com.cyrono.gommix.splunk.SplunkClient;
import com.cyrono.gommix.utils.FileUtils;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Preferences;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.utils.WeakHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.synemex.videoeditor.OnEditingListener;

public class EncodingService extends Service implements Handler.Callback {

    private static final String TAG = "EncodingService";
    private static final String ACTION_START = "start";
    private static final String ACTION_CANCEL = "cancel";
    private static final String ACTION_STOP_SELF = "stop";
    public static final String DATA_OUT_PATH = "DATA_OUT_PATH";
    /**
     * Holds the same string as DATA_OUT_PATH, so a progress broadcast's int percent is read under
     * either key; updateNotification puts it under DATA_OUT_PATH.
     */
    public static final String DATA_PROGRESS = "DATA_OUT_PATH";
    public static final String DATA_START_FROM_SERVICE = "DATA_START_FROM_SERVICE";
    public static final String DATA_ENCODING_FINISHED = "DATA_ENCODING_FINISHED";
    public static final String DATA_ENCODING_RESULT = "DATA_ENCODING_RESULT";
    private static final String NOTIFICATION_CHANNEL_ENCODING_ID = "Encoding";
    private static final String NOTIFICATION_CHANNEL_ENCODING_NAME = "Encoding";
    private static final String NOTIFICATION_CHANNEL_ENCODING_RESULT_ID = "EncodingResult";
    private static final String NOTIFICATION_CHANNEL_ENCODING_RESULT_NAME = "EncodingResult";
    private static final int NOTIFICATION_ID = 1;
    private static final int NOTIFICATION_POPUP_ID = 2;
    /**
     * Message codes dispatched in handleMessage by comparing msg.what one after another, so each
     * value must stay distinct from the others.
     */
    private static final int HANDLER_STOP_SELF = 6;
    private static final int HANDLER_ENCODING_SUCCESS = 0;
    private static final int HANDLER_ENCODING_FAILURE = 1;
    private static final int HANDLER_ENCODING_PROGRESS = 2;
    private static final int HANDLER_ENCODING_CANCEL = 3;
    private static final int HANDLER_ENCODING_PREPROCESSING = 4;
    private static final int HANDLER_ENCODING_APPLYFILTER = 5;
    private static final int HANDLER_ENCODING_CANCEL_DONE = 7;
    /**
     * These actions go out through LocalBroadcastManager, so only receivers registered inside this
     * app process see them.
     */
    public static final String BROADCAST_ACTION_PROGRESS = "broadcast.progress";
    public static final String BROADCAST_ACTION_SUCCESS = "broadcast.success";
    public static final String BROADCAST_ACTION_FAILURE = "broadcast.failure";
    public static final String BROADCAST_ACTION_CANCEL = "broadcast.cancel";
    public static final String BROADCAST_ACTION_PROCESSING = "broadcast.processing";
    private static final boolean USE_MEDIACODEC = true;

    private final IBinder mBinder = new GOMMixServiceBinder();
    /**
     * Public state read by bound clients through getService. isEncodingStart makes later
     * ACTION_START intents skip setup, isEncodingCancel redirects the next finish into the cancel
     * path, and the finished and result flags are copied into each notification's tap intent.
     */
    public boolean isEncodingStart = false;
    public boolean isEncodingCancel = false;
    public boolean isEncodingResult = false;
    public boolean isEncodingFinished = false;
    /**
     * Encoder and composer callbacks post here instead of acting directly, so all finish, progress
     * and cancel handling goes through handleMessage.
     */
    private WeakHandler<EncodingService> mHandler = new WeakHandler<>(this);
    private NotificationManager mNotificationManager;
    public String mOutputPath;
    private int mOutputWidth;
    private int mOutputHeight;
    private int mOutputBitrate;
    private int mOutputDuration;
    private ArrayList<TrackItem> mTrackItems;
    private ArrayList<SoundItem> mSoundItems;
    private ArrayList<TextItem> mTextItems;
    private ArrayList<StickerItem> mStickerItems;
    private ArrayList<Parcelable> mTextAndImageItems;
    private ArrayList<TrackItem> mPipItems;
    private Mp4Composer mMp4Composer;
    private MCEncoder mMCEncoder;
    private TrackItem mPreTrackItem;
    /**
     * Working copies of the tracks, made with copy(), that are handed to the encoder, while
     * mTrackItems keeps the originals that go into the notification intents. The list is never
     * cleared, so its size marks how many tracks are already staged.
     */
    private ArrayList<TrackItem> mPreTrackItems = new ArrayList<>();
    /**
     * Last percent shown in the notification. It starts at 0, so a first progress report of 0 does
     * not repost the notification.
     */
    private int bProgress = 0;

    /**
     * Lets a bound client get this running instance and read its public flags and output path
     * directly.
     */
    public class GOMMixServiceBinder extends Binder {
        public EncodingService getService() {
            return EncodingService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LOG.i(TAG, "onCreate");
        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels are created here so they exist before showNotification or any progress
        // notification posts to them.
        createChannel();
    }

    private void createChannel() {
        // Notification channels exist only from API 26. On older versions the builders' channel
        // ids are not used for routing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ENCODING_ID, NOTIFICATION_CHANNEL_ENCODING_NAME, NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(channel);

            // The result channel uses high importance with vibration so the finish notice pops up,
            // while the progress channel stays quiet at low importance.
            NotificationChannel resultChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ENCODING_RESULT_ID, NOTIFICATION_CHANNEL_ENCODING_RESULT_NAME, NotificationManager.IMPORTANCE_HIGH);
            resultChannel.enableLights(false);
            resultChannel.enableVibration(true);
            resultChannel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(resultChannel);
        }
    }

    /**
     * Packs a normal-mode job into an ACTION_START intent. The text and sticker lists must not be
     * null, because startEncodingInternal merges both with addAll. Only the first start reaches
     * the encoder, since onStartCommand ignores item data once isEncodingStart is set.
     */
    public static void startEncoding(Context context, ArrayList<TrackItem> trackItems, ArrayList<SoundItem> soundItems,
            ArrayList<TextItem> textItems, int outputWidth, int outputHeight, int outputBitrate, @Nullable ArrayList<TrackItem> pipItems,
             ArrayList<StickerItem> stickerItems, boolean extractAudioOnly
    ) {
        Intent intent = new Intent(context, EncodingService.class);
        intent.setAction(ACTION_START);
        intent.putExtra("DATA_TRACK", trackItems);
        intent.putExtra("DATA_SOUND", soundItems);
        intent.putExtra("DATA_TEXT", textItems);
        intent.putExtra("DATA_OUT_WIDTH", outputWidth);
        intent.putExtra("DATA_OUT_HEIGHT", outputHeight);
        intent.putExtra("DATA_OUT_BITRATE", outputBitrate);
        intent.putExtra("DATA_PIP", pipItems);
        intent.putExtra("DATA_STICKER", stickerItems);
        // False selects the normal path in encodingMedia, which calls handleVideos, and the plain
        // display activity in the notifications.
        intent.putExtra("DATA_HANDLE_FOUR", false);
        intent.putExtra(DATA_EXTRACT_AUDIO_ONLY, extractAudioOnly);

        context.startService(intent);
        LOG.i(TAG, "startEncoding");
    }

    /**
     * Packs a four-track collage job. No audio-only flag is sent, so onStartCommand reads its
     * default of false. An empty text list is sent because startEncodingInternal calls addAll on
     * it, and a null list would throw there.
     */
    public static void startFourEncoding(Context context, ArrayList<TrackItem> trackItems, ArrayList<SoundItem> soundItems, ArrayList<StickerItem> stickerItems, GOMMixLogo gommixLogo, int outputWidth, int outputHeight, int outputBitrate) {
        Intent intent = new Intent(context, EncodingService.class);
        intent.setAction(ACTION_START);
        intent.putExtra("DATA_TRACK", trackItems);
        intent.putExtra("DATA_SOUND", soundItems);
        intent.putExtra("DATA_TEXT", new ArrayList<TextItem>());
        intent.putExtra("DATA_STICKER", stickerItems);
        intent.putExtra("DATA_LOGO", gommixLogo);
        intent.putExtra("DATA_OUT_WIDTH", outputWidth);
        intent.putExtra("DATA_OUT_HEIGHT", outputHeight);
        intent.putExtra("DATA_OUT_BITRATE", outputBitrate);
        intent.putExtra("DATA_HANDLE_FOUR", true);

        context.startService(intent);
        LOG.i(TAG, "startFourEncoding");
    }

    /**
     * Delivered through startService rather than a direct call, so the cancel reaches
     * onStartCommand, which sets isEncodingCancel and posts HANDLER_ENCODING_CANCEL.
     */
    public static void cancelEncoding(Context context) {
        Intent intent = new Intent(context, EncodingService.class);
        intent.setAction(ACTION_CANCEL);

        context.startService(intent);
    }

    /**
     * Asks the running service to stop itself one second later. Success and failure do not stop
     * the service, so a caller ends it this way after reading the result.
     */
    public static void stop(Context context) {
        Intent intent = new Intent(context, EncodingService.class);
        intent.setAction(ACTION_STOP_SELF);

        context.startService(intent);
    }

    /**
     * Builds the ongoing notification used by startForeground. Tapping it opens the collage or
     * plain display activity with the current output path, flags and item lists, so that screen
     * can rebuild its state.
     */
    private Notification getNotification(String contentText) {
        Intent intent = new Intent(this, enabledHandleFour ? CollageEncodingDisplayActivity.class : EncodingDisplayActivity.class);
        intent.putExtra(DATA_START_FROM_SERVICE, true);
        intent.putExtra(DATA_OUT_PATH, mOutputPath);
        intent.putExtra(DATA_ENCODING_FINISHED, isEncodingFinished);
        intent.putExtra(DATA_ENCODING_RESULT, isEncodingResult);
        intent.putExtra("trackItems", mTrackItems);
        intent.putExtra("soundItems", mSoundItems);
        intent.putExtra("textItems", mTextItems);
        intent.putExtra("pipItems", mPipItems);
        intent.putExtra("stickerItems", mStickerItems);
        intent.putExtra("EXTRA_EXTRACTOR_AUDIO_ONLY", extractAudioOnly);
        // All three builders use request code 10 and the same target activity. This builder does
        // not pass FLAG_UPDATE_CURRENT, so a matching PendingIntent that already exists keeps the
        // extras it was first created with.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 10, intent, PendingIntent.FLAG_IMMUTABLE);

        // setProgress(0, 0, false) shows no progress bar on this first notification.
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ENCODING_ID)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.ico_noti)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setProgress(0, 0, false)
                .build();

        return notification;
    }

    /**
     * Same tap intent as getNotification, but with a determinate or indeterminate bar. isResult
     * picks the high-importance result channel instead of the quiet encoding one.
     */
    private Notification getNotificationProgress(int max, int progress, boolean indeterminate, String contentText, boolean isResult) {
        Intent intent = new Intent(this, enabledHandleFour ? CollageEncodingDisplayActivity.class : EncodingDisplayActivity.class);
        intent.putExtra(DATA_START_FROM_SERVICE, true);
        intent.putExtra(DATA_OUT_PATH, mOutputPath);
        intent.putExtra(DATA_ENCODING_FINISHED, isEncodingFinished);
        intent.putExtra(DATA_ENCODING_RESULT, isEncodingResult);
        intent.putExtra("trackItems", mTrackItems);
        intent.putExtra("soundItems", mSoundItems);
        intent.putExtra("textItems", mTextItems);
        intent.putExtra("pipItems", mPipItems);
        intent.putExtra("stickerItems", mStickerItems);
        intent.putExtra("EXTRA_EXTRACTOR_AUDIO_ONLY", extractAudioOnly);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 10, intent, PendingIntent.FLAG_IMMUTABLE);
        String appname = getString(R.string.app_name);

        Notification notification = new NotificationCompat.Builder(this, isResult ? NOTIFICATION_CHANNEL_ENCODING_RESULT_ID : NOTIFICATION_CHANNEL_ENCODING_ID)
                .setContentTitle(appname)
                .setSmallIcon(R.drawable.ico_noti)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setProgress(max, progress, indeterminate)
                .build();

        return notification;
    }

    /**
     * Builds the finish notice posted under NOTIFICATION_POPUP_ID. A separate id keeps it visible
     * after stopForeground removes the ongoing notification.
     */
    private Notification getNotificationResult(String contentText) {
        Intent intent = new Intent(this, enabledHandleFour ? CollageEncodingDisplayActivity.class : EncodingDisplayActivity.class);
        intent.putExtra(DATA_START_FROM_SERVICE, true);
        intent.putExtra(DATA_OUT_PATH, mOutputPath);
        intent.putExtra(DATA_ENCODING_FINISHED, isEncodingFinished);
        intent.putExtra(DATA_ENCODING_RESULT, isEncodingResult);
        intent.putExtra("trackItems", mTrackItems);
        intent.putExtra("soundItems", mSoundItems);
        intent.putExtra("textItems", mTextItems);
        intent.putExtra("pipItems", mPipItems);
        intent.putExtra("stickerItems", mStickerItems);
        intent.putExtra("EXTRA_EXTRACTOR_AUDIO_ONLY", extractAudioOnly);
        PendingIntent pendingIntent;
        // FLAG_UPDATE_CURRENT replaces the extras of the matching request-code-10 PendingIntent,
        // so a tap carries the finished state. API 31 and above require a mutability flag, hence
        // FLAG_IMMUTABLE on that branch.
        if (Utils.isAndroidAPI31Over()) {
            pendingIntent = PendingIntent.getActivity(this, 10, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else pendingIntent = PendingIntent.getActivity(this, 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ENCODING_RESULT_ID)
                .setSmallIcon(R.drawable.ico_noti)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setProgress(0, 0, false)
                .build();

        return notification;
    }

    private void showNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            LOG.i(TAG, "updateNotification  showNotification");
            // From API 34, a foreground service type is passed with startForeground, here data
            // sync.
            startForeground(NOTIFICATION_ID, getNotification(getString(R.string.encoding_progress)), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(NOTIFICATION_ID, getNotification(getString(R.string.encoding_progress)));
        }
    }

    /**
     * Progress reports that arrive after finishNotification has set isEncodingFinished are only
     * logged, so a late message cannot repost a progress bar over the result.
     */
    private void updateNotification(int progress, String contentText) {
        if (isEncodingFinished) {
            LOG.e(TAG, "updateNotification  progress:" + progress + " contentText:" + contentText);
        } else {
            if (mNotificationManager != null) {
                // The notification is reposted only when the percent changes, for example 37 after
                // 37 is skipped. The in-app broadcast below is still sent for every report.
                if (bProgress != progress) {
                    bProgress = progress;
                    LOG.i(TAG, "updateNotification  progress:" + progress + " contentText:" + contentText);
                    mNotificationManager.notify(NOTIFICATION_ID, getNotificationProgress(100, bProgress, false, contentText, false));
                }
            }

            Intent intent = new Intent(BROADCAST_ACTION_PROGRESS);
            intent.putExtra(DATA_OUT_PATH, progress);
            sendLocalBroadcast(intent);
        }
    }

    /**
     * Cancel teardown: tell in-app listeners, remove the foreground notification, then stop the
     * service after 1000 ms through HANDLER_STOP_SELF.
     */
    private void cancelNotification() {
        sendLocalBroadcast(new Intent(BROADCAST_ACTION_CANCEL));
        stopForeground(true);
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(HANDLER_STOP_SELF, 1000);
        }
    }

    private void finishNotification(boolean result) {
        finishNotification(result, null);
    }

    /**
     * Single exit for every job outcome. A pending cancel request takes priority, so a success or
     * failure that arrives after the user cancelled is still reported as a cancel, and its output
     * file is deleted.
     */
    private void finishNotification(boolean result, String reason) {
        if (isEncodingCancel) {
            cancelNotification();
            LOG.e(TAG, "finishNotification cancelNotification:" + mOutputPath + " enabledHandleFour:" + enabledHandleFour);
            FileUtils.delete(mOutputPath);
            if (enabledHandleFour) SplunkClient.getInstance().sendCut4EncodingCancel(getApplicationContext());
            else SplunkClient.getInstance().sendEncodingCancel(getApplicationContext());
            return;
        }
        // The flags are set before the broadcast and the result notification are built, because
        // both copy them into their extras.
        isEncodingFinished = true;
        isEncodingResult = result;
        Intent intent = new Intent(isEncodingResult ? BROADCAST_ACTION_SUCCESS : BROADCAST_ACTION_FAILURE);
        intent.putExtra(DATA_OUT_PATH, mOutputPath);
        intent.putExtra(DATA_ENCODING_FINISHED, isEncodingFinished);
        intent.putExtra(DATA_ENCODING_RESULT, isEncodingResult);
        sendLocalBroadcast(intent);

        // The foreground notification is removed and the finish notice is posted under its own id.
        // The service is not stopped here, so it keeps running until stop() or the system ends it.
        stopForeground(true);
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFICATION_ID);
            mNotificationManager.notify(NOTIFICATION_POPUP_ID, getNotificationResult(isEncodingResult ? getString(R.string.encoding_success) : getString(R.string.encoding_failure)));
        }
        if (isEncodingResult) {
            LOG.i(TAG, "finishNotification:" + getString(R.string.encoding_success));
            Preferences.setLastSaveDraftPath(getApplicationContext(), null);

            // Images, such as a collage JPEG, report a duration of 0. Videos and audio are probed
            // for their length in milliseconds, which goes to the analytics event.
            long duration = 0;
            if (!FileUtils.isImage(mOutputPath)) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(mOutputPath);
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // extractMetadata returns the duration as a string of milliseconds, for example
                // "15320" parses to 15320.
                duration = Integer.parseInt(time);

                try {
                    retriever.release();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            if (enabledHandleFour) {
                SplunkClient.getInstance().sendCut4EncodingSuccess(getApplicationContext(), duration);
            }
            else SplunkClient.getInstance().sendEncodingSuccess(getApplicationContext(), duration);
        } else {
            LOG.e(TAG, "finishNotification:" + getString(R.string.encoding_failure) + " / " + reason);
            // A failed job removes its partial output, and the reason, an exception's toString or
            // "renameTo failed", goes to the analytics event.
            FileUtils.delete(mOutputPath);

            if (enabledHandleFour) {
                SplunkClient.getInstance().sendCut4EncodingFail(getApplicationContext(), reason);
            }
            else SplunkClient.getInstance().sendEncodingFail(getApplicationContext(), reason);
        }
    }

    private void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
    /**
     * Set only by the first ACTION_START in onStartCommand. Both flags then drive output naming,
     * notification targets and analytics for the rest of the job.
     */
    public boolean enabledHandleFour = false;
    public boolean extractAudioOnly = false;
    /**
     * Stores the job's items and sizes in fields, logs each item, then starts preprocessing
     * synchronously within onStartCommand. mTrackItems, mTextItems and mStickerItems must not be
     * null; the null checks only guard the logging loops of the last three lists.
     */
    private void startEncodingInternal(ArrayList<TrackItem> trackItems, ArrayList<SoundItem> soundItems,
            ArrayList<TextItem> textItems, int outputWidth, int outputHeight, int outputBitrate, @Nullable ArrayList<TrackItem> pipItems, ArrayList<StickerItem> stickerItems
    ) {
        mTrackItems = trackItems;
        mSoundItems = soundItems;
        mTextItems = textItems;
        mPipItems = pipItems;
        mStickerItems = stickerItems;
        mOutputWidth = outputWidth;
        mOutputHeight = outputHeight;
        mOutputBitrate = outputBitrate;

        for (TrackItem trackItem : mTrackItems) {
            LOG.i(TAG, trackItem.toString());
            LOG.i(TAG, "-----------------------------------");
        }

        if (mSoundItems != null) {
            for (SoundItem soundItem : mSoundItems) {
                LOG.i(TAG, soundItem.toString());
                LOG.v(TAG, "-----------------------------------");
            }
        }

        if (mTextItems != null) {
            for (TextItem textItem : mTextItems) {
                LOG.i(TAG, textItem.toString());
                LOG.v(TAG, "-----------------------------------");
            }
        }

        if (mStickerItems != null) {
            for (StickerItem stickerItem : mStickerItems) {
                LOG.i(TAG, stickerItem.toString());
                LOG.v(TAG, "-----------------------------------");
            }
        }

        // Texts and stickers are merged into one Parcelable list, with texts first, and the
        // encoder receives it together with the separate lists.
        mTextAndImageItems = new ArrayList<>();
        mTextAndImageItems.addAll(mTextItems);
        mTextAndImageItems.addAll(mStickerItems);

        // Tells listeners that setup has begun, before the first progress report arrives.
        sendLocalBroadcast(new Intent(BROADCAST_ACTION_PROCESSING));
        preProcessing();
    }

    /**
     * Stages the assets and track copies, then starts encoding. This method is re-entered through
     * HANDLER_ENCODING_PREPROCESSING, so each step checks what is already done: files that exist
     * are not copied again.
     */
    private void preProcessing() {

        File tempDir = new File(Config.SAVE_TEMP_DIR);
        if (!tempDir.exists()) tempDir.mkdirs();

        // Copies the four watermark images, indexes 0 to 3, from the app assets into the temp dir
        // once. A failed copy is only printed, and preprocessing continues.
        for (int i = 0; i < 4; i++) {
            File watermarkFile = new File(Config.SAVE_TEMP_DIR, "img_watermark_" + i + ".png");
            if (!watermarkFile.exists()) {
                try (InputStream inputStream = getAssets().open("img_watermark_" + i + ".png")) {
                    int fileSize = inputStream.available();

                    // The buffer is sized from available() and filled with a single read() call.
                    byte[] buffer = new byte[fileSize];
                    inputStream.read(buffer);

                    try (FileOutputStream fileOutputStream = new FileOutputStream(watermarkFile)) {
                        fileOutputStream.write(buffer);
                    }

                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

        // The bundled sound asset is staged in the same way, under the name s.mp3.
        File audioMp3File = new File(Config.SAVE_TEMP_DIR, "s.mp3");
        if (!audioMp3File.exists()) {
            try (InputStream inputStream = getAssets().open("s.mp3")) {
                int fileSize = inputStream.available();

                byte[] buffer = new byte[fileSize];
                inputStream.read(buffer);

                try (FileOutputStream fileOutputStream = new FileOutputStream(audioMp3File)) {
                    fileOutputStream.write(buffer);
                }

            }catch(Exception e){
                e.printStackTrace();
            }
        }

        // Copies the tracks not yet staged, starting at the current size of mPreTrackItems. With 3
        // tracks and none staged, indexes 0 to 2 are copied. mPreTrackItem is left pointing at the
        // last copy.
        for (int i = mPreTrackItems.size(); i < mTrackItems.size(); i++) {
            mPreTrackItem = mTrackItems.get(i).copy();
            mPreTrackItems.add(mPreTrackItem);
        }

        // Encoding starts only when every track has a staged copy. If mPreTrackItems is already
        // longer than mTrackItems, the method stops here.
        if (mPreTrackItems.size() != mTrackItems.size()) return;

        encodingMedia();
    }

    /**
     * Runs Mp4Composer on the current working track, using the filter at index
     * mPreTrackItem.filter from FilterType's list plus the watermark. On completion, the track
     * points at the filtered file and preprocessing is re-entered. mPreTrackItem must be set
     * before the call.
     */
    private void applyFilter() {
        final String outputPath = FileUtils.generateFileName(Config.SAVE_TEMP_DIR, ".mp4");
        mMp4Composer = new Mp4Composer(mPreTrackItem.path, outputPath)
        .filter(FilterType.createGlFilterWatermark(getApplicationContext(), FilterType.createFilterList().get(mPreTrackItem.filter), false))
        .listener(new Mp4Composer.Listener() {
            @Override
            public void onCompleted() {
                LOG.i(TAG, "[Mp4Composer][onCompleted]");
                // The staged copy is switched to the filtered file and appended, so the size check
                // in preProcessing counts it as done.
                mPreTrackItem.path = outputPath;
                mPreTrackItems.add(mPreTrackItem);
                mMp4Composer = null;
                mHandler.sendEmptyMessage(HANDLER_ENCODING_PREPROCESSING);
            }

            @Override
            public void onCanceled() {
                LOG.e(TAG, "[Mp4Composer][onCanceled]");
                FileUtils.delete(outputPath);
                // A cancelled or failed compose deletes its partial file and reports failure, so
                // the job ends through finishNotification.
                mHandler.sendEmptyMessage(HANDLER_ENCODING_FAILURE);
            }

            @Override
            public void onFailed(Exception e) {
                LOG.e(TAG, "[Mp4Composer][onFailed] exception " + e);
                FileUtils.delete(outputPath);
                mHandler.sendMessage(Message.obtain(mHandler, HANDLER_ENCODING_FAILURE, e));
            }

            @Override
            public void onProgress(double progress) {

            }
        })
        .start();
    }

    /**
     * Chooses the output file by content. Audio-only jobs produce .m4a, and jobs with any video
     * track produce .mp4. With no video track, the four mode produces .jpg and the normal mode
     * still produces .mp4. isTemp puts the file in the temp dir; otherwise it goes in the folder
     * for that kind.
     */
    private String getOutputPath(boolean isTemp) {
        String mp4Path = FileUtils.generateFileName(isTemp ? Config.SAVE_TEMP_DIR : Config.SAVE_DIR, ".mp4");
        String tempPath;
        if (extractAudioOnly) {
            tempPath = FileUtils.generateFileName(isTemp ? Config.SAVE_TEMP_DIR : Config.SAVE_AUDIO_DIR, ".m4a");
        } else {
            boolean hasVideo = false;
            for (int i = 0; i < mTrackItems.size(); i++) {
                if (mTrackItems.get(i).isVideo) {
                    hasVideo = true;
                    break;
                }
            }
            // For example, four image tracks in four mode give a .jpg, while the same tracks in
            // normal mode give an .mp4.
            if (hasVideo) tempPath = mp4Path;
            else {
                if (enabledHandleFour) tempPath = FileUtils.generateFileName(isTemp ? Config.SAVE_TEMP_DIR : Config.SAVE_IMG_DIR, ".jpg");
                else tempPath = mp4Path;
            }
        }
        return tempPath;
    }

    /**
     * Computes the output length from the staged tracks, then starts MCEncoder once. The encoder
     * is created only when mMCEncoder is null, and the cancel handler sets it back to null.
     */
    private void encodingMedia() {
        // The job writes into the temp folder first. handleMessage moves the file to its final
        // folder only on success.
        mOutputPath = getOutputPath(true);

        mOutputDuration = 0;
        if (enabledHandleFour) {
            // shortest track length, capped at 30 seconds
            for (int i = 0; i < mPreTrackItems.size(); i++) {
                int duration = mPreTrackItems.get(i).getMaxDuration();
                // A duration of 0 counts as unset, so the first item fills it and later items can
                // only lower it. For example, 12000, 45000 and 8000 give 8000, and 40000 and 50000
                // give 40000, which the cap lowers to 30000.
                if (mOutputDuration == 0) mOutputDuration = duration;
                else if (mOutputDuration > duration) mOutputDuration = duration;
            }
            if (mOutputDuration >= 30000) mOutputDuration = 30000;
        } else {
            // Normal mode sums each track's trimmed span divided by its speed. For example, 0 to
            // 10000 at speed 2 adds 5000, and 0 to 6000 at speed 1 adds 6000, giving 11000. The
            // compound += converts each addition back to int.
            for (int i = 0; i < mPreTrackItems.size(); i++) {
                mOutputDuration += (mPreTrackItems.get(i).getPlayEndTime() - mPreTrackItems.get(i).getPlayStartTime()) / mPreTrackItems.get(i).speed;
            }
        }
        LOG.i(TAG, "OutputPath:" + mOutputPath);

        if (mMCEncoder == null) {
            mMCEncoder = new MCEncoder();
            if (enabledHandleFour) {
                mMCEncoder.handleFour(this, mPreTrackItems, mSoundItems, mStickerItems, mGOMMixLogo, mOutputPath, mOutputDuration, mOutputWidth, mOutputHeight, mOutputBitrate, new OnEditingListener() {
                    @Override
                    public void onEncodingEnd(int arg0) {
                        mHandler.sendEmptyMessage(HANDLER_ENCODING_SUCCESS);
                    }

                    @Override
                    public void onEncodingError(Exception e) {
                        mHandler.sendMessage(Message.obtain(mHandler, HANDLER_ENCODING_FAILURE, e));
                    }

                    @Override
                    public void onEncodingCancel() {
                        mHandler.sendEmptyMessage(HANDLER_ENCODING_CANCEL_DONE);
                    }

                    @Override
                    public void progress(float arg0, long arg1) {
                        // The float progress is boxed into msg.obj, and handleMessage casts it
                        // back to Float.
                        Message message = mHandler.obtainMessage(HANDLER_ENCODING_PROGRESS, arg0);
                        mHandler.sendMessage(message);
                    }
                });
            } else {
                mMCEncoder.handleVideos(mPreTrackItems, mSoundItems, mTextItems, mPipItems, mStickerItems, mTextAndImageItems,
                        mOutputPath, mOutputDuration, mOutputWidth, mOutputHeight, mOutputBitrate, extractAudioOnly, new OnEditingListener() {
                    @Override
                    public void onEncodingEnd(int arg0) {
                        mHandler.sendEmptyMessage(HANDLER_ENCODING_SUCCESS);
                    }

                    @Override
                    public void onEncodingError(Exception e) {
                        mHandler.sendMessage(Message.obtain(mHandler, HANDLER_ENCODING_FAILURE, e));
                    }

                    @Override
                    public void onEncodingCancel() {
                        mHandler.sendEmptyMessage(HANDLER_ENCODING_CANCEL_DONE);
                    }

                    @Override
                    public void progress(float arg0, long arg1) {
                        Message message = mHandler.obtainMessage(HANDLER_ENCODING_PROGRESS, arg0);
                        mHandler.sendMessage(message);
                    }
                });
            }
        }
    }

    /**
     * Intent extra keys read in onStartCommand. The start helpers write the same strings, mostly
     * as literals, so a change here must be matched there.
     */
    public static final String DATA_TRACK = "DATA_TRACK";
    public static final String DATA_SOUND = "DATA_SOUND";
    public static final String DATA_TEXT = "DATA_TEXT";
    public static final String DATA_STICKER = "DATA_STICKER";
    public static final String DATA_OUT_WIDTH = "DATA_OUT_WIDTH";
    public static final String DATA_OUT_HEIGHT = "DATA_OUT_HEIGHT";
    public static final String DATA_OUT_BITRATE = "DATA_OUT_BITRATE";
    public static final String DATA_PIP = "DATA_PIP";
    public static final String DATA_HANDLE_FOUR = "DATA_HANDLE_FOUR";
    public static final String DATA_EXTRACT_AUDIO_ONLY = "DATA_EXTRACT_AUDIO_ONLY";
    public static final String DATA_LOGO = "DATA_LOGO";
    /**
     * The logo taken from the first ACTION_START. Only the four-mode handleFour call uses it.
     */
    private GOMMixLogo mGOMMixLogo;

    /**
     * Runs every job transition posted to mHandler. It returns false in all branches.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == HANDLER_ENCODING_SUCCESS) {
            // The job encodes into SAVE_TEMP_DIR and moves the file to its final folder only on
            // success. The rename result is logged, and a failed rename is reported as a failure.
            File tempFile = new File(mOutputPath);
            mOutputPath = getOutputPath(false);
            File newFile = new File(mOutputPath);
            boolean result = tempFile.renameTo(newFile);
            LOG.i(TAG, "renameTo:" + mOutputPath + " result:" + result);
            if (!result) {
                // The temp path is restored so the failure branch of finishNotification deletes
                // the unrenamed temp file and the broadcast reports the path that existed.
                mOutputPath = tempFile.getPath();
                finishNotification(false, "renameTo failed");
                return false;
            }
            Utils.scanFile(GOMMixApplication.getInstance(), newFile);
            finishNotification(true);
        } else if (msg.what == HANDLER_ENCODING_FAILURE) {
            // Failures from the encoder or composer carry an Exception in obj, which becomes the
            // reason. Messages without one report a null reason.
            String reason = null;
            if (msg.obj instanceof Exception) {
                reason = ((Exception) msg.obj).toString();
            }
            FileUtils.delete(mOutputPath);
            finishNotification(false, reason);
        } else if (msg.what == HANDLER_ENCODING_PROGRESS) {
            // msg.obj must be a Float. The value is clamped to 0 to 100 and truncated to an int,
            // so 104.7 shows 100, -2 shows 0 and 37.9 shows 37.
            float progress = 1.0f * (Float) msg.obj;
            progress = progress > 100 ? 100 : progress < 0 ? 0 : progress;
            int percent = (int)(progress * 1);
            updateNotification(percent, getString(R.string.encoding_progress));
        } else if (msg.what == HANDLER_ENCODING_CANCEL) {
            // Only asks the running work to stop and drops the references. The encoder's
            // onEncodingCancel then posts HANDLER_ENCODING_CANCEL_DONE to finish the job.
            if (mMp4Composer != null) {
                mMp4Composer.cancel();
                mMp4Composer = null;
            }
            if (mMCEncoder != null) {
                mMCEncoder.cancel();
                mMCEncoder = null;
            }
        } else if (msg.what == HANDLER_ENCODING_CANCEL_DONE) {
            // The flag is set again here so finishNotification takes the cancel path even when
            // this message arrives on its own.
            isEncodingCancel = true;
            finishNotification(false);
        } else if (msg.what == HANDLER_ENCODING_PREPROCESSING) {
            preProcessing();
        } else if (msg.what == HANDLER_STOP_SELF) {
            stopSelf();
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        LOG.d(TAG, "onStartCommand:" + action + " isEncodingStart:" + isEncodingStart);
        // On repeat ACTION_START intents, such as a display screen starting the service again,
        // setup is skipped and only the foreground notification is shown again.
        if (ACTION_START.equals(action)) {
            // These three, like the item lists and sizes below, are taken only from the start
            // that found isEncodingStart false.
            if (isEncodingStart != true) {
                mGOMMixLogo = intent.getParcelableExtra(DATA_LOGO);
                enabledHandleFour = intent.getBooleanExtra(DATA_HANDLE_FOUR, false);
                extractAudioOnly = intent.getBooleanExtra(DATA_EXTRACT_AUDIO_ONLY, false);
            }
            LOG.d(TAG, "onStartCommand ACTION_START enabledHandleFour:" + enabledHandleFour + " extractAudioOnly:" + extractAudioOnly);
            if (isEncodingStart != true) {
                ArrayList<TrackItem> trackItems = intent.getParcelableArrayListExtra(DATA_TRACK);
                ArrayList<SoundItem> soundItems = intent.getParcelableArrayListExtra(DATA_SOUND);
                ArrayList<TextItem> textItems = intent.getParcelableArrayListExtra(DATA_TEXT);
                ArrayList<TrackItem> pipItems = intent.getParcelableArrayListExtra(DATA_PIP);
                ArrayList<StickerItem> stickerItems = intent.getParcelableArrayListExtra(DATA_STICKER);
                // Defaults of 1280x720 at 2160 apply when an extra is missing. startEncoding and
                // startFourEncoding always send all three.
                int outputWidth = intent.getIntExtra(DATA_OUT_WIDTH, 1280);
                int outputHeight = intent.getIntExtra(DATA_OUT_HEIGHT, 720);
                int outputBitrate = intent.getIntExtra(DATA_OUT_BITRATE, 2160);
                startEncodingInternal(trackItems, soundItems, textItems, outputWidth, outputHeight, outputBitrate, pipItems, stickerItems);
                // The flag is set after startEncodingInternal returns, by which point
                // preprocessing and the encoder start have already run within this call.
                isEncodingStart = true;
            }
            // startForeground is called after the synchronous setup above, so the ongoing
            // notification appears once the encoder has been started.
            showNotification();
        } else if (ACTION_CANCEL.equals(action)) {
            // The flag is set before the cancel message is handled, so a success or failure that
            // lands first is still reported as a cancel by finishNotification.
            isEncodingCancel = true;
            mHandler.sendEmptyMessage(HANDLER_ENCODING_CANCEL);
        } else if (ACTION_STOP_SELF.equals(action)) {
            mHandler.sendEmptyMessageDelayed(HANDLER_STOP_SELF, 1000);
            // Clears the path so nothing left in this instance points at the last output.
            mOutputPath = null;
        }

        // START_NOT_STICKY means the system does not recreate the service to resume a job that was
        // killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LOG.i(TAG, "onBind:" + intent);
        return mBinder;
    }

    /**
     * Removes both the progress and result notifications and resets isEncodingStart, so a notice
     * left from a finished job disappears when the service is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFICATION_ID);
            mNotificationManager.cancel(NOTIFICATION_POPUP_ID);
            mNotificationManager = null;
        }

        isEncodingStart = false;
        LOG.e(TAG, "onDestroy");
    }
}
