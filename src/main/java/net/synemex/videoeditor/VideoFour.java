/*
 * Runs a job on its own thread that draws several video sources into one encoded video, written
 * through the given MovieWriter at 24 fps. Each source gets its own placement and crop, followed
 * by optional stickers and a watermark. setup() builds the encoder, then a Transmitter around it,
 * then links each source to the transmitter surface and frame-rate ratio with the same index, and
 * registers one filter per source plus the sticker and watermark filters. The run loop advances
 * every source, the transmitter and the encoder once per pass and reports progress. It stops when
 * the main (fastest) source is used up, when cancel() clears the flag, or on an error; release()
 * then runs on the worker thread.
 */
package net.synemex.videoeditor;

import android.util.Log;

import com.cyrono.gommix.collage.GOMMixLogo;
import com.cyrono.gommix.editors.timeline.StickerItem;
import com.cyrono.gommix.utils.LOG;

import java.io.IOException;
import java.util.ArrayList;

import net.synemex.videoeditor.datasource.DataSource;
import net.synemex.videoeditor.datasource.VideoSource;
import net.synemex.videoeditor.encoder.Encoder;
import net.synemex.videoeditor.encoder.VideoEncodeConfig;
import net.synemex.videoeditor.encoder.VideoEncoder;
import net.synemex.videoeditor.exceptions.ProcessException;
import net.synemex.videoeditor.exceptions.SetupException;
import net.synemex.videoeditor.pipeline.Provider;
import net.synemex.videoeditor.structs.Frame;
import net.synemex.videoeditor.utils.Beacon;
import net.synemex.videoeditor.utils.Filter;
import net.synemex.videoeditor.utils.FrameRatio;

/**
 * Extends Thread, so start() runs the whole job on a new thread; release() nulls the members, so
 * an instance serves one job.
 */
public class VideoFour extends Thread {
    private static final String TAG = "VideoFour";
    /**
     * Used both as the encoder frame rate and as the ceiling of the reference rate that source
     * ratios are computed against.
     */
    private static final int FRAME_RATE = 24;
    /**
     * Passed to onEncodingEnd when the main source is used up.
     */
    private static final int ENCODING_END_ALL = 12;
    private static final int ENCODING_END_VIDEO = 1;
    /**
     * Volatile because cancel() clears it from another thread while run() polls it on the worker
     * thread.
     */
    private volatile boolean isLooping;
    private boolean isUseUp = false;
    /**
     * May stay null; every callback site checks it first.
     */
    private OnEditingListener onEditingListener;
    private Transmitter transmitter;
    private Encoder encoder; // encoder
    // 멤버 정보
    private ArrayList<DataSource> fourVideoSources = null;
    private ArrayList<StickerItem> stickerItems = null;
    private MovieWriter movieWriter;
    private GOMMixLogo gomMixLogo;
    private Beacon muxerBeacon;
    /**
     * Handed to the transmitter together with the sources and not used otherwise here.
     */
    private long outputDuration;
    private int outWidth; // 동영상 인코딩 가로 크기
    private int outHeight; // 동영상 인코딩 세로 크기
    private int bitrate; // 동영상 비트레이트
    /**
     * Set in setFourDataSources; when rates tie, the lowest index wins.
     */
    private int mainIdx; // 조합 동영상의 메인(프레임레이트가 가장 높은) 동영상 인덱스
    private int aRotation;

    public VideoFour(ArrayList<DataSource> fourVideoSources, MovieWriter movieWriter,
                     GOMMixLogo gomMixLogo, Beacon muxerBeacon, long outputDuration,
                     int outWidth, int outHeight, int bitrate) {
        LOG.d(TAG, "##### VideoFour VIDEO SIZE = " + fourVideoSources.size());
        this.fourVideoSources = fourVideoSources;
        this.movieWriter = movieWriter;
        this.gomMixLogo = gomMixLogo;
        this.muxerBeacon = muxerBeacon;
        this.outputDuration = outputDuration;
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        // The caller's value is multiplied by 1024, so 2048 becomes 2,097,152 in the encode
        // config.
        this.bitrate = bitrate * 1024;
    }

