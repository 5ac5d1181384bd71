/*
 * Shows the saved draft projects as a list that follows the draft folder, and lets the user open,
 * copy, rename or delete a draft. The FileObserver and onResume both call loadFiles, which queues
 * message 0 on mHandler. handleMessage then rescans the folder, refills mItems in place and
 * refreshes the DraftAdapter that was given that same list. Tapping a draft checks permissions and
 * runs DraftUtils.imageProcessing under a progress dialog; when it finishes, gotoEditor starts
 * EditorActivity with the draft's item lists as extras. Folder watching runs only between onResume
 * and onPause, and onStop dismisses the progress dialog.
 */
package com.cyrono.gommix.draft;

import android.content.Intent;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.GOMMixApplication;
import com.cyrono.gommix.MainActivity;
import com.cyrono.gommix.R;
import com.cyrono.gommix.album.DraftAdapter;
import com.cyrono.gommix.album.DraftItem;
import com.cyrono.gommix.common.Config;
import com.cyrono.gommix.dialog.BottomSheetMenuDialog;
import com.cyrono.gommix.dialog.CustomDialogFragment;
import com.cyrono.gommix.dialog.ProgressDialogFragment;
import com.cyrono.gommix.editors.EditorActivity;
import com.cyrono.gommix.externalstorage.ExternalStorageActivity;
import com.cyrono.gommix.permission.PermissionChecker;
import com.cyrono.gommix.utils.DraftUtils;
import com.cyrono.gommix.utils.FileUtils;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Toaster;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.utils.WeakHandler;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class DraftFragment extends Fragment implements Handler.Callback, BottomSheetMenuDialog.BottomSheetListener, View.OnClickListener {

    private static final String TAG = "DraftFragment";

    /**
     * Built in the constructor with this fragment; loadFiles queues message 0 on it, and the
     * fragment handles that message in handleMessage as its Handler.Callback.
     */
    private WeakHandler<DraftFragment> mHandler;
    /**
     * The same list object goes to DraftAdapter in initViews, so handleMessage refills it rather
     * than replacing it and then calls notifyDataSetChanged.
     */
    private ArrayList<DraftItem> mItems = new ArrayList<>();
    private DraftAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private FileObserver mFileObserver;
    /**
     * Holds the elapsedRealtime of the last click that onClick accepted; any click less than 200
     * ms after it is dropped.
     */
    public long mLastClickTime;

    private View mEmptyView;
    private ProgressDialogFragment mProgressDialog;

    public static DraftFragment newInstance() {
        return new DraftFragment();
    }

    public DraftFragment() {
        mHandler = new WeakHandler<>(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps one observer if onCreate runs again on the same instance.
        if (mFileObserver == null) {
            // Watches the absolute draft folder path for writes, moves in and out, creation and
            // deletion of files, and deletion of the folder itself.
            mFileObserver = new FileObserver(
                    new File(Config.SAVE_DRAFT_DIR).getAbsolutePath(),
                    FileObserver.MODIFY | FileObserver.MOVED_FROM | FileObserver.MOVED_TO
                            | FileObserver.CREATE | FileObserver.DELETE | FileObserver.DELETE_SELF) {
                @Override
                public void onEvent(int event, @Nullable String path) {
                    // get event info
                    LOG.d(TAG, "onEvent:" + event + " path:" + path);
                    // Events with no file name are skipped. onEvent runs on the observer's own
                    // thread, so it only queues a rescan through loadFiles and never touches the
                    // list or views here.
                    if (path != null) {
                        loadFiles();
                    }
                }
            };
            LOG.d(TAG, "FileObserver:" + new File(Config.SAVE_DRAFT_DIR).getAbsolutePath());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_draft, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Changes made while paused were not observed, so the list is rebuilt before watching
        // starts again.
        loadFiles();
        mFileObserver.startWatching();
    }

    @Override
    public void onPause() {
        super.onPause();
        mFileObserver.stopWatching();
    }

    private void initViews(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerView);
        View createBtn = view.findViewById(R.id.btn_new_project);
        createBtn.setOnClickListener(this);
        mAdapter = new DraftAdapter(getActivity(), mItems);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemMoreListener(new DraftAdapter.OnItemMoreListener() {
            @Override
            public void onItemMore(int position) {
                showMenu(position);
            }
        });
        mAdapter.setOnItemClickListener(new DraftAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Opening a draft needs Config.REQUIRED_PERMISSIONS; without them MainActivity is
                // asked to show its permission dialog with 20 as it stands.
                if (PermissionChecker.hasPermission(getActivity(), Config.REQUIRED_PERMISSIONS)) {
                    imageProcessing(mItems.get(position));
                } else {
                    ((MainActivity) getActivity()).showPermissionDialog(20);
                }
            }

            @Override
            public void onLongClick() {

            }
        });

        mEmptyView = view.findViewById(R.id.emptyViewTxt);
        // Posted so it runs after the view is attached. It replaces the empty view's layout params
        // with MATCH_PARENT FrameLayout params and margins of 10 on top and 30 on the other sides,
        // converted by Utils.getDimensionToPixel. Any exception is printed and the view keeps its
        // old params.
        mEmptyView.post(new Runnable() {

            @Override
            public void run() {
                try {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    layoutParams.topMargin = Utils.getDimensionToPixel(getActivity(), 10);
                    layoutParams.bottomMargin = Utils.getDimensionToPixel(getActivity(), 30);
                    layoutParams.leftMargin = Utils.getDimensionToPixel(getActivity(), 30);
                    layoutParams.rightMargin = Utils.getDimensionToPixel(getActivity(), 30);

                    mEmptyView.setLayoutParams(layoutParams);
                    LOG.i(TAG, "mEmptyView:" + mEmptyView.getHeight() );

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Removing a pending message 0 before sending collapses a burst of file events into one
     * rescan. For example, a save that fires CREATE and then several MODIFY events leaves only one
     * queued message.
     */
    private void loadFiles() {
        if (mHandler != null) {
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        LOG.d(TAG, "loadFiles");
        // The list is rebuilt from scratch on every scan, so entries for drafts removed from disk
        // disappear.
        mItems.clear();

        File draftDir = new File(Config.SAVE_DRAFT_DIR);
        // Creating the folder lets listFiles list it; listFiles returns null when it cannot list,
        // which the null check below handles.
        if (draftDir.exists() == false) {
            draftDir.mkdirs();
        }

        // file check
        File[] files = draftDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                File tmpFile = new File(dir, name);
                String path = tmpFile.getAbsolutePath();
                String ext = FileUtils.getExt(path);
                return ext.equalsIgnoreCase("dat") && tmpFile.length() > 0;
            }
        });
        if (files != null) {

            // Sorts newest first because o2 is compared to o1; files modified at 200 and 100 end
            // up in the order 200, 100.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return Long.valueOf(o2.lastModified()).compareTo(o1.lastModified());
                }
            });

            for (File f : files) {
                // The filter did not check isFile, so anything that is not a regular file is
                // skipped here.
                if (f.isFile() && f.length() > 0) {
                    DraftItem item = new DraftItem(f, false);
                    // A draft whose duration is 0 or less is passed to DraftUtils.removeDraft and
                    // not listed.
                    if (item.duration > 0) {
                        mItems.add(item);
                    } else {
                        DraftUtils.removeDraft(getActivity(), f.getAbsolutePath());
                    }
                }
            }
        }

        LOG.d(TAG, "initDraftFiles:" + mItems.size());
        // The empty view is shown only when no draft passed the checks.
        mEmptyView.setVisibility(mItems.size() == 0 ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
        return false;
    }

    private void showMenu(int position) {
        // The tag lookup stops a second tap from stacking another menu while one is open. The
        // position passed in comes back in onBottomSheetClick.
        BottomSheetMenuDialog menuDialog = (BottomSheetMenuDialog) getChildFragmentManager().findFragmentByTag("BottomSheetMenuDialog");
        if (menuDialog == null) {
            menuDialog = BottomSheetMenuDialog.newInstance(position);
            menuDialog.setBottomSheetListener(DraftFragment.this);
            menuDialog.show(getChildFragmentManager(), "BottomSheetMenuDialog");
        } else {
            LOG.e(TAG, "showMenu already");
        }
    }

    /**
     * A draft with no track items is treated as broken: it is removed and the list rescanned.
     * Otherwise both processing callbacks switch to the UI thread with runOnUiThread before
     * touching the dialog or starting the editor.
     */
    private void imageProcessing(DraftItem item) {
        if (item.getDraftSaveItem().trackItems.size() > 0) {
            DraftUtils.imageProcessing(item.getDraftSaveItem(), new DraftUtils.OnDraftProcessingListener() {
                @Override
                public void showLoading() {
                    LOG.i(TAG, "showLoading");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only one progress dialog is created; it is cleared in onStop or when
                            // the processed draft has no tracks left.
                            if (mProgressDialog == null) {
                                mProgressDialog = ProgressDialogFragment.create();
                                mProgressDialog.show(getChildFragmentManager(), null);
                            }
                        }
                    });
                }

                @Override
                public void finish() {
                    gotoEditor(item);
                }
            });
        } else {
            errorEncodingFileNotFound(item);
        }
    }

    private void gotoEditor(final DraftItem item) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // checkTrackItems is read before the track count is checked again after
                // processing. A true result only adds a warning toast, and the editor still opens.
                boolean isImageExceptions = DraftUtils.checkTrackItems(item.getDraftSaveItem());

                if (item.getDraftSaveItem().trackItems.size() > 0) {
                    if (isImageExceptions) {
                        new Toaster().showToast(GOMMixApplication.getInstance(), R.string.error_encoding_file_except);
                    }
                    // The draft is saved through updateDraft before EditorActivity is started with
                    // its path and all five item lists.
                    DraftUtils.updateDraft(item);

                    Intent intent = new Intent(getActivity(), EditorActivity.class);
                    intent.putExtra("EXTRA_FROM_DRAFT", true);
                    intent.putExtra("is_load_draft", true);
                    intent.putExtra("load_draft_path", item.file.getAbsolutePath());
                    intent.putExtra("trackItems", item.getDraftSaveItem().trackItems);
                    intent.putExtra("soundItems", item.getDraftSaveItem().soundItems);

                    intent.putExtra("textItems", item.getDraftSaveItem().textItems);
                    intent.putExtra("pipItems", item.getDraftSaveItem().pipItems);
                    intent.putExtra("stickerItems", item.getDraftSaveItem().stickerItems);
                    startActivity(intent);
                } else {
                    // On this failure path the dialog is dismissed here. On success it stays up
                    // until onStop dismisses it once the editor covers this screen.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismissAllowingStateLoss();
                        mProgressDialog = null;
                    }
                    errorEncodingFileNotFound(item);
                }
            }
        });
    }

    /**
     * Called both before and after processing. It removes the draft file, queues a rescan and
     * shows the not-found toast.
     */
    private void errorEncodingFileNotFound(DraftItem item) {
        DraftUtils.removeDraft(GOMMixApplication.getInstance(), item.file.getAbsolutePath());
        loadFiles();
        new Toaster().showToast(GOMMixApplication.getInstance(), R.string.error_encoding_file_notfound);
    }

    /**
     * Takes any number of drafts and skips null entries. No rescan is queued here; the list
     * catches up when the observer reports a folder change or on the next resume.
     */
    private void showDeleteDialog (final DraftItem... items){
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
                int len = items.length;
                if(len > 0){
                    for(int i = 0; i < len; i++){
                        DraftItem draftItem = items[i];
                        if (draftItem != null) {
                            DraftUtils.removeDraft(GOMMixApplication.getInstance(), draftItem.file.getAbsolutePath());
                        }
                    }
                }
                dialogFragment.dismissAllowingStateLoss();
            }
        });
        dialogFragment.show(getChildFragmentManager(), null);
    }

    /**
     * The input starts with the current title. On save, the typed text becomes the title as it is
     * and is written with updateDraft; no rescan is queued.
     */
    private void showRenameDialog(final DraftItem item){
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
                item.getDraftSaveItem().title = dialogFragment.getInputText();
                DraftUtils.updateDraft(item);
                dialogFragment.dismissAllowingStateLoss();
            }
        });
        dialogFragment.show(getChildFragmentManager(), null);
    }

    /**
     * position indexes mItems as the menu reported it; any index other than copy, rename or delete
     * does nothing.
     */
    @Override
    public void onBottomSheetClick(int position, int index) {
        LOG.d(TAG, "onBottomSheetClick position:" + position + " index:" + index);
        if (index == BottomSheetMenuDialog.MENU_COPY) {
            DraftUtils.copyDraft(mItems.get(position).file.getAbsolutePath());
        } else if(index == BottomSheetMenuDialog.MENU_RENAME){
            showRenameDialog(mItems.get(position));
        } else if (index == BottomSheetMenuDialog.MENU_DELETE) {
            showDeleteDialog(mItems.get(position));
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        LOG.e(TAG, "onStop : " + mProgressDialog);
        // The dialog is dismissed allowing state loss because the fragment state may already be
        // saved by this point.
        if(mProgressDialog != null) {
            mProgressDialog.dismissAllowingStateLoss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Debounce: after a click accepted at 1000 ms, a click at 1150 ms is ignored and one at
        // 1250 ms is accepted. The time is stored before the permission check, so a refused click
        // also starts a new window.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 200) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        if (!PermissionChecker.hasPermission(getActivity(), Config.REQUIRED_PERMISSIONS)) {
            ((MainActivity) getActivity()).showPermissionDialog(20);
            return;
        }

        // Only the new project button does anything here; it opens ExternalStorageActivity.
        if (v.getId() == R.id.btn_new_project) {
            startActivity(new Intent(getActivity(), ExternalStorageActivity.class));
        }
    }
}
