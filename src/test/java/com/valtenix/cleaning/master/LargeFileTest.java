/*
 * Robolectric tests for the large-file screen. Before each test five files are created under
 * external storage, and only two of them should be listed. The tests check each row's name and
 * size text, the select-all icon as rows are checked, the confirm and result dialogs around
 * deletion, and the empty state. Without all-files access the screen shows a grant button, and it
 * scans once access is given and the activity comes back to the foreground.
 */
package com.valtenix.cleaning.master;

import static com.valtenix.cleaning.master.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtenix.cleaning.master.activity.LargeFileCleanupActivity;
import com.valtenix.cleaning.master.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashSet;

/** Large-file cleanup: the scan's rules, checking, deleting, and the all-files access prompt. */
@RunWith(RobolectricTestRunner.class)
public class LargeFileTest {
    /**
     * 20 MiB is 20971520 bytes, which the screen shows as "20.00MB"; three times this shows as
     * "60.00MB".
     */
    private static final long MB20 = 20L * 1024 * 1024;
    private File big1;
    private File big2;
    private File small;

    /**
     * Only a.zip and b.mp4 should be listed: c.bin is one byte under 20 MiB, .big starts with a
     * dot, and d.bin sits in a folder whose name starts with a dot.
     */
    @Before
    public void writeFiles() throws Exception {
        big1 = write("Download/a.zip", MB20);
        big2 = write("Movies/b.mp4", 3 * MB20);
        small = write("c.bin", MB20 - 1);
        write(".big", MB20);
        write(".cache/d.bin", MB20);
    }

    /**
     * setLength gives the file its length without the test writing any content.
     */
    private static File write(String name, long length) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        }
        return file;
    }

    private static ActivityController<LargeFileCleanupActivity> open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_large_file).performClick();
        return Robolectric.buildActivity(LargeFileCleanupActivity.class, nextStartedActivity()).setup();
    }

    private static RecyclerView list(LargeFileCleanupActivity a) {
        return a.findViewById(R.id.recycler_large_file);
    }

    private static View row(LargeFileCleanupActivity a, int i) {
        return list(a).findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Index 1 of getCompoundDrawables is the top drawable; the resource id it was created from
     * tells the checked icon from the unchecked one.
     */
    private static int allCheckIcon(LargeFileCleanupActivity a) {
        TextView all = a.findViewById(R.id.qtv_all_check);
        return shadowOf(all.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void listsOnlyLargeVisibleFilesAndDeletesTheSelected() {
        setAllFilesAccess(true);
        LargeFileCleanupActivity a = open().get();
        waitUntil(() -> list(a).getAdapter().getItemCount() > 0);
        assertEquals(2, list(a).getAdapter().getItemCount());
        // Row order is not fixed, so the rows' texts are compared as a set; each row shows its
        // name and then its size.
        assertEquals(new HashSet<>(Arrays.asList(Arrays.asList("a.zip", "20.00MB"), Arrays.asList("b.mp4", "60.00MB"))),
                new HashSet<>(Arrays.asList(texts(row(a, 0)), texts(row(a, 1)))));

        a.findViewById(R.id.qtv_all_check).performClick();
        assertEquals(R.mipmap.ic_all_check_t, allCheckIcon(a));
        a.findViewById(R.id.qib_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm dialog names the number of checked files, 2 here.
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("确定删除这2个文件吗？"));
        clickDialogText(latestDialog(), "确定");
        waitUntil(() -> list(a).getAdapter().getItemCount() == 0);

        assertFalse(big1.exists());
        assertFalse(big2.exists());
        assertTrue(small.exists());
        // After deleting, a success dialog is shown, the empty view carries its message, and both
        // buttons are disabled because nothing is left to check.
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("删除成功~"));
        assertTrue(texts(a.findViewById(R.id.empty_view)).contains("暂无可清理的大文件"));
        assertFalse(a.findViewById(R.id.qtv_all_check).isEnabled());
        assertFalse(a.findViewById(R.id.qib_delete).isEnabled());
    }

    @Test
    public void rowChecksFollowSelectAllAndAnEmptySelectionDeletesNothing() {
        setAllFilesAccess(true);
        // Built directly rather than through the home screen; it lists the same files from
        // writeFiles.
        LargeFileCleanupActivity a = Robolectric.buildActivity(LargeFileCleanupActivity.class).setup().get();
        waitUntil(() -> list(a).getAdapter().getItemCount() > 0);

        // Tapping a row's body opens a details dialog with the name and the path, instead of
        // checking the row.
        row(a, 0).performClick();
        String name = texts(row(a, 0)).get(0);
        // Which file is row 0 is not fixed, so the expected path is chosen from the name shown.
        String path = new File(Environment.getExternalStorageDirectory(), name.equals("a.zip") ? "Download/a.zip" : "Movies/b.mp4").getPath();
        assertTrue(texts(latestDialog().getWindow().getDecorView()).containsAll(Arrays.asList(name, "路径：\n" + path)));
        latestDialog().dismiss();

        // The icon follows the row checks: with one of two checked it is off, with both checked it
        // is on, and unchecking one turns it off again.
        row(a, 0).findViewById(R.id.qib_item).performClick();
        assertEquals(R.mipmap.ic_all_check_f, allCheckIcon(a));
        row(a, 1).findViewById(R.id.qib_item).performClick();
        assertEquals(R.mipmap.ic_all_check_t, allCheckIcon(a));
        row(a, 1).findViewById(R.id.qib_item).performClick();
        assertEquals(R.mipmap.ic_all_check_f, allCheckIcon(a));
        // Select all, then again: nothing is checked.
        a.findViewById(R.id.qtv_all_check).performClick();
        a.findViewById(R.id.qtv_all_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.mipmap.ic_all_check_f, allCheckIcon(a));

        a.findViewById(R.id.qib_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing checked, the delete button shows only a message dialog, and both files and
        // both rows stay.
        assertEquals(Arrays.asList("未选择文件！"), texts(latestDialog().getWindow().getDecorView()));
        assertTrue(big1.exists() && big2.exists());
        assertEquals(2, list(a).getAdapter().getItemCount());
    }

    @Test
    public void deniedAccessPromptsAndScansOnceGranted() {
        setAllFilesAccess(false);
        ActivityController<LargeFileCleanupActivity> controller = open();
        LargeFileCleanupActivity a = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        View empty = a.findViewById(R.id.empty_view);
        assertTrue(texts(empty).contains("去授权"));
        empty.findViewById(com.qmuiteam.qmui.R.id.empty_view_button).performClick();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, nextStartedActivity().getAction());
        assertEquals(0, list(a).getAdapter().getItemCount());

        setAllFilesAccess(true);
        // After access is granted, cycling the activity back to the foreground must start the scan
        // that was skipped before.
        controller.pause().stop().restart().start().resume();
        waitUntil(() -> list(a).getAdapter().getItemCount() > 0);
        assertEquals(2, list(a).getAdapter().getItemCount());
    }
}
