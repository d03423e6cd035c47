package com.valtenix.cleaning.master.util;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * File sizes for display and small file helpers.
 */
public class FileSizeFormatter {
    private static final AtomicInteger counter = new AtomicInteger();

    /** "0B", "512B", "1.50KB", "20.00MB", "1.20GB" (steps of 1024). */
    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024L * 1024) {
            return String.format(Locale.US, "%.2fKB", bytes / 1024.0);
        }
        if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", bytes / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", bytes / (1024.0 * 1024 * 1024));
    }

    /** Creates the folder and any missing parents. */
    public static void createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** A name without extension, unique within this process: timestamp plus a counter. */
    public static String newFileName() {
        return VideoUtilsKt.timestamp() + "_" + counter.incrementAndGet();
    }

    /** Returns true when the file existed and was deleted. */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
