/*
 * Fills a multi-cell collage with still photos or short clips, taken from a GL camera preview or
 * picked from the gallery, then passes them to CollageEditorActivity. onCreate reads the launch
 * mode, findCameraResolution picks a preview aspect ratio, and initViews builds the widgets.
 * onResume builds the camera, and the record button calls startCapture, which either grabs a
 * bitmap or records for the length of the selected tab. Each CameraRecordListener callback or
 * gallery result appends a file to mCollageFiles and its source to mCollageContentType, then calls
 * checkCollage. Once the collage is full, or one file exists in capture-only mode, imageProcessing
 * turns every still image into a video on a worker thread, and gotoNext either returns the files
 * to the caller or opens the editor and resets the lists.
 */
package com.cyrono.gommix.collage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.daasuu.camerarecorder.CameraRecordListener;
import com.daasuu.camerarecorder.CameraRecorder;
import com.daasuu.camerarecorder.CameraRecorderBuilder;
import com.daasuu.camerarecorder.LensFacing;
import com.daasuu.imagetovideo.EncodeListener;
import com.cyrono.gommix.BaseCameraActivity;
import com.cyrono.gommix.GOMMixApplication;
import com.cyrono.gommix.R;
import com.cyrono.gommix.collage.widget.CenterSnapHelper;
import com.cyrono.gommix.collage.widget.CollagePopupWindow;
import com.cyrono.gommix.collage.widget.CurtainView;
import com.cyrono.gommix.collage.widget.RecordButton;
import com.cyrono.gommix.collage.widget.SampleGLView;
import com.cyrono.gommix.common.Config;
import com.cyrono.gommix.dialog.CustomDialogFragment;
import com.cyrono.gommix.dialog.ProgressDialogFragment;
import com.cyrono.gommix.externalstorage.ExternalStorageActivity;
import com.cyrono.gommix.loader.FileFilter;
import com.cyrono.gommix.loader.entity.BaseFile;
import com.cyrono.gommix.loader.entity.Directory;
import com.cyrono.gommix.loader.entity.ImageFile;
import com.cyrono.gommix.loader.entity.VideoFile;
import com.cyrono.gommix.splunk.SplunkClient;
import com.cyrono.gommix.utils.DraftUtils;
import com.cyrono.gommix.utils.FileUtils;
import com.cyrono.gommix.utils.ImageToVideo;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Preferences;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.utils.WeakHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Also acts as the click listener for its three buttons and as the Handler.Callback whose two
 * message codes drive the capture flash and the record button's re-enable.
 */
public class CollageActivity extends BaseCameraActivity implements View.OnClickListener, Handler.Callback {

    private static final String TAG = "CollageActivity";

    /**
     * Intent extra key; in capture-only mode it is read on launch and written back unchanged into
     * the result intent, so the caller can match the returned file to its cell.
     */
    public static final String COLLAGE_INDEX = "COLLAGE_INDEX";
    /**
     * Intent extra key; when true the activity collects a single file and returns it through
     * setResult instead of opening the editor.
     */
    public static final String RECORD_CAPTURE_ONLY = "RECORD_CAPTURE_ONLY";

    /**
     * Result code that gotoNext passes to setResult in capture-only mode.
     */
    public static final int REQUEST_COLLAGE_CAMERA_CODE = 100000;

    /**
     * Source tags stored in mCollageContentType; camera captures add CONTENT_TYPE_CAMERA and
     * gallery picks add CONTENT_TYPE_GALLERY.
     */
    public static final int CONTENT_TYPE_CAMERA = 0;
    public static final int CONTENT_TYPE_GALLERY = 1;
    public static final int CONTENT_TYPE_CAMERA_GALLERY = 2;

    private ImageButton mBtnAlbum;
    private ImageButton mBtnCameraSwitch;
    private RecordButton mRecordButton;

    private CurtainView mCurtainView;

    private RecyclerView mRecyclerView;
    private CenterSnapHelper mCenterSnapHelper;
    private View mCaptureTypeCenterView;

    private View mViewCaptureFlash;
    private FrameLayout mCameraBodyView;

    private ActivityResultLauncher<Intent> mIntentActivityResultLauncher;

    private CollageViewManager mCollageViewManager;
    private CollagePopupWindow mPopupWindow;
    private ProgressDialogFragment mProgressDialog;

    /**
     * Current collage layout; it can be replaced from the intent or the layout popup, and it is
     * sent to the editor as EXTRA_COLLAGE_TYPE.
     */
    private int mDefaultCollageType = CollageViewManager.COLLAGE_TYPE_4CUT_1;

    private SampleGLView sampleGLView;
    protected CameraRecorder cameraRecorder;

    /**
     * Defaults only; findCameraResolution overwrites the sizes and may switch the lens from the
     * stored preference before the camera is built.
     */
    protected LensFacing lensFacing = LensFacing.FRONT;
    protected int cameraWidth = 1280;
    protected int cameraHeight = 720;
    protected int videoWidth = 720;
    protected int videoHeight = 720;

