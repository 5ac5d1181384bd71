/*
 * Shows a four-column grid of media files to pick from, fed by loadData with a list of directories
 * and narrowed to one folder either from the FolderListHelper popup or through setFolderPath.
 * Every display change goes through refreshData, which flattens the chosen directories into mItems
 * and notifies the adapter; mItems is the same list the ExternalStorageAdapter was built on.
 * Asking to preview opens a PreviewDialogFragment, after a playback check for videos, and disables
 * the grid, which also stops it scrolling, until hidePreview enables it again. The type, PIP and
 * collage flags are saved under fixed keys and restored in onCreate. The host activity is cast to
 * ExternalStorageActivity for folder names and preview state.
 */
package com.cyrono.gommix.externalstorage;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.GOMMixApplication;
import com.cyrono.gommix.R;
import com.cyrono.gommix.dialog.ImageDurationDialog;
import com.cyrono.gommix.dialog.PreviewDialogFragment;
import com.cyrono.gommix.loader.FolderListAdapter;
import com.cyrono.gommix.loader.FolderListHelper;
import com.cyrono.gommix.loader.entity.BaseFile;
import com.cyrono.gommix.loader.entity.Directory;
import com.cyrono.gommix.loader.entity.ImageFile;
import com.cyrono.gommix.loader.entity.VideoFile;
import com.cyrono.gommix.player.GExoPlayerUtil;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Toaster;
import com.cyrono.gommix.utils.Utils;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

import java.util.ArrayList;
import java.util.List;

public class ExternalStorageFragment extends ExternalFragment {

    private static final String TAG = "ExternalStorageFragment";
    /**
     * Tag of the preview dialog in the child fragment manager; the null-file branch of the preview
     * listener and hidePreview both look the dialog up by this tag to dismiss it.
     */
    private static final String DIALOG_PREVIEW = "DIALOG_PREVIEW";
    private static final String DIALOG_IMAGE_DURATION = "DIALOG_IMAGE_DURATION";

    private OnExternalFileSelected mListener;
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private ExternalStorageAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    /**
     * Shared with the adapter, which is built on this same list in initView; refreshData clears
     * and refills it in place rather than replacing it, so the adapter sees the new contents.
     */
    private ArrayList<BaseFile> mItems = new ArrayList<>();
    /**
     * Every directory from the last loadData call; folder clicks and setFolderPath filter from
     * this list instead of loading again.
     */
    private List<Directory<BaseFile>> mAll = new ArrayList<>();

    private FolderListHelper mFolderHelper;

    /**
     * Selection count kept until the adapter exists, then handed to it in initView.
     */
    private int mSelectedFiles = 0;

