package com.valtenix.cleaning.master.util;

import android.app.Activity;

import com.valtenix.cleaning.master.entity.MediaModel;
import com.valtenix.cleaning.master.entity.event.LoadSimilarPhotosEvent;

import org.greenrobot.eventbus.EventBus;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;

/**
 * State of the similar-photo scan, kept across visits of the screen. OpenCV must be loaded before
 * startScan.
 */
public class ScanState {
    /** 0 idle, 1 scanning, 2 done. */
    public static volatile int status = 0;
    /** Groups of two or more alike photos, filled when a scan is done. */
    public static final ArrayList<ArrayList<MediaModel>> groups = new ArrayList<>();

    /** Width the picture is brought down to before its detail (grey deviation) is measured. */
    private static final double DETAIL_SIZE = 256;
    /** Alike photos' detail differs by at most this share of the larger one, or MIN_DETAIL_GAP. */
    private static final double DETAIL_RATIO = 0.35;
    private static final double MIN_DETAIL_GAP = 8;
    /** Most of the 64 hash bits two alike photos may differ in. */
    private static final int MAX_HASH_DISTANCE = 10;
    /** Below this grey deviation (of the 8x8 thumbnail) a picture is flat and its hash is noise. */
    private static final double FLAT_STD = 4;
    /** Flat pictures are alike when their mean colours (BGR) are this close. */
    private static final double MAX_FLAT_COLOR_DISTANCE = 60;

    /**
     * Loads the photos, compares them on a worker thread, then fills groups, sets status 2 and
     * posts LoadSimilarPhotosEvent.
     */
    public static void startScan(Activity activity) {
        status = 1;
        groups.clear();
        MediaUtils.loadImages(activity, medias -> new Thread(() -> {
            ArrayList<ArrayList<MediaModel>> found = findGroups(medias);
            groups.clear();
            groups.addAll(found);
            status = 2;
            EventBus.getDefault().post(new LoadSimilarPhotosEvent());
        }).start());
    }

    /**
     * Each photo not grouped yet starts a group and takes every later ungrouped photo alike to it;
     * groups of one are dropped.
     */
    private static ArrayList<ArrayList<MediaModel>> findGroups(ArrayList<MediaModel> medias) {
        ArrayList<MediaModel> photos = new ArrayList<>();
        ArrayList<Features> features = new ArrayList<>();
        for (MediaModel media : medias) {
            try {
                Features f = Features.of(media.getPath());
                if (f != null) {
                    photos.add(media);
                    features.add(f);
                }
            } catch (RuntimeException e) {
                // an unreadable file is left out
                e.printStackTrace();
            }
        }
        ArrayList<ArrayList<MediaModel>> result = new ArrayList<>();
        boolean[] used = new boolean[photos.size()];
        for (int i = 0; i < photos.size(); i++) {
            if (used[i]) {
                continue;
            }
            ArrayList<MediaModel> group = new ArrayList<>();
            group.add(photos.get(i));
            for (int j = i + 1; j < photos.size(); j++) {
                if (!used[j] && features.get(i).alike(features.get(j))) {
                    used[j] = true;
                    group.add(photos.get(j));
                }
            }
            if (group.size() > 1) {
                result.add(group);
            }
        }
        return result;
    }

    /**
     * A picture shrunk to 8x8: the average hash of its grey levels (a bit per pixel brighter than
     * the mean, so a uniform change of brightness keeps it), their deviation and the mean colour;
     * plus the detail of the picture at a larger size, which tells noise from a flat colour.
     */
    private static final class Features {
        long hash;
        double std;
        double detail;
        double[] color;

        static Features of(String path) {
            Mat image = Imgcodecs.imread(path, Imgcodecs.IMREAD_COLOR);
            if (image.empty()) {
                return null;
            }
            Features f = new Features();
            Mat small = new Mat();
            Mat grey = new Mat();
            MatOfDouble mean = new MatOfDouble();
            MatOfDouble std = new MatOfDouble();

            // Detail: grey deviation of the picture brought to at most DETAIL_SIZE wide.
            double factor = Math.min(1.0, DETAIL_SIZE / image.cols());
            Imgproc.resize(image, small, new Size(), factor, factor, Imgproc.INTER_AREA);
            Imgproc.cvtColor(small, grey, Imgproc.COLOR_BGR2GRAY);
            Core.meanStdDev(grey, mean, std);
            f.detail = std.get(0, 0)[0];

            Imgproc.resize(image, small, new Size(8, 8), 0, 0, Imgproc.INTER_AREA);
            Imgproc.cvtColor(small, grey, Imgproc.COLOR_BGR2GRAY);
            grey.convertTo(grey, CvType.CV_64F);
            Core.meanStdDev(grey, mean, std);
            double greyMean = mean.get(0, 0)[0];
            f.std = std.get(0, 0)[0];
            double[] pixels = new double[64];
            grey.get(0, 0, pixels);
            for (int k = 0; k < 64; k++) {
                if (pixels[k] > greyMean) {
                    f.hash |= 1L << k;
                }
            }
            Scalar color = Core.mean(small);
            f.color = new double[]{color.val[0], color.val[1], color.val[2]};
            image.release();
            small.release();
            grey.release();
            return f;
        }

        boolean alike(Features other) {
            double maxDetail = Math.max(detail, other.detail);
            if (Math.abs(detail - other.detail) > Math.max(MIN_DETAIL_GAP, DETAIL_RATIO * maxDetail)) {
                return false;
            }
            boolean flat = std < FLAT_STD;
            if (flat != (other.std < FLAT_STD)) {
                return false;
            }
            if (flat) {
                double sum = 0;
                for (int k = 0; k < 3; k++) {
                    double d = color[k] - other.color[k];
                    sum += d * d;
                }
                return Math.sqrt(sum) <= MAX_FLAT_COLOR_DISTANCE;
            }
            return Long.bitCount(hash ^ other.hash) <= MAX_HASH_DISTANCE;
        }
    }
}
