/*
 * Abstract base for fragments that list files from external storage. Subclasses implement list
 * refresh, selection count, removal, preview hiding and folder toggling. The base stores a media
 * type and PIP and collage flags set by the host. The nested interfaces are callbacks that report
 * a BaseFile being selected, previewed or changed in duration.
 */
package com.cyrono.gommix.externalstorage;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.cyrono.gommix.loader.entity.BaseFile;

public abstract class ExternalFragment extends Fragment {

    /**
     * Values for setType, meaning videos only, images only, or both.
     */
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_ALL   = 2;
    /**
     * Holds any int passed to setType, which does not check it against the TYPE_ constants.
     */
    private             int mType;
    private             boolean isPIP;
    private             boolean isCollage;

    public abstract void notifyDataSetChanged();

    public abstract void setSelectedFiles(int selectedCount);

    public abstract void removeSelectedFile(BaseFile baseFile);

    public abstract void hidePreview();

    public abstract void toggleFolderView(View view);

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public boolean isPIP() {
        return isPIP;
    }

    public void setPIP(boolean PIP) {
        isPIP = PIP;
    }

    public boolean isCollage() {
        return isCollage;
    }

    public void setCollage(boolean collage) {
        isCollage = collage;
    }

    public interface OnExternalFileSelected {
        void onExternalFileSelected(BaseFile baseFile);
    }

    public interface OnExternalFilePreView {
        void onExternalFilePreView(BaseFile item);
    }

    public interface OnExternalFileChangeDuration {
        void onExternalFileChangeDuration(BaseFile item);
    }
}
