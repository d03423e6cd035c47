/*
 * Robolectric tests for screenshot cleanup. Each test grants all-files access first. The tests
 * write zero-filled files of known sizes into the Screenshots folders under both public DCIM and
 * Pictures. They check that the grid lists them all, that the delete button's label counts the
 * selection and sums its size, and that deleting everything or having no pictures leaves both
 * buttons disabled.
 */
package com.valtenix.cleaning.master;

import static com.valtenix.cleaning.master.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtenix.cleaning.master.activity.MainActivity;
import com.valtenix.cleaning.master.activity.ScreenshotCleanupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Screenshot cleanup: both screenshot folders, selection with count and size, deleting. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {
    private File dcim;
    private File pic1;
    private File pic2;

    @Before
    public void setUp() {
        setAllFilesAccess(true);
    }

    /**
     * Puts a file of the given byte count in the Screenshots subfolder of a public directory. Its
     * content doesn't matter, only its size, which the delete label sums.
     */
    private static File write(String dir, String name, int bytes) throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(dir), "Screenshots");
        folder.mkdirs();
        File file = new File(folder, name);
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    private static ScreenshotCleanupActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_screenshot_cleanup).performClick();
        return Robolectric.buildActivity(ScreenshotCleanupActivity.class, nextStartedActivity()).setup().get();
    }

    private static RecyclerView grid(ScreenshotCleanupActivity a) {
        return a.findViewById(R.id.recycler_screenshot);
    }

    private static String deleteLabel(ScreenshotCleanupActivity a) {
        return ((TextView) a.findViewById(R.id.qtv_delete)).getText().toString();
    }

    private void writePictures() throws Exception {
        // Sizes of 1000, 2000 and 3000 bytes make the label sums easy to check.
        dcim = write(Environment.DIRECTORY_DCIM, "s1.png", 1000);
        pic1 = write(Environment.DIRECTORY_PICTURES, "s2.jpg", 2000);
        pic2 = write(Environment.DIRECTORY_PICTURES, "s3.png", 3000);
    }

    @Test
    public void listsBothFoldersAndDeletesTheSelected() throws Exception {
        writePictures();
        ScreenshotCleanupActivity a = open();
        waitUntil(() -> grid(a).getAdapter().getItemCount() > 0);
        assertEquals(3, grid(a).getAdapter().getItemCount());
        assertEquals(4, ((GridLayoutManager) grid(a).getLayoutManager()).getSpanCount());
        assertTrue(a.findViewById(R.id.qtv_all_check).isEnabled());
        assertTrue(a.findViewById(R.id.qtv_delete).isEnabled());

        a.findViewById(R.id.qtv_all_check).performClick();
        // With all three selected, 6000 bytes divided by 1024 is 5.859, shown as "5.86KB".
        assertEquals("删除3张(5.86KB)", deleteLabel(a));
        a.findViewById(R.id.qtv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("确定删除吗？"));
        clickDialogText(latestDialog(), "确定");
        waitUntil(() -> grid(a).getAdapter().getItemCount() == 0);

        assertFalse(dcim.exists() || pic1.exists() || pic2.exists());
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("删除成功~"));
        // With nothing selected, the label drops the count and the size.
        assertEquals("删除", deleteLabel(a));
        assertFalse(a.findViewById(R.id.qtv_all_check).isEnabled());
        assertFalse(a.findViewById(R.id.qtv_delete).isEnabled());
    }

    @Test
    public void tappingPicturesCountsThemAndNoneSelectedDeletesNothing() throws Exception {
        writePictures();
        // Opened directly without the home screen; it lists the files just written.
        ScreenshotCleanupActivity a = Robolectric.buildActivity(ScreenshotCleanupActivity.class).setup().get();
        waitUntil(() -> grid(a).getAdapter().getItemCount() > 0);

        // Tapping delete before any selection shows a message and deletes nothing.
        a.findViewById(R.id.qtv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("未选择图片！"));
        assertTrue(dcim.exists());

        // DCIM's picture comes first.
        grid(a).findViewHolderForAdapterPosition(0).itemView.performClick();
        // 1000 bytes stays under 1024, so the size is printed in bytes.
        assertEquals("删除1张(1000B)", deleteLabel(a));
        assertFalse(a.findViewById(R.id.qtv_all_check).isSelected());
        grid(a).findViewHolderForAdapterPosition(1).itemView.performClick();
        grid(a).findViewHolderForAdapterPosition(2).itemView.performClick();
        // The select-all view turns selected only once every picture is selected, and deselecting
        // any one clears it.
        assertTrue(a.findViewById(R.id.qtv_all_check).isSelected());
        assertEquals("删除3张(5.86KB)", deleteLabel(a));
        grid(a).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertFalse(a.findViewById(R.id.qtv_all_check).isSelected());
        // 2000 plus 3000 is 5000 bytes, and 5000 / 1024 = 4.88, so the label shows "4.88KB".
        assertEquals("删除2张(4.88KB)", deleteLabel(a));
    }

    @Test
    public void noPicturesDisablesTheButtons() {
        // Nothing is written, so the grid stays empty and both buttons must be disabled.
        ScreenshotCleanupActivity a = open();
        waitUntil(() -> texts(a.findViewById(R.id.empty_view)).contains("暂无手机截图"));
        assertFalse(a.findViewById(R.id.qtv_all_check).isEnabled());
        assertFalse(a.findViewById(R.id.qtv_delete).isEnabled());
    }
}
