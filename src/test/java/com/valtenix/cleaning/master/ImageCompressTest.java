/*
 * Robolectric tests that go from the home screen's picture button through the picker grid to the
 * compression screen. Pictures are written as PNGs, the picker is built from the intent the home
 * screen starts, and taps on grid rows select pictures before the top bar's right text hands them
 * on. The tests also check the 20-picture cap, the empty and no-access states, and that a bad or
 * missing "pics" extra closes the compression screen with a toast.
 */
package com.valtenix.cleaning.master;

import static com.valtenix.cleaning.master.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtenix.cleaning.master.activity.CompressPicActivity;
import com.valtenix.cleaning.master.activity.MainActivity;
import com.valtenix.cleaning.master.activity.PickerMediaActivity;
import com.valtenix.cleaning.master.adapter.PickerMediaAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The picture picker and the picture compression screen. */
@RunWith(RobolectricTestRunner.class)
public class ImageCompressTest {

    /**
     * Writes a blank w by h PNG and reads its header back, so a wrong size is caught here rather
     * than later as a wrong compressed size.
     */
    private static void writePicture(String name, int w, int h) throws Exception {
        // /sdcard/DCIM; Robolectric puts the public folders elsewhere, outside the storage root.
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertArrayEquals(new int[]{w, h}, bounds(file));
    }

    /**
     * Decodes only the header: with inJustDecodeBounds no pixels are allocated, and the size lands
     * in outWidth and outHeight.
     */
    private static int[] bounds(File file) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), o);
        return new int[]{o.outWidth, o.outHeight};
    }

    /** Opens the picker from the home screen's picture button and waits for the list. */
    private static PickerMediaActivity openPicker() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_picker_type1).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(PickerMediaActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("type", 0));
        PickerMediaActivity picker = Robolectric.buildActivity(PickerMediaActivity.class, intent).setup().get();
        // Either outcome ends the wait, so the same helper serves the test that writes no pictures
        // and expects the empty view.
        waitUntil(() -> recycler(picker).getAdapter().getItemCount() > 0
                || texts(picker.findViewById(R.id.empty_view)).contains("暂无图片"));
        return picker;
    }

    private static RecyclerView recycler(PickerMediaActivity picker) {
        return picker.findViewById(R.id.recycler_picker_media);
    }

    /**
     * Scrolling first and then idling the main looper lets the RecyclerView bind a holder for the
     * position; without this, findViewHolderForAdapterPosition can return null. The second idle
     * lets the click's posted work finish before the next tap.
     */
    private static void tap(RecyclerView recycler, int position) {
        recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickTwoAndCompressThemToSmallerWebp() throws Exception {
        setAllFilesAccess(true);
        writePicture("a.png", 200, 100);
        writePicture("b.png", 60, 40);
        PickerMediaActivity picker = openPicker();
        RecyclerView recycler = recycler(picker);
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        assertEquals(2, recycler.getAdapter().getItemCount());
        tap(recycler, 0);
        tap(recycler, 1);
        picker.findViewById(R.id.top_bar_right_text).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(CompressPicActivity.class.getName(), intent.getComponent().getClassName());
        // Both picks travel as one serializable list under "pics", and the picker must close once
        // it has started the compression screen.
        assertEquals(2, ((ArrayList<?>) intent.getSerializableExtra("pics")).size());
        assertTrue(picker.isFinishing());

        CompressPicActivity compress = Robolectric.buildActivity(CompressPicActivity.class, intent).setup().get();
        assertEquals("1/2", ((TextView) compress.findViewById(R.id.tv_compress_pic_index)).getText().toString());
        String info = ((TextView) compress.findViewById(R.id.tv_compress_pic_info)).getText().toString();
        // Either picture may be shown first, so the width-by-height part accepts both; the size
        // part allows digits with a decimal point and a B or KB unit.
        assertTrue(info, info.matches("(200x100|60x40)  [0-9.]+K?B"));
        // With these three options the test expects each output to be 70% of its source on each
        // side, so 200x100 becomes 140x70 and 60x40 becomes 42x28, written as WebP.
        compress.findViewById(R.id.rb_pixel2).performClick();
        compress.findViewById(R.id.rb_quality3).performClick();
        compress.findViewById(R.id.rb_format2).performClick();
        compress.findViewById(R.id.btn_compress).performClick();
        waitUntil(compress::isFinishing);
        assertEquals("压缩完成~", ShadowToast.getTextOfLatestToast());

        File[] out = new File(App.getInstance().getAppPicturesPath()).listFiles();
        assertEquals(2, out.length);
        ArrayList<String> sizes = new ArrayList<>();
        for (File f : out) {
            assertTrue(f.getName(), f.getName().endsWith(".webp"));
            int[] b = bounds(f);
            sizes.add(b[0] + "x" + b[1]);
        }
        // Sorting fixes the order whatever order the folder was listed in; "140x70" sorts before
        // "42x28" because '1' comes before '4'.
        sizes.sort(null);
        assertEquals("[140x70, 42x28]", sizes.toString());
    }

    @Test
    public void theTwentyFirstPickIsRefused() throws Exception {
        setAllFilesAccess(true);
        for (int i = 0; i < 21; i++) {
            writePicture("p" + i + ".png", 8, 8);
        }
        RecyclerView recycler = recycler(openPicker());
        PickerMediaAdapter adapter = (PickerMediaAdapter) recycler.getAdapter();
        for (int i = 0; i < 21; i++) {
            tap(recycler, i);
        }
        assertEquals(20, adapter.getCheckModels().size());
        assertFalse(adapter.getCheckModels().contains(adapter.getItem(20)));
        assertTrue(latestDialog().isShowing());
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("最多20张图片！"));
    }

    @Test
    public void nextWithNothingPickedStartsNothing() {
        setAllFilesAccess(true);
        PickerMediaActivity picker = openPicker();
        assertTrue(texts(picker.findViewById(R.id.empty_view)).contains("暂无图片"));
        picker.findViewById(R.id.top_bar_right_text).performClick();
        assertNull(nextStartedActivity());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void deniedAccessPromptsForIt() {
        // Built directly with type 1 rather than from the home screen. Without access the list
        // stays empty and the empty view carries a grant button.
        setAllFilesAccess(false);
        PickerMediaActivity picker = Robolectric.buildActivity(PickerMediaActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        View empty = picker.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, recycler(picker).getAdapter().getItemCount());
        ArrayList<View> button = new ArrayList<>();
        // The button is found by its label text inside the empty view, and tapping it must open
        // the system page for all-files access.
        empty.findViewsWithText(button, "去授权", View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, nextStartedActivity().getAction());
    }

    @Test
    public void badPicsExtraClosesWithToast() {
        // One intent has no "pics" extra, and one has a list holding a path that is no picture;
        // both must close the screen with the same toast.
        Intent[] bad = {new Intent(), new Intent().putExtra("pics", new ArrayList<>(java.util.List.of("x")))};
        for (Intent intent : bad) {
            CompressPicActivity compress = Robolectric.buildActivity(CompressPicActivity.class, intent).setup().get();
            assertTrue(compress.isFinishing());
            assertEquals("图片错误！", ShadowToast.getTextOfLatestToast());
            // Clearing the recorded toasts keeps the second case from passing on the first case's
            // toast.
            ShadowToast.reset();
        }
    }
}