    /**
     * Aspect ratio chosen by findCameraResolution, used as the ConstraintLayout dimensionRatio of
     * both the preview and the curtain overlay.
     */
    private int widthRatio = 1;
    private int heightRatio = 1;

    /**
     * Set by the switch-camera button; onCameraThreadFinish rebuilds the camera only while it is
     * set, so the new lens opens after the old camera thread has ended.
     */
    private boolean toggleClick = false;

    /**
     * True from the start of a timed recording until endCapture; while true the menu, home button
     * and back key are disabled. Taking a picture never sets it.
     */
    private boolean isRecording = false;

    /**
     * Index-aligned with mCollageFiles: every add, clear and replacement must keep both lists the
     * same length, since the editor receives them as a pair.
     */
    private final ArrayList<Integer> mCollageContentType = new ArrayList<>();
    private final ArrayList<BaseFile> mCollageFiles = new ArrayList<>();

    private CaptureTypeAdapter mCaptureTypeAdapter;

    /**
     * Capture-only mode also fixes the file limit at one and skips creating the collage preview
     * and popup.
     */
    private boolean isRecordCaptureOnly = false;
    private int mCollageIndex = 0;

    /**
     * Messages sent here use the codes handled in handleMessage: 0 for the capture flash, 1 to
     * re-enable the record button.
     */
    private WeakHandler<CollageActivity> mWeakHandler = new WeakHandler<>(this);

    private String tabTitleArray[];

