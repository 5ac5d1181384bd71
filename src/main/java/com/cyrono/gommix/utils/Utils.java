/*
 * Static helpers for a media editor: duration and date formatting, display metrics and dp
 * conversion, bitmap decoding with downsampling, audio focus, vibration, storage queries and media
 * scanning. imageFileCopyToTempDir decodes an image through decodeFile and re-encodes it as JPEG.
 * It then copies the EXIF orientation and, through getSupportedResolution and getAdjacentSize,
 * reports a size the video encoder accepts. generatorTrackItem reads a file's metadata, falling
 * back to getFrameRate when no capture frame rate exists, and builds a TrackItem cut into 4000 ms
 * pieces. The class keeps no mutable state; encoder capabilities come from the application
 * instance.
 */
package com.cyrono.gommix.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import com.cyrono.gommix.GOMMixApplication;
import com.cyrono.gommix.common.Config;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.loader.entity.BaseFile;
import com.cyrono.gommix.loader.entity.VideoFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * Millisecond lengths of an hour, minute and second, held as floats so formatDuration's
     * remainders and divisions run in float arithmetic.
     */
    private static final float HOUR = 1000.0f * 60.0f * 60.0f;
    private static final float MINUTE = 1000.0f * 60.0f;
    private static final float SECOND = 1000.0f;
    /**
     * Hours, and minutes in the forms without hours, print with at least one digit, while the
     * other fields are zero-padded to two; the .%01d forms append tenths of a second.
     */
    private static final String PLAY_TIME_FORMAT = "%01d:%02d:%02d";
    private static final String PLAY_TIME_FORMAT_MSEC = "%01d:%02d:%02d.%01d";
    private static final String PLAY_TIME_FORMAT_MSEC2 = "%01d:%02d:%02d.%02d";
    private static final String PLAY_TIME_WITHOUT_HOUR_FORMAT = "%01d:%02d";
    private static final String PLAY_TIME_WITHOUT_HOUR_FORMAT_MSEC = "%01d:%02d.%01d";

    public static int getMaximumFileAddCount(){
        return 20;
    }

    /**
     * 재생 시간을 "00:00:00" 형식 문자열로 반환
     *
     * @param t_ms        입력 시간(milli sec)
     * @param isMillisec 1/10초 표시 여부
     * @return 변환 시간 문자열
     */
    public static String formatDuration(long t_ms, boolean isMillisec) {
        return formatDuration(t_ms, false, isMillisec);
    }

    /**
     * 재생 시간을 문자열로 반환
     *
     * @param t_ms       입력 시간(milli sec)
     * @param trimStart  true 이면 0시간일 때 시간 부분 생략
     * @param isMillisec 1/10초 표시 여부
     * @return 변환 시간 문자열
     */
    public static String formatDuration(long t_ms, boolean trimStart, boolean isMillisec) {
        // Each field is the remainder left by the larger units, divided by its own unit and
        // truncated; msec holds tenths, not milliseconds. For 3723456 ms: hour 1, min 2, sec 3,
        // tenths 4, giving "1:02:03.4" when isMillisec is set.
        int hour = (int) ((float) t_ms / HOUR);
        int min = (int) ((float) (t_ms % HOUR) / MINUTE);
        int sec = (int) ((float) ((t_ms % HOUR) % MINUTE) / SECOND);
        int msec = (int) ((float) (((t_ms % HOUR) % MINUTE) % SECOND) / 100.0f);

        String playTime;

        // trimStart drops the hour field only when it is zero, so 123456 ms becomes "2:03.4" or
        // "2:03"; with an hour or more the output matches the untrimmed branch.
        if(trimStart){
            if(hour == 0){
                //zero hour
                if(isMillisec){
                    playTime = String.format(Locale.getDefault(), PLAY_TIME_WITHOUT_HOUR_FORMAT_MSEC, min, sec, msec);
                }else{
                    playTime = String.format(Locale.getDefault(), PLAY_TIME_WITHOUT_HOUR_FORMAT, min, sec);
                }
            }
            else{
                //not a zero hour
                if(isMillisec){
                    playTime = String.format(Locale.getDefault(), PLAY_TIME_FORMAT_MSEC, hour, min, sec, msec);
                }
                else{
                    playTime = String.format(Locale.getDefault(), PLAY_TIME_FORMAT, hour, min, sec);
                }
            }
        }else{
            if (isMillisec) {
                playTime = String.format(Locale.getDefault(), PLAY_TIME_FORMAT_MSEC, hour, min, sec, msec);
            } else {
                playTime = String.format(Locale.getDefault(), PLAY_TIME_FORMAT, hour, min, sec);
            }
        }

        return playTime;
    }

    /**
     * 날짜 시간 형식을 변환
     *
     * @param dateFormat 출력 시간 포멧
     * @param time ms 형식의 날짜 정보
     * @return 출력 시간 문자열
     */
    public static String formatDate(String dateFormat, long time) {
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // callers; time is epoch milliseconds shown in the default time zone.
        return new SimpleDateFormat(dateFormat, Locale.getDefault()).format(time);
    }

    /**
     * string 일부 색상 값 변경 처리 : 문자열 일부 색상
     *
     * @param strSource 변경을 적용할 할 문자열
     * @param start     시작 위치
     * @param end       끝 위치
     * @param textColor 포인트 문자열 색상값
     * @param style     옵션(bold - 굵은글자), SpannableStringBuilder 가 리턴되기 때문에 textView = SpannableStringBuilder
     *                  형식으로 세팅 해준다.
     */
    public static SpannableStringBuilder highlight(String strSource, int start, int end, int textColor, boolean style) {
        SpannableStringBuilder sp = new SpannableStringBuilder(strSource);
        // start is inclusive and end exclusive; EXCLUSIVE_EXCLUSIVE keeps text later inserted at
        // either edge out of the colored range.
        sp.setSpan(new ForegroundColorSpan(textColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (style) {
            // The bold span covers the same range as the color span.
            sp.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return sp;
    }

    /**
     * 디스플레이 사이즈 체크 (width)
     *
     * @param context Context
     * @return display width
     */
    public static int getDisplayWidth(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getMetrics reports the area available to the app, which can leave out system bars,
        // unlike getRealMetrics in getDisplayRealHeight.
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.widthPixels;
    }

    /**
     * 디스플레이 사이즈 체크 (height)
     *
     * @param context Context
     * @return display height
     */
    public static int getDisplayHeight(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.heightPixels;
    }

    public static int[] getDisplayRealSize(Context context){
        int[] displayRealSize = new int[2];
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealSize gives the full display size in pixels for the current rotation; index 0 is
        // the width and index 1 is the height.
        wm.getDefaultDisplay().getRealSize(point);
        displayRealSize[0] = point.x;
        displayRealSize[1] = point.y;
        return displayRealSize;
    }

    /**
     * 디스플레이 사이즈 체크 (height)
     *
     * @param context Context
     * @return display height
     */
    public static int getDisplayRealHeight(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(displayMetrics);

        return displayMetrics.heightPixels;
    }

    /**
     * dp -> px 변환 처리
     *
     * @param context   context
     * @param dimension dp pixel 크기
     * @return px 크기
     */
    public static int getDimensionToPixel(Context context, float dimension) {
        // Scales dp by the display density and truncates toward zero; 10 dp at density 2.75 gives
        // 27.5, returned as 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimension, context.getResources().getDisplayMetrics());
    }

    /**
     * 썸네일 등록을 위한 파일 스캔 처리 (미디어 디비에 등록)
     *
     * @param context context
     * @param file    추가 대상 파일
     */
    public static void scanFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        intent.setData(contentUri);
        context.sendBroadcast(intent);
    }

    /**
     * 이미지 파일 영역 decoding 처리
     *
     * @param origFile path (File)
     * @return decoding된 bitmap
     */
    public static Bitmap decodeFile(File origFile) {
        Bitmap bitmap = null;

        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass decodes only the header, filling outWidth and outHeight without
            // allocating pixels.
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(origFile);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();

            // Halve large images
            int resampledFactor = 1;

            // If either side is above 2400 px, both dimensions are halved: 4000x3000 decodes to
            // 2000x1500. A side of exactly 2400 keeps full size.
            if (o.outHeight > 2400 || o.outWidth > 2400) {
                resampledFactor = 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The second pass opens a fresh stream because the first one was consumed and closed.
            o2.inSampleSize = resampledFactor;
            FileInputStream stream2 = new FileInputStream(origFile);
            bitmap = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();
        } catch (Exception e) {
            // Any failure, including a missing file, leaves the result null.
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 임시 디렉토리 삭제 처리
     */
    public static void clearTempFiles() {
        // Passes the absolute path of Config.SAVE_TEMP_DIR to FileUtils.delete.
        FileUtils.delete(new File(Config.SAVE_TEMP_DIR).getAbsolutePath());
    }

    public static void setStatusBarColor(Window window, int color){
        window.setStatusBarColor(color);
    }

    public static long getAvailableStorageSize() {
        // Measures free space on the primary external storage volume; if the query throws, the
        // method returns 0.
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());

        try {
            return stat.getAvailableBytes();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static void requestAudioFocus(Context context) {
        if (context != null) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Requests lasting focus on the music stream with no listener, so this code is not
            // told when focus is lost; the grant result is ignored. A null context makes the call
            // a no-op.
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public static void abandonAudioFocus(Context context) {
        if (context != null) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Passing null matches the null listener that requestAudioFocus registered.
            am.abandonAudioFocus(null);
        }
    }

    /**
     * Returns {width, height, rotation in degrees}. Width and height are the source's EXIF
     * dimensions, possibly replaced by an encoder-supported size, and rotation is 0, 90, 180 or
     * 270 from the orientation tag.
     */
    public static int[] imageFileCopyToTempDir(String srcPath, String dstPath) {
        int[] resolutions = new int[3];
        int orientation = -1;
        try {
            ExifInterface exif = new ExifInterface(srcPath);
            resolutions[0] = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            resolutions[1] = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            // Only the three pure rotation orientations set a rotation; mirrored or transposed
            // orientations and a missing tag leave it at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    resolutions[2] = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    resolutions[2] = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    resolutions[2] = 90;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // decodeFile may halve large images, so the copy can be smaller than the EXIF size read
        // from the source.
        Bitmap bit = decodeFile(new File(srcPath));
        try {
            try (FileOutputStream os = new FileOutputStream(dstPath)) {
                // Re-encodes as JPEG at quality 100 whatever the source format; try-with-resources
                // closes the stream before EXIF is reopened on the written file.
                bit.compress(Bitmap.CompressFormat.JPEG, 100, os);
            }
            // Reopening EXIF on the copy lets the source orientation be written back, so the copy
            // rotates the same way as the original.
            ExifInterface exif = new ExifInterface(dstPath);
            if(orientation != -1) {
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
                int width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                int height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                // With an orientation present and a nonzero size read from the copy, width and
                // height become getSupportedResolution's result, which is {0, 0} when the encoder
                // rejects the adjusted size. Without an orientation tag, the source EXIF size is
                // kept.
                if(width != 0 && height != 0) {
                    int[] encodingSize = getSupportedResolution(width, height);
                    resolutions[0] = encodingSize[0];
                    resolutions[1] = encodingSize[1];
                }
            }
            exif.saveAttributes();
        } catch (Exception e) {
            // Failures while writing or retagging the copy are caught, so the caller still
            // receives the values gathered up to that point.
            e.printStackTrace();
        }
        return resolutions;
    }

    /**
     * Returns {w, h} scaled so the longer side is a step from getAdjacentSize and the other side
     * keeps the aspect ratio, rounded down to the encoder's alignment; {0, 0} means the adjusted
     * size is not supported.
     */
    private static int[] getSupportedResolution(int width, int height){
        GOMMixApplication app = GOMMixApplication.getInstance();
        MediaCodecInfo.VideoCapabilities videoCapabilities = app.getVideoEncoderCapabilities();
        int[] encodingSize = new int[2];
        boolean isSupport = videoCapabilities.isSizeSupported(width, height);
        int w = width;
        int h = height;
        try {
            int wa = videoCapabilities.getWidthAlignment();
            int ha = videoCapabilities.getHeightAlignment();
            LOG.d(TAG, "isSizeSupported-1:"+isSupport+" "+w+"x"+h+" WidthAlignment:"+wa+" HeightAlignment:"+ha);
            // Example: 4032x3024 is landscape with ratio 0.75, so w becomes 1600 and h rounds to
            // 1200, which stays 1200 with an alignment of 16. Square input takes the else branch
            // with ratio 1.
            if (w > h) {
                final float ratio = (h * 1.0f) / (w * 1.0f);
                w = getAdjacentSize(w, h);
                h = Math.round(w * ratio);
                // Integer division followed by multiplication truncates down to a multiple of the
                // alignment, so 1000 with alignment 16 gives 992.
                h = (h / ha) * ha;
            } else {
                final float ratio = (w * 1.0f) / (h * 1.0f);
                h = getAdjacentSize(w, h);
                w = Math.round(h * ratio);
                w = (w / wa) * wa;
            }
            isSupport = videoCapabilities.isSizeSupported(w, h);
            LOG.d(TAG, "isSizeSupported-2:"+isSupport+" "+w+"x"+h);
        } catch (Exception ignore) {}
        if(isSupport) {
            encodingSize[0] = w;
            encodingSize[1] = h;
        }
        return encodingSize;
    }

    /**
     * Picks the largest of 1600, 1280, 960 and 640 that lies strictly below the longer side,
     * otherwise 320. Because the comparisons are strict, a 1600 px side maps to 1280 and any side
     * up to 640 maps to 320, which upscales small inputs.
     */
    private static int getAdjacentSize(int w, int h) {
        if (w > h) {
            if (w > 1600) {
                return 1600;
            } else if (w > 1280) {
                return 1280;
            } else if (w > 960) {
                return 960;
            } else if (w > 640) {
                return 640;
            } else {
                return 320;
            }
        } else {
            if (h > 1600) {
                return 1600;
            } else if (h > 1280) {
                return 1280;
            } else if (h > 960) {
                return 960;
            } else if (h > 640) {
                return 640;
            } else {
                return 320;
            }
        }
    }

    public static boolean isAndroidAPI30Over(){
        // R is API 30 and S is API 31; both checks also return true on later releases.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isAndroidAPI31Over(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * Returns the frame rate of the last video track that carries KEY_FRAME_RATE. It falls back to
     * 24 when no track has one, when the value is not positive, or when the source cannot be
     * opened.
     */
    public static int getFrameRate(String path){
        int fps = -1;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            int numTracks = extractor.getTrackCount();
            for (int i = 0; i < numTracks; ++i) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        fps = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The extractor is released in every case, including after an IOException.
            extractor.release();
        }
        if(fps <= 0){
            fps = 24;
        }
        LOG.i(TAG, "framerate:"+fps);
        return fps;
    }

    /**
     * Delegates with pipTrackIndex 0.
     */
    public static TrackItem generatorTrackItem(BaseFile file, int startOffset) {
        return generatorTrackItem(file, 0, startOffset);
    }

    public static TrackItem generatorTrackItem(BaseFile file, int pipTrackIndex, int startOffset) {
        int width = file.getWidth();
        int height = file.getHeight();
        // These defaults apply to files that are not VideoFile: a 4000 ms clip with no rotation,
        // no audio and 24 fps.
        int duration = 4000;
        int rotation = 0;
        boolean hasAudio = false;
        float frameRate = 24f;
        if (file instanceof VideoFile){
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
            retriever.setDataSource(file.getPath());
            // Dimensions are read from metadata only when the file did not supply both; a missing
            // value makes parseInt throw NumberFormatException, which propagates after the
            // retriever is released.
            if(width == 0 || height == 0){
                width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            }
            String metadataDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (metadataDuration != null) {
                duration = Integer.parseInt(metadataDuration);
            }
            String metadataRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (metadataRotation != null) {
                rotation = Integer.parseInt(metadataRotation);
            }
            // Any non-null value for the has-audio key counts as having audio.
            hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) != null;
            String metadataFrameRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
            LOG.d(TAG, "frameRate 1:"+ metadataFrameRate);
            // The capture frame rate is preferred; when it is absent or empty, the container rate
            // from getFrameRate is used, which itself defaults to 24.
            if(TextUtils.isEmpty(metadataFrameRate)){
                frameRate = Utils.getFrameRate(file.getPath());
            } else {
                frameRate = Float.parseFloat(metadataFrameRate);
            }
            LOG.d(TAG, "frameRate 2:"+ frameRate);
            } finally {
                try {
                    // Release runs even when metadata parsing throws; a failing release is
                    // rethrown unchecked.
                    retriever.release();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        // 4000ms 단위로 나눈 조각 개수 (나머지가 있으면 올림)
        int fileCount = duration / 4000;
        int remainder = duration % 4000;
        // For example, 9500 ms gives 2 full pieces plus 1500 ms, so 3 pieces, while exactly 8000
        // ms stays at 2.
        if(remainder > 0){
            fileCount++;
        }
        boolean isVideo = true;
        // isVideo becomes false only for an image path ending in jpg, jpeg or png, compared
        // without regard to case; an empty image path or any other extension keeps it true.
        if (!TextUtils.isEmpty(file.getImagePath())) {
            String ext = FileUtils.getExt(file.getImagePath());
            if (ext.equalsIgnoreCase("jpg")
                    || ext.equalsIgnoreCase("jpeg")
                    || ext.equalsIgnoreCase("png")) {
                isVideo = false;
            }
        }

        TrackItem trackItem = new TrackItem(file.getPath(), fileCount, duration, isVideo);
        trackItem.width = width;
        trackItem.height = height;
        trackItem.hasAudio = hasAudio;
        trackItem.videoRotation = rotation;
        trackItem.setCurrentDuration(duration);
        trackItem.setStartOffset(startOffset);
        // The end offset is the start plus the full duration, so a start of 2000 with 9500 ms ends
        // at 11500.
        trackItem.setEndOffset(startOffset + duration);
        trackItem.setImagePath(file.getImagePath());
        trackItem.setFrameRate(frameRate);
        trackItem.setPipTrackIndex(pipTrackIndex);

        return trackItem;
    }

    /**
     * The lint permission check is suppressed; vibrating still requires the app to hold the
     * vibrate permission.
     */
    @SuppressLint("MissingPermission")
    public static void vibrator(Context context, long milliseconds){
        Vibrator v = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if(v != null){
            // API 26 and later use a one-shot effect at the default amplitude, while older
            // releases use the duration-only call; a null vibrator service makes the method a
            // no-op.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(milliseconds);
            }
        }
    }
}
