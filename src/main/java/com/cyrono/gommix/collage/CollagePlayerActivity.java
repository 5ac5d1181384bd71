/*
 * Shows a finished collage, either as an image loaded with Glide or as a looping video in a
 * VideoView, chosen by whether the path in the "EXTRA_DATA" extra is an image. The share buttons
 * wrap that file in a FileProvider URI and pass it to IntentShareHelper. When a share call returns
 * false, a dialog offers to call PackageUtils.openPlayStore for that app. The editor button runs
 * imageProcessing on a background thread. For a JPEG or PNG it first encodes the picture into a
 * short video; for anything else it only reads video metadata. It then appends the result to
 * mBaseFiles, and the listener opens EditorActivity with that list on the UI thread. mProcessing
 * keeps that work from starting twice at once.
 */
package com.cyrono.gommix.collage;

import android.content.Intent;
import android.media.ExifInterface;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.daasuu.imagetovideo.EncodeListener;
import com.cyrono.gommix.BaseActivity;
import com.cyrono.gommix.MainActivity;
import com.cyrono.gommix.R;
import com.cyrono.gommix.common.Config;
import com.cyrono.gommix.dialog.CustomDialogFragment;
import com.cyrono.gommix.dialog.ProgressDialogFragment;
import com.cyrono.gommix.editors.EditorActivity;
import com.cyrono.gommix.encoding.EncodingService;
import com.cyrono.gommix.loader.entity.BaseFile;
import com.cyrono.gommix.loader.entity.ImageFile;
import com.cyrono.gommix.loader.entity.VideoFile;
import com.cyrono.gommix.utils.DraftUtils;
import com.cyrono.gommix.utils.FileUtils;
import com.cyrono.gommix.utils.ImageToVideo;
import com.cyrono.gommix.utils.IntentShareHelper;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.PackageUtils;
import com.cyrono.gommix.utils.Toaster;
import com.cyrono.gommix.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class CollagePlayerActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CollageResultActivity";

    private VideoView mVideoView;

    /**
     * Path of the shown file, read from the intent in onCreate. Every share method, initViews and
     * imageProcessing read it.
     */
    private String mDataSource;

    private Toaster mToaster = new Toaster();

    /**
     * Set once from FileUtils.isImage(mDataSource). It picks the image or video view, hides the
     * YouTube button for images, and is passed to every share helper.
     */
    private boolean isImage;

    /**
     * Created at most once by showLoading. It is set back to null in dismissProgressDialog, so a
     * later showLoading can create a fresh one.
     */
    private ProgressDialogFragment mProgressDialog;

    /**
     * Filled from background threads in imageProcessing and read on the UI thread in the
     * listener's finish. It is sent to EditorActivity as a parcelable list extra.
     */
    ArrayList<BaseFile> mBaseFiles = new ArrayList<>();

    /**
     * compareAndSet(false, true) lets only one imageProcessing run start. It is reset to false
     * only in onFailed, so after a successful run later editor taps return at once.
     */
    private final AtomicBoolean mProcessing = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_player);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        mDataSource = getIntent().getStringExtra("EXTRA_DATA");
        isImage = FileUtils.isImage(mDataSource);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_editor).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);
        findViewById(R.id.txt_facebook).setOnClickListener(this);
        findViewById(R.id.txt_twitter).setOnClickListener(this);
        findViewById(R.id.txt_instagram).setOnClickListener(this);
        findViewById(R.id.txt_youtube).setOnClickListener(this);
        findViewById(R.id.txt_tiktok).setOnClickListener(this);
        findViewById(R.id.txt_more).setOnClickListener(this);

        mVideoView = findViewById(R.id.videoView);
        // Only one of the two views stays visible: the image branch hides the VideoView, the video
        // branch hides the ImageView.
        if (isImage) {
            ImageView mImageView = findViewById(R.id.imageView);
            Glide.with(mImageView).load(mDataSource).into(mImageView);
            mVideoView.setVisibility(View.GONE);
            findViewById(R.id.txt_youtube).setVisibility(View.GONE);
        } else {
            findViewById(R.id.imageView).setVisibility(View.GONE);

            mVideoView.setVideoPath(mDataSource);
            // Playback starts only once the player is prepared, and then loops until stopPlayback
            // in onDestroy.
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    mp.setLooping(true);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen; the item is still passed to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // EncodingService is told to stop every time this screen comes to the foreground,
        // including the first display after onCreate.
        EncodingService.stop(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void showFacebook() {
        // FileProvider.getUriForFile needs a provider registered under the authority packageName +
        // ".provider" whose paths cover mDataSource. Otherwise it throws IllegalArgumentException,
        // and that is not caught here.
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(mDataSource));
        if (!IntentShareHelper.shareOnFacebook(
                CollagePlayerActivity.this,
                getString(R.string.hashtag),
                uri, isImage, false
        )) {
            showWarningDialog(getString(R.string.facebook));
        }
    }

    private void showInstagram() {
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(mDataSource));
        if (!IntentShareHelper.shareOnInstagram(
                CollagePlayerActivity.this,
                getString(R.string.hashtag),
                uri, isImage, false
        )) {
            showWarningDialog(getString(R.string.instagram));
        }
    }

    private void showTwitter() {
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(mDataSource));
        if (!IntentShareHelper.shareOnTwitter(
                CollagePlayerActivity.this,
                getString(R.string.hashtag).replaceAll(" ", "_"),
                uri, isImage, false
        )) {
            showWarningDialog(getString(R.string.twitter));
        }
    }

    private void showYoutube() {
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(mDataSource));

        if (!IntentShareHelper.shareOnYoutube(
                CollagePlayerActivity.this,
                getString(R.string.hashtag).replaceAll(" ", "_"),
                uri, isImage, false
        )) {
            showWarningDialog(getString(R.string.youtube));
        }
    }

    private void showTiktok() {
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(mDataSource));

        if (!IntentShareHelper.shareOnTikTok(
                CollagePlayerActivity.this,
                getString(R.string.hashtag).replaceAll(" ", "_"),
                uri, isImage, false
        )) {
            showWarningDialog(getString(R.string.tiktok));
        }
    }

    private void showShare() {
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(mDataSource));
        // The generic share's result is ignored, so no install dialog can follow from it.
        IntentShareHelper.shareOnMore(
                CollagePlayerActivity.this,
                getString(R.string.hashtag),
                uri, isImage, false
        );
    }

    /**
     * appName is the localized name taken from a string resource. It fills the dialog title and,
     * on confirm, is compared against those same resources to pick a package id.
     */
    private void showWarningDialog(String appName) {
        CustomDialogFragment dialogFragment = new CustomDialogFragment();
        dialogFragment.setTitle(getString(R.string.app_not_installed, appName));
        dialogFragment.setMessage(R.string.do_you_want_install);
        dialogFragment.addPositiveButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matching is by equality with the same string resources the callers pass in. A
                // name that matches none of them just dismisses the dialog.
                if (getString(R.string.facebook).equals(appName)) {
                    PackageUtils.openPlayStore(CollagePlayerActivity.this, "com.facebook.katana");
                } else if (getString(R.string.twitter).equals(appName)) {
                    PackageUtils.openPlayStore(CollagePlayerActivity.this, "com.twitter.android");
                } else if (getString(R.string.instagram).equals(appName)) {
                    PackageUtils.openPlayStore(CollagePlayerActivity.this, "com.instagram.android");
                } else if (getString(R.string.youtube).equals(appName)) {
                    PackageUtils.openPlayStore(CollagePlayerActivity.this, "com.google.android.youtube");
                } else if (getString(R.string.tiktok).equals(appName)) {
                    PackageUtils.openPlayStore(CollagePlayerActivity.this, "com.ss.android.ugc.trill");
                }

                dialogFragment.dismissAllowingStateLoss();
            }
        });
        dialogFragment.addNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismissAllowingStateLoss();
            }
        });

        dialogFragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Builds a VideoFile by opening the path with MediaExtractor and scanning every track. From
     * each track whose MIME type starts with "video/", it copies the duration (MediaFormat reports
     * it in microseconds), width and height, where present. With several video tracks, the last
     * one wins. On IOException only the path is set. The extractor is released in finally on both
     * paths.
     */
    private BaseFile generatorVideoFileClass(String videoPath) {
        VideoFile videoFile = new VideoFile();
        videoFile.setPath(videoPath);

        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(videoPath);
            int numTracks = mediaExtractor.getTrackCount();
            for (int i = 0; i < numTracks; ++i) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                LOG.i(TAG, "generatorVideoFileClass mime:" + mime);

                if (mime.startsWith("video/")) {
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        long durationUs = format.getLong(MediaFormat.KEY_DURATION);
                        videoFile.setDuration(durationUs);
                        LOG.i(TAG, "generatorVideoFileClass duration:" + durationUs);
                    }
                    if (format.containsKey(MediaFormat.KEY_WIDTH)) {
                        int width = format.getInteger(MediaFormat.KEY_WIDTH);
                        LOG.i(TAG, "generatorVideoFileClass width:" + width);
                        videoFile.setWidth(width);
                    }
                    if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
                        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
                        LOG.i(TAG, "generatorVideoFileClass height:" + height);
                        videoFile.setHeight(height);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaExtractor.release();
        }

        return videoFile;
    }

    /**
     * Reads size information from EXIF tags. Width and height default to 0 and orientation to -1
     * when a tag is absent. If the ExifInterface constructor throws, the name and size are never
     * set and only the path remains.
     */
    private BaseFile generatorImageFileClass(String imagePath) {
        ImageFile imageFile = new ImageFile();
        imageFile.setPath(imagePath);
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            File file = new File(imagePath);

            imageFile.setName(file.getName());
            imageFile.setSize(file.length());
            imageFile.setWidth(exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
            imageFile.setHeight(exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0));
            imageFile.setOrientation(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));

        } catch (IOException e) {
            e.printStackTrace();
        }

        return imageFile;
    }

    /**
     * Work runs on a new thread. The listener's callbacks may come from that thread or from the
     * encoder's callback thread, so the caller must switch to the UI thread itself, as onClick's
     * listener does.
     */
    public void imageProcessing(DraftUtils.OnDraftProcessingListener listener) {
        LOG.i(TAG, "imageProcessing");
        if (!mProcessing.compareAndSet(false, true)) {
            return;
        }
        final Thread thread = new Thread(() -> {
            String extension = FileUtils.getExt(mDataSource);
            // The extension test ignores case, so "photo.JPG" takes the image branch. Every other
            // extension, including other image types, is treated as a video.
            if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("png")) {
                BaseFile baseFile = generatorImageFileClass(mDataSource);
                // Both temp file names use the same index suffix and differ only in extension, one
                // for the encoded .mp4 and one for the copied .jpeg.
                String imageToVideoPath = FileUtils.generateFileName(Config.SAVE_TEMP_DIR, String.format(Locale.getDefault(), "_index_%d%s", baseFile.getIndex(), ".mp4"));
                String imageTemporaryPath = FileUtils.generateFileName(Config.SAVE_TEMP_DIR, String.format(Locale.getDefault(), "_index_%d%s", baseFile.getIndex(), ".jpeg"));

                int[] info = Utils.imageFileCopyToTempDir(baseFile.getPath(), imageTemporaryPath);
                // 이미지파일 가로 세로 길이 가져오기
                int width = info[0];
                int height = info[1];
                // 이미지파일 회전값 가져오기
                int rotationValue = info[2];

                // 느린 로딩 작업을 수행하기 위해 로딩창 표시
                listener.showLoading();
                ImageToVideo.handleImage(
                        imageTemporaryPath, // 임시 이미지 파일 경로
                        rotationValue, // 이미지파일 회전값
                        imageToVideoPath, // 동영상 저장 경로
                        width, // 인코딩 동영상 가로 길이
                        height, // 인코딩 동영상 세로 길이
                        4000, // 이미지를 동영상으로 만든 후 재생시간
                        new EncodeListener() {
                            @Override
                            public void onCompleted() {
                                LOG.i(TAG, "onCompleted:" + imageToVideoPath);
                                // The generated video, not the original image, is what enters
                                // mBaseFiles and reaches the editor.
                                mBaseFiles.add(generatorVideoFileClass(imageToVideoPath));
                                listener.finish();
                            }

                            @Override
                            public void onProgress(float progress) {

                            }

                            @Override
                            public void onFailed(Exception exception) {
                                // On failure the temp JPEG is deleted and mProcessing is cleared
                                // so the user can tap again. finish then sees an empty list and
                                // shows the encoding failure toast.
                                new File(imageTemporaryPath).delete();
                                mProcessing.set(false);
                                listener.finish();
                            }
                        }
                );
            } else {
                // Video input is not converted; its metadata is read and the original path goes to
                // the editor.
                BaseFile baseFile = generatorVideoFileClass(mDataSource);
                mBaseFiles.add(baseFile);
                listener.finish();
            }
        });

        thread.start();
    }

    @Override
    public void onClick(View v) {
        // prevent double click
        if (SystemClock.elapsedRealtime() - mLastClickTime < 200L) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            case R.id.btn_home:
                Intent homeIntent = new Intent(CollagePlayerActivity.this, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK.
                // The current task is cleared and MainActivity becomes its root.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);
                break;

            case R.id.btn_editor:
                imageProcessing(new DraftUtils.OnDraftProcessingListener() {
                    @Override
                    public void showLoading() {
                        runOnUiThread(() -> {
                            // The null check keeps repeated showLoading calls from stacking
                            // several progress dialogs.
                            if (mProgressDialog == null) {
                                mProgressDialog = ProgressDialogFragment.create();
                                mProgressDialog.show(getSupportFragmentManager(), null);
                            }
                        });
                    }

                    @Override
                    public void finish() {
                        runOnUiThread(() -> {
                            // A non-empty list opens EditorActivity, and finishAffinity closes
                            // this activity along with those below it in the task that share its
                            // affinity. An empty list means nothing was produced, so the dialog is
                            // closed and a failure toast shown.
                            if (mBaseFiles.size() > 0) {
                                Intent editorIntent = new Intent(CollagePlayerActivity.this, EditorActivity.class);
                                editorIntent.putParcelableArrayListExtra("EXTRA_DATA", mBaseFiles);
                                startActivity(editorIntent);
                                finishAffinity();
                            } else {
                                dismissProgressDialog();
                                mToaster.showToast(getApplicationContext(), R.string.encoding_failure);
                            }
                        });
                    }
                });
                break;

            case R.id.txt_facebook:
                showFacebook();
                break;

            case R.id.txt_instagram:
                showInstagram();
                break;

            case R.id.txt_twitter:
                showTwitter();
                break;

            case R.id.txt_youtube:
                showYoutube();
                break;

            case R.id.txt_tiktok:
                showTiktok();
                break;

            case R.id.txt_more:
                showShare();
                break;
        }
    }

    /**
     * The dismiss is wrapped in a catch, so a dialog that can no longer be dismissed does not
     * crash the caller. The field is nulled only after a successful dismiss.
     */
    private void dismissProgressDialog() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismissAllowingStateLoss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Closing the dialog in onStop keeps it from lingering once EditorActivity has covered
        // this screen.
        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped even for images, where the VideoView was only hidden and never given
        // a path.
        mVideoView.stopPlayback();
        mVideoView = null;
    }
}
