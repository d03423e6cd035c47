package com.valtenix.cleaning.master.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Re-encodes a picture at a smaller size and/or lower quality.
 */
public class ImageCompressor {

    /**
     * Decodes src, scales width and height by scale, and writes it to dest with the given format
     * and quality (0-100). Returns false when src cannot be decoded or dest cannot be written.
     */
    public static boolean compress(String src, float scale, Bitmap.CompressFormat format, int quality, String dest) {
        Bitmap bitmap = new File(src).isFile() ? BitmapFactory.decodeFile(src) : null;
        if (bitmap == null) {
            return false;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        File parent = new File(dest).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(dest)) {
            return scaled.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (scaled != bitmap) {
                scaled.recycle();
            }
            bitmap.recycle();
        }
    }
}
