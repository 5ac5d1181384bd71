/*
 * Receives the folder-grouped file lists built from a media query, typed by file kind.
 */
package com.cyrono.gommix.loader.callback;

import com.cyrono.gommix.loader.entity.BaseFile;
import com.cyrono.gommix.loader.entity.Directory;

import java.util.List;

public interface FilterResultCallback<T extends BaseFile> {
        void onResult(List<Directory<T>> directories);
}
