/*
 * Lists device audio files from MediaStore in a RecyclerView. onCreateView sets up the adapter
 * with no cursor. onActivityCreated then starts a CursorLoader on the activity's LoaderManager
 * after a 300 ms delay, and the loader callbacks swap each result into the adapter and show the
 * empty view when there are no rows. onDestroyView tells the adapter to unregister its broadcast
 * receiver.
 */
package com.cyrono.gommix.editors.sounds;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.utils.LOG;

public class ExternalSoundFragment extends Fragment {

    private final static String TAG = "ExternalSoundFragment";

    /**
     * Loader id on the activity's LoaderManager; calling initLoader with an id that already has a
     * loader reuses that loader instead of starting a new query.
     */
    private final static int LOADER_ID = 1;

    private RecyclerView mRecyclerView;
    private ExternalSoundAdapter mAdapter;
    private View mEmptyView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOG.i(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LOG.i(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_sound_external_list, container, false);
        initView(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LOG.i(TAG, "onActivityCreated");

        getAudioListFromMediaDatabase();
    }

    private void initView(View view) {

        mRecyclerView = view.findViewById(R.id.recyclerView);
        mEmptyView = view.findViewById(R.id.emptyView);

        // Starts with a null cursor, so the list stays empty until the loader delivers data.
        mAdapter = new ExternalSoundAdapter(getActivity(), null);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getAudioListFromMediaDatabase() {

        if (getActivity() == null) {
            return;
        }

        // The query starts 300 ms later on the UI thread. The fragment may be detached by then, so
        // getActivity is checked again inside the runnable.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }

                getActivity().getSupportLoaderManager().initLoader(LOADER_ID, null, new LoaderManager.LoaderCallbacks<Cursor>() {
                    @NonNull
                    @Override
                    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {

                        Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

                        String[] projection = new String[]{
                                MediaStore.Audio.Media._ID,
                                MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media.ARTIST,
                                MediaStore.Audio.Media.ALBUM,
                                MediaStore.Audio.Media.ALBUM_ID,
                                MediaStore.Audio.Media.DURATION,
                                MediaStore.Audio.Media.DATA
                        };

                        // Keeps only rows flagged as music that are at least 1000 ms long and
                        // whose MIME type matches what MimeTypeMap reports for the mp3 or ogg
                        // extension. The values are built into the string, so no selection
                        // arguments are passed.
                        String selection = MediaStore.Audio.AudioColumns.IS_MUSIC + " = 1"
                                + " AND " + MediaStore.Audio.AudioColumns.DURATION + " >= 1000"
                                + " AND (" + MediaStore.Audio.AudioColumns.MIME_TYPE
                                + " == '"
                                + MimeTypeMap
                                .getSingleton()
                                .getMimeTypeFromExtension("mp3")
                                + "'" + " OR "
                                + MediaStore.Audio.AudioColumns.MIME_TYPE
                                + " == '"
                                + MimeTypeMap
                                .getSingleton()
                                .getMimeTypeFromExtension("ogg") + "')";

                        LOG.i(TAG, "selection:" + selection);

                        // Sorts titles in ascending order using SQLite's UNICODE collation on
                        // Android.
                        String sortOrder = MediaStore.Audio.Media.TITLE + " COLLATE UNICODE ASC";

                        return new CursorLoader(getActivity(), collection, projection, selection, null, sortOrder);

                    }

                    @Override
                    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
                        // The new cursor is handed over first; a null result or zero rows then
                        // reveals the empty view.
                        mAdapter.swapCursor(data);

                        if (data == null || data.getCount() <= 0) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
                        // Drops the adapter's cursor when the loader resets, since the loader
                        // closes the old one.
                        mAdapter.swapCursor(null);
                    }
                });
            }
        }, 300);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // mAdapter is only set once onCreateView has run, hence the null check.
        if (mAdapter != null) {
            mAdapter.onDestroyView();
        }

        LOG.e(TAG, "onDestroyView");
    }
}