    /**
     * The flags go through ExternalFragment's setters, not fragment arguments; onSaveInstanceState
     * and onCreate carry them across recreation.
     */
    public static ExternalStorageFragment getInstance(int type, boolean pip, boolean collage) {
        ExternalStorageFragment fragment = new ExternalStorageFragment();
        fragment.setType(type);
        fragment.setPIP(pip);
        fragment.setCollage(collage);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // If a key is missing, type falls back to TYPE_ALL and both flags to false.
            setType(savedInstanceState.getInt("type", TYPE_ALL));
            setPIP(savedInstanceState.getBoolean("pip", false));
            setCollage(savedInstanceState.getBoolean("collage", false));
        }
        // Creates the folder helper; the null check inside means later calls from loadData reuse
        // it.
        initFolderHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_external_files, container, false);

        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is taken only when the host implements OnExternalFileSelected; otherwise it
        // stays null, and initView hands null to the adapter.
        if (context instanceof OnExternalFileSelected) {
            mListener = (OnExternalFileSelected) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void initView(View view) {
        LOG.i(TAG, "initView type:" + getType() + " pip:" + isPIP() + " collage:" + isCollage() + " mItems:" + mItems.size());
        mRecyclerView = view.findViewById(R.id.recyclerView);
        // Four columns. Vertical scrolling follows the RecyclerView's enabled state, so disabling
        // the view while a preview is open also freezes scrolling.
        mLayoutManager = new GridLayoutManager(getActivity(), 4) {
            @Override
            public boolean canScrollVertically() {
                return mRecyclerView.isEnabled();
            }
        };

        mAdapter = new ExternalStorageAdapter(getActivity(), mItems, getType(), isPIP());
        // Applies a count that setSelectedFiles may have stored before the view existed.
        mAdapter.setSelectedFiles(mSelectedFiles);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setVerticalScrollBarEnabled(true);

        mEmptyView = view.findViewById(R.id.emptyView);

        mAdapter.setExternalFileSelectedListener(mListener);
        mAdapter.setExternalFilePreViewListener(new OnExternalFilePreView() {
            @Override
            public void onExternalFilePreView(final BaseFile file) {
                // A null file means the adapter is asking for the open preview to be closed, not
                // for a new one to be opened.
                if (file != null) {
                    PreviewDialogFragment previewDialogFragment;
                    if (file instanceof VideoFile) {
                        GExoPlayerUtil gExoPlayer = new GExoPlayerUtil(getActivity());
                        // Videos are probed first. The preview opens only from the state-change
                        // callback, after the probe player is released; an unsupported format ends
                        // in a toast instead.
                        gExoPlayer.isSupportedVideo(file.getPath(), new Player.Listener() {
                            @Override
                            public void onPlaybackStateChanged(int playbackState) {
                                Player.Listener.super.onPlaybackStateChanged(playbackState);
                                gExoPlayer.release();
                                PreviewDialogFragment previewDialogFragment = new PreviewDialogFragment();
                                // The second argument marks the source as a video; the image
                                // branch passes false.
                                previewDialogFragment.setDataSource(file.getPath(), true);
                                previewDialogFragment.show(getChildFragmentManager(), DIALOG_PREVIEW);
                                ((ExternalStorageActivity) getActivity()).showPreviewDialog();
                                // Stays disabled until hidePreview enables it again; while
                                // disabled, the layout manager override also blocks scrolling.
                                mRecyclerView.setEnabled(false);
                            }

                            @Override
                            public void onPlayerError(PlaybackException error) {
                                gExoPlayer.release();
                                Toaster toaster = new Toaster();
                                toaster.showToast(getActivity(), R.string.error_not_support_format);
                            }
                        });
                    } else {
                        previewDialogFragment = new PreviewDialogFragment();
                        previewDialogFragment.setDataSource(file.getPath(), false);
                        previewDialogFragment.show(getChildFragmentManager(), DIALOG_PREVIEW);
                        ((ExternalStorageActivity) getActivity()).showPreviewDialog();
                        mRecyclerView.setEnabled(false);
                    }

                } else {
                    PreviewDialogFragment previewDialogFragment = (PreviewDialogFragment) getChildFragmentManager().findFragmentByTag(DIALOG_PREVIEW);
                    if (previewDialogFragment != null) {
                        // Dismissing with state loss allowed avoids the call being rejected after
                        // the fragment's state has been saved.
                        previewDialogFragment.dismissAllowingStateLoss();
                    }
                }
            }
        });
        mAdapter.setExternalFileChangeDurationListener(new OnExternalFileChangeDuration() {
            @Override
            public void onExternalFileChangeDuration(BaseFile file) {
                // Only images have a duration to edit; the request is ignored for any other file
                // type.
                if (file instanceof ImageFile) {
                    ImageDurationDialog dialog = new ImageDurationDialog();
                    dialog.setImageFile((ImageFile) file);
                    if (isCollage()) {
                        // In collage mode the choice is capped at 4; otherwise the dialog keeps
                        // its own maximum.
                        dialog.setMaxDuration(4);
                    }
                    dialog.setOnImageDurationListener(new ImageDurationDialog.OnImageDurationListener() {
                        @Override
                        public void onChanged() {
                            // Full refresh so the tile with the changed duration is redrawn.
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    // Shown on the activity's fragment manager, unlike the preview, which lives in
                    // this fragment's child manager.
                    dialog.show(getActivity().getSupportFragmentManager(), DIALOG_IMAGE_DURATION);
                }
            }
        });
    }

    /**
     * The null check makes the body run until one helper exists, whether reached from onCreate or
     * loadData. Any exception is only printed, which can leave mFolderHelper unset.
     */
    private void initFolderHelper() {
        try {
            if (mFolderHelper == null) {
                mFolderHelper = new FolderListHelper();
                mFolderHelper.initFolderListView(GOMMixApplication.getInstance());
                mFolderHelper.setFolderListListener(new FolderListAdapter.FolderListListener() {
                    @Override
                    public void onFolderListClick(Directory directory) {
                        mFolderHelper.hide();
                        // Logging only: prints every file's selection flag across all folders when
                        // images are shown from more than one folder.
                        if (mAll.size() > 1 && getType() == TYPE_IMAGE) {
                            for (Directory<BaseFile> directory1 : mAll) {
                                for (BaseFile baseFile : directory1.getFiles()) {
                                    LOG.i(TAG, "onFolderListClick:" + baseFile.getPath() + ":" + baseFile.isSelected());
                                }
                            }
                        }
                        if (getActivity() != null) {
                            ((ExternalStorageActivity) getActivity()).setFolderName(getType(), directory.getName(), directory.getPath());
                            // An empty path stands for the all-folders entry and shows every
                            // directory. Otherwise the first directory whose path matches exactly
                            // is shown.
                            if (TextUtils.isEmpty(directory.getPath())) {
                                refreshData(mAll);
                            } else {
                                List<Directory<BaseFile>> selectedDir = new ArrayList<>();
                                for (Directory<BaseFile> mFile : mAll) {
                                    if (mFile.getPath().equals(directory.getPath())) {
                                        selectedDir.add(mFile);
                                        break;
                                    }
                                }
                                // nothing to show when the folder is no longer in the list
                                if (selectedDir.isEmpty()) {
                                    return;
                                }
                                if (getType() == TYPE_IMAGE) {
                                    for (BaseFile baseFile : selectedDir.get(0).getFiles()) {
                                        LOG.i(TAG, "onFolderListClick2:" + baseFile.getPath() + ":" + baseFile.isSelected());
                                    }
                                }
                                refreshData(selectedDir);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void toggleFolderView(View anchorView) {
        mFolderHelper.toggle(anchorView);
    }

    public void setFolderPath(String path) {
        // Same filtering as a folder click, but with no match an empty list goes to refreshData.
        // For example, a path not in mAll leaves mItems with size 0, so the empty view is shown.
        if (TextUtils.isEmpty(path)) {
            refreshData(mAll);
        } else {
            List<Directory<BaseFile>> data = new ArrayList<>();
            for (Directory<BaseFile> mFile : mAll) {
                if (mFile.getPath().equals(path)) {
                    data.add(mFile);
                    break;
                }
            }
            refreshData(data);
        }
    }

    @Override
    public void setSelectedFiles(int selectedFiles) {
        // The count is always stored and applied when the adapter is built.
        mSelectedFiles = selectedFiles;
        if (mAdapter != null) {
            mAdapter.setSelectedFiles(selectedFiles);
        } else {
            mSelectedFiles = selectedFiles;
        }
    }

    @Override
    public void removeSelectedFile(BaseFile file) {
        if (mAdapter != null) {
            mAdapter.removeSelectedFile(file);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        if (mRecyclerView != null) {
            // Runs 100 ms later and checks the adapter again when the runnable executes; before
            // the view exists this call does nothing.
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                }
            }, 100);
        }
    }

    @Override
    public void hidePreview() {
        LOG.i(TAG, "hidePreview");
        try {
            PreviewDialogFragment previewDialogFragment = (PreviewDialogFragment) getChildFragmentManager().findFragmentByTag(DIALOG_PREVIEW);
            // The grid is enabled again only when a preview was found and dismissed; exceptions
            // from the fragment manager are printed and ignored.
            if (previewDialogFragment != null) {
                previewDialogFragment.dismissAllowingStateLoss();
                mRecyclerView.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void loadData(List<Directory<BaseFile>> data, String defaultDir) {
        // Replaces the whole directory set. The helper gets a separate, raw-typed copy to match
        // fillData.
        mAll.clear();
        mAll.addAll(data);
        ArrayList<Directory> folderData = new ArrayList<>();
        folderData.addAll(data);
        // Creates the helper here if the attempt in onCreate threw.
        initFolderHelper();
        if (mFolderHelper != null) {
            mFolderHelper.fillData(folderData);
        }
        LOG.i(TAG, "loadData data:" + data.size() + " selectedDir:" + defaultDir + ":" + getType() + " mAll:" + mAll.size());
        // With no default folder every directory is shown. With one, only the first directory with
        // that exact path is shown; if none matches, refreshData is not called and the grid keeps
        // its previous items.
        if (TextUtils.isEmpty(defaultDir)) {
            refreshData(data);
        } else {
            // With no directories at all, the empty view follows mItems, which this method has not
            // cleared.
            if (mAll.isEmpty()) {
                if (mEmptyView != null) {
                    mEmptyView.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                }
            }
            for (Directory<BaseFile> mFile : mAll) {
                if (mFile.getPath().equals(defaultDir)) {
                    List<Directory<BaseFile>> selectedDir = new ArrayList<>();
                    selectedDir.add(mFile);
                    refreshData(selectedDir);
                    break;
                }
            }
        }
    }

    /**
     * Replaces only the grid's bottom padding. The empty view gets zero side and top padding and a
     * bottom padding of the given value plus 36 converted by Utils.getDimensionToPixel. Exceptions
     * are swallowed.
     */
    public void setBottomPadding(int padding, final boolean showPadding) {
        try {
            if (mRecyclerView != null) {
                mRecyclerView.setPadding(
                        mRecyclerView.getPaddingLeft(),
                        mRecyclerView.getPaddingTop(),
                        mRecyclerView.getPaddingRight(),
                        padding
                );
            }
            if (mEmptyView != null) {
                mEmptyView.setPadding(
                        0,
                        0,
                        0,
                        padding + (Utils.getDimensionToPixel(getActivity(), 36))
                );
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds each directory's files to mItems in order; for example, directories with 3 and 2 files
     * give 5 items.
     */
    private void refreshData(List<Directory<BaseFile>> files) {
        mItems.clear();
        for (Directory<BaseFile> file : files) {
            mItems.addAll(file.getFiles());
        }

        // In collage mode every image's duration is set to 5000 on each refresh, overriding values
        // chosen earlier in the duration dialog.
        if (isCollage()) {
            for (BaseFile baseFile : mItems) {
                if (baseFile instanceof ImageFile) {
                    ((ImageFile) baseFile).setDuration(5000);
                }
            }
        }

        LOG.i(TAG, "refreshData item is empty:" + mItems.isEmpty());
        // Without a view nothing is notified, but the adapter built later in initView wraps this
        // same list, so data loaded earlier still appears.
        if (mEmptyView != null) {
            mEmptyView.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.INVISIBLE);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            LOG.e(TAG, "mEmptyView is null");
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate.
        outState.putInt("type", getType());
        outState.putBoolean("pip", isPIP());
        outState.putBoolean("collage", isCollage());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            // Hands cleanup to the adapter when one was created.
            mAdapter.onDestroy();
        }
        LOG.e(TAG, "onDestroy");
    }

}
