package com.valtenix.cleaning.master.entity;

/**
 * A large file found on external storage.
 */
public class LargeFileModel {
    private String name;
    private String path;
    /** Size already formatted for display, e.g. "20.00MB". */
    private String size;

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

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
