/*
 * A screen that shows the progress of a collage encoding run by EncodingService, listening on
 * LocalBroadcastManager for progress, success and failure actions. When launched with the finished
 * flag, it stops the service and then either opens the player for the output path or clears the
 * task and returns to the main screen. A success broadcast whose output file exists opens
 * CollagePlayerActivity and closes this screen. A failure broadcast, or a success broadcast with a
 * missing file, swaps the loading animation for a failure image and stops the service. The cancel
 * button, toolbar up and back all open a confirmation dialog, whose stop button cancels encoding
 * and closes the screen.
 */
package com.cyrono.gommix.collage;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyrono.gommix.BaseActivity;
import com.cyrono.gommix.MainActivity;
import com.cyrono.gommix.R;
import com.cyrono.gommix.dialog.CustomDialogFragment;
import com.cyrono.gommix.encoding.EncodingService;
import com.cyrono.gommix.utils.FileUtils;
import com.cyrono.gommix.utils.LOG;

import java.util.Locale;

public class CollageEncodingDisplayActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CollageEncodingActivity";
    private boolean isEncodingFinished;
    private boolean isEncodingResult;
    private boolean isCanceled;

    private Button mBtnCancel;
    private ImageView mImgLoading;
    private TextView mTxtProgress;
    private TextView mTxtFailure;

    private String mOutputPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_encoding);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // finish() and finishAffinity() do not end onCreate, so execution still reaches initView
        // and receiver registration on every path. This matters because onDestroy always
        // unregisters the receiver.
        isEncodingFinished = getIntent().getBooleanExtra("DATA_ENCODING_FINISHED", false);
        if (isEncodingFinished) {
            // stop service
            EncodingService.stop(getApplicationContext());

            mOutputPath = getIntent().getStringExtra("DATA_OUT_PATH");

            isEncodingResult = getIntent().getBooleanExtra("DATA_ENCODING_RESULT", false);
            if (isEncodingResult) {
                // play reads mOutputPath, so the path must be set just above before this call.
                play();
                finish();
            } else {
                // 인코딩이 실패하면 현재화면을 닫고 메인으로 이동한다.
                finishAffinity();
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
        }

        initView();

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("broadcast.processing");
        intentFilter.addAction("broadcast.progress");
        intentFilter.addAction("broadcast.success");
        intentFilter.addAction("broadcast.failure");
        intentFilter.addAction("broadcast.cancel");

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initView() {
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);

        mTxtProgress = findViewById(R.id.txt_progress);
        mTxtFailure = findViewById(R.id.txt_failure);
        mImgLoading = findViewById(R.id.img_loading);

        // The cast requires the img_loading background to be an AnimationDrawable. encodingFailure
        // later removes that background.
        AnimationDrawable drawable = (AnimationDrawable) mImgLoading.getBackground();
        drawable.start();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                encodingCancel();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks whether to stop the encoding
     */
    private void showEncodingCancelFragment() {
        // Both buttons capture this fragment to close it. dismissAllowingStateLoss lets the dialog
        // close even after the activity state has been saved.
        CustomDialogFragment fragment = new CustomDialogFragment();
        fragment.setTitle(R.string.encoding_cancel);
        fragment.setMessage(R.string.encoding_cancel_message);
        fragment.addPositiveButton(R.string.stop, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EncodingService.cancelEncoding(getApplicationContext());

                fragment.dismissAllowingStateLoss();

                finish();
            }
        });
        fragment.addNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.dismissAllowingStateLoss();
            }
        });
        fragment.show(getSupportFragmentManager(), null);
    }

    private void encodingCancel() {
        showEncodingCancelFragment();
    }

    private void play() {
        Intent intent = new Intent(this, CollagePlayerActivity.class);
        intent.putExtra("EXTRA_DATA", mOutputPath);
        startActivity(intent);
    }

    private void encodingSuccess() {
        mBtnCancel.setVisibility(View.GONE);

        // An empty path or a path with no file on disk is treated the same as a failure broadcast.
        if (!TextUtils.isEmpty(mOutputPath) && FileUtils.isExists(mOutputPath)) {
            play();
            finish();

        } else {
            // failure
            encodingFailure();
        }
    }

    private void encodingFailure() {
        // Clearing the background removes the running loading animation so only the failure image
        // is shown.
        mImgLoading.setBackgroundResource(0);
        mImgLoading.setImageResource(R.drawable.img_fail);

        mTxtFailure.setVisibility(View.VISIBLE);
        mTxtProgress.setVisibility(View.GONE);
        // INVISIBLE keeps the button's space in the layout, whereas the success path removes the
        // button with GONE.
        mBtnCancel.setVisibility(View.INVISIBLE);

        EncodingService.stop(getApplicationContext());
    }

    @Override
    public void onBackPressed() {
        encodingCancel();
    }

    @Override
    public void onClick(View v) {
        // Any click arriving within 200 ms of the last accepted click is dropped, so a double tap
        // opens only one dialog.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 200L) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            case R.id.btn_cancel: {
                encodingCancel();
                break;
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

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Only the progress, success and failure actions change the screen. The registered
     * "broadcast.cancel" action falls to the final branch and is only logged.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("broadcast.processing".equals(action)) {
                // nothing to do while processing
            } else if ("broadcast.progress".equals(action)) {
                // The progress value is read as an int under the "DATA_OUT_PATH" key, defaulting
                // to 0, and a value of 42 is displayed as "42%".
                int ratio = intent.getIntExtra("DATA_OUT_PATH", 0);
                mTxtProgress.setText(String.format(Locale.getDefault(), "%d%%", ratio));

            } else if ("broadcast.success".equals(action)) {
                mOutputPath = intent.getStringExtra("DATA_OUT_PATH");
                encodingSuccess();

            } else if ("broadcast.failure".equals(action)) {
                mOutputPath = intent.getStringExtra("DATA_OUT_PATH");
                encodingFailure();

            } else {
                LOG.e(TAG, "onReceiver:" + action);
            }
        }
    };
}
