/*
 * Lists saved project drafts, meaning the non-empty ".dat" files in Config.SAVE_DRAFT_DIR, newest
 * first, and lets the user open, copy, rename or delete them. Every reload goes through loadFiles,
 * which collapses requests into a single message 0 on mHandler. handleMessage then rebuilds mItems
 * in place, keeping each item's checked state by absolute path. A FileObserver on the draft
 * directory requests reloads only between onResume and onPause. Multi-select deletion runs in a
 * support ActionMode whose create and destroy callbacks switch the adapter's selection mode, the
 * bottom command bar and the toolbar title colours. Opening a draft runs
 * DraftUtils.imageProcessing behind a progress dialog, then starts EditorActivity with the draft's
 * item lists.
 */
package com.cyrono.gommix.album;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.BaseActivity;
import com.cyrono.gommix.GOMMixApplication;
import com.cyrono.gommix.R;
import com.cyrono.gommix.common.Config;
import com.cyrono.gommix.dialog.BottomSheetMenuDialog;
import com.cyrono.gommix.dialog.CustomDialogFragment;
import com.cyrono.gommix.dialog.ProgressDialogFragment;
import com.cyrono.gommix.editors.EditorActivity;
import com.cyrono.gommix.permission.PermissionChecker;
import com.cyrono.gommix.utils.DraftUtils;
import com.cyrono.gommix.utils.FileUtils;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Toaster;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.utils.WeakHandler;
import com.cyrono.gommix.views.ShadowLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class DraftActivity extends BaseActivity implements View.OnClickListener, Handler.Callback, ActionMode.Callback, BottomSheetMenuDialog.BottomSheetListener {
    private static final String TAG = "DraftActivity";
    private static final String TAG_DIALOG_DELETE = "TAG_DIALOG_DELETE";

    /**
     * The same list instance is handed to DraftAdapter in initViews, and handleMessage clears and
     * refills it rather than replacing it, so the adapter always reads the current drafts after
     * notifyDataSetChanged.
     */
    private ArrayList<DraftItem> mItems = new ArrayList<>();
    /**
     * Scratch list refilled at the start of every reload with the paths of items checked before
     * it. If a.dat was checked and b.dat is new, a.dat stays checked after the reload and b.dat
     * starts unchecked.
     */
    private ArrayList<String> mCheckedFilePath = new ArrayList<>();
    /**
     * Carries only message 0, which this activity handles as the Handler.Callback in
     * handleMessage.
     */
    private WeakHandler<DraftActivity> mHandler = new WeakHandler<>(this);

    private DraftAdapter mAdapter;

    private View mEmptyView;
    private RecyclerView mRecyclerView;
    private ShadowLayout mCommandLayout;
    private LinearLayout mLinDeleteLayout;

    private TextView mTxtDeleteCount;
    private TextView mTxtSelectedAll;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;

    /**
     * Non-null exactly while selection mode is active: set in startActionMode and cleared in
     * onDestroyActionMode. isActionMode and onBackPressed depend on this.
     */
    private ActionMode mActionMode;
    /**
     * Created once in onCreate, started in onResume, and stopped in onPause and onDestroy.
     */
    private FileObserver mFileObserver;


    /**
     * Non-null while a progress dialog opened by showLoading is on screen. onStop and the no-track
     * branch of gotoEditor dismiss it and reset it to null, so the next open can show a fresh one.
     */
    private ProgressDialogFragment mProgressDialog;

    @Override
    public boolean handleMessage(Message msg) {
        // Checked paths are captured before mItems is cleared, because the check flags live on the
        // item objects that are about to be dropped.
        mCheckedFilePath.clear();
        for (DraftItem item : mItems) {
            if (item.isChecked) {
                mCheckedFilePath.add(item.file.getAbsolutePath());
            }
        }

        mItems.clear();

        // The directory is created if missing, since listFiles returns null for a path that is not
        // a directory. If mkdirs fails, files stays null and the list ends up empty.
        File draftDir = new File(Config.SAVE_DRAFT_DIR);
        if (!draftDir.exists()) {
            draftDir.mkdirs();
        }

        // Accepts only names whose extension is "dat" in any letter case and whose file is not
        // empty. For example, "a.DAT" passes and a zero-byte "b.dat" is skipped.
        File[] files = draftDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                File file = new File(dir, name);
                return FileUtils.getExt(file.getAbsolutePath()).equalsIgnoreCase("dat") && file.length() > 0;
            }
        });

        if (files != null) {
            // Comparing file2 against file1 sorts by last-modified time in descending order, so
            // the most recently saved draft is at position 0.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    return Long.valueOf(file2.lastModified()).compareTo(file1.lastModified());
                }
            });

            for (File file : files) {
                // Re-checks isFile, so a directory whose name ends in ".dat" is not listed.
                if (file.isFile() && file.length() > 0) {
                    boolean checked = mCheckedFilePath.contains(file.getAbsolutePath());
                    DraftItem item = new DraftItem(file, checked);
                    // A draft whose parsed duration is zero or negative is deleted from storage
                    // through removeDraft, not just hidden. While the observer is watching, that
                    // deletion queues another reload.
                    if (item.duration > 0) {
                        mItems.add(item);
                    } else {
                        DraftUtils.removeDraft(this, file.getAbsolutePath());
                    }
                }
            }
        }

        LOG.d(TAG, "initDraftFiles:" + mItems.size());

        // The empty-state view shows only when no valid draft remains.
        mEmptyView.setVisibility(mItems.size() == 0 ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();

        // Refreshes the selected count and calls invalidateOptionsMenu, so the delete menu's
        // enabled state follows the rebuilt list.
        updateActionModeTitle();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft);
        initToolbar(R.id.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        setTitle(R.string.my_project);
        // The observer only calls loadFiles and does no other work. Events with a null path are
        // ignored.
        if (mFileObserver == null) {
            mFileObserver = new FileObserver(new File(Config.SAVE_DRAFT_DIR).getAbsolutePath(),
                    FileObserver.MODIFY | FileObserver.MOVED_FROM | FileObserver.MOVED_TO
                            | FileObserver.CREATE | FileObserver.DELETE | FileObserver.DELETE_SELF) {
                @Override
                public void onEvent(int event, String path) {
                    LOG.d(TAG, "onEvent:" + event + " path:" + path);
                    if (path != null) {
                        loadFiles();
                    }
                }
            };
            LOG.d(TAG, "FileObserver:" + new File(Config.SAVE_DRAFT_DIR).getAbsolutePath());
        }
        // initViews must run before any reload, because handleMessage uses mAdapter and
        // mEmptyView. The first reload is requested in onResume, which comes after this.
        initViews();

        Typeface typeface = ResourcesCompat.getFont(this, R.font.nanumsquareroundbeb);
        mCollapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        mCollapsingToolbarLayout.setExpandedTitleTypeface(typeface);
        mCollapsingToolbarLayout.setCollapsedTitleTypeface(typeface);

        // Without the required permissions the activity finishes at once. Everything above has
        // already run by then.
        if (!PermissionChecker.hasPermission(this, Config.REQUIRED_PERMISSIONS)) {
            finish();
        }
    }

    private void initViews() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mAdapter = new DraftAdapter(this, mItems);
        mRecyclerView.setAdapter(mAdapter);
        // The "more" button on a row opens the bottom-sheet menu for that row's position.
        mAdapter.setOnItemMoreListener(new DraftAdapter.OnItemMoreListener() {
            @Override
            public void onItemMore(int position) {
                showMenu(position);
            }
        });
        mAdapter.setOnItemClickListener(new DraftAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // In selection mode a tap only refreshes the count and the select-all label;
                // outside it, the tapped draft is opened.
                if (isActionMode()) {
                    updateActionModeTitle();
                } else {
                    imageProcessing(mItems.get(position));
                }
            }

            @Override
            public void onLongClick() {
                // A long press enters selection mode. startActionMode does not check whether a
                // mode is already running.
                startActionMode();
            }
        });

        mEmptyView = findViewById(R.id.emptyView);
        TextView emptyViewTxt = findViewById(R.id.emptyViewTxt);
        emptyViewTxt.setText(R.string.empty_make_drafts);

        mCommandLayout = findViewById(R.id.lin_bottom_bar);
        mLinDeleteLayout = findViewById(R.id.lin_delete);
        mTxtSelectedAll = findViewById(R.id.txt_selected_all);
        mTxtDeleteCount = findViewById(R.id.txt_delete_count);

        // The command bar stays hidden until onCreateActionMode slides it in.
        mCommandLayout.setVisibility(View.GONE);
        mLinDeleteLayout.setOnClickListener(this);
        mTxtSelectedAll.setOnClickListener(this);


        mCommandLayout.setShadowColor(Color.argb(33, 0, 0, 0));
        mCommandLayout.setShadowRadius(15);
        mCommandLayout.setShadowDistance(-10);
    }

    private void loadFiles() {
        // Removing a pending message 0 before sending a new one collapses a burst of file events
        // into one reload, such as a copy that raises CREATE followed by several MODIFY events.
        if (mHandler != null) {
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessage(0);
        }
    }

    private void showMenu(int position) {
        // Looks up the sheet by its tag, so a second tap while it is showing opens no duplicate.
        // The position passed to newInstance comes back through onBottomSheetClick.
        BottomSheetMenuDialog menuDialog = (BottomSheetMenuDialog)getSupportFragmentManager().findFragmentByTag("BottomSheetMenuDialog");
        if (menuDialog == null) {
            menuDialog = BottomSheetMenuDialog.newInstance(position);
            menuDialog.setBottomSheetListener(this);
            menuDialog.show(getSupportFragmentManager(), "BottomSheetMenuDialog");
        } else {
            LOG.e(TAG, "showMenu already");
        }
    }

    private void imageProcessing(DraftItem draftItem) {
        // A draft needs at least one track item to open. With none, it is deleted and reported as
        // not found instead of opened.
        if (draftItem.getDraftSaveItem().trackItems.size() > 0) {
            DraftUtils.imageProcessing(draftItem.getDraftSaveItem(), new DraftUtils.OnDraftProcessingListener() {
                @Override
                public void showLoading() {
                    LOG.i(TAG, "showLoading");
                    // showLoading may be called off the main thread, so the dialog is shown via
                    // runOnUiThread. The null check keeps repeated calls from stacking dialogs.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog == null) {
                                mProgressDialog = ProgressDialogFragment.create();
                                mProgressDialog.show(getSupportFragmentManager(), null);
                            }
                        }
                    });
                }

                @Override
                public void finish() {
                    // When processing ends, control continues in gotoEditor, which switches back
                    // to the UI thread itself.
                    gotoEditor(draftItem);
                }
            });
        } else {
            errorEncodingFileNotFound(draftItem);
        }

    }

    private void gotoEditor(DraftItem draftItem) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // checkTrackItems runs first. Its result only decides whether the
                // error_encoding_file_except toast is shown; the editor still opens.
                boolean imageProcError = DraftUtils.checkTrackItems(draftItem.getDraftSaveItem());

                // Track items are counted again after processing. If none remain, the dialog is
                // dismissed and the draft is removed as not found.
                if (draftItem.getDraftSaveItem().trackItems.size() > 0) {
                    if (imageProcError) {
                        new Toaster().showToast(GOMMixApplication.getInstance(), R.string.error_encoding_file_except);
                    }

                    // The draft is saved with updateDraft before launch. The extra keys below must
                    // match what EditorActivity reads. The progress dialog is left open on this
                    // path; onStop dismisses it once the editor covers this screen.
                    DraftUtils.updateDraft(draftItem);
                    Intent intent = new Intent(DraftActivity.this, EditorActivity.class);
                    intent.putExtra("EXTRA_FROM_DRAFT", true);
                    intent.putExtra("is_load_draft", true);
                    intent.putExtra("load_draft_path", draftItem.file.getAbsolutePath());
                    intent.putExtra("trackItems", draftItem.getDraftSaveItem().trackItems);
                    intent.putExtra("soundItems", draftItem.getDraftSaveItem().soundItems);
                    intent.putExtra("textItems", draftItem.getDraftSaveItem().textItems);
                    intent.putExtra("pipItems", draftItem.getDraftSaveItem().pipItems);
                    intent.putExtra("stickerItems", draftItem.getDraftSaveItem().stickerItems);
                    startActivity(intent);
                } else {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismissAllowingStateLoss();
                        mProgressDialog = null;
                    }
                    errorEncodingFileNotFound(draftItem);
                }
            }
        });
    }

    private void errorEncodingFileNotFound(DraftItem draftItem) {
        // Deletes the draft file, queues a reload so the row disappears, and tells the user the
        // file was not found.
        DraftUtils.removeDraft(GOMMixApplication.getInstance(), draftItem.file.getAbsolutePath());
        loadFiles();
        new Toaster().showToast(GOMMixApplication.getInstance(), R.string.error_encoding_file_notfound);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_delete);
        // Delete is disabled when there are no drafts. updateActionModeTitle re-runs this through
        // invalidateOptionsMenu after each reload or selection change.
        item.setEnabled(!mItems.isEmpty());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Up navigation closes the screen. The superclass result is returned for every item.
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_delete:
                startActionMode();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, because the observer is stopped while paused and changes made
        // then would otherwise be missed.
        loadFiles();

        mFileObserver.startWatching();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mFileObserver.stopWatching();
    }

    private boolean isActionMode() {
        return mActionMode != null;
    }

    private void startActionMode() {
        mActionMode = startSupportActionMode(this);
    }

    private void finishActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    private void updateActionModeTitle() {
        int checkedItemCount = mAdapter.getCheckedItemCount();

        // Uses the first colour when at least one draft is checked and the second when none are.
        int color = getColor(checkedItemCount > 0 ? R.color.RadicalRed_100_FF4352 : R.color.Periwinkle_100_CCCEDC);
        String format = getString(R.string.n_selected, checkedItemCount);

        // Finds the count's digits inside the formatted string and highlights just them. For count
        // 3 and text "3 selected", the span covers [0, 1). If the digits are not found, the label
        // keeps its previous text.
        int position = format.indexOf(String.valueOf(checkedItemCount));
        if (position >= 0) {
            SpannableStringBuilder highlight = Utils.highlight(format, position, position + String.valueOf(checkedItemCount).length(), color, true);
            mTxtDeleteCount.setText(highlight);
        }

        // The delete bar only responds when something is checked.
        mLinDeleteLayout.setEnabled(checkedItemCount > 0);

        boolean checkedAll = mAdapter.isCheckedAll();
        // The label offers "deselect" when every item is checked and "select all" otherwise.
        // onClick uses the same isCheckedAll test to decide which action to run.
        mTxtSelectedAll.setText(checkedAll ? R.string.deselect : R.string.selected_all);

        invalidateOptionsMenu();
    }

    /**
     * The varargs parameter serves both callers: one item from the bottom sheet, or the whole
     * checked selection from the command bar.
     */
    private void showDeleteDialog(final DraftItem... items) {
        final CustomDialogFragment dialogFragment = new CustomDialogFragment();
        dialogFragment.setIcon(R.drawable.img_trash);
        dialogFragment.setTitle(R.string.delete_title);
        dialogFragment.setMessage(R.string.project_delete_message);
        dialogFragment.addNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismissAllowingStateLoss();
            }
        });
        dialogFragment.addPositiveButton(R.string.delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items.length > 0) {
                    for (int i = 0; i < items.length; i++) {
                        DraftItem item = items[i];
                        // Null entries are skipped. Each remaining draft file is removed, then
                        // selection mode ends and a reload rebuilds the list.
                        if (item != null) {
                            DraftUtils.removeDraft(GOMMixApplication.getInstance(), item.file.getAbsolutePath());
                        }
                    }
                }

                finishActionMode();
                loadFiles();
                dialogFragment.dismissAllowingStateLoss();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), TAG_DIALOG_DELETE);
    }

    private void showRenameDialog(final DraftItem item) {
        final CustomDialogFragment dialogFragment = new CustomDialogFragment();

        dialogFragment.setInputText(item.getDraftSaveItem().title);
        dialogFragment.setInputTextHint(getString(R.string.set_project_name));
        dialogFragment.setEnableInputText(true);
        dialogFragment.addNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismissAllowingStateLoss();
            }
        });
        dialogFragment.addPositiveButton(R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new title is set on the in-memory draft and then saved with updateDraft. No
                // reload or adapter notification is requested here.
                item.getDraftSaveItem().title = dialogFragment.getInputText();
                DraftUtils.updateDraft(item);
                dialogFragment.dismissAllowingStateLoss();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onClick(View v) {
        // Clicks less than 200 ms after the previous accepted one are ignored. For example, a
        // second tap 150 ms after the first does nothing.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 200) {
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            case R.id.lin_delete:
                // The checked drafts are copied into an exactly sized array for the delete dialog.
                // With no checks, no dialog opens.
                ArrayList<DraftItem> checkedItems = mAdapter.getCheckedItems();
                if (checkedItems.size() > 0) {
                    showDeleteDialog(checkedItems.toArray(new DraftItem[checkedItems.size()]));
                }
                break;
            case R.id.txt_selected_all:
                if (mAdapter.isCheckedAll()) {
                    mAdapter.clearCheckedItem();
                } else {
                    mAdapter.setCheckedAll();
                }

                // A full notify is used because select-all or clear-all changes the check state of
                // every row.
                mAdapter.notifyDataSetChanged();
                updateActionModeTitle();
                break;
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cancel, menu);

        // Replaces the default action-mode title with a custom view, inflated without a parent.
        View customView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_actionmode_title, null);
        mode.setCustomView(customView);

        // The adapter enters selection mode before updateActionModeTitle, so the count and labels
        // reflect this mode.
        mAdapter.setActionMode(true);

        updateActionModeTitle();

        mCollapsingToolbarLayout.setCollapsedTitleTextColor(getColor(R.color.Shark_100_33373D));
        mCollapsingToolbarLayout.setExpandedTitleColor(getColor(R.color.Shark_100_33373D));

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_bottom);
        mCommandLayout.startAnimation(animation);
        mCommandLayout.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework that nothing in the action-mode menu needed
        // updating.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.menu_cancel) {
            // Finishing the mode leads to onDestroyActionMode, which restores the normal screen.
            mActionMode.finish();
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the reference first makes isActionMode false before the adapter and bar are
        // reset.
        mActionMode = null;
        mAdapter.setActionMode(false);

        mCollapsingToolbarLayout.setCollapsedTitleTextColor(getColor(R.color.White_100_FFFFFF));
        mCollapsingToolbarLayout.setExpandedTitleColor(getColor(R.color.White_100_FFFFFF));

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom);
        mCommandLayout.startAnimation(animation);
        mCommandLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves selection mode; the next one leaves the screen.
        if (isActionMode()) {
            finishActionMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try{
            LOG.e(TAG, "onStop : "+mProgressDialog);
            if(mProgressDialog != null) {
                // dismissAllowingStateLoss is used because instance state may already be saved at
                // this point. Resetting the field lets the next open show a new dialog.
                mProgressDialog.dismissAllowingStateLoss();
                mProgressDialog = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the observer so no event reaches loadFiles after the activity is destroyed.
        mFileObserver.stopWatching();
    }

    @Override
    public void onBottomSheetClick(int position, int index) {
        LOG.d(TAG, "onBottomSheetClick position:"+position+" index:"+index);
        // position is the item position given to newInstance, and index is the chosen row: 0
        // copies, 1 renames, 2 deletes. A copy requests no reload and shows up only through the
        // observer.
        if(index == BottomSheetMenuDialog.MENU_COPY){ //복사
            // copyDraft is given only the source path.
            DraftUtils.copyDraft(mItems.get(position).file.getAbsolutePath());
        }else if(index == BottomSheetMenuDialog.MENU_RENAME){  //이름변경
            showRenameDialog(mItems.get(position));
        }else if(index == BottomSheetMenuDialog.MENU_DELETE){  //삭제
            showDeleteDialog(mItems.get(position));
        }
    }
}
