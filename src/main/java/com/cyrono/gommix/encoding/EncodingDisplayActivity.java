/*
 * Shows the progress of a background encoding run and reacts to how it ends. onCreate reads the
 * timeline item lists and flags from the launching Intent, then listens through
 * LocalBroadcastManager for processing, progress, success, failure and cancel actions. On success,
 * if the output file exists, it opens PlayerActivity and finishes. On failure it shows a failure
 * state and stops EncodingService. Back, home and the cancel button ask for confirmation while
 * encoding runs; otherwise they finish and, when started from the service, reopen EditorActivity.
 * When launched with the finished flag, onResume applies the stored outcome instead of waiting for
 * a broadcast.
 */
package com.cyrono.gommix.encoding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.cyrono.gommix.BaseActivity;
import com.cyrono.gommix.R;
import com.cyrono.gommix.album.PlayerActivity;
import com.cyrono.gommix.dialog.CustomDialogFragment;
import com.cyrono.gommix.editors.EditorActivity;
import com.cyrono.gommix.editors.timeline.StickerItem;
import com.cyrono.gommix.editors.timeline.TextItem;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.sound.SoundItem;
import com.cyrono.gommix.utils.FileUtils;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Preferences;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.views.OpacityProgressBar;

import java.util.ArrayList;
import java.util.Locale;

public class EncodingDisplayActivity extends BaseActivity implements View.OnClickListener {

