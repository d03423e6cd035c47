/*
 * Robolectric tests of the similar-photos screen, run against real image files. Each test draws
 * greyscale images into the DCIM folder under the storage root and sets all-files access before
 * the screen is built. It then opens the screen, either from the home button (whose queued intent
 * open() consumes) or directly, and waits until the scan panel is gone. The grouping result is
 * read from the static ScanState, which every screen in a test shares and which reset() clears.
 * The delete flow, driven through deleteFirst(), checks the button text, the confirm dialog, the
 * files on disk and how groups shrink.
 */
package com.valtenix.cleaning.master;

import static com.valtenix.cleaning.master.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtenix.cleaning.master.activity.MainActivity;
import com.valtenix.cleaning.master.activity.SimilarPhotosActivity;
import com.valtenix.cleaning.master.entity.MediaModel;
import com.valtenix.cleaning.master.util.FileSizeFormatter;
import com.valtenix.cleaning.master.util.ScanState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.IntBinaryOperator;

import javax.imageio.ImageIO;

/** Similar photos: scan with OpenCV, groups, deleting checked photos, storage access. */
@RunWith(RobolectricTestRunner.class)
public class SimilarPhotosTest {

    /**
     * ScanState is static and outlives a test, so without this a screen would show the previous
     * test's groups instead of scanning; the first test relies on the same state persisting when
     * it reopens the screen.
     */
    @Before
    public void reset() {
        ScanState.status = 0;
        ScanState.groups.clear();
    }

