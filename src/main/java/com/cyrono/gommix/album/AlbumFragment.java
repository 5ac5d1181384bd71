/*
 * Lists the media files of one kind (video, image or audio) from a fixed save directory, keeps the
 * list in step with the disk, and lets the user select files and delete them. A FileObserver on
 * that directory and onResume both call loadFiles, which posts message 0 to a WeakHandler.
 * handleMessage then rescans the folder, rebuilds mItems newest first, keeps earlier checks, and
 * refreshes the adapter, the empty view and the options menu. A long press or the delete menu item
 * starts a support ActionMode. While it is active, taps go to the host's OnItemSelected listener
 * instead of opening AlbumPlayerActivity, and showDeleteDialog deletes the checked files after
 * confirmation.
 */
package com.cyrono.gommix.album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.common.Config;
import com.cyrono.gommix.dialog.CustomDialogFragment;
import com.cyrono.gommix.utils.FileUtils;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.WeakHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class AlbumFragment extends Fragment implements
        Handler.Callback,
        ActionMode.Callback,
        View.OnClickListener {
    /**
     * Values for the "type" argument; any value other than TYPE_VIDEO or TYPE_IMAGE selects the
     * audio directory.
     */
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_AUDIO = 2;
    private static final String TAG = "AlbumFragment";
    private static final String TAG_DIALOG_DELETE = "TAG_DIALOG_DELETE";
    private View mEmptyView;
    private TextView mTxtEmpty;
    private RecyclerView mRecyclerView;

    private int mType = TYPE_VIDEO;
    private ArrayList<AlbumItem> mItems = new ArrayList<>();
    /**
     * Absolute paths of the items checked before a rescan, used to restore their checked state on
     * the rebuilt items.
     */
    private ArrayList<String> mCheckedFilePath = new ArrayList<>();
    private AlbumAdapter mAdapter;
    private FileObserver mFileObserver;
    private WeakHandler<AlbumFragment> mHandler = new WeakHandler<>(this);
    /**
     * Non-null only while selection mode is active; isActionMode relies on this, and
     * onDestroyActionMode resets it.
     */
    @Nullable
    private ActionMode mActionMode;
    @Nullable
    private OnItemSelected mListener;

    /**
     * Stores the media type under "type"; without arguments onCreate keeps TYPE_VIDEO.
     */
    public static AlbumFragment newInstance(int type) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mType = getArguments().getInt("type");
        }

        // The observer watches only the top level of the chosen directory, and any event with a
        // non-null file name schedules a rescan. Watching runs only between onResume and onPause.
        if (mFileObserver == null) {
            String rootDir;
            if (mType == TYPE_VIDEO)
                rootDir = Config.SAVE_DIR;
            else if (mType == TYPE_IMAGE)
                rootDir = Config.SAVE_IMG_DIR;
            else
                rootDir = Config.SAVE_AUDIO_DIR;

            LOG.d(TAG, "onCreate:" + rootDir);
            mFileObserver = new FileObserver(new File(rootDir).getAbsolutePath(),
                    FileObserver.MODIFY | FileObserver.MOVED_FROM | FileObserver.MOVED_TO
                            | FileObserver.CREATE | FileObserver.DELETE | FileObserver.DELETE_SELF) {
                @Override
                public void onEvent(int event, @Nullable String path) {
                    LOG.d(TAG, "onEvent:" + path);
                    if (path != null) {
                        loadFiles();
                    }
                }
            };
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_delete, menu);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.menu_delete);
        // handleMessage calls invalidateOptionsMenu after every rescan, so this check runs again
        // once the list changes.
        item.setEnabled(!mItems.isEmpty());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_delete) {
            // The delete item only opens selection mode; deletion happens later through
            // showDeleteDialog.
            startActionMode();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host receives selection taps only if it implements OnItemSelected; otherwise taps in
        // selection mode do nothing here.
        if (context instanceof OnItemSelected) {
            mListener = (OnItemSelected) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mAdapter = new AlbumAdapter(getActivity(), mItems, mType);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new AlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // In selection mode the adapter position is forwarded to the host. Outside it, the
                // file at that position in mItems is opened in AlbumPlayerActivity, with its path
                // passed as "EXTRA_DATA".
                if (isActionMode()) {
                    if (mListener != null) {
                        mListener.onItemSelected(position);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), AlbumPlayerActivity.class);
                    intent.putExtra("EXTRA_DATA", mItems.get(position).file.getAbsolutePath());
                    startActivity(intent);
                }
            }

            @Override
            public void onLongClick() {
                startActionMode();
            }
        });

        mEmptyView = view.findViewById(R.id.emptyView);
        mTxtEmpty = view.findViewById(R.id.emptyViewTxt);

        mTxtEmpty.setText(R.string.empty_make_files);
    }

    /**
     * Removing a pending message 0 before posting a new one merges file events that arrive before
     * the handler runs into a single rescan. For example, three CREATE or MODIFY events in quick
     * succession lead to one scan.
     */
    private void loadFiles() {
        if (mHandler != null) {
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescans on every resume because file changes made while paused were not observed.
        loadFiles();
        mFileObserver.startWatching();
    }

    @Override
    public void onPause() {
        super.onPause();
        mFileObserver.stopWatching();
    }

    /**
     * The message content is ignored: every message triggers a full rescan, and the method returns
     * false.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Checked paths must be saved before mItems is cleared, so the checks can be matched by
        // path on the new items.
        mCheckedFilePath.clear();
        for (AlbumItem item : mItems) {
            if (item.isChecked) {
                mCheckedFilePath.add(item.file.getAbsolutePath());
            }
        }

        mItems.clear();

        String rootDir;
        if (mType == AlbumFragment.TYPE_VIDEO)
            rootDir = Config.SAVE_DIR;
        else if (mType == AlbumFragment.TYPE_IMAGE)
            rootDir = Config.SAVE_IMG_DIR;
        else
            rootDir = Config.SAVE_AUDIO_DIR;

        File rootFolder = new File(rootDir);
        // The result of mkdirs is not checked; if the folder still does not exist, listFiles
        // returns null, and the files != null test below handles that.
        if (!rootFolder.exists()) {
            rootFolder.mkdirs();
        }

        // Accepts every listed extension whatever mType is, so a png file in the video directory
        // would be listed too. Zero-length files are excluded.
        File[] files = rootFolder.listFiles((dir, name) -> {
            File f = new File(dir, name);
            String ext = FileUtils.getExt(f.getAbsolutePath());

            return (ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("m4a") || ext.equalsIgnoreCase("mp3") || ext.equalsIgnoreCase("wav")) && f.length() > 0;
        });

        if (files != null) {
            // The comparator compares f2 to f1, which sorts newest first. For example, files
            // modified at 200 and 100 come out as 200, then 100.
            Arrays.sort(files, (f1, f2) -> Long.valueOf(f2.lastModified()).compareTo(f1.lastModified()));
            for (File file : files) {
                // The isFile test excludes directories whose names end in an accepted extension.
                if (file.isFile() && file.length() > 0) {
                    boolean checked = mCheckedFilePath.contains(file.getAbsolutePath());
                    // Gets each duration through FileUtils.getMediaDuration with the content
                    // resolver. requireActivity throws if the message runs after the fragment has
                    // been detached.
                    mItems.add(new AlbumItem(file, FileUtils.getMediaDuration(requireActivity().getContentResolver(), file.getAbsolutePath()), checked));
                }
            }
        }

        requireActivity().invalidateOptionsMenu();

        if (mItems.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
        return false;
    }

    /**
     * Checked state lives in the adapter, so these queries delegate to it.
     */
    public int getCheckedItemCount() {
        return mAdapter.getCheckedItemCount();
    }

    public boolean isCheckedAll() {
        return mAdapter.isCheckedAll();
    }

    /**
     * Does nothing when nothing is checked. The list is captured when the dialog is built, so
     * later checks do not change what gets deleted.
     */
    public void showDeleteDialog() {
        ArrayList<AlbumItem> list = mAdapter.getCheckedItems();
        if (list.size() > 0) {
            CustomDialogFragment dialogFragment = new CustomDialogFragment();
            dialogFragment.setIcon(R.drawable.img_trash);
            dialogFragment.setTitle(R.string.delete_title);
            dialogFragment.setMessage(R.string.gallery_delete_message);
            dialogFragment.addNegativeButton(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogFragment.dismissAllowingStateLoss();
                }
            });
            dialogFragment.addPositiveButton(R.string.delete, new View.OnClickListener() { // Set the Text and the Action for Positive Button
                @Override
                public void onClick(View view) {
                    // Null entries are skipped, and the remaining paths are passed to
                    // FileUtils.delete in a single call.
                    int size = list.size();
                    if (size > 0) {
                        ArrayList<String> pathList = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            AlbumItem item = list.get(i);
                            if (item != null) {
                                pathList.add(item.file.getAbsolutePath());
                            }
                        }
                        FileUtils.delete(requireActivity(), requireActivity().getContentResolver(), pathList);
                    }
                    // Closes selection mode, which clears the adapter's selection flag through
                    // onDestroyActionMode, then rescans so the list shows the deletion.
                    finishActionMode();
                    loadFiles();
                    dialogFragment.dismissAllowingStateLoss();
                }
            });
            dialogFragment.show(getChildFragmentManager(), TAG_DIALOG_DELETE); // Show the dialog.
        }
    }

    /**
     * Toggles selection: if every item is checked, all checks are cleared; otherwise all items are
     * checked. The adapter is then redrawn.
     */
    public void selectedAll() {
        if (mAdapter.isCheckedAll()) {
            mAdapter.clearCheckedItem();
        } else {
            mAdapter.setCheckedAll();
        }
        mAdapter.notifyDataSetChanged();
    }

    private boolean isActionMode() {
        return mActionMode != null;
    }

    private void startActionMode() {
        // Requires the host to be an AppCompatActivity; the returned mode is what isActionMode
        // tests.
        mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
    }

    private void finishActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * Inflates the cancel menu and a custom title layout, and switches the adapter into selection
     * mode. Returning true lets the mode start.
     */
    @Override
    public boolean onCreateActionMode(@NonNull ActionMode mode, @NonNull Menu menu) {
        requireActivity().getMenuInflater().inflate(R.menu.menu_cancel, menu);

        View customView = LayoutInflater.from(requireActivity()).inflate(R.layout.layout_actionmode_title, null);
        mode.setCustomView(customView);

        mAdapter.setActionMode(true);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns false because nothing in the mode's menu changes after creation.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Finishing the mode ends in onDestroyActionMode, which does the cleanup.
        if (item.getItemId() == R.id.menu_cancel) {
            if (mActionMode != null) {
                mActionMode.finish();
            }
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The mode calls this however it ends (the cancel item, finishActionMode or the system
        // back action), so this is the one place selection state is reset.
        mActionMode = null;
        mAdapter.setActionMode(false);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Implemented by the host activity to receive positions tapped during selection mode.
     */
    public interface OnItemSelected {
        void onItemSelected(int position);
    }
}
