/*
 * Robolectric test that starts the home screen once and clicks each of its six entry buttons in
 * turn, checking which activity class each click asks to start. The three picture-picker buttons
 * must also pass the right "type" extra.
 */
package com.valtenix.cleaning.master;

import static com.valtenix.cleaning.master.TestSupport.nextStartedActivity;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.valtenix.cleaning.master.activity.LargeFileCleanupActivity;
import com.valtenix.cleaning.master.activity.MainActivity;
import com.valtenix.cleaning.master.activity.PickerMediaActivity;
import com.valtenix.cleaning.master.activity.ScreenshotCleanupActivity;
import com.valtenix.cleaning.master.activity.SimilarPhotosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each button of the home screen opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Returns the next started intent the test helper reports; a click that starts nothing gives
     * null, and the caller's getComponent call then fails the test.
     */
    private static Intent click(MainActivity home, int id) {
        home.findViewById(id).performClick();
        return nextStartedActivity();
    }

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each row pairs a button id with its expected type, so both the primary and the secondary
        // first button must send 1. The getIntExtra default of 0 matches no row, so a missing
        // extra fails.
        int[][] pickers = {{R.id.btn_picker_type1, 1}, {R.id.btn_picker_type1_secondary, 1}, {R.id.btn_picker_type2, 2}};
        for (int[] picker : pickers) {
            Intent intent = click(home, picker[0]);
            assertEquals(PickerMediaActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(picker[1], intent.getIntExtra("type", 0));
        }
        assertEquals(LargeFileCleanupActivity.class.getName(), click(home, R.id.btn_large_file).getComponent().getClassName());
        assertEquals(SimilarPhotosActivity.class.getName(), click(home, R.id.btn_similar_photos).getComponent().getClassName());
        assertEquals(ScreenshotCleanupActivity.class.getName(), click(home, R.id.btn_screenshot_cleanup).getComponent().getClassName());
    }
}