    /**
     * Writes a 160x120 image whose grey level at each pixel comes from grey(x, y), and returns the
     * file.
     */
    private static File photo(String name, IntBinaryOperator grey) throws Exception {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 120; y++) {
                int g = grey.applyAsInt(x, y);
                // Puts g into the red, green and blue bytes so the pixel is grey; g must stay
                // within 0..255 or it spills into the next channel (the largest used is 159 +
                // 119/3 + 20 + 30 = 248).
                img.setRGB(x, y, g << 16 | g << 8 | g);
            }
        }
        // Robolectric keeps the public dirs outside getExternalStorageDirectory(), which the app scans.
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, name);
        // The suffix picks the format, so "b.jpg" is JPEG-compressed and the scan must still match
        // it to the PNG.
        ImageIO.write(img, name.endsWith("png") ? "png" : "jpg", file);
        return file;
    }

    /**
     * Builds the screen from the intent the last click queued, so a click that starts it must come
     * first, then runs the main looper's pending work.
     */
    private static SimilarPhotosActivity open() {
        SimilarPhotosActivity screen = Robolectric.buildActivity(SimilarPhotosActivity.class,
                nextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Each group row holds its own RecyclerView of photos; the lookup gives null for a row that is
     * not laid out, so the list must be idle first.
     */
    private static RecyclerView row(SimilarPhotosActivity screen, int i) {
        RecyclerView groups = screen.findViewById(R.id.recycler_similar_photos);
        return groups.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.recycler_item);
    }

    @Test
    public void nearCopiesFormOneGroupAndDeletingOneDropsIt() throws Exception {
        // plain and bright are the same gradient 15 levels apart, while checks is a board of
        // 20-pixel squares of grey 20 or 220, so only the first two should group.
        File plain = photo("a.png", (x, y) -> x + y / 3 + 20);
        File bright = photo("b.jpg", (x, y) -> x + y / 3 + 35);
        File checks = photo("c.png", (x, y) -> (x / 20 + y / 20) % 2 * 200 + 20);
        setAllFilesAccess(true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops any intent queued while home was set up, so open() gets the one from the button.
        nextStartedActivity();
        home.findViewById(R.id.btn_similar_photos).performClick();
        SimilarPhotosActivity first = open();
        // The scan runs off the main thread; the scan panel turning GONE marks its end.
        waitUntil(() -> first.findViewById(R.id.ll_scan).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_similar_photos).getVisibility());
        assertEquals(1, ScanState.groups.size());
        assertEquals(2, ScanState.groups.get(0).size());
        assertFalse(ScanState.groups.get(0).stream().anyMatch(m -> m.getPath().equals(checks.getPath())));

        // Opened again: the stored groups at once, no new scan.
        first.finish();
        home.findViewById(R.id.btn_similar_photos).performClick();
        SimilarPhotosActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_similar_photos).getVisibility());
        RecyclerView row = row(screen, 0);
        assertEquals(2, row.getAdapter().getItemCount());
        MediaModel tapped = ScanState.groups.get(0).get(0);
        // The first text in the group's card is its date, matched by shape only.
        assertTrue(texts(((View) row.getParent())).get(0).matches("\\d{4}-\\d+-\\d{2}"));

        // The size is read before deleting, since the file is gone afterwards.
        String size = FileSizeFormatter.format(new File(tapped.getPath()).length());
        assertEquals("删除1张(" + size + ")", deleteFirst(screen, row));
        // A group of two that loses one photo is dropped, which leaves no groups and shows the
        // empty view.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_empty).getVisibility());
        assertFalse(new File(tapped.getPath()).exists());
        // Exactly one of the pair survives (the != acts as exclusive or), and the ungrouped
        // checkerboard is never touched.
        assertTrue(checks.exists() && (plain.exists() != bright.exists()));
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recycler_similar_photos)).getAdapter().getItemCount());
    }

    /** Taps the row's first photo, deletes it and waits for the button's reset; returns its text before. */
    private static String deleteFirst(SimilarPhotosActivity screen, RecyclerView row) {
        // Tapping the photo checks it, which changes the button to show the count and size.
        row.findViewHolderForAdapterPosition(0).itemView.performClick();
        TextView delete = screen.findViewById(R.id.qtv_delete);
        String before = delete.getText().toString();
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("确定删除吗？"));
        clickDialogText(latestDialog(), "确定");
        // The button back at the bare label marks that the deletion has finished.
        waitUntil(() -> "删除".contentEquals(delete.getText()));
        return before;
    }

    @Test
    public void aGroupLeftWithTwoStaysAndCountsAfresh() throws Exception {
        for (int i = 0; i < 3; i++) {
            // Shifts of 0, 15 and 30 give three near copies, so they form one group of three.
            int shift = 15 * i;
            photo(i + ".png", (x, y) -> x + y / 3 + 20 + shift);
        }
        setAllFilesAccess(true);
        SimilarPhotosActivity screen = Robolectric.buildActivity(SimilarPhotosActivity.class).setup().get();
        waitUntil(() -> screen.findViewById(R.id.ll_scan).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        deleteFirst(screen, row(screen, 0));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_empty).getVisibility());
        RecyclerView row = row(screen, 0);
        assertEquals(2, row.getAdapter().getItemCount());
        row.findViewHolderForAdapterPosition(0).itemView.performClick();
        // After the deletion the checked set starts empty, so one tap counts one photo and not
        // two.
        String size = FileSizeFormatter.format(new File(ScanState.groups.get(0).get(0).getPath()).length());
        assertEquals("删除1张(" + size + ")", texts(screen.findViewById(R.id.qtv_delete)).get(0));

        // The group row is bound again (a refresh): the photo stays checked, and a second tap unchecks it.
        ((RecyclerView) screen.findViewById(R.id.recycler_similar_photos)).getAdapter().notifyItemChanged(0);
        shadowOf(Looper.getMainLooper()).idle();
        row(screen, 0).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("删除", texts(screen.findViewById(R.id.qtv_delete)).get(0));
    }

    @Test
    public void deniedAccessAsksAndCancelCloses() {
        // With access denied the screen asks for it instead of scanning.
        setAllFilesAccess(false);
        SimilarPhotosActivity screen = Robolectric.buildActivity(SimilarPhotosActivity.class).setup().get();
        assertTrue(texts(latestDialog().getWindow().getDecorView())
                .contains("未授予访问存储权限，无法访问本地照片！是否去授权？"));
        clickDialogText(latestDialog(), "取消");
        assertTrue(screen.isFinishing());
        // Status stays at the 0 set by reset(), as cancelling closes the screen before any scan.
        assertEquals(0, ScanState.status);
    }
}