    @Override
    public void run() {
        try {
            // Setup must finish before the loop starts; a SetupException goes to the catch below
            // and no frame is processed.
            setup();
            isLooping = true;
            while (isLooping) {
                processFrame();
            }
        } catch (Exception e) {
            Log.e(TAG, "##### VideoFour run Exception = " + e);
            if (onEditingListener != null) {
                onEditingListener.onEncodingError(e);
            }
        } finally {
            // Runs on every exit path, including cancel() and a setup failure that left members
            // partly built, which is why release() null-checks each one.
            release();
        }
    }

    public void setOnEditingListener(OnEditingListener onEditingListener) {
        this.onEditingListener = onEditingListener;
    }

    public void setStickerItem(ArrayList<StickerItem> stickerItems) {
        this.stickerItems = stickerItems;
    }

    protected void setup() throws SetupException {
        try {
            // The same FRAME_RATE sets the encoder rate; source rates are mapped onto it in
            // setFourDataSources.
            VideoEncodeConfig encodeConfig = new VideoEncodeConfig(outWidth, outHeight, bitrate, FRAME_RATE);
            LOG.d(TAG, "##### VideoFour encodeConfig = " + encodeConfig.toString());

            // encoder setup
            encoder = new VideoEncoder(movieWriter,encodeConfig.toFormat(),muxerBeacon);
            encoder.setup();

            // transmitter setup
            transmitter = new Transmitter(encoder, outWidth, outHeight, fourVideoSources.size());
            // The transmitter must be set up before setFourDataSources and setFilters, which ask
            // it for per-index surfaces and texture ids.
            transmitter.setup();

            setFourDataSources();
            setFilters();
        } catch (IOException e) {
            throw new SetupException(e.getMessage());
        }
    }

    /**
     * Each call advances every source once, then the transmitter, then the encoder, in that order.
     */
    protected void processFrame() {
        try {
            // Null only after release(), in which case the call does nothing.
            if (fourVideoSources != null) {
                for (int i = 0; i < fourVideoSources.size(); i++) {
                    fourVideoSources.get(i).processFrame();
                }

                transmitter.processFrame();
                encoder.processFrame();

                if (onEditingListener != null) {
                    // The fraction argument is always 0; progress reaches the listener only
                    // through the encoder's last output time.
                    onEditingListener.progress(0.0f,encoder.getLastEncoderOutputTimeUs());
                }

                // Only the main source ends the job; other sources running out earlier do not stop
                // the loop.
                if (fourVideoSources.get(mainIdx).useUp()) {
                    isLooping = false;

                    if (onEditingListener != null) {
                        onEditingListener.onEncodingEnd(ENCODING_END_ALL);
                    }
                }
            }
        } catch (ProcessException e) {
            LOG.e(TAG, "##### processFrame " + e);
            isLooping = false;
            if (onEditingListener != null) {
                onEditingListener.onEncodingError(e);
            }
        }
    }

    /**
     * Releases the transmitter, the encoder, then the sources, nulling each field, so a second
     * call does nothing.
     */
    protected void release() {
        LOG.d(TAG, "##### VideoFour RELEASE");
        if (transmitter != null) {
            transmitter.release();
            transmitter = null;
        }
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
        if (fourVideoSources != null) {
            for (int i = 0; i < fourVideoSources.size(); i++) {
                fourVideoSources.get(i).release();
            }
            // Empties the caller's list too, because the field holds the same object that was
            // passed to the constructor.
            fourVideoSources.clear();
            fourVideoSources = null;
        }
    }

    /**
     * Only clears the flag, so the worker finishes its current processFrame before release() runs
     * in run()'s finally; onEncodingCancel fires at once on the calling thread, before release.
     */
    public void cancel() {
        LOG.d(TAG, "##### VideoFour CANCEL");
        isLooping = false;
        if (onEditingListener != null) {
            onEditingListener.onEncodingCancel();
        }
    }

