/*
 * Lets the user pick videos and images from device storage and hands the chosen list on to the
 * editor or back to the caller. On resume, loadData fetches every media folder through FileFilter,
 * splits it into video-only and image-only folder lists, and feeds each of the three pager pages:
 * video, image and all. Pages report taps through onExternalFileSelected, which edits
 * mSelectedFiles, the list the bottom RecyclerView adapter shows. The add button runs
 * imageProcessing2, which encodes each selected image into an mp4 and swaps it into the list at
 * the same position, then gotoNext sends the result on. The intent extras decide between a fresh
 * session, a PIP pick (one file) and a collage slot.
 */
package com.cyrono.gommix.externalstorage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daasuu.imagetovideo.EncodeListener;
import com.cyrono.gommix.BaseActivity;
import com.cyrono.gommix.R;
import com.cyrono.gommix.common.Config;
import com.cyrono.gommix.dialog.ProgressDialogFragment;
import com.cyrono.gommix.editors.EditorActivity;
import com.cyrono.gommix.loader.FileFilter;
import com.cyrono.gommix.loader.callback.FilterResultCallback;
import com.cyrono.gommix.loader.entity.BaseFile;
import com.cyrono.gommix.loader.entity.Directory;
import com.cyrono.gommix.loader.entity.ImageFile;
import com.cyrono.gommix.loader.entity.VideoFile;
import com.cyrono.gommix.permission.PermissionChecker;
import com.cyrono.gommix.player.GExoPlayerUtil;
import com.cyrono.gommix.utils.DraftUtils;
import com.cyrono.gommix.utils.FileUtils;
import com.cyrono.gommix.utils.ImageToVideo;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Preferences;
import com.cyrono.gommix.utils.Toaster;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.utils.WeakHandler;
import com.cyrono.gommix.views.NonSwipeViewPager;
import com.cyrono.gommix.views.tablayout.DachshundTabLayout;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExternalStorageActivity extends BaseActivity implements
		View.OnClickListener, TabLayout.OnTabSelectedListener, ExternalFragment.OnExternalFileSelected, Handler.Callback {

	private static final String TAG = "ExternalStorageActivity";

	/**
	 * Request codes for starting this screen; REQUEST_COLLAGE_CODE is also used as the result code
	 * in gotoNext.
	 */
	public static final int REQUEST_CODE = 1000;
	public static final int REQUEST_PIP_CODE = 1001;
	public static final int REQUEST_COLLAGE_CODE = 1002;

	/**
	 * Intent extra keys read in onCreate; the collage index is also put back on the result intent.
	 */
	public static final String PIP_CONTENT = "PIP_CONTENT";
	public static final String COLLAGE_CONTENT = "COLLAGE_CONTENT";
	public static final String SELECTED_ITEM_COUNT = "SELECTED_ITEM_COUNT";
	public static final String MAXIMUM_ITEM_COUNT = "MAXIMUM_ITEM_COUNT";
	public static final String COLLAGE_INDEX = "COLLAGE_INDEX";

	/**
	 * Set on the first onResume so the media scan runs once per instance.
	 */
	private boolean isLoaded;

	private ArrayList<String> mViewPagerTitles = new ArrayList<>();
	private ExternalFragmentPagerAdapter mPagerAdapter;
	private NonSwipeViewPager mViewPager;

	private Typeface mTypefaceBold, mTypefaceNormal;
	/**
	 * Every folder from the last scan, with its loaded files swapped for the matching selected
	 * instances.
	 */
	private List<Directory<BaseFile>> mAllFiles = new ArrayList<>();
	private String mFolderPath, mFolderName;

	private TextView mTxtTitleFolder, mTxtAddFile, mTxtSelectedFiles;
	private DachshundTabLayout mTabLayout;
	/**
	 * The same list object is given to the selected-files adapter, so changes show after
	 * notifyDataSetChanged; it is reassigned only in initViews, before that adapter is built.
	 */
	private ArrayList<BaseFile> mSelectedFiles = new ArrayList<>();

	private RecyclerView mRecyclerView;
	private LinearLayout mLinAddFile, mLinSelectedView;
	private ExternalSelectedAdapter mAdapter;
	private int mLinSelectedViewHeight;
	private ProgressDialogFragment mProgressDialog;

	/**
	 * Set when an image fails to encode and is dropped, so gotoNext can warn the user.
	 */
	private boolean removedFile = false;

	private boolean isPIPContent, isCollageContent;
	private int mCollageIndex = 0;

	/**
	 * mSelectedCount is how many files the caller already has; mMaximumCount is the collage limit;
	 * both feed getMaximumSelectedCount.
	 */
	private int mSelectedCount;
	private int mMaximumCount;

	private Toaster mToaster = new Toaster();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOG.d(TAG, "onCreate :" + savedInstanceState);
		setContentView(R.layout.activity_external_storage);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}

		// A missing extra gives 0 or false, which counts as a fresh session.
		mSelectedCount = getIntent().getIntExtra(SELECTED_ITEM_COUNT, 0);
		mMaximumCount = getIntent().getIntExtra(MAXIMUM_ITEM_COUNT, 0);
		isPIPContent = getIntent().getBooleanExtra(PIP_CONTENT, false);
		isCollageContent = getIntent().getBooleanExtra(COLLAGE_CONTENT, false);
		mCollageIndex = getIntent().getIntExtra(COLLAGE_INDEX, 0);
		// Only a fresh session, with nothing selected and neither PIP nor collage, wipes the temp
		// files and the last draft path; a caller adding to an existing project keeps them.
		if (mSelectedCount == 0 && !isPIPContent && !isCollageContent) {
			Utils.clearTempFiles();
			Preferences.setLastSaveDraftPath(getApplicationContext(), null);
		}

		mTypefaceBold = ResourcesCompat.getFont(ExternalStorageActivity.this, R.font.nanumsquareroundbeb);
		mTypefaceNormal = ResourcesCompat.getFont(ExternalStorageActivity.this, R.font.nanumsquareroundbr);

		initViews(savedInstanceState);
	}

	private void initViews(Bundle savedInstanceState) {
		mLinAddFile = (LinearLayout) findViewById(R.id.lin_add);
		mTxtAddFile = (TextView) findViewById(R.id.txt_add_count);
		mLinAddFile.setOnClickListener(this);

		mTxtTitleFolder = (TextView) findViewById(R.id.txt_title_folder);
		mTxtTitleFolder.setOnClickListener(this);

		// Title order must match the fragment order below: 0 video, 1 image, 2 all. setFolderName
		// depends on these positions.
		mViewPagerTitles.add(getString(R.string.video));
		mViewPagerTitles.add(getString(R.string.image));
		mViewPagerTitles.add(getString(R.string.all_files));

		mTabLayout = (DachshundTabLayout) findViewById(R.id.tabs);
		mTabLayout.setSelectedTabIndicatorColor(getColor(R.color.RadicalRed_100_FF4352));

		for (String title : mViewPagerTitles) {
			mTabLayout.addTab(mTabLayout.newTab().setText(title));
		}
		mTabLayout.addOnTabSelectedListener(this);

		// Logs whether pager fragments were restored under their switcher tags.
		LOG.i(TAG, "findFragments 0:"+getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.viewpager+":"+0));
		LOG.i(TAG, "findFragments 1:"+getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.viewpager+":"+1));
		LOG.i(TAG, "findFragments 2:"+getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.viewpager+":"+2));
		LOG.i(TAG, "findFragments 3:"+getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.viewpager+":"+3));


		mViewPager = (NonSwipeViewPager) findViewById(R.id.viewpager);
		ArrayList<Fragment> fragments = new ArrayList<>();
		// Reuses a fragment the manager already holds under the switcher tag for this position,
		// such as one restored after recreation, and creates a new instance only when none is
		// found.
		Fragment fragment0 = getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.viewpager+":"+0);
		if(fragment0 == null) {
			fragment0 = ExternalStorageFragment.getInstance(ExternalFragment.TYPE_VIDEO, isPIPContent, isCollageContent);
		}
		Fragment fragment1 = getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.viewpager+":"+1);
		if(fragment1 == null) {
			fragment1 = ExternalStorageFragment.getInstance(ExternalFragment.TYPE_IMAGE, isPIPContent, isCollageContent);
		}
		Fragment fragment2 = getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.viewpager+":"+2);
		if(fragment2 == null) {
			fragment2 = ExternalStorageFragment.getInstance(ExternalFragment.TYPE_ALL, isPIPContent, isCollageContent);
		}
		fragments.add(fragment0);
		fragments.add(fragment1);
		fragments.add(fragment2);
		mPagerAdapter = new ExternalFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		mPagerAdapter.setPagerTitle(mViewPagerTitles);
		mViewPager.setAdapter(mPagerAdapter);
		// A limit equal to the page count keeps all three pages alive at once, so the loops over
		// mPagerAdapter.getItem reach every page.
		mViewPager.setOffscreenPageLimit(fragments.size());
	    mTabLayout.setupWithViewPager(mViewPager);

		// folder 초기화
		mFolderName = getString(R.string.all);
		// After recreation the folder and the selection come back from onSaveInstanceState; this
		// must run before the adapter below is given mSelectedFiles.
		if (savedInstanceState != null) {
			// 폴더 경로, 이름 가져오기
			mFolderPath = savedInstanceState.getString("folderPath", "");
			mFolderName = savedInstanceState.getString("folderName", getString(R.string.all));
			// 초이스한 파일 정보들 가져오기
			mSelectedFiles = savedInstanceState.getParcelableArrayList("selected");
		}
		mTxtTitleFolder.setText(mFolderName);

		mLinSelectedView = (LinearLayout) findViewById(R.id.lin_bottom_bar);
		mLinSelectedView.setOnClickListener(this);

		mTxtSelectedFiles = (TextView) findViewById(R.id.txt_selected_files);
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		mAdapter = new ExternalSelectedAdapter(this, mSelectedFiles);
		SelectedItemTouchHelper itemTouchHelperCallback = new SelectedItemTouchHelper(mAdapter);
		ItemTouchHelper touchHelper = new ItemTouchHelper(itemTouchHelperCallback);
		touchHelper.attachToRecyclerView(mRecyclerView);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		mAdapter.setExternalFileSelectedListener(this);
		// After a drag reorders the selection, every page redraws so its items match the new
		// order; returning false from both callbacks leaves the move itself to the adapter and
		// helper.
		mAdapter.setOnItemMoveListener(new SelectedItemTouchHelper.OnItemMoveListener() {
			@Override
			public boolean onDropped() {
				int count = mPagerAdapter.getCount();
				for (int i = 0; i < count; ++i) {
					((ExternalFragment) mPagerAdapter.getItem(i)).notifyDataSetChanged();
				}
				return false;
			}

			@Override
			public boolean onItemMove(int fromPosition, int toPosition) {
				return false;
			}
		});
		// Bolds the first tab's label after 100 ms, the same styling onTabSelected gives later
		// selections.
		mTabLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				LinearLayout tabView = mTabLayout.getTabAt(0).view;
				for (int i = 0; i < tabView.getChildCount(); ++i) {
					if (tabView.getChildAt(i) instanceof TextView) {
						((TextView) tabView.getChildAt(i)).setTypeface(mTypefaceBold);
					}
				}
			}
		}, 100);

		// Sets up the counters, add button and bottom bar for the empty or restored selection.
		updateSelectedFiles();
	}

	private WeakHandler<ExternalStorageActivity> mWeakHandler = new WeakHandler<>(this);

	@Override
	public boolean handleMessage(Message msg) {
		loadData();
		return false;
	}

	/**
	 * Scans all media when the required permissions are held; without them the screen closes.
	 */
	private void loadData() {
		if (PermissionChecker.hasPermission(getApplicationContext(), Config.REQUIRED_PERMISSIONS)) {
			// 미디어 데이터 불러와 매칭시키기
			FileFilter.getAllMedias(this, new FilterResultCallback<BaseFile>() {
				@Override
				public void onResult(final List<Directory<BaseFile>> directoryList) {
					// The adapter and counter refresh is posted to the UI thread, while the
					// matching and splitting below run on the callback's own thread.
					mAllFiles = directoryList;
					// The selection is kept: after a recreation it is the restored one, matched below.
					runOnUiThread(() -> {
					mAdapter.notifyDataSetChanged();
					updateSelectedFiles();
					});
					LOG.i(TAG, "onResult:" + mSelectedFiles.size());

					// Swaps each loaded file that equals a selected one for the selected instance,
					// so pages and selection share objects and per-file state such as the index. c
					// counts the matches, and reaching the selection size ends that directory's
					// inner scan.
					if (mSelectedFiles.size() > 0) {
						int c = 0;
						int max = mSelectedFiles.size();
						for (Directory<BaseFile> directory : mAllFiles) {
							for (BaseFile file : directory.getFiles()) {
								int index = mSelectedFiles.indexOf(file);
								if (index >= 0) {
									directory.getFiles().set(directory.getFiles().indexOf(file), mSelectedFiles.get(index));
									if (++c == max) {
										break;
									}
								}
							}
						}
					}

					// Splits each folder into a video copy and an image copy; any file that is not
					// a VideoFile goes to the image side.
					final List<Directory<BaseFile>> videoDirectories = new ArrayList<>();
					final List<Directory<BaseFile>> imageDirectories = new ArrayList<>();

					for (Directory<BaseFile> directory : directoryList) {
						// With no folder chosen, the first directory becomes the current one; once
						// mFolderPath is set, later iterations skip this. With folders A, B, C and
						// no saved path, A is chosen.
						if (TextUtils.isEmpty(mFolderPath)) {
							mFolderName = directory.getName();
							mFolderPath = directory.getPath();
						}

						for (BaseFile baseFile : directory.getFiles()) {
							// A fresh Directory with the same id, name and path is built for each
							// file, and contains/indexOf decide whether it joins an existing
							// entry, so grouping rests on Directory equality.
							Directory<BaseFile> directory1 = new Directory<>();
							directory1.setId(directory.getId());
							directory1.setName(directory.getName());
							directory1.setPath(directory.getPath());
							if (baseFile instanceof VideoFile) {
								if (!videoDirectories.contains(directory1)) {
									directory1.addFile(baseFile);
									videoDirectories.add(directory1);
								} else {
									videoDirectories.get(videoDirectories.indexOf(directory1)).addFile(baseFile);
								}
							} else {
								if (!imageDirectories.contains(directory1)) {
									directory1.addFile(baseFile);
									imageDirectories.add(directory1);
								} else {
									imageDirectories.get(imageDirectories.indexOf(directory1)).addFile(baseFile);
								}
							}
						}
					}

					// Each page gets the list for its type plus the current folder path; the
					// all-files page gets the unsplit list.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int count = mPagerAdapter.getCount();
							for (int i = 0; i < count; ++i) {
								ExternalStorageFragment frag = (ExternalStorageFragment) mPagerAdapter.getItem(i);
								if (frag.getType() == ExternalFragment.TYPE_VIDEO) {
									frag.loadData(videoDirectories, mFolderPath);
								} else if (frag.getType() == ExternalFragment.TYPE_IMAGE) {
									frag.loadData(imageDirectories, mFolderPath);
								} else {
									frag.loadData(directoryList, mFolderPath);
								}
							}
						}
					});
					// Closes the dialog shown by onResume once results arrive.
					if (mProgressDialog != null) {
						mProgressDialog.dismissAllowingStateLoss();
					}
					mProgressDialog = null;
				}
			});
		} else {
			finish();
		}
	}

	/**
	 * Remaining picks: for collage the caller's limit minus its count, for example 4 − 1 = 3;
	 * otherwise the app-wide limit minus what the caller already has.
	 */
	public int getMaximumSelectedCount() {
		if (isCollageContent) {
			return mMaximumCount - mSelectedCount;
		}
		return Utils.getMaximumFileAddCount() - mSelectedCount;
	}

	/**
	 * Called when a page switches folder; the title and fields update, and the other two pages get
	 * the same path so every tab shows one folder. Indices are the pager positions 0 video, 1
	 * image, 2 all.
	 */
	public void setFolderName(final int type, final String name, final String path) {
		LOG.i(TAG, "setFolderName type:"+type+" name:"+name+" path:"+path);
		mTxtTitleFolder.setText(name);
		mFolderName = name;
		mFolderPath = path;
		if (type == ExternalFragment.TYPE_VIDEO) {
			((ExternalStorageFragment) mPagerAdapter.getItem(1)).setFolderPath(mFolderPath);
			((ExternalStorageFragment) mPagerAdapter.getItem(2)).setFolderPath(mFolderPath);
		} else if (type == ExternalFragment.TYPE_IMAGE) {
			((ExternalStorageFragment) mPagerAdapter.getItem(0)).setFolderPath(mFolderPath);
			((ExternalStorageFragment) mPagerAdapter.getItem(2)).setFolderPath(mFolderPath);
		} else if (type == ExternalFragment.TYPE_ALL) {
			((ExternalStorageFragment) mPagerAdapter.getItem(0)).setFolderPath(mFolderPath);
			((ExternalStorageFragment) mPagerAdapter.getItem(1)).setFolderPath(mFolderPath);
		}
	}

	/**
	 * Stops paging while a preview is shown; dispatchTouchEvent turns it back on when the touch
	 * ends.
	 */
	public void showPreviewDialog() {
		mViewPager.setPagingEnabled(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When a touch ends or is cancelled, every page hides its preview and paging is restored;
		// the event is still passed on in every case.
		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int count = mPagerAdapter.getCount();
			for (int i = 0; i < count; ++i) {
				((ExternalFragment) mPagerAdapter.getItem(i)).hidePreview();
			}
			mViewPager.setPagingEnabled(true);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Indices are renumbered on each resume, but the scan and its progress dialog start only once;
	 * the dialog closes in onResult or onStop.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updateFileIndex();
		if (!isLoaded) {
			isLoaded = true;
			if (mProgressDialog == null) {
				mProgressDialog = ProgressDialogFragment.create();
				mProgressDialog.show(getSupportFragmentManager(), null);
			}
			loadData();
		}
	}

	/**
	 * Converts selected images one at a time: each round encodes the first ImageFile found,
	 * replaces it with the resulting video at the same position, and calls itself again. When no
	 * image is left it goes to gotoNext.
	 */
	private void imageProcessing() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean existProcess = false;
				for (final BaseFile baseFile : mSelectedFiles) {
					if (baseFile instanceof ImageFile) {
						existProcess = true;
						break;
					}
				}

				if (!existProcess) {
					gotoNext();
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mProgressDialog == null) {
								mProgressDialog = ProgressDialogFragment.create();
								mProgressDialog.show(getSupportFragmentManager(), null);
							}
						}
					});

					// Picks the first image still in the selection; earlier rounds have already
					// replaced or removed any images before it.
					ImageFile model = null;
					for (final BaseFile baseFile : mSelectedFiles) {
						if (baseFile instanceof ImageFile) {
							model = (ImageFile) baseFile;
							break;
						}
					}

					if (model instanceof ImageFile) {
						final ImageFile imageFile = model;

						// Collage output goes to the collage directory; otherwise the temp file
						// name carries the image's index, for example _index_2.mp4.
						String imageToVideoPath = isCollageContent ? FileUtils.generateFileName(Config.SAVE_4CUT_DIR, String.format(Locale.getDefault(), "%s", ".mp4"))
								: FileUtils.generateFileName(Config.SAVE_TEMP_DIR, String.format(Locale.getDefault(), "_index_%d%s", imageFile.getIndex(), ".mp4"));
						String imagePath = isCollageContent ? FileUtils.generateFileName(Config.SAVE_4CUT_DIR, String.format(Locale.getDefault(), "%s", ".jpeg"))
								: FileUtils.generateFileName(Config.SAVE_TEMP_DIR, String.format(Locale.getDefault(), "_index_%d%s", imageFile.getIndex(), ".jpeg"));

						// 파일 복사해서 사용하기
						int[] result = Utils.imageFileCopyToTempDir(imageFile.getPath(), imagePath);
						int width = result[0];
						int height = result[1];
						int rotate = result[2];

						final String currentImageToVideoPath = imageToVideoPath;
						ImageToVideo.handleImage(imagePath, rotate, imageToVideoPath, width, height, imageFile.getDuration(),
								new EncodeListener() {
									@Override
									public void onProgress(float progress) {
										LOG.d(TAG, "handleImage onProgress:" + progress);
									}

									@Override
									public void onCompleted() {
										LOG.d(TAG, "handleImage onCompleted");
										// Searches again for the first image, since the selection
										// may have changed while encoding ran.
										ImageFile model = null;
										for (final BaseFile baseFile : mSelectedFiles) {
											if (baseFile instanceof ImageFile) {
												model = (ImageFile) baseFile;
												break;
											}
										}

										if (model instanceof ImageFile) {
											int index = mSelectedFiles.indexOf(model);
											mSelectedFiles.remove(model);

											VideoFile videoFile = new VideoFile();
											videoFile.setPath(currentImageToVideoPath);
											videoFile.setImagePath(model.getPath());
											// Duration and size are read back from the encoded mp4
											// rather than taken from the image.
											MediaMetadataRetriever retriever = new MediaMetadataRetriever();
											retriever.setDataSource(videoFile.getPath());
											videoFile.setDuration(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
											videoFile.setWidth(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
											videoFile.setHeight(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
											try {
												retriever.release();
											} catch (IOException e) {
												throw new RuntimeException(e);
											}
											// Inserting at the old index keeps the user's order;
											// for example, an image at position 1 becomes a video
											// at position 1.
											mSelectedFiles.add(index, videoFile);

											imageProcessing();
										}
									}

									@Override
									public void onFailed(Exception exception) {
										LOG.e(TAG, "handleImage onFailed:"+exception);
										// A failed image is dropped and flagged, and the next
										// round continues with the remaining images.
										ImageFile model = null;
										for (final BaseFile baseFile : mSelectedFiles) {
											if (baseFile instanceof ImageFile) {
												model = (ImageFile) baseFile;
												break;
											}
										}

										if (model != null) {
											mSelectedFiles.remove(model);
											removedFile = true;
										}

										imageProcessing();
									}
								});
					} else {
						gotoNext();
					}
				}
			}
		}).start();
	}

	/**
	 * Encodes every selected image into an mp4, starting each encode from a loop over a clone so
	 * callback removals do not disturb the iteration. The worker thread waits until all encodes
	 * report back, then calls listener.finish.
	 */
	private void imageProcessing2(DraftUtils.OnDraftProcessingListener listener) {
		new Thread(() -> {
			// Pending-encode counter: raised before each handleImage call and lowered in
			// onCompleted or onFailed, so the wait below ends only when every encode has reported.
			DraftUtils.CountObject countObject = new DraftUtils.CountObject(0);
			for (final BaseFile baseFile : (ArrayList<BaseFile>)mSelectedFiles.clone()) {
				if (baseFile instanceof ImageFile) {
					final String path = baseFile.getPath();
					// showLoading runs once per image; the dialog it opens is created only if none
					// exists.
					if (listener != null) {
						listener.showLoading();
					}

					// Each image gets its own generated output and copy names in the collage or
					// temp directory.
					String imageToVideoPath = isCollageContent ? FileUtils.generateFileName(Config.SAVE_4CUT_DIR, String.format(Locale.getDefault(), "%s", ".mp4"))
							: FileUtils.generateFileName(Config.SAVE_TEMP_DIR, String.format(Locale.getDefault(), "%s", ".mp4"));
					String imagePath = isCollageContent ? FileUtils.generateFileName(Config.SAVE_4CUT_DIR, String.format(Locale.getDefault(), "%s", ".jpeg"))
							: FileUtils.generateFileName(Config.SAVE_TEMP_DIR, String.format(Locale.getDefault(), "%s", ".jpeg"));

					// 파일 복사해서 사용하기
					int[] result = Utils.imageFileCopyToTempDir(path, imagePath);
					int width = result[0];
					int height = result[1];
					int rotate = result[2];

					synchronized (countObject) {
						countObject.count += 1;
					}
					ImageToVideo.handleImage(imagePath, rotate, imageToVideoPath, width, height, ((ImageFile)baseFile).getDuration(),
							new EncodeListener() {
						@Override
						public void onProgress(float progress) {
						}

						@Override
						public void onCompleted() {
							// The position is looked up at completion time because other encodes
							// may have changed the list; the video is inserted back at that
							// position.
							int index = mSelectedFiles.indexOf(baseFile);
							LOG.i(TAG, "onCompleted["+index+"]:" + imageToVideoPath);
							mSelectedFiles.remove(index);

							VideoFile videoFile = new VideoFile();
							videoFile.setPath(imageToVideoPath);
							videoFile.setImagePath(baseFile.getPath());
							MediaMetadataRetriever retriever = new MediaMetadataRetriever();
							retriever.setDataSource(videoFile.getPath());
							videoFile.setDuration(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
							videoFile.setWidth(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
							videoFile.setHeight(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
							try {
								retriever.release();
							} catch (IOException e) {
								throw new RuntimeException(e);
							}
							mSelectedFiles.add(index, videoFile);
							synchronized (countObject) {
								countObject.count -= 1;
							}
						}

						@Override
						public void onFailed(Exception exception) {
							synchronized (countObject) {
								countObject.count -= 1;
							}
							LOG.e(TAG, "handleImage onFailed:"+exception);
							// A failing image is removed from the selection, and gotoNext later
							// warns that files were left out.
							mSelectedFiles.remove(baseFile);
							removedFile = true;
							exception.printStackTrace();
						}
					});
				}
			}

			// Polls every 10 ms until the counter reaches zero; with no images selected it is
			// already zero and finish runs at once.
			while (countObject.count > 0) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (listener != null) {
				listener.finish();
			}
		}).start();
	}

	/**
	 * Runs on the UI thread. An empty selection, for example after every image failed, shows an
	 * error and closes. Otherwise the list is either sent to a new editor or returned to the
	 * caller.
	 */
	private void gotoNext() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mSelectedFiles.size() == 0) {
					mToaster.showToast(ExternalStorageActivity.this, R.string.error_encoding_file_notfound);
					finish();
				} else {
					Intent intent = new Intent(ExternalStorageActivity.this, EditorActivity.class);
					intent.putParcelableArrayListExtra("EXTRA_DATA", mSelectedFiles);
					// A fresh session opens the editor directly; PIP and collage callers, or
					// callers that already have files, get the list back as a result.
					if (mSelectedCount == 0 && !isPIPContent && !isCollageContent) {
						startActivity(intent);
					} else {
						if (isCollageContent) {
							intent.putExtra(COLLAGE_INDEX, mCollageIndex);
							// Collage results use REQUEST_COLLAGE_CODE as the result code and
							// carry the slot index, so the caller knows which cell to fill.
							setResult(REQUEST_COLLAGE_CODE, intent);
						} else {
							setResult(Activity.RESULT_OK, intent);
						}
					}

					if (removedFile) {
						mToaster.showToast(ExternalStorageActivity.this, R.string.error_encoding_file_except);
					}
					finish();
				}
			}
		});
	}

	/**
	 * Closes any open progress dialog with state loss allowed so the stopped activity does not
	 * keep it; errors are only logged.
	 */
	@Override
	protected void onStop() {
		super.onStop();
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("selected", mSelectedFiles);
		outState.putString("folderPath", mFolderPath);
		outState.putString("folderName", mFolderName);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the media loader and the tab listener.
		FileFilter.destroyLoader(this, 2);
		mTabLayout.removeOnTabSelectedListener(this);
	}

	@Override
	public void onClick(View v) {
		// Drops clicks that come within MIN_CLICK_INTERVAL of the previous accepted one, so one
		// add tap cannot start two encode runs.
		if (SystemClock.elapsedRealtime() - mLastClickTime < MIN_CLICK_INTERVAL) {
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();

		switch (v.getId()) {
		case R.id.txt_title_folder:
			((ExternalFragment) mPagerAdapter.getItem(mViewPager.getCurrentItem())).toggleFolderView(mTxtTitleFolder);
			break;
		case R.id.lin_add:
			imageProcessing2(new DraftUtils.OnDraftProcessingListener() {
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
			break;
		}
	}


	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		int position = tab.getPosition();
		mTxtTitleFolder.setText(mFolderName);
		mViewPager.setCurrentItem(position);

		LinearLayout tabView = tab.view;
		for (int i = 0; i < tabView.getChildCount(); ++i) {
			if (tabView.getChildAt(i) instanceof TextView) {
				((TextView) tabView.getChildAt(i)).setTypeface(mTypefaceBold);
			}
		}
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
		LinearLayout tabView = tab.view;
		for (int i = 0; i < tabView.getChildCount(); ++i) {
			if (tabView.getChildAt(i) instanceof TextView) {
				((TextView) tabView.getChildAt(i)).setTypeface(mTypefaceNormal);
			}
		}
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}

	/**
	 * Numbers the selection from 1 in list order, for example three files get 1, 2 and 3.
	 */
	private void updateFileIndex() {
		int count = 0;
		for (BaseFile baseFile : mSelectedFiles) {
			baseFile.setIndex(++count);
		}
	}

	@Override
	public void onExternalFileSelected(BaseFile selectedFile) {
		if (mSelectedFiles.contains(selectedFile)) {
			mSelectedFiles.remove(selectedFile);
			updateFileIndex();
			int count = mPagerAdapter.getCount();
			for (int i = 0; i < count; ++i) {
				((ExternalFragment) mPagerAdapter.getItem(i)).removeSelectedFile(selectedFile);
			}
			mAdapter.notifyDataSetChanged();
		} else {
			if (isPIPContent) {
				if (mSelectedFiles.isEmpty()) {
					mSelectedFiles.add(selectedFile);
				} else {
					return;
				}
			} else {
				mSelectedFiles.add(selectedFile);
			}
			mAdapter.notifyDataSetChanged();

			// Scrolls after the adapter update is laid out, so the new last item is shown.
			mRecyclerView.post(new Runnable() {
				@Override
				public void run() {
					int last = mSelectedFiles.size() - 1;
					if (last >= 0) {
						mRecyclerView.scrollToPosition(last);
					}
				}
			});

			// Probes each newly added video with a player. A playback error shows a message and
			// calls this method again with the same file, which is now selected, so it is removed.
			if (selectedFile instanceof VideoFile) {
				GExoPlayerUtil gExoPlayer = new GExoPlayerUtil(this);
				gExoPlayer.isSupportedVideo(selectedFile.getPath(), new Player.Listener() {
					@Override
					public void onPlaybackStateChanged(int playbackState) {
						// Releases the probe player on its first state change, so each probe holds
						// a player only briefly.
						Player.Listener.super.onPlaybackStateChanged(playbackState);
						gExoPlayer.release();
					}

					@Override
					public void onPlayerError(PlaybackException error) {
						gExoPlayer.release();
						Toaster toaster = new Toaster();
						toaster.showToast(getApplicationContext(), R.string.error_not_support_format);
						onExternalFileSelected(selectedFile);
					}
				});
			}
		}
		updateSelectedFiles();
	}

	/**
	 * Counts selected videos and images for the label, passes the total to every page, and shows
	 * the add button, strip and bottom bar only when something is selected.
	 */
	private void updateSelectedFiles() {
		int count = mSelectedFiles.size();
		int videoCount = 0;
		int imageCount = 0;
		for (int i = 0; i < count; ++i) {
			if (mSelectedFiles.get(i) instanceof VideoFile) {
				++videoCount;
			} else if (mSelectedFiles.get(i) instanceof ImageFile) {
				++imageCount;
			}
		}

		mTxtSelectedFiles.setText(getString(R.string.selected_files, videoCount, imageCount));
		// In PIP mode the counts stay hidden but still take up space.
		if (isPIPContent) {
			mTxtSelectedFiles.setVisibility(View.INVISIBLE);
		}

		int pageCount = mPagerAdapter.getCount();
		for (int i = 0; i < pageCount; ++i) {
			((ExternalFragment) mPagerAdapter.getItem(i)).setSelectedFiles(count);
		}

		mLinAddFile.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
		mTxtAddFile.setVisibility(View.GONE);
		mRecyclerView.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
		showBottomLayout(count > 0);
	}

	/**
	 * Animates only when visibility actually changes, so repeated calls with the same value do
	 * nothing. After showing, the bar's measured height pads each page's bottom; after hiding, a
	 * fixed padding from Utils.getDimensionToPixel with 64 is used.
	 */
	private void showBottomLayout(final boolean show) {
		if (show) {
			if (mLinSelectedView.getVisibility() == View.GONE) {
				mLinSelectedView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_bottom));
				mLinSelectedView.setVisibility(View.VISIBLE);
				// Posting waits for layout, so getHeight returns the bar's real height instead of
				// 0.
				mLinSelectedView.post(new Runnable() {
					@Override
					public void run() {
						mLinSelectedViewHeight = mLinSelectedView.getHeight();
						LOG.i(TAG, "showBottomLayout:" + mLinSelectedViewHeight);
						int count = mPagerAdapter.getCount();
						for (int i = 0; i < count; ++i) {
							((ExternalStorageFragment) mPagerAdapter.getItem(i)).setBottomPadding(mLinSelectedViewHeight, show);
						}
					}
				});
			}
		} else {
			if (mLinSelectedView.getVisibility() == View.VISIBLE) {
				mLinSelectedView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom));
				mLinSelectedView.setVisibility(View.GONE);
				LOG.e(TAG, "showBottomLayout:" + mLinSelectedViewHeight+" show:"+show);
				mLinSelectedView.post(new Runnable() {
					@Override
					public void run() {
						int count = mPagerAdapter.getCount();
						for (int i = 0; i < count; ++i) {
							((ExternalStorageFragment) mPagerAdapter.getItem(i)).setBottomPadding(Utils.getDimensionToPixel(getApplicationContext(), 64), show);
						}
					}
				});
			}
		}
	}

}