    private static final String          TAG                      = "EncodingDisplayActivity";
    private static final String          FRAGMENT_ENCODING_CANCEL = "FRAGMENT_ENCODING_CANCEL";
    private              OpacityProgressBar mOpacityProgressBar;
    private              TextView        mTxtProgress, mTxtFailure;
    /**
     * isPaused is set in onPause and cleared in onResume so that encodingSuccess never launches
     * the player while the activity is in the background. isCanceled records that the user
     * confirmed stopping, so the next cancel request finishes instead of asking again.
     */
    private              boolean         isPaused, isCanceled;
    /**
     * Set from the launching Intent or from a success or failure broadcast; onResume replays the
     * outcome whenever isEncodingFinished is true.
     */
    private              boolean         isEncodingFinished, isEncodingResult;
    private              String          mOutputPath;
    private              ImageView       mImgLoading;
    private              View            mRootView;
    private              ImageView       mImageView;
    private              ArrayList<TrackItem> mTrackItems;
    private              ArrayList<SoundItem> mSoundItems;
    private              ArrayList<TextItem> mTextItems;
    private              ArrayList<TrackItem> mPipItems;
    private              ArrayList<StickerItem> mStickerItems;
    private              Button          mBtnCancel;
    /**
     * Only when this is true does leaving the screen reopen EditorActivity with the last saved
     * draft.
     */
    private              boolean         isStartFromService;
    private              boolean         extractorAudioOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encoding_display);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The item lists are kept only so startEditorActivity can pass them back to the editor
        // unchanged.
        isStartFromService = getIntent().getBooleanExtra("DATA_START_FROM_SERVICE", false);
        mTrackItems = getIntent().getParcelableArrayListExtra("trackItems");
        mSoundItems = getIntent().getParcelableArrayListExtra("soundItems");
        mTextItems = getIntent().getParcelableArrayListExtra("textItems");
        mPipItems = getIntent().getParcelableArrayListExtra("pipItems");
        mStickerItems = getIntent().getParcelableArrayListExtra("stickerItems");
        extractorAudioOnly = getIntent().getBooleanExtra("EXTRA_EXTRACTOR_AUDIO_ONLY", false);
        isEncodingFinished = getIntent().getBooleanExtra("DATA_ENCODING_FINISHED", false);
        // Launched after encoding already ended: the service is stopped here, and the stored path
        // and result are applied later in onResume, once the views exist and the activity is
        // visible.
        if (isEncodingFinished) {
            EncodingService.stop(getApplicationContext());
            mOutputPath = getIntent().getStringExtra("DATA_OUT_PATH");
            isEncodingResult = getIntent().getBooleanExtra("DATA_ENCODING_RESULT", false);
        }

        LOG.i(TAG, "onCreate isStartFromService:" + isStartFromService);
        LOG.i(TAG, "onCreate isEncodingFinished:" + isEncodingFinished);
        LOG.i(TAG, "onCreate extractorAudioOnly:" + extractorAudioOnly);

        initView();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast.processing");
        intentFilter.addAction("broadcast.progress");
        intentFilter.addAction("broadcast.success");
        intentFilter.addAction("broadcast.failure");
        intentFilter.addAction("broadcast.cancel");

        // Registered in onCreate and unregistered in onDestroy, so broadcasts also arrive while
        // the activity is paused; encodingSuccess handles that case by only hiding the root view.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        isPaused = false;
        // This runs on every resume once finished. For example, a success broadcast that arrived
        // while paused only hid the root view; resuming calls encodingSuccess again, now unpaused,
        // and the player opens.
        if (isEncodingFinished) {
            if (isEncodingResult) {
                encodingSuccess();
            } else {
                encodingFailure();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    private void initView() {
        mRootView = findViewById(R.id.root);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);
        mImageView = findViewById(R.id.img_thumbnail);
        mTxtProgress = findViewById(R.id.txt_progress);
        mTxtFailure = findViewById(R.id.txt_failure);
        mOpacityProgressBar = findViewById(R.id.opacity_progress);
        mImgLoading = findViewById(R.id.img_loading);

        // The background of img_loading must be an animation drawable, or this cast throws.
        // encodingFailure later clears this background and swaps in the failure image.
        AnimationDrawable animationDrawable = (AnimationDrawable) mImgLoading.getBackground();
        animationDrawable.start();

        // The thumbnail is the first track's path, center-cropped to the display width minus 120dp
        // by 136dp. With no track items, the image view is left empty.
        if (mTrackItems != null && mTrackItems.size() > 0) {
            int width = Utils.getDisplayWidth(getApplicationContext()) - Utils.getDimensionToPixel(getApplicationContext(), 120);
            int height = Utils.getDimensionToPixel(getApplicationContext(), 136);
            Glide.with(this)
                    .load(mTrackItems.get(0).path)
                    .override(width, height)
                    .centerCrop()
                    .into(mImageView);
        }

        // Clips the thumbnail background to its outline. Audio-only extraction hides it entirely,
        // since there is no picture to show.
        findViewById(R.id.view_bg).setClipToOutline(true);
        if (extractorAudioOnly) {
            findViewById(R.id.view_bg).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button follows the same path as back and the cancel button; the event still
            // goes to super afterwards.
            encodingCancel();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showEncodingCancelFragment() {
        final CustomDialogFragment dialogFragment = new CustomDialogFragment();
        dialogFragment.setTitle(R.string.encoding_cancel);
        dialogFragment.setMessage(R.string.encoding_cancel_message);
        dialogFragment.addPositiveButton(R.string.stop, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only asks the service to cancel. The activity finishes when the
                // broadcast.cancel action comes back.
                EncodingService.cancelEncoding(getApplicationContext());
                isCanceled = true;
                // Dismissing while allowing state loss lets the dialog close even if the activity
                // state has already been saved.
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

    private void encodingCancel() {
        // Confirmation is needed only while encoding may still be running. After a confirmed stop
        // or a finished run, the screen closes at once.
        if (!isCanceled && !isEncodingFinished) {
            showEncodingCancelFragment();
        } else {
            finish();
            startEditorActivity();
        }
    }

    private void play() {
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("EXTRA_DATA", mOutputPath);
        // encodingSuccess calls finish right after this, so the activity result is not handled
        // here.
        startActivityForResult(intent, PlayerActivity.REQUEST_CODE);
        LOG.i(TAG, "startActivityForResult");
    }

    private void encodingSuccess() {
        // While paused, the root view is only hidden; onResume calls this method again once the
        // activity is visible.
        if (isPaused) {
            mRootView.setVisibility(View.GONE);
        } else {
            mOpacityProgressBar.setVisibility(View.INVISIBLE);
            mBtnCancel.setVisibility(View.GONE);

            // A success report still counts as failure unless the output path is non-empty and the
            // file exists on disk.
            if (!TextUtils.isEmpty(mOutputPath) && FileUtils.isExists(mOutputPath)) {
                play();
                finish();
            } else {
                encodingFailure();
            }
        }
    }

    private void encodingFailure() {
        // The failure state resets the bar to 0, replaces the loading animation with the failure
        // image and hides the cancel button. Leaving then goes through back or home.
        mOpacityProgressBar.setVisibility(View.VISIBLE);
        mOpacityProgressBar.setProgress(0);

        mImgLoading.setBackgroundResource(0);
        mImgLoading.setImageResource(R.drawable.img_fail);

        mTxtFailure.setVisibility(View.VISIBLE);
        mTxtProgress.setVisibility(View.GONE);
        mBtnCancel.setVisibility(View.INVISIBLE);

        // Stopping the service here covers failures reported by broadcast as well as by the
        // launching Intent.
        EncodingService.stop(getApplicationContext());
    }

    private void startEditorActivity() {
        // When not started from the service, finish simply returns to whatever screen lies below
        // in the task.
        if (isStartFromService) {
            Intent intent = new Intent(EncodingDisplayActivity.this, EditorActivity.class);
            intent.putExtra("is_load_draft", true);
            // The editor reopens the last saved draft along with the item lists this screen
            // received.
            intent.putExtra("load_draft_path", Preferences.getLastSaveDraftPath(getApplicationContext()));
            intent.putExtra("trackItems", mTrackItems);
            intent.putExtra("soundItems", mSoundItems);
            intent.putExtra("textItems", mTextItems);
            intent.putExtra("pipItems", mPipItems);
            intent.putExtra("stickerItems", mStickerItems);
            startActivity(intent);
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("broadcast.processing".equals(action)) {
                // nothing to update while processing
            } else if ("broadcast.progress".equals(action)) {
                // The integer is shown on the bar and as a percentage label; for example, 42
                // becomes "42%" in the default locale.
                int progress = intent.getIntExtra("DATA_OUT_PATH", 0);
                mOpacityProgressBar.setProgress(progress);
                mTxtProgress.setText(String.format(Locale.getDefault(), "%d%%", progress));
            } else if ("broadcast.success".equals(action)) {
                // The path and flags are copied before the UI update so that onResume can replay
                // the outcome if the activity was paused.
                mOutputPath = intent.getStringExtra("DATA_OUT_PATH");
                isEncodingFinished = intent.getBooleanExtra("DATA_ENCODING_FINISHED", false);
                isEncodingResult = intent.getBooleanExtra("DATA_ENCODING_RESULT", false);
                encodingSuccess();
            } else if ("broadcast.failure".equals(action)) {
                mOutputPath = intent.getStringExtra("DATA_OUT_PATH");
                isEncodingFinished = intent.getBooleanExtra("DATA_ENCODING_FINISHED", false);
                isEncodingResult = intent.getBooleanExtra("DATA_ENCODING_RESULT", false);
                encodingFailure();
            } else if ("broadcast.cancel".equals(action)) {
                // The service confirmed cancellation, so the screen closes and returns to the
                // editor when started from the service.
                finish();
                startEditorActivity();
            } else {
                // Unknown actions are only logged.
                LOG.e(TAG, "onReceiver:" + action);
            }
        }
    };

    @Override
    public void onBackPressed() {
        encodingCancel();
    }

    @Override
    public void onClick(View v) {
        // Taps arriving sooner than MIN_CLICK_INTERVAL after the last accepted tap are ignored,
        // which prevents stacking cancel dialogs.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) >= MIN_CLICK_INTERVAL) {
            mLastClickTime = SystemClock.elapsedRealtime();

            int id = v.getId();
            if (id == R.id.btn_cancel) {
                encodingCancel();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        LOG.e(TAG, "finish");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LOG.e(TAG, "onDestroy");
        // Matches the registration in onCreate, so the receiver never outlives the activity.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mBroadcastReceiver);
    }
}
