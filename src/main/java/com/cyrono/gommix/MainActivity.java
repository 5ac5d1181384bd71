/*
 * Hosts the home screen: an endlessly scrolling banner pager that auto-advances, a collapsing app
 * bar that swaps full-size create buttons for mini ones, a draft list fragment, and buttons that
 * open the other screens. Clicks go through a debounce and a storage-permission gate before
 * launching activities, and permission denials lead to dialogs backed by PermissionChecker. On
 * each resume it checks whether an EncodingService is still running for the last saved draft and,
 * if so, binds once to hand its state to EncodingDisplayActivity. Banner auto-advance is a delayed
 * handler message that reschedules itself while isStartRollingBanner stays true.
 */
package com.cyrono.gommix;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import com.cyrono.gommix.ad.AD;
import com.cyrono.gommix.ad.CloseDialog;
import com.cyrono.gommix.ad.DialogConfirmListener;
import com.cyrono.gommix.album.AlbumActivity;
import com.cyrono.gommix.album.DraftActivity;
import com.cyrono.gommix.album.DraftItem;
import com.cyrono.gommix.collage.CollageActivity;
import com.cyrono.gommix.common.Config;
import com.cyrono.gommix.dialog.CustomDialogFragment;
import com.cyrono.gommix.dialog.ProgressDialogFragment;
import com.cyrono.gommix.draft.DraftFragment;
import com.cyrono.gommix.editors.timeline.DraftSaveItem;
import com.cyrono.gommix.encoding.EncodingDisplayActivity;
import com.cyrono.gommix.encoding.EncodingService;
import com.cyrono.gommix.externalstorage.ExternalStorageActivity;
import com.cyrono.gommix.guide.GuideActivity;
import com.cyrono.gommix.permission.PermissionChecker;
import com.cyrono.gommix.utils.DraftUtils;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Preferences;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.utils.WeakHandler;
import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.util.List;
import java.util.Locale;

import kr.co.js.sdk.appExtension.app.AppExtension;

