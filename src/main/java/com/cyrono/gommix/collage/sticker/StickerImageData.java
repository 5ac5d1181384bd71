package com.cyrono.gommix.collage.sticker;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * One sticker of the picker: its category folder and file under assets/, the asset path that is
 * drawn, an optional smaller preview, and whether the file is an animated PNG. Drafts keep it as
 * Gson JSON, so it holds plain fields only.
 */
public class StickerImageData implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private String folder;
    private String file;
    private String path;
    private String previewPath;
    private boolean apng;

    public StickerImageData(String folder, String file, String previewFile, boolean apng) {
        this.folder = folder;
        this.file = file;
        this.path = folder + "/" + file;
        this.previewPath = TextUtils.isEmpty(previewFile) ? "" : folder + "/" + previewFile;
        this.apng = apng;
    }

    private StickerImageData(Parcel in) {
        folder = in.readString();
        file = in.readString();
        path = in.readString();
        previewPath = in.readString();
        apng = in.readByte() != 0;
    }

    public StickerImageData copy() {
        StickerImageData data = new StickerImageData(folder, file, null, apng);
        data.path = path;
        data.previewPath = previewPath;
        return data;
    }

    public String getFolder() {
        return folder;
    }

    public String getFile() {
        return file;
    }

    /**
     * Asset path of the sticker image, e.g. "sticker/shapes/circle.png".
     */
    public String getPath() {
        return path;
    }

    /**
     * Asset path of the still preview, or "" when the sticker has none.
     */
    public String getPreviewPath() {
        return previewPath == null ? "" : previewPath;
    }

    public boolean isApng() {
        return apng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(folder);
        dest.writeString(file);
        dest.writeString(path);
        dest.writeString(previewPath);
        dest.writeByte((byte) (apng ? 1 : 0));
    }

    public static final Creator<StickerImageData> CREATOR = new Creator<StickerImageData>() {
        @Override
        public StickerImageData createFromParcel(Parcel in) {
            return new StickerImageData(in);
        }

        @Override
        public StickerImageData[] newArray(int size) {
            return new StickerImageData[size];
        }
    };

    @Override
    public String toString() {
        return "StickerImageData{path=" + path + ", previewPath=" + previewPath + ", apng=" + apng + '}';
    }
}