    /**
     * Set once the editor has been started; startCapture refuses new captures until onStop clears
     * it.
     */
    private boolean gotoNext = false;

        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);

        initToolbar(R.id.toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Capture-only launches take their cell index and layout from the caller; normal launches
        // empty the temp directory and report the session start through the shared client.
        isRecordCaptureOnly = getIntent().getBooleanExtra(RECORD_CAPTURE_ONLY, false);
        if (isRecordCaptureOnly) {
            mCollageIndex = getIntent().getIntExtra(COLLAGE_INDEX, 0);
            mDefaultCollageType = getIntent().getIntExtra("EXTRA_COLLAGE_TYPE", 0);
        } else {
            // Removes files left in the temp directory by an earlier session so they cannot mix
            // with new captures.
            checkDirs();
            SplunkClient.getInstance().sendPlayingCut4(this);
        }
        // Must run before initViews, which reads widthRatio and heightRatio for the view ratios.
        findCameraResolution();
        initViews();

        // Registered during onCreate, as the result API requires. Success is detected by the
        // custom ExternalStorageActivity.REQUEST_COLLAGE_CODE result code rather than RESULT_OK.
        mIntentActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    // Each returned file is appended with the gallery tag, and checkCollage then
                    // starts processing if the collage is now full.
                    if (result.getResultCode() == ExternalStorageActivity.REQUEST_COLLAGE_CODE && result.getData() != null) {
                        ArrayList<BaseFile> fileList = result.getData().getParcelableArrayListExtra("EXTRA_DATA");

                        for (BaseFile file : fileList) {
                            mCollageContentType.add(CONTENT_TYPE_GALLERY);
                            mCollageFiles.add(file);
                        }

                        checkCollage();
                    }
                });

        // Initial call: with no files it only sets the preview's recorded count to zero, or does
        // nothing in capture-only mode.
        checkCollage();
    }

    private void findCameraResolution() {
        // 64 and 156 are converted to pixels through Utils; what is left of the display height is
        // the space the preview may use.
        int statusHeight = Utils.getDimensionToPixel(getApplicationContext(), 64);
        int collageViewHeight = Utils.getDimensionToPixel(getApplicationContext(), 156);
        int cameraViewHeight = Utils.getDisplayHeight(getApplicationContext()) - statusHeight - collageViewHeight;

        // The preview always spans the full display width; only its height depends on the ratio
        // chosen below.
        videoWidth = Utils.getDisplayWidth(getApplicationContext());

        MediaCodecInfo.VideoCapabilities capabilities = GOMMixApplication.getInstance().getVideoEncoderCapabilities();

        // Aspect ratios tried in order; the first one the encoder supports and that fits on screen wins
        int[][] sizes = {
                {9, 21}, {9, 18}, {9, 16},
                {2, 3}, {3, 4}, {4, 5},
                {1, 1},
                {5, 4}, {4, 3}, {3, 2},
                {16, 9}, {18, 9}, {21, 9},
                {1, 1}
        };

        // Height is computed by integer division first: for a width of 1080, 16:9 gives 1080 / 16
        // = 67, times 9 = 603. If no ratio passes, the loop ends on the last entry, so the result
        // is square (1:1, height equal to width).
        for (int i = 0; i < sizes.length; i++) {
            widthRatio = sizes[i][0];
            heightRatio = sizes[i][1];
            cameraHeight = videoHeight = videoWidth / widthRatio * heightRatio;
            cameraWidth = videoWidth;
            // The height must be supported by the encoder and be strictly less than the space left
            // for the preview; for example, 9:21 at width 1080 needs 2520 pixels and is usually
            // rejected.
            boolean isSizeSupported = capabilities.isSizeSupported(videoWidth, videoHeight) && (cameraViewHeight > videoHeight);

            LOG.i(TAG, String.format(Locale.getDefault(), "%d:%d best resolution : ", widthRatio, heightRatio) +
                    isSizeSupported + " width:" + videoWidth + " height:" + videoHeight);

            if (isSizeSupported) {
                break;
            }
        }

        // A true preference value means the front lens.
        lensFacing = Preferences.getCameraLensFacing(getApplicationContext()) ? LensFacing.FRONT : LensFacing.BACK;
    }

    private void initViews() {
        mViewCaptureFlash = findViewById(R.id.view_capture_flash);
        mCameraBodyView = findViewById(R.id.camera_view);

        mCurtainView = findViewById(R.id.curtainView);
        // The curtain overlay is told the layout type so it matches the cells in the collage
        // preview.
        mCurtainView.setType(mDefaultCollageType);

        // The preview container and the curtain get the same ratio, so the overlay lines up with
        // the camera image.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mCameraBodyView.getLayoutParams();
        params.dimensionRatio = widthRatio + ":" + heightRatio;
        mCameraBodyView.setLayoutParams(params);

        params = (ConstraintLayout.LayoutParams) mCurtainView.getLayoutParams();
        params.dimensionRatio = widthRatio + ":" + heightRatio;
        mCurtainView.setLayoutParams(params);

        // Tab order matters: position 0 takes a picture and positions 1 to 6 map, in this order,
        // to the recording lengths chosen in startCapture.
        tabTitleArray = new String[]{
                getString(R.string.picture),
                getString(R.string.second1),
                getString(R.string.second3),
                getString(R.string.second5),
                getString(R.string.second10),
                getString(R.string.second15),
                getString(R.string.second30)
        };

        mCaptureTypeCenterView = findViewById(R.id.view_capture_type_center);
        mRecyclerView = findViewById(R.id.recyclerView);
        // Centers the tapped or scrolled tab; the centered item is read later through the
        // adapter's getSelectedItem.
        mCenterSnapHelper = new CenterSnapHelper();
        mCenterSnapHelper.attachToRecyclerView(mRecyclerView);

        mCaptureTypeAdapter = new CaptureTypeAdapter(this, Arrays.asList(tabTitleArray), new CaptureTypeAdapter.OnClickItem() {
            @Override
            public void onClickItem(int position) {
                mCenterSnapHelper.scrollTo(position, true);
            }
        });
        mRecyclerView.setAdapter(mCaptureTypeAdapter);
        // Scrolling follows the adapter's enabled flag, which startCapture clears and endCapture
        // restores, so the mode cannot change mid-capture.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return mCaptureTypeAdapter.isEnabled();
            }

            @Override
            public void onScrollStateChanged(int state) {
                super.onScrollStateChanged(state);
                LOG.i(TAG, "onScrollStateChanged:" + state);
                // State 0 is RecyclerView's idle state. When scrolling settles, the record button
                // is re-enabled 250 ms later through message 1; any other state cancels that
                // pending message and disables the button. Removing before sending keeps at most
                // one message pending.
                if (state == 0) {
                    if (mWeakHandler != null) {
                        mWeakHandler.removeMessages(1);
                        mWeakHandler.sendEmptyMessageDelayed(1, 250);
                    }
                } else {
                    if (mWeakHandler != null) {
                        mWeakHandler.removeMessages(1);
                    }
                    mRecordButton.setEnabled(false);
                }
            }
        });
        mRecyclerView.postDelayed(()->mRecyclerView.addItemDecoration(new CaptureTypeAdapter.ItemDecoration(0, 0)), 100);

        // The collage preview and the layout popup exist only in normal mode; the code that uses
        // them runs only in that mode or checks them for null.
        if (!isRecordCaptureOnly) {
            mCollageViewManager = new CollageViewManager(this, findViewById(R.id.collage_preview));
            mCollageViewManager.setType(mDefaultCollageType);

            // Changing the layout discards progress: both views switch type, the file at each
            // collected path is deleted, both lists are emptied, and the preview count is reset.
            mPopupWindow = new CollagePopupWindow(this, mDefaultCollageType, type -> {
                mDefaultCollageType = type;

                if (mCollageViewManager != null) {
                    mCollageViewManager.setType(type);
                }
                if (mCurtainView != null) {
                    mCurtainView.setType(type);
                }

                for (BaseFile file : mCollageFiles) {
                    boolean result = new File(file.getPath()).delete();
                    LOG.i(TAG, "path:" + file.getPath() + " delete:" + result);
                }
                mCollageFiles.clear();
                mCollageContentType.clear();

                checkCollage();

                // Rebuilds the menu so the toolbar icon shows the new layout.
                supportInvalidateOptionsMenu();
            });
        }

        mRecordButton = findViewById(R.id.btn_record_progress);
        mRecordButton.setOnClickListener(this);

        findViewById(R.id.btn_switch_camera).setOnClickListener(this);
        mBtnAlbum = findViewById(R.id.btn_album);
        mBtnCameraSwitch = findViewById(R.id.btn_switch_camera);

        mBtnAlbum.setOnClickListener(this);
        mBtnCameraSwitch.setOnClickListener(this);

        // Gallery picking is unavailable in capture-only mode.
        mBtnAlbum.setVisibility(isRecordCaptureOnly ? View.INVISIBLE : View.VISIBLE);

        // The flash overlay starts fully transparent; handleMessage briefly makes it visible after
        // each picture.
        mViewCaptureFlash.setAlpha(0f);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!isRecordCaptureOnly) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_collage, menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        LOG.i(TAG, "onPrepareOptionsMenu:" + isRecordCaptureOnly);
        // The layout icon comes from the manager, and the item is hidden while recording.
        // startCapture and endCapture call supportInvalidateOptionsMenu to refresh it.
        if (!isRecordCaptureOnly && mCollageViewManager != null) {
            menu.findItem(R.id.menu_collage).setIcon(mCollageViewManager.getCollageIcon());
            menu.findItem(R.id.menu_collage).setVisible(!isRecording);
        }

        if (getSupportActionBar() != null) {
            LOG.i(TAG, "onPrepareOptionsMenu setDisplayShowHomeEnabled isRecording:" + isRecording);
            getSupportActionBar().setDisplayShowHomeEnabled(!isRecording);
            getSupportActionBar().setDisplayHomeAsUpEnabled(!isRecording);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();

        // Home and back share showFinishDialog, and both are ignored while a recording runs.
        if (itemID == android.R.id.home) {
            if (!isRecording) {
                showFinishDialog();
            }
        } else if (itemID == R.id.menu_collage) {
            LOG.i(TAG, "onOptionsItemSelected:" + mPopupWindow);
            if (mPopupWindow != null) {
                // The popup is anchored to the toolbar's child at index 1.
                mPopupWindow.showAtLocation(getToolbar().getChildAt(1), Gravity.TOP, 0, 0);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is rebuilt on every resume because onStop releases it.
        setUpCamera();
        if (!isRecordCaptureOnly) {
            loadAlbum();
        }
    }

    private void loadAlbum() {
        // Each thumbnail load targets the same button, and each new Glide load into a target
        // replaces the previous request, so the last file iterated is the one shown.
        FileFilter.getAllFirstMedias(this, fileLists -> {
            runOnUiThread(() -> {
                for (final Directory<BaseFile> directory : fileLists) {
                    final List<BaseFile> fileList = directory.getFiles();

                    for (final BaseFile file : fileList) {
                        Glide.with(mBtnAlbum).load(file.getPath()).dontAnimate().into(mBtnAlbum);
                        mBtnAlbum.setClipToOutline(true);
                    }
                }
            });
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The loader with id 3 is destroyed alongside the camera.
        releaseCamera();
        FileFilter.destroyLoader(this, 3);

        try {
            // Uses dismissAllowingStateLoss because onStop can run after the state has been saved,
            // when a plain dismiss would throw.
            if (mProgressDialog != null) {
                mProgressDialog.dismissAllowingStateLoss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clears the editor-started flag so captures work again when the user returns.
        if (gotoNext) {
            gotoNext = false;
        }
    }

    private void releaseCamera() {
        // Teardown order: pause the GL view, stop and release the recorder, then detach the view.
        // Both fields are nulled so setUpCamera creates fresh ones.
        if (sampleGLView != null) {
            sampleGLView.onPause();
        }
        if (cameraRecorder != null) {
            cameraRecorder.stop();
            cameraRecorder.release();
            cameraRecorder = null;
        }
        if (sampleGLView != null) {
            mCameraBodyView.removeView(sampleGLView);
            sampleGLView = null;
        }
    }

    private void setUpCameraView() {
        // Every caller is already on the UI thread, where runOnUiThread runs the block
        // immediately, so sampleGLView is assigned before setUpCamera hands it to the builder.
        runOnUiThread(() -> {
            mCameraBodyView.removeAllViews();
            sampleGLView = null;
            sampleGLView = new SampleGLView(getApplicationContext());
            // Taps set a manual focus point; they are ignored between releaseCamera and the next
            // setUpCamera.
            sampleGLView.setTouchListener((event, width, height) -> {
                if (cameraRecorder == null) {
                    return;
                }
                cameraRecorder.changeManualFocusPoint(event.getX(), event.getY(), width, height);
            });
            mCameraBodyView.addView(sampleGLView);
        });
    }

    private void setUpCamera() {
        setUpCameraView();
        // Builds a muted recorder with the sizes chosen by findCameraResolution and the current
        // lens. The callbacks below are the only place where camera captures enter the file lists.
        cameraRecorder = new CameraRecorderBuilder(this, sampleGLView).cameraRecordListener(new CameraRecordListener() {
            @Override
            public void onGetFlashSupport(boolean supported) {
                LOG.d(TAG, "onGetFlashSupport:" + supported);
            }

            @Override
            public void onRecordComplete(String videoPath) {
                LOG.d(TAG, "onRecordComplete:" + videoPath);

                // The clip is appended with the camera tag and probed for duration and size. Then
                // checkCollage may start processing and endCapture restores the controls.
                runOnUiThread(() -> {
                    mCollageContentType.add(CONTENT_TYPE_CAMERA);
                    mCollageFiles.add(generatorVideoFileClass(videoPath, null));
                    checkCollage();

                    endCapture();
                });
            }

            @Override
            public void onRecordProgress(long progress) {
                // When the button's progress reaches the maximum set in startCapture, the recorder
                // is stopped on the UI thread; that stop leads to onRecordComplete. The null check
                // covers a recorder released in the meantime.
                mRecordButton.setProgress(progress);
                if (mRecordButton.getProgress() >= mRecordButton.getMaxDuration()) {
                    runOnUiThread(() -> {
                        if (cameraRecorder != null && cameraRecorder.stop()) {
                            LOG.e(TAG, "MediaEncoder onRecordProgressed:" + mRecordButton.getProgress());
                        }
                    });
                }
            }

            @Override
            public void onRecordStart(long duration) {
                mRecordButton.startRecord(duration);
            }

            @Override
            public void onError(String videoPath, Exception exception) {
                // The partial file is deleted, the controls are reset and the camera is rebuilt
                // from scratch.
                LOG.e(TAG, "onRecordError:" + exception.toString() + " delete:" + new File(videoPath).delete());

                runOnUiThread(() -> {
                    checkCollage();
                    endCapture();

                    setUpCamera();
                });
            }

            @Override
            public void onCameraThreadFinish() {
                LOG.d(TAG, "onCameraThreadFinish");
                // Runs after a recorder has been torn down; it rebuilds the camera only for a
                // pending lens switch, which now uses the flipped lensFacing. The flag is cleared
                // either way.
                if (toggleClick) {
                    runOnUiThread(() -> setUpCamera());
                }

                toggleClick = false;
            }

            @Override
            public void onCaptureBitmap(Bitmap bitmap) {
                runOnUiThread(() -> {
                    // The bitmap is saved as a PNG under a millisecond timestamp, and the file is
                    // added only if it exists, since saveAsPngImage deletes it on a failed
                    // compress. endCapture runs even when the save failed.
                    String imagePath = getImageFilePath();
                    saveAsPngImage(bitmap, imagePath);

                    if (new File(imagePath).exists()) {
                        mCollageContentType.add(CONTENT_TYPE_CAMERA);
                        mCollageFiles.add(generatorImageFileClass(imagePath));
                        checkCollage();
                    }

                    endCapture();
                });

                // Triggers the flash at once from the callback, without waiting for the save
                // queued on the UI thread.
                if (mWeakHandler != null) {
                    mWeakHandler.removeMessages(0);
                    mWeakHandler.sendEmptyMessage(0);
                }
            }
        }).videoSize(videoWidth, videoHeight)
                .cameraSize(cameraWidth, cameraHeight)
                .lensFacing(lensFacing)
                .mute(true)
                .build();

        LOG.i(TAG, String.format(Locale.getDefault(), "%d:%d best resolution", videoWidth, videoHeight));
    }

    /**
     * Writes the bitmap at filePath and leaves no file behind when compression or writing fails. A
     * path that cannot be opened only logs the error.
     */
    public void saveAsPngImage(Bitmap bitmap, String filePath) {
        try {
            File file = new File(filePath);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect. On failure the file is
            // removed, so the caller can tell that nothing was saved.
            boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
            if (!saved) {
                file.delete();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            new File(filePath).delete();
        }
    }

    /**
     * Creates the temp collage directory if needed, then deletes every regular file in it;
     * subdirectories are kept. listFiles can return null, which is treated as empty.
     */
    public void checkDirs() {
        File cutDir = new File(Config.SAVE_4CUT_DIR);
        if (!cutDir.exists()) {
            boolean result = cutDir.mkdirs();
            LOG.d(TAG, "checkDirs cut_dir:" + result);
        }

        File[] files = cutDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    private String get4CutTempDir() {
        return new File(Config.SAVE_4CUT_DIR).getAbsolutePath();
    }

    /**
     * Builds a name from the current time to the second, formatted in the default locale, inside
     * the temp directory; two recordings in the same second would share a name.
     */
    public String getVideoFilePath() {
        return get4CutTempDir() + "/" + new SimpleDateFormat("yyyyMM_dd-HHmmss")
                .format(new Date()) + "cameraRecorder" + ".mp4";
    }

    /**
     * Same as getVideoFilePath but with milliseconds and a .png extension, since pictures can be
     * taken in quick succession.
     */
    public String getImageFilePath() {
        return get4CutTempDir() + "/" + new SimpleDateFormat("yyyyMM_dd-HHmmssSSS")
                .format(new Date()) + "cameraRecorder" + ".png";
    }

    public void updateCaptureCenterView(int index) {
    }

    @Override
    public void onClick(View view) {
        // Any click within 200 ms of the last accepted one is dropped, which stops double starts
        // from fast taps.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 200) {
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();

        int viewID = view.getId();

        if (viewID == R.id.btn_album) {
            showAddTrack();
        } else if (viewID == R.id.btn_record_progress) {
            startCapture();
        } else if (viewID == R.id.btn_switch_camera) {
            // The camera is released now, and the lens and its stored preference are flipped. The
            // new camera is built later in onCameraThreadFinish, once toggleClick is seen.
            releaseCamera();

            if (lensFacing == LensFacing.BACK) {
                lensFacing = LensFacing.FRONT;
                Preferences.setCameraLensFacing(getApplicationContext(), true);
            } else {
                lensFacing = LensFacing.BACK;
                Preferences.setCameraLensFacing(getApplicationContext(), false);
            }

            toggleClick = true;
        }
    }

    public void setRecordType(int type) {
        mRecordButton.setType(type);
    }

    private void startCapture() {
        // The limit is one in capture-only mode, where mCollageViewManager is null; otherwise it
        // is the layout's cell count.
        int maxFileCount = isRecordCaptureOnly ? 1 : mCollageViewManager.getMaxCollage();
        // True while there is still room for another file. Capture-only mode allows exactly one.
        boolean hasRoomForFile = mCollageFiles.size() < maxFileCount;

        // Nothing happens once the collage is full or the editor has been opened.
        if (hasRoomForFile && !gotoNext) {
            // Locks the mode tabs; endCapture unlocks them when the capture ends or fails.
            mCaptureTypeAdapter.setEnabled(false);

            // Recording length in microseconds for the selected tab; 0 takes a picture
            int tabPosition = mCaptureTypeAdapter.getSelectedItem();
            // For example, tab position 3 gives RecordButton.RECORD_5SEC, and any position from 6
            // on gives RECORD_30SEC.
            long recordDurationUs;
            if (tabPosition == 0) {
                recordDurationUs = 000000;
            } else if (tabPosition == 1) {
                recordDurationUs = RecordButton.RECORD_1SEC;
            } else if (tabPosition == 2) {
                recordDurationUs = RecordButton.RECORD_3SEC;
            } else if (tabPosition == 3) {
                recordDurationUs = RecordButton.RECORD_5SEC;
            } else if (tabPosition == 4) {
                recordDurationUs = RecordButton.RECORD_10SEC;
            } else if (tabPosition == 5) {
                recordDurationUs = RecordButton.RECORD_15SEC;
            } else {
                recordDurationUs = RecordButton.RECORD_30SEC;
            }

            // Picture mode: the result arrives in onCaptureBitmap, and isRecording is never set.
            if (recordDurationUs == 0) {
                SplunkClient.getInstance().sendCut4CameraMode(this, 0);
                cameraRecorder.capture(videoWidth, videoHeight);
                return;
            }

            // A tap during a recording is ignored here; the recording ends when onRecordProgress
            // reaches the maximum.
            if (!isRecording) {
                SplunkClient.getInstance().sendCut4CameraMode(this, tabPosition);

                isRecording = true;
                mRecordButton.setMaxDuration(recordDurationUs);
                // The button's maximum is set first, because onRecordProgress compares against it
                // to stop the recording.
                cameraRecorder.setVideoSize(videoWidth, videoHeight);
                cameraRecorder.start(getVideoFilePath());

                mBtnAlbum.setVisibility(View.INVISIBLE);
                mBtnCameraSwitch.setVisibility(View.INVISIBLE);

                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Restores the controls hidden by startCapture, except the gallery button in capture-only
     * mode, then refreshes the menu.
     */
    private void endCapture() {
        mCaptureTypeAdapter.setEnabled(true);
        mRecordButton.stopRecord();
        if (!isRecordCaptureOnly) {
            mBtnAlbum.setVisibility(View.VISIBLE);
        }
        mBtnCameraSwitch.setVisibility(View.VISIBLE);

        isRecording = false;

        supportInvalidateOptionsMenu();
    }

    private void checkCollage() {
        // In capture-only mode any file starts processing; in normal mode the preview count is
        // updated, and processing starts only when the count reaches the layout's maximum.
        int fileCount = mCollageFiles.size();

        if (isRecordCaptureOnly) {
            if (fileCount > 0) {
                imageProcessing(new DraftUtils.OnDraftProcessingListener() {
                    @Override
                    public void showLoading() {
                        runOnUiThread(() -> {
                            // Both listeners create the progress dialog only once, then call
                            // gotoNext after every image conversion has ended.
                            if (mProgressDialog == null) {
                                mProgressDialog = ProgressDialogFragment.create();
                                mProgressDialog.show(getSupportFragmentManager(), null);
                            }
                        });
                    }

                    @Override
                    public void finish() {
                        LOG.i(TAG, "finish");
                        gotoNext();
                    }
                });
            }
        } else {
            if (mCollageViewManager != null) {
                mCollageViewManager.setRecordedFileCount(fileCount);

                // Uses >= so processing still starts if a gallery pick pushes the count past the
                // limit.
                if (fileCount >= mCollageViewManager.getMaxCollage()) {
                    imageProcessing(new DraftUtils.OnDraftProcessingListener() {
                        @Override
                        public void showLoading() {
                            runOnUiThread(() -> {
                                if (mProgressDialog == null) {
                                    mProgressDialog = ProgressDialogFragment.create();
                                    mProgressDialog.show(getSupportFragmentManager(), null);
                                }
                            });
                        }

                        @Override
                        public void finish() {
                            LOG.i(TAG, "finish");
                            gotoNext();
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds a VideoFile from the first video track that reports each property; the duration,
     * width and height keys are each read only when present. On an IOException only the paths are
     * set. The extractor is released in every case.
     */
    private BaseFile generatorVideoFileClass(String videoPath, String embedImagePath) {
        VideoFile cameraFile = new VideoFile();
        cameraFile.setPath(videoPath);
        cameraFile.setImagePath(embedImagePath);

        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(videoPath);
            for (int index = 0; index < extractor.getTrackCount(); index++) {
                MediaFormat format = extractor.getTrackFormat(index);
                String mime = format.getString(MediaFormat.KEY_MIME);
                LOG.i(TAG, "generatorVideoFileClass mime:" + mime);
                // Audio and other non-video tracks are skipped.
                if (mime.startsWith("video/")) {
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        long duration = format.getLong(MediaFormat.KEY_DURATION);
                        cameraFile.setDuration(duration);
                        LOG.i(TAG, "generatorVideoFileClass duration:" + duration);
                    }
                    if (format.containsKey(MediaFormat.KEY_WIDTH)) {
                        int width = format.getInteger(MediaFormat.KEY_WIDTH);
                        LOG.i(TAG, "generatorVideoFileClass width:" + width);
                        cameraFile.setWidth(width);
                    }
                    if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
                        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
                        LOG.i(TAG, "generatorVideoFileClass height:" + height);
                        cameraFile.setHeight(height);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            extractor.release();
        }

        return cameraFile;
    }

    /**
     * Missing EXIF tags fall back to 0 for width and height and -1 for orientation. On an
     * IOException only the path is set.
     */
    private BaseFile generatorImageFileClass(String imagePath) {
        ImageFile cameraFile = new ImageFile();
        cameraFile.setPath(imagePath);

        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            File file = new File(imagePath);
            cameraFile.setName(file.getName());
            cameraFile.setSize(file.length());
            cameraFile.setWidth(exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
            cameraFile.setHeight(exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0));
            cameraFile.setOrientation(exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return cameraFile;
    }

    /**
     * Converts every ImageFile in the list into a 5000-duration video on a new thread, then calls
     * listener.finish; video entries are left as they are. When there are no images, showLoading
     * is never called and finish runs right away.
     */
    public void imageProcessing(DraftUtils.OnDraftProcessingListener listener) {
        LOG.i(TAG, "imageProcessing");
        Thread imageToVideoThread = new Thread(() -> {
            DraftUtils.CountObject imageCount = new DraftUtils.CountObject(0);
            // Iterates a shallow copy, because onCompleted replaces entries in mCollageFiles while
            // the loop may still be running.
            ArrayList<BaseFile> clone = (ArrayList<BaseFile>) mCollageFiles.clone();
            for (BaseFile file : clone) {
                if (file instanceof ImageFile) {
                    String imagePath = file.getPath();

                    if (listener != null) {
                        listener.showLoading();
                    }

                    String videoPath = FileUtils.generateFileName(Config.SAVE_4CUT_DIR, String.format(Locale.getDefault(), "%s", ".mp4"));
                    String embedImagePath = FileUtils.generateFileName(Config.SAVE_4CUT_DIR, String.format(Locale.getDefault(), "%s", ".jpeg"));
                    // The image is copied to a JPEG in the temp directory; the returned array
                    // holds width, height and orientation, in that order.
                    int[] ret = Utils.imageFileCopyToTempDir(imagePath, embedImagePath);
                    int width = ret[0];
                    int height = ret[1];
                    int orientation = ret[2];

                    // The pending counter is raised before encoding starts, so the wait loop below
                    // cannot see zero while a job is still queued.
                    synchronized (imageCount) {
                        imageCount.count++;
                    }
                    int duration = 5000;
                    // Each job lowers the counter exactly once, in either onCompleted or onFailed.
                    ImageToVideo.handleImage(embedImagePath, orientation, videoPath, width, height, duration, new EncodeListener() {
                        @Override
                        public void onCompleted() {
                            // The image is replaced by its video at the same index, so
                            // mCollageContentType stays aligned with it.
                            int index = mCollageFiles.indexOf(file);
                            LOG.i(TAG, "onCompleted[" + index + "]:" + videoPath);
                            mCollageFiles.remove(index);
                            mCollageFiles.add(index, generatorVideoFileClass(videoPath, embedImagePath));
                            synchronized (imageCount) {
                                imageCount.count--;
                            }
                        }

                        @Override
                        public void onFailed(Exception e) {
                            synchronized (imageCount) {
                                imageCount.count--;
                            }
                            new File(videoPath).delete();
                            new File(embedImagePath).delete();
                            e.printStackTrace();
                        }

                        @Override
                        public void onProgress(float frameTime) {
                        }
                    });
                }
            }

            // Wait until every image has been encoded to video
            while (imageCount.count > 0) {
                // Polls every 10 ms; an interrupt is only logged and the wait continues.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (listener != null) {
                listener.finish();
            }
        });

        imageToVideoThread.start();
    }

    /**
     * Hands the collected files on and then either finishes or resets for a new collage.
     */
    private void gotoNext() {
        for (BaseFile selectFile : mCollageFiles) {
            LOG.i(TAG, "path:" + selectFile.getPath());
        }

        // Capture-only: the files and the cell index go back to the caller with
        // REQUEST_COLLAGE_CAMERA_CODE, and the activity finishes.
        if (isRecordCaptureOnly) {
            Intent intent = new Intent(this, CollageEditorActivity.class);
            intent.putParcelableArrayListExtra("EXTRA_DATA", mCollageFiles);
            intent.putExtra(COLLAGE_INDEX, mCollageIndex);
            setResult(REQUEST_COLLAGE_CAMERA_CODE, intent);
            finish();
        } else {
            // Set before starting the editor so no capture can begin until onStop runs.
            gotoNext = true;
            Intent intent = new Intent(this, CollageEditorActivity.class);
            intent.putIntegerArrayListExtra("EXTRA_COLLAGE_CONTENT_TYPE", new ArrayList<>(mCollageContentType));
            intent.putParcelableArrayListExtra("EXTRA_DATA", mCollageFiles);
            intent.putExtra("EXTRA_COLLAGE_TYPE", mDefaultCollageType);
            startActivity(intent);

            // Clearing both lists and calling checkCollage resets the preview count to zero for
            // the next collage.
            mCollageFiles.clear();
            mCollageContentType.clear();
            checkCollage();
        }
    }

    /**
     * Opens the gallery picker with the layout's maximum and the number of files already
     * collected, and only when a cell is still free. The result arrives in the launcher registered
     * in onCreate.
     */
    private void showAddTrack() {
        final int selectedItem = mCollageFiles.size();

        if (selectedItem < mCollageViewManager.getMaxCollage()) {
            final Intent intent = new Intent(this, ExternalStorageActivity.class);
            intent.putExtra("MAXIMUM_ITEM_COUNT", mCollageViewManager.getMaxCollage());
            intent.putExtra("SELECTED_ITEM_COUNT", selectedItem);
            intent.putExtra("COLLAGE_CONTENT", true);

            mIntentActivityResultLauncher.launch(intent);
        }
    }

    /**
     * Capture-only mode finishes without asking; normal mode asks for confirmation first, because
     * leaving discards the collected files.
     */
    public void showFinishDialog() {
        if (isRecordCaptureOnly) {
            finish();
        } else {
            final CustomDialogFragment dialogFragment = new CustomDialogFragment();
            dialogFragment.setTitle(R.string.goto_home_ask);
            dialogFragment.addNegativeButton(R.string.cancel, v -> dialogFragment.dismissAllowingStateLoss());
            dialogFragment.addPositiveButton(R.string.goto_first, v -> {
                finish();
                dialogFragment.dismissAllowingStateLoss();
            });
            dialogFragment.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never closes the activity directly; it is ignored while
        // recording.
        if (!isRecording) {
            showFinishDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Code 0 shows the flash at 0.7 alpha and fades it to zero over 150 ms. setFillAfter keeps
        // it transparent after the animation.
        if (msg.what == 0) {
            mViewCaptureFlash.setAlpha(0.7f);

            AlphaAnimation animation = new AlphaAnimation(0.7f, 0f);
            animation.setDuration(150);
            animation.setFillAfter(true);
            mViewCaptureFlash.startAnimation(animation);
            return false;
        } else if (msg.what == 1) {
            // Code 1 is the delayed message sent when the mode list stops scrolling.
            mRecordButton.setEnabled(true);
            return false;
        }
        return false;
    }
}