    /*************************************************************************************
     조합 동영상들의 소스 데이터 및 프레임 비율 설정
     *************************************************************************************/
    private void setFourDataSources() throws SetupException {
        // Both lists are filled in source order, so index i of the providers, the ratios and the
        // transmitter surfaces all refer to the same source.
        ArrayList<Provider<Frame>> fourDataSources = new ArrayList<>();
        ArrayList<FrameRatio> fourRatios = new ArrayList<>();
        VideoSource videoSource, chkSource;
        // Starts below any non-negative rate so the first source always sets it.
        float maxFrameRate = -1;

        // 조합 동영상들의 최대 프레임 정보와 메인 동영상 찾기
        mainIdx = 0;
        for (int i = 0; i < fourVideoSources.size(); i++) {
            chkSource = (VideoSource) fourVideoSources.get(i);
            LOG.d(TAG, "##### setFourDataSources frameRate = " + chkSource.frameRate);
            // Strict > keeps the earlier index as main when rates tie.
            if (chkSource.frameRate > maxFrameRate) {
                mainIdx = i;
                maxFrameRate = chkSource.frameRate;
            }
        }

        // 비율 타입: 0 = 줄임, 1 = 늘림, 2 = 같음
        for (int j = 0; j < fourVideoSources.size(); j++) {
            videoSource = (VideoSource) fourVideoSources.get(j);
            fourDataSources.add(videoSource);

            // The reference rate is FRAME_RATE when the fastest source reaches it; otherwise it is
            // the fastest source's own rate. Each ratio divides the slower rate by the faster one,
            // so it is at most 1. Example: sources at 30, 24 and 15 fps give MORE 0.8, SAME 1 and
            // LESS 0.625.
            if (maxFrameRate >= (float) FRAME_RATE) {
                if (videoSource.frameRate > (float) FRAME_RATE) {
                    float ratio = (float) FRAME_RATE / videoSource.frameRate;
                    fourRatios.add(new FrameRatio(FrameRatio.MORE_THAN_REF_FRAME, ratio));
                } else if (videoSource.frameRate < (float) FRAME_RATE) {
                    float ratio = videoSource.frameRate / (float) FRAME_RATE;
                    fourRatios.add(new FrameRatio(FrameRatio.LESS_THAN_REF_FRAME, ratio));
                } else {
                    fourRatios.add(new FrameRatio(FrameRatio.SAME_AS_REF_FRAME, 1));
                }
            } else {
                if (videoSource.frameRate > maxFrameRate) {
                    float ratio = maxFrameRate / videoSource.frameRate;
                    fourRatios.add(new FrameRatio(FrameRatio.MORE_THAN_REF_FRAME, ratio));
                } else if (videoSource.frameRate < maxFrameRate) {
                    float ratio = videoSource.frameRate / maxFrameRate;
                    fourRatios.add(new FrameRatio(FrameRatio.LESS_THAN_REF_FRAME, ratio));
                } else {
                    fourRatios.add(new FrameRatio(FrameRatio.SAME_AS_REF_FRAME, 1));
                }
            }
        }

        for (int i = 0; i < fourRatios.size(); i++) {
            LOG.d(TAG, fourRatios.get(i).toString());
        }

        transmitter.setMultiFrameRatio(fourRatios);
        transmitter.setMultiFrameProvider(fourDataSources, mainIdx, outputDuration);

        for (int i = 0; i < fourVideoSources.size(); i++) {
            DataSource dataSource = fourVideoSources.get(i);
            // Each source is pointed at the transmitter surface with its own index and then set
            // up, one source at a time.
            dataSource.config(transmitter.getMultiSurface(i), 0L);
            dataSource.setup();
        }
    }

