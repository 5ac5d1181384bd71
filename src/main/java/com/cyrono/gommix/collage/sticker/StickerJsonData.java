package com.cyrono.gommix.collage.sticker;

import java.util.ArrayList;
import java.util.List;

/**
 * One category of res/raw/sticker_json, read by Gson: a tab title, the folder under assets/ and
 * the sticker files in it.
 */
public class StickerJsonData {
    private String title;
    private String folder;
    private List<StickerFile> files;

    public String getTitle() {
        return title;
    }

    public String getFolder() {
        return folder;
    }

    public List<StickerFile> getFiles() {
        if (files == null) {
            files = new ArrayList<>();
        }
        return files;
    }

    /**
     * The stickers of this category as picker items.
     */
    public ArrayList<StickerImageData> toImageDataList() {
        ArrayList<StickerImageData> list = new ArrayList<>();
        for (StickerFile f : getFiles()) {
            list.add(new StickerImageData(folder, f.file, f.preview, f.apng));
        }
        return list;
    }

    /**
     * One entry of "files": the file name, an optional still preview and the APNG flag.
     */
    public static class StickerFile {
        private String file;
        private String preview;
        private boolean apng;
    }
}
