package com.cyrono.gommix.loader.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A media folder (MediaStore bucket) and the files found in it. Two directories are equal when
 * their paths are equal, which is how the loader groups files by folder.
 */
public class Directory<T extends BaseFile> {

    private String id;
    private String name;
    private String path;
    private final List<T> files = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The live list: callers may change it in place.
     */
    public List<T> getFiles() {
        return files;
    }

    public void addFile(T file) {
        files.add(file);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Directory)) return false;
        return Objects.equals(path, ((Directory<?>) o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }
}