/**
 * 메인화면
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
	private static final String TAG = "MainActivity";

	/**
	 * Message codes for mWeakHandler; handleMessage acts only on HANDLER_NEXT_BANNER, while
	 * HANDLER_GET_BANNER just breaks.
	 */
	private static final int HANDLER_GET_BANNER = 102;
	private static final int HANDLER_NEXT_BANNER = 103;

	/**
	 * Tag used to find the draft fragment again after recreation, so a second instance is not
	 * added.
	 */
	private static final String FRAGMENT_DRAFT_LIST = "FRAGMENT_DRAFT_LIST";

	private ViewPager2 mViewPager2;
	private TextView mTxtBannerCounter;
	private MainBannerAdapter mMainBannerAdapter;

	private AppBarLayout mAppBarLayout;
	private AppBarLayout.OnOffsetChangedListener mOnOffsetChangedListener;
	private ViewPager2.OnPageChangeCallback mOnPageChangeCallback;
	private ImageButton mBtnMakeMore;
	private LinearLayout mLinMakeButtons;
	private Button mBtnMakeEdit;
	private Button mBtnMakeCollage;

	private LinearLayout mLinMakeMiniButtons;
	private Button mBtnMakeEditMini;
	private Button mBtnMakeCollageMini;

	private ImageButton mBtnGalleryList;
	private Button mBtnDraftList;
	private ImageButton mBtnSettings;
	private ImageButton mBtnHelp;

	/**
	 * Draft read in checkRunningEncodingService; onServiceConnected reads its item lists, so it
	 * must be set before the service binds.
	 */
	private DraftSaveItem mDraftSaveItem;

	private AD mAD;

	/**
	 * False while the app bar is collapsed to 160 px or less of remaining scroll; decides between
	 * the full and the mini create buttons.
	 */
	private boolean isEnableMakeButtons = true;
	/**
	 * True while the create-project panel is expanded by the more button.
	 */
	private boolean isShowMakeProject = false;
	/**
	 * Lets handleMessage know whether to reschedule the next banner step after advancing.
	 */
	private boolean isStartRollingBanner;

	private ProgressDialogFragment mProgressDialog;

	private EncodingService mEncodingService;

	private PermissionChecker permissionChecker;

	private CloseDialog mCloseDialog;

	/**
	 * Confirming the close dialog finishes the activity; cancel and close leave it open.
	 */
	private DialogConfirmListener mCloseDialogListener = new DialogConfirmListener() {
		@Override
		protected void onOk(int actionType) {
			finish();
		}

		@Override
		protected void onCancel(int actionType) {
		}

		@Override
		protected void onClose(int actionType) {
		}
	};

	private WeakHandler<MainActivity> mWeakHandler = new WeakHandler<>(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		DraftUtils.checkDirs();

		mBtnMakeMore = (ImageButton) findViewById(R.id.btn_make_more);
		mBtnMakeMore.setOnClickListener(this);

		mLinMakeButtons = (LinearLayout) findViewById(R.id.layout_make_buttons);
		mBtnMakeEdit = (Button) findViewById(R.id.btn_make_project);
		mBtnMakeCollage = (Button) findViewById(R.id.btn_make_collage);
		mBtnMakeEdit.setOnClickListener(this);
		mBtnMakeCollage.setOnClickListener(this);

		mLinMakeMiniButtons = (LinearLayout) findViewById(R.id.layout_make_mini_buttons);
		mBtnMakeEditMini = (Button) findViewById(R.id.btn_make_project_mini);
		mBtnMakeCollageMini = (Button) findViewById(R.id.btn_make_collage_mini);
		mBtnMakeEditMini.setOnClickListener(this);
		mBtnMakeCollageMini.setOnClickListener(this);

		mBtnSettings = (ImageButton) findViewById(R.id.btn_settings);
		mBtnGalleryList = (ImageButton) findViewById(R.id.btn_gallery_list);
		mBtnDraftList = (Button) findViewById(R.id.btn_draft_list);
		mBtnHelp = (ImageButton) findViewById(R.id.btn_help);

		mBtnSettings.setOnClickListener(this);
		mBtnGalleryList.setOnClickListener(this);
		mBtnDraftList.setOnClickListener(this);
		mBtnHelp.setOnClickListener(this);

		permissionChecker = new PermissionChecker(this);

		// Reuses the fragment the fragment manager restored, if any, and otherwise creates a new
		// one; commitAllowingStateLoss keeps the commit from throwing after state was saved.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_DRAFT_LIST);
		if (fragment == null) {
			fragment = DraftFragment.newInstance();
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom);
		transaction.replace(R.id.view_fragment, fragment, FRAGMENT_DRAFT_LIST);
		transaction.commitAllowingStateLoss();

		mViewPager2 = (ViewPager2) findViewById(R.id.fragment_main_banner);
		mTxtBannerCounter = (TextView) findViewById(R.id.banner_counter);
		mMainBannerAdapter = new MainBannerAdapter(this);
		mViewPager2.setAdapter(mMainBannerAdapter);
		registerOnPageChangeCallback();

		// A restored index keeps the banner where it was; without it the pager would jump back to
		// the start position.
		if (savedInstanceState != null) {
			int bannerIndex = savedInstanceState.getInt("bannerIndex");
			mViewPager2.setCurrentItem(bannerIndex, false);
		} else {
			// The adapter reports Integer.MAX_VALUE items, so starting at realCount × 100 (100
			// with one banner) leaves room to scroll back as well as forward.
			mViewPager2.setCurrentItem((mMainBannerAdapter.getRealCount()) * 100, false);
		}

		mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
		registerOnOffsetChangedListener();

		AppExtension.init(this, true);
		AppExtension.setDebugEnabled(true);

		mAD = new AD(this, (ViewGroup) findViewById(R.id.frame_ad), 400);

		// Created once per activity instance and released in onDestroy.
		if (mCloseDialog == null) {
			mCloseDialog = new CloseDialog(this, getString(R.string.app_finish), mCloseDialogListener);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved here and read back in onCreate as "bannerIndex".
		if (mViewPager2 != null) {
			outState.putInt("bannerIndex", mViewPager2.getCurrentItem());
		}
	}

	/**
	 * Guarded so a second call does not add the same listener twice.
	 */
	private void registerOnOffsetChangedListener() {
		if (mOnOffsetChangedListener == null) {
			mOnOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
				@Override
				public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
					// Remaining collapse distance: with a total scroll range of 400 and a
					// verticalOffset of -350, offset is 50.
					int offset = appBarLayout.getTotalScrollRange() - Math.abs(verticalOffset);
					LOG.i(TAG, "onOffsetChanged:" + offset);
					// At 100 px or less the banner fades in step with the offset, e.g. offset 50
					// gives alpha 0.5 and offset 0 hides it.
					if (offset <= 100) {
						mViewPager2.setAlpha((float) offset * 0.01F);
					} else {
						mViewPager2.setAlpha(offset);
					}
					// Below 160 px the full create buttons no longer fit, so when the panel is
					// open the mini row is shown instead, and the reverse happens when the bar
					// expands again.
					if (offset <= 160) {
						isEnableMakeButtons = false;
						if (isShowMakeProject) {
							hideMakeButtons();
							mLinMakeMiniButtons.setVisibility(View.VISIBLE);
						}
					} else {
						isEnableMakeButtons = true;
						if (isShowMakeProject) {
							showMakeButtons();
							mLinMakeMiniButtons.setVisibility(View.INVISIBLE);
						}
					}
				}
			};
			mAppBarLayout.addOnOffsetChangedListener(mOnOffsetChangedListener);
		}
	}

	private void unregisterOnOffsetChangedListener() {
		if (mOnOffsetChangedListener != null) {
			mAppBarLayout.removeOnOffsetChangedListener(mOnOffsetChangedListener);
		}
	}

	/**
	 * The callback object is built once, but registration runs on every call.
	 */
	private void registerOnPageChangeCallback() {
		if (mOnPageChangeCallback == null) {
			mOnPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
				@Override
				public void onPageSelected(int position) {
					super.onPageSelected(position);
					LOG.d(TAG, "onPageSelected:" + position);
					// Maps the virtual position onto the real banners: with 3 banners, position
					// 301 gives 301 % 3 + 1 = 2, shown as "2/3".
					int curPage = position % mMainBannerAdapter.getRealCount() + 1;
					mTxtBannerCounter.setText(String.format(Locale.getDefault(), "%d/%d", curPage, mMainBannerAdapter.getRealCount()));
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					super.onPageScrollStateChanged(state);
					// Dragging or settling pauses auto-advance and it resumes once the pager is
					// idle.
					if (state != ViewPager2.SCROLL_STATE_IDLE) {
						stopRollingBanner();
					} else {
						startRollingBanner();
					}
				}
			};
		}
		mViewPager2.registerOnPageChangeCallback(mOnPageChangeCallback);
	}

	private void unregisterOnPageChangeCallback() {
		if (mOnPageChangeCallback != null) {
			mViewPager2.unregisterOnPageChangeCallback(mOnPageChangeCallback);
		}
	}

	/**
	 * 배너 자동넘김 타이머 구동
	 */
	private void startRollingBanner() {
		isStartRollingBanner = true;
		if (mWeakHandler != null) {
			// One step every 10000 ms; handleMessage moves the pager and calls this method again
			// to continue.
			mWeakHandler.sendMessageDelayed(Message.obtain(mWeakHandler, HANDLER_NEXT_BANNER), 10000);
		}
	}

	/**
	 * 배너 자동넘김 타이머 중단
	 */
	private void stopRollingBanner() {
		// Clearing the flag stops handleMessage from rescheduling, and removing pending messages
		// cancels the step already queued.
		isStartRollingBanner = false;
		if (mWeakHandler != null) {
			mWeakHandler.removeMessages(HANDLER_NEXT_BANNER);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Collapses an open create panel when returning from another screen.
		if (isShowMakeProject) {
			toggleMakeProjectView();
		}
		checkRunningEncodingService();
		startRollingBanner();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// No auto-advance while the screen is not in the foreground; onResume starts it again.
		stopRollingBanner();
	}

	/**
	 * 마지막 저장 draft 가 있고 EncodingService 가 실행 중이면 서비스에 연결
	 */
	private void checkRunningEncodingService() {
		// The path of the last saved draft is stored in preferences; when it is empty there is
		// nothing to reconnect to.
		String oldDraftSavePath = Preferences.getLastSaveDraftPath(getApplicationContext());
		if (!TextUtils.isEmpty(oldDraftSavePath)) {
			File oldFile = new File(oldDraftSavePath);
			// length() is 0 for both a missing and an empty file; that branch clears the stale
			// preference instead.
			if (oldFile.length() > 0) {
				DraftItem draftItem = new DraftItem(oldFile, false);
				mDraftSaveItem = draftItem.getDraftSaveItem();

				// A draft with no track items has nothing to show, so no binding is attempted.
				if (mDraftSaveItem.trackItems == null || mDraftSaveItem.trackItems.size() <= 0) {
					return;
				}

				ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				// Looks for EncodingService by class name among running services and binds only
				// when no binding is already held.
				List<ActivityManager.RunningServiceInfo> list = activityManager.getRunningServices(Integer.MAX_VALUE);
				for (ActivityManager.RunningServiceInfo runningServiceInfo : list) {
					if (EncodingService.class.getName().equals(runningServiceInfo.service.getClassName())) {
						if (mEncodingService == null) {
							Intent serviceIntent = new Intent(this, EncodingService.class);
							bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
						}
						break;
					}
				}
			} else {
				// Clears the saved path so later resumes skip this check.
				Preferences.setLastSaveDraftPath(getApplicationContext(), null);
			}
		}
	}

	/**
	 * Used for one round trip: onServiceConnected reads the service state, may open the encoding
	 * screen, then unbinds right away.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mEncodingService = ((EncodingService.GOMMixServiceBinder) service).getService();
			LOG.i(TAG, "EncodingService DATA_OUT_PATH:" + mEncodingService.mOutputPath + " enabledHandleFour:" + mEncodingService.enabledHandleFour);

			// Opens the encoding progress screen only when the service has an output path and
			// enabledHandleFour is false, passing its finish and result flags plus the draft's
			// item lists.
			if (!TextUtils.isEmpty(mEncodingService.mOutputPath) && !mEncodingService.enabledHandleFour) {
				Intent intent = new Intent(MainActivity.this, EncodingDisplayActivity.class);
				intent.putExtra("DATA_START_FROM_SERVICE", true);
				intent.putExtra("DATA_OUT_PATH", mEncodingService.mOutputPath);
				intent.putExtra("DATA_ENCODING_FINISHED", mEncodingService.isEncodingFinished);
				intent.putExtra("DATA_ENCODING_RESULT", mEncodingService.isEncodingResult);
				intent.putExtra("trackItems", mDraftSaveItem.trackItems);
				intent.putExtra("soundItems", mDraftSaveItem.soundItems);
				intent.putExtra("textItems", mDraftSaveItem.textItems);
				intent.putExtra("pipItems", mDraftSaveItem.pipItems);
				intent.putExtra("stickerItems", mDraftSaveItem.stickerItems);
				intent.putExtra("EXTRA_EXTRACTOR_AUDIO_ONLY", mEncodingService.extractAudioOnly);
				startActivity(intent);
			}

			// Unbinding immediately means this activity never keeps a long-lived link to the
			// service; the next resume checks again.
			if (mEncodingService != null) {
				unbindService(mServiceConnection);
				mEncodingService = null;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mEncodingService = null;
		}
	};

	private void showMakeButtons() {
		// Guarded by visibility so the 50 ms scale animation is not restarted while already shown;
		// hideMakeButtons mirrors this.
		if (mLinMakeButtons.getVisibility() != View.VISIBLE) {
			mLinMakeButtons.setVisibility(View.VISIBLE);
			mLinMakeButtons.animate().scaleX(1.0f).scaleY(1.0f).setDuration(50).start();
		}
	}

	private void hideMakeButtons() {
		if (mLinMakeButtons.getVisibility() == View.VISIBLE) {
			mLinMakeButtons.setVisibility(View.INVISIBLE);
			mLinMakeButtons.animate().scaleX(0.8f).scaleY(0.8f).setDuration(50).start();
		}
	}

	private void toggleMakeProjectView() {
		// Flips the panel state first; both branches below then draw that new state.
		isShowMakeProject = !isShowMakeProject;

		// horizontal
		int translationPixel = Utils.getDimensionToPixel(getApplicationContext(), 50.0f + 8.0f + 8.0f);
		// 66 units (50 + 8 + 8) are turned into pixels; opening slides the mini buttons that far
		// right and turns the more button 45 degrees, and closing slides them back to 0.
		if (isShowMakeProject) {
			mBtnMakeEditMini.setVisibility(View.VISIBLE);
			mBtnMakeCollageMini.setVisibility(View.VISIBLE);
			mBtnMakeEditMini.animate().translationX(translationPixel).setDuration(100).start();
			mBtnMakeCollageMini.animate().translationX(translationPixel).setDuration(100).start();
			mBtnMakeMore.animate().rotationBy(45.0f).setDuration(100).start();
			mBtnMakeMore.setBackgroundResource(R.drawable.bg_circle_red_ripple);
			mBtnMakeMore.setColorFilter(this.getColor(R.color.White_100_FFFFFF));
			// Which set appears depends on how far the app bar is collapsed, as tracked by the
			// offset listener.
			if (isEnableMakeButtons) {
				showMakeButtons();
				mLinMakeMiniButtons.setVisibility(View.INVISIBLE);
			} else {
				hideMakeButtons();
				mLinMakeMiniButtons.setVisibility(View.VISIBLE);
			}
		} else {
			// Closing always hides both sets and restores the white background and red tint of the
			// more button.
			mBtnMakeEditMini.animate().translationX(0.0f).setDuration(100).start();
			mBtnMakeCollageMini.animate().translationX(0.0f).setDuration(100).start();
			mBtnMakeMore.animate().rotation(0.0f).setDuration(100).start();
			mBtnMakeEditMini.setVisibility(View.GONE);
			mBtnMakeCollageMini.setVisibility(View.GONE);
			mBtnMakeMore.setBackgroundResource(R.drawable.bg_circle_white_ripple);
			mBtnMakeMore.setColorFilter(this.getColor(R.color.RadicalRed_100_FC4352));
			hideMakeButtons();
			mLinMakeMiniButtons.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Storage requests show an icon, a title and a message; the collage request shows only the
	 * camera text, used as the title. The positive button starts the matching system request and
	 * dismisses the dialog.
	 */
	public void showPermissionDialog(final int requestCode) {
		final CustomDialogFragment dialogFragment = new CustomDialogFragment();
		String title = getString(R.string.permission_allow_ask);
		String message = getString(R.string.permission_guide_mandatory_storage_description);
		// REQUEST_PERMISSION asks for storage permissions; any other code, REQUEST_PERMISSION_COLLAGE
		// from the collage button, asks for the collage permissions.
		if (requestCode == PermissionChecker.REQUEST_PERMISSION) {
			dialogFragment.setIcon(R.drawable.img_save);
			dialogFragment.setTitle(title);
			dialogFragment.setMessage(message);
		} else {
			message = getString(R.string.permission_guide_mandatory_camera_description);
			dialogFragment.setTitle(message);
		}
		dialogFragment.addPositiveButton(R.string.permission_allow, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (requestCode == PermissionChecker.REQUEST_PERMISSION) {
					permissionChecker.requestPermission(requestCode, Config.REQUIRED_PERMISSIONS);
				} else {
					permissionChecker.requestPermission(requestCode, Config.REQUIRED_PERMISSIONS_COLLAGE);
				}
				dialogFragment.dismissAllowingStateLoss();
			}
		});

		dialogFragment.show(getSupportFragmentManager(), null);
	}

	@Override
	public void onBackPressed() {
		// Back first collapses an open create panel; only when it is closed does back show the
		// close dialog.
		if (isShowMakeProject) {
			toggleMakeProjectView();
		} else {
			closeAdDialog();
		}
	}

	@Override
	public void onClick(View v) {
		// Debounce: a click within MIN_CLICK_INTERVAL of the previous one, both inherited from
		// BaseActivity, is ignored.
		if ((SystemClock.elapsedRealtime() - mLastClickTime) < MIN_CLICK_INTERVAL) {
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();

		// Settings and help open without permission; every other button first needs the storage
		// permissions.
		final boolean hasPermission = PermissionChecker.hasPermission(this, Config.REQUIRED_PERMISSIONS);
		int actionId = v.getId();
		if (actionId == R.id.btn_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
		} else if (actionId == R.id.btn_help) {
			startActivity(new Intent(this, GuideActivity.class));
		} else if (!hasPermission) {
			// Without storage permission the click becomes a permission dialog, whichever button
			// was pressed.
			showPermissionDialog(PermissionChecker.REQUEST_PERMISSION);
		} else if (actionId == R.id.btn_make_more) {
			toggleMakeProjectView();
		} else if (actionId == R.id.btn_make_project || actionId == R.id.btn_make_project_mini) {
			startActivity(new Intent(this, ExternalStorageActivity.class));
		} else if (actionId == R.id.btn_make_collage || actionId == R.id.btn_make_collage_mini) {
			// Collage needs a second permission set on top of storage, with its own request code.
			if (PermissionChecker.hasPermission(this, Config.REQUIRED_PERMISSIONS_COLLAGE)) {
				startActivity(new Intent(this, CollageActivity.class));
			} else {
				showPermissionDialog(PermissionChecker.REQUEST_PERMISSION_COLLAGE);
			}
		} else if (actionId == R.id.btn_gallery_list) {
			startActivity(new Intent(this, AlbumActivity.class));
		} else if (actionId == R.id.btn_draft_list) {
			startActivity(new Intent(this, DraftActivity.class));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Returns early when PermissionChecker reports it has handled the result.
		if (permissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
			return;
		}
		// When PermissionChecker calls for the app detail screen, a dialog with a settings button
		// is shown, with text chosen by request code.
		if (permissionChecker.isLaunchAppDetail(requestCode)) {
			String titleText;
			String contentText;
			if (requestCode == PermissionChecker.REQUEST_PERMISSION) {
				titleText = getString(R.string.permission_allow_title);
				contentText = getString(R.string.permission_allow_description);
			} else {
				titleText = getString(R.string.permission_allow_camera_title);
				contentText = getString(R.string.permission_allow_camera_description);
			}
			final CustomDialogFragment dialogFragment = new CustomDialogFragment();
			dialogFragment.setTitle(titleText);
			dialogFragment.setMessage(contentText);
			dialogFragment.addPositiveButton(R.string.settings_open, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					permissionChecker.launchAppDetail();
					dialogFragment.dismissAllowingStateLoss();
				}
			});

			dialogFragment.show(getSupportFragmentManager(), null);
		}
	}

	private void closeAdDialog() {
		mCloseDialog.show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			LOG.e(TAG, "onStop : " + mProgressDialog);
			// Drops any progress dialog held when the activity stops; failures are only printed.
			if (mProgressDialog != null) {
				mProgressDialog.dismissAllowingStateLoss();
				mProgressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending banner steps before the listeners and views they touch are released.
		stopRollingBanner();

		unregisterOnPageChangeCallback();
		unregisterOnOffsetChangedListener();

		if (mAD != null) {
			mAD.destroy();
		}

		if (mCloseDialog != null) {
			mCloseDialog.destroy();
			mCloseDialog = null;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false in every case lets the handler continue its normal processing.
		if (mWeakHandler == null) {
			return false;
		}
		switch (msg.what) {
			case HANDLER_GET_BANNER:
				break;
			case HANDLER_NEXT_BANNER:
				// Moves one page forward with animation; the endless item count means curItem + 1
				// is always another banner.
				if (mViewPager2 != null && mMainBannerAdapter != null && mMainBannerAdapter.getRealCount() > 0) {
					try {
						int curItem = mViewPager2.getCurrentItem();
						mViewPager2.setCurrentItem((curItem + 1), true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reschedules only while rolling was not stopped by a drag, onPause or onDestroy.
				if (isStartRollingBanner) {
					startRollingBanner();
				}
				break;
		}
		return false;
	}
}
