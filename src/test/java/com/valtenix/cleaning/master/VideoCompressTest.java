/*
 * Tests video compression end to end with real media, so ffmpeg and ffprobe must be runnable on
 * the path. Test videos are made with ffmpeg's test pattern in the public Movies folder under the
 * storage root, where the picker looks, and their durations are registered with Robolectric's
 * metadata retriever. The flow runs home, then the picker with type 2, then CompressVidActivity.
 * save() picks the scale and quality and starts the job, and waitForResult() waits for the summary
 * dialog. ffprobe then reads the size and frame rate of each output in the app's movies folder.
 */
package com.valtenix.cleaning.master;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static com.valtenix.cleaning.master.TestSupport.app;
import static com.valtenix.cleaning.master.TestSupport.clickDialogText;
import static com.valtenix.cleaning.master.TestSupport.latestDialog;
import static com.valtenix.cleaning.master.TestSupport.nextStartedActivity;
import static com.valtenix.cleaning.master.TestSupport.texts;
import static com.valtenix.cleaning.master.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtenix.cleaning.master.activity.CompressVidActivity;
import com.valtenix.cleaning.master.activity.MainActivity;
import com.valtenix.cleaning.master.activity.PickerMediaActivity;
import com.valtenix.cleaning.master.entity.MediaModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Home's video button, the picker (type 2), and the compression screen running ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class VideoCompressTest {
    private File movies;

    @Before
    public void setUp() {
        TestSupport.setAllFilesAccess(true);
        // As on a device, the public folders lie under the storage root that the picker walks.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
    }

    @Test
    public void pickedVideosAreScaledAndCounted() throws Exception {
        for (String name : new String[] {"a.mp4", "b.mp4"}) {
            // Robolectric reads no real metadata, so each path gets a registered duration of 1000
            // ms, shown as "00:01".
            ShadowMediaMetadataRetriever.addMetadata(video(name, 1).getPath(), METADATA_KEY_DURATION, "1000");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_picker_type2).performClick();
        Intent toPicker = nextStartedActivity();
        // 0 is the fallback when the extra is missing.
        assertEquals(2, toPicker.getIntExtra("type", 0));

        PickerMediaActivity picker = Robolectric.buildActivity(PickerMediaActivity.class, toPicker).setup().get();
        RecyclerView grid = picker.findViewById(R.id.recycler_picker_media);
        // The picker lists media in the background; both videos must appear before any row is
        // tapped.
        waitUntil(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("视频", ((QMUITopBarLayout) picker.findViewById(R.id.top_bar)).getTitleView().getText().toString());
        assertEquals(Arrays.asList("00:01", "00:01"), texts(grid).subList(0, 2));
        // With nothing selected, confirming starts nothing and shows the "please choose a video"
        // dialog instead.
        picker.findViewById(R.id.top_bar_right_text).performClick();
        assertNull(nextStartedActivity());
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("请选择视频"));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        picker.findViewById(R.id.top_bar_right_text).performClick();
        Intent toCompress = nextStartedActivity();
        assertTrue(picker.isFinishing());

        CompressVidActivity screen = Robolectric.buildActivity(CompressVidActivity.class, toCompress).setup().get();
        save(screen);
        // Back while compressing asks and stays.
        screen.onBackPressed();
        Dialog ask = latestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("正在压缩视频，确定要退出吗？"));
        clickDialogText(ask, "取消");
        assertFalse(screen.isFinishing());

        // The summary counts successes and failures: here 2 and 0.
        assertEquals("压缩结束，2个压缩成功，0压缩失败!", waitForResult());
        // Only the row compressed last shows its label.
        RecyclerView list = screen.findViewById(R.id.recycler_compress_vid);
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_item2).getVisibility());
        assertEquals("压缩完成~", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_item2)).getText().toString());
        // 320x240 at 0.6 gives 192x144; 30 fps at quality 0.8 gives 24.
        assertEquals(Arrays.asList("192,144,24/1", "192,144,24/1"), outputs());
        // Compression also posts a notification with id 1001.
        assertNotNull(shadowOf(app().getSystemService(NotificationManager.class)).getNotification(1001));
    }

    @Test
    public void unreadableSourceFailsAndTheNextStillRuns() throws Exception {
        File bad = new File(movies, "bad.mp4");
        // A file with an .mp4 name but text content, which ffmpeg cannot read.
        Files.write(bad.toPath(), "not a video".getBytes(StandardCharsets.UTF_8));
        CompressVidActivity screen = Robolectric.buildActivity(CompressVidActivity.class,
                vids(model(bad), model(video("good.mp4", 3)))).setup().get();
        save(screen);
        RecyclerView list = screen.findViewById(R.id.recycler_compress_vid);
        // The failing row shows its failure label before the summary appears.
        waitUntil(() -> texts(list).contains("压缩失败！"));
        assertEquals("压缩结束，1个压缩成功，1压缩失败!", waitForResult());
        assertEquals(Arrays.asList("192,144,24/1"), outputs());
    }

    @Test
    public void missingOrEmptyVidsCloseWithAToast() {
        // Two cases: no "vids" extra at all, and an empty list.
        for (Intent intent : new Intent[] {new Intent(app(), CompressVidActivity.class), vids()}) {
            // Clears earlier toasts so the check reads this round's toast.
            ShadowToast.reset();
            CompressVidActivity screen = Robolectric.buildActivity(CompressVidActivity.class, intent).setup().get();
            assertTrue(screen.isFinishing());
            assertEquals("视频错误！", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Scale 0.6, quality 0.8, save (no ad loads, so the job starts at once). */
    private static void save(CompressVidActivity screen) {
        screen.findViewById(R.id.rb_pixel3).performClick();
        screen.findViewById(R.id.rb_quality2).performClick();
        screen.findViewById(R.id.qib_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String waitForResult() {
        // A one-element array lets the lambda store the text it finds.
        String[] message = new String[1];
        waitUntil(() -> {
            Dialog dialog = latestDialog();
            if (dialog != null && dialog.isShowing()) {
                for (String text : texts(dialog.getWindow().getDecorView())) {
                    // If several texts match, the last one is kept.
                    if (text.startsWith("压缩结束")) {
                        message[0] = text;
                    }
                }
            }
            return message[0] != null;
        });
        return message[0];
    }

    /** "width,height,frame rate" of each .mp4 written into the app's movies folder. */
    private static List<String> outputs() throws Exception {
        List<String> out = new ArrayList<>();
        for (File file : new File(App.getInstance().getAppMoviesPath()).listFiles()) {
            if (file.getName().endsWith(".mp4")) {
                // With csv and p=0, ffprobe prints bare values such as "192,144,24/1" (width,
                // height, average frame rate).
                out.add(run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                        "stream=width,height,avg_frame_rate", "-of", "csv=p=0", file.getPath()));
            }
        }
        return out;
    }

    private File video(String name, int seconds) throws Exception {
        File file = new File(movies, name);
        // Writes seconds of the lavfi test pattern at 320x240 and 30 fps in yuv420p, with -y
        // overwriting an existing file.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=30", "-t",
                String.valueOf(seconds), "-pix_fmt", "yuv420p", file.getPath());
        return file;
    }

    private static String run(String... command) throws Exception {
        // Merging stderr into stdout lets one read drain both, so the process cannot stall on a
        // full stderr pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        // A non-zero exit fails the test with the tool's output as the message.
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    private static MediaModel model(File file) {
        MediaModel model = new MediaModel();
        model.setPath(file.getPath());
        model.setFlag(1);
        return model;
    }

    private static Intent vids(MediaModel... models) {
        // The list goes in as an ArrayList, which putExtra takes as a Serializable.
        return new Intent(app(), CompressVidActivity.class).putExtra("vids", new ArrayList<>(Arrays.asList(models)));
    }
}
