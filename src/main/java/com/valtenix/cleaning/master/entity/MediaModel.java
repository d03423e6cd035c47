package com.valtenix.cleaning.master.entity;

import java.io.Serializable;

/**
 * One photo or video found on the device. Passed between screens as an intent extra, so it is
 * Serializable.
 */
public class MediaModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String path;
    private int width;
    private int height;
    /** Size already formatted for display, e.g. "1.50MB". */
    private String size;
    /** 0 photo, 1 video. */
    private int flag;
    /** Video length as "mm:ss"; unset for photos. */
    private String duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
