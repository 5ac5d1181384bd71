/*
 * Owns one PopupWindow and the FolderListAdapter inside it. initFolderListView must run first:
 * until then setFolderListListener, fillData, toggle and hide do nothing, because the adapter and
 * window are still null. Later calls of initFolderListView return at once, so the listener and the
 * data set earlier stay in place.
 */
package com.cyrono.gommix.loader;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.loader.entity.Directory;

import java.util.ArrayList;

/**
 * The folder pop-up of the media picker: a PopupWindow under the folder title that lists the
 * folders. It opens and closes with toggle(anchor) and closes with hide(); touches outside it go
 * on to the screen, so tapping the title again closes it.
 */
@SuppressWarnings("rawtypes")
public class FolderListHelper {

    private PopupWindow mPopupWindow;
    private FolderListAdapter mAdapter;

    public void initFolderListView(Context context) {
        if (mPopupWindow != null) {
            return;
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_folder_list, null);
        RecyclerView rvFolder = contentView.findViewById(R.id.rv_folder);
        mAdapter = new FolderListAdapter(context);
        rvFolder.setLayoutManager(new LinearLayoutManager(context));
        rvFolder.setAdapter(mAdapter);

        // Full screen width and just tall enough for its rows; showAsDropDown places it below the
        // anchor.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // An explicit background drawable gives the pop-up an opaque white fill behind the list.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.White_100_FFFFFF)));
        // A non-focusable window takes no key events, so keys such as back go to the activity
        // rather than to the pop-up.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
    }

    public void setFolderListListener(FolderListAdapter.FolderListListener listener) {
        if (mAdapter != null) {
            mAdapter.setListener(listener);
        }
    }

    public void fillData(ArrayList<Directory> list) {
        if (mAdapter != null) {
            mAdapter.refresh(list);
        }
    }

    public void toggle(View anchor) {
        if (mPopupWindow == null) {
            return;
        }
        // isShowing picks the direction, so repeated taps on the same anchor alternate between
        // open and closed.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            mPopupWindow.showAsDropDown(anchor);
        }
    }

    public void hide() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