    /*************************************************************************************
     동영상별 필터 속성 설정
     *************************************************************************************/
    private void setFilters() {
        if (fourVideoSources == null) {
            LOG.d(TAG, "##### setFilters VIDEO is NULL!!!");
            return;
        }
        LOG.d(TAG, "##### setFilters() outWidth = " + outWidth + ", outHeight = " + outHeight);
        for (int i = 0; i < fourVideoSources.size(); i++) {
            // Every field is read from the same element cast to VideoSource; an element of another
            // type throws ClassCastException here.
            int videoRotation = ((VideoSource) fourVideoSources.get(i)).videoRotation;
            int filterType = ((VideoSource) fourVideoSources.get(i)).filter;
            int videoWidth = ((VideoSource) fourVideoSources.get(i)).width;
            int videoHeight = ((VideoSource) fourVideoSources.get(i)).height;
            int locationX = ((VideoSource) fourVideoSources.get(i)).locationX;
            int locationY = ((VideoSource) fourVideoSources.get(i)).locationY;
            int frameWidth = ((VideoSource) fourVideoSources.get(i)).frameWidth;
            int frameHeight = ((VideoSource) fourVideoSources.get(i)).frameHeight;
            float videoOffsetX = ((VideoSource) fourVideoSources.get(i)).videoOffsetX;
            float videoOffsetY = ((VideoSource) fourVideoSources.get(i)).videoOffsetY;
            float videoScaled = ((VideoSource) fourVideoSources.get(i)).videoScaled;

            // Placement is normalised to the output size, e.g. locationX 540 with outWidth 1080
            // gives 0.5.
            float mX = (float) locationX / outWidth;
            float mY = (float) locationY / outHeight;
            float mWidth = (float) frameWidth / outWidth;
            float mHeight = (float) frameHeight / outHeight;

            float scaledX = videoScaled;
            float scaledY = videoScaled;

            // 필터 계산 입력값 출력
            LOG.d(TAG, "##### setFilters() videoRotation = " + videoRotation);
            LOG.d(TAG, "##### setFilters() videoWidth = " + videoWidth + ", videoHeight = " + videoHeight + ", frameWidth = " + frameWidth + ", frameHeight = " + frameHeight);
            LOG.d(TAG, "##### setFilters() videoOffsetX = " + videoOffsetX + ", videoOffsetY = " + videoOffsetY + ", videoScaled = " + videoScaled);

            /***************************************************************
             가로/세로 값 변환
             ***************************************************************/
            // 90도, -270도, 270도, -90도 회전이 아닌 경우 아래 계산에 맞도록 가로와 세로를 바꾼다
            if (videoRotation != 90 && videoRotation != -270 && videoRotation != 270 && videoRotation != -90) {
                int temp = videoWidth;
                videoWidth = videoHeight;
                videoHeight = temp;
            }

            /***************************************************************
             OpenGL Matrix Scale 값 (X, Y) 계산
             ***************************************************************/
            float ratio = 1f;
            float frameAspectRatio = (float) frameHeight / frameWidth;
            float videoAspectRatio = (float) videoWidth / videoHeight;

            // Both sides are vertical over horizontal size. When the video is at least as tall as
            // the frame, relative to its width, it is scaled to the frame width and overflows
            // vertically; otherwise it is scaled to the frame height.
            if (videoAspectRatio >= frameAspectRatio) {
                //이미지가 프레임의 좌/우에 맞춰지는 경우(이미지가 위/아래로 움직이는 상황)
                ratio = (float) frameWidth / videoHeight;
                LOG.d(TAG, "##### handleFour 1. 이미지가 프레임의 좌/우에 맞춰지는 경우(이미지가 위/아래로 움직이는 상황)");
            } else {
                //이미지가 프레임의 위/아래에 맞춰지는 경우(이미지가 좌/우로 움직이는 상황)
                ratio = (float) frameHeight / videoWidth;
                LOG.d(TAG, "##### handleFour 2. 이미지가 프레임의 위/아래에 맞춰지는 경우(이미지가 좌/우로 움직이는 상황)");
            }

            // Each crop is half the share of the scaled video that falls outside the frame, (1 -
            // frame/scaled)/2. Example: frame 540x960, source 1920x1080 at rotation 0, videoScaled
            // 1: ratio = 960/1080 ≈ 0.889, horizontal size ≈ 1707, cropX = (1 - 540/1707)/2 ≈
            // 0.342, and cropY = 0.
            float cropX = (1.0f - 1.0f / (videoHeight * ratio * scaledX / frameWidth)) / 2.0f;
            float cropY = (1.0f - 1.0f / (videoWidth * ratio * scaledY / frameHeight)) / 2.0f;
            // Offsets are scaled by the crop margin, so a side with crop 0 gets offset 0 whatever
            // the source offset.
            float offsetX = -videoOffsetX * cropX;
            float offsetY = -videoOffsetY * cropY;
            LOG.d(TAG, "##### setFilters() ratio = " + ratio
                    + ", cropX = " + cropX + ", cropY = " + cropY
                    + ", offsetX = " + offsetX + ", offsetY = " + offsetY);
            LOG.d(TAG, "##### setFilters() X = " + mX + ", Y = " + mY + ", W = " + mWidth + ", H = " + mHeight);

            Filter filter = null;
            // The main source gets FOUR_MAIN and is registered with addMatrixFilter; all others
            // get FOUR_ITEM and go through addFilter.
            if (i == mainIdx) {
            	LOG.d(TAG, "##### setFilters() mainIdx path = " + ((VideoSource) fourVideoSources.get(i)).path);
                filter = new Filter(Filter.FOUR_MAIN, i);
            } else {
                filter = new Filter(Filter.FOUR_ITEM, i);
            }
            filter.setup(outWidth, outHeight, 0, filterType, mX, mY, mWidth, mHeight, cropX, cropY, offsetX, offsetY, gomMixLogo, null);
            // Texture index i matches the surface given to source i in setFourDataSources.
            filter.setTexture(transmitter.getMultiSurfaceTextureId().get(i));
            if (i == mainIdx) {
                transmitter.addMatrixFilter(filter);
            } else {
                transmitter.addFilter(filter);
            }

        }

        // Sticker filters are added after all source filters and before the watermark.
        if (stickerItems != null && stickerItems.size() > 0) {
            LOG.d(TAG, "##### setFilters() stickerItems size = " + stickerItems.size());
            for (int i = 0; i < stickerItems.size(); i++) {
                StickerItem stickerItem = stickerItems.get(i);
                if (stickerItem.getData() != null) {
                    // Sticker geometry is normalised to the output size, like the source
                    // placement.
                    float width = (float) stickerItem.getEncodingWidth() / outWidth;
                    float height = (float) stickerItem.getEncodingHeight() / outHeight;
                    float x = (float) stickerItem.getEncodingX() / outWidth;
                    float y = (float) stickerItem.getEncodingY() / outHeight;

                    // APNG data gets the GIF filter type; any other data gets IMAGE.
                    if (stickerItem.getData().isApng()) {
                        Filter filter = new Filter(Filter.GIF);
                        filter.setup(outWidth, outHeight, stickerItem.getEncodingAngle(), 0, x, y, width, height, 0, 0, 0, 0, null, stickerItem);
                        transmitter.addFilter(filter);
                    } else {
                        Filter filter = new Filter(Filter.IMAGE);
                        filter.setup(outWidth, outHeight, stickerItem.getEncodingAngle(), 0, x, y, width, height, 0, 0, 0, 0, null, stickerItem);
                        transmitter.addFilter(filter);
                    }
                } else {
                    // A sticker without data still gets a full-frame IMAGE filter at angle 0, with
                    // the item itself passed to setup.
                    Filter filter = new Filter(Filter.IMAGE);
                    filter.setup(outWidth, outHeight, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, null, stickerItem);
                    transmitter.addFilter(filter);
                }
            }
        }

        // The watermark is added last, covering the full output and using the logo.
        Filter filter = new Filter(Filter.WATERMARK);
        filter.setup(outWidth, outHeight, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, gomMixLogo, null);
        transmitter.addFilter(filter);
    }
}
