/*
 * Drives the home screen's filter drawer with taps and date pickers, and reads the home list
 * through AppTestSupport.rows. Each choice is checked against clips of known day, event and
 * camera. Clips are written into the app's video folder under a temporary storage root, and shown
 * picks recording names out of the row texts. SPUtils is reset before and after each test, since
 * it keeps choices in a static. The test also resets it midway, to check that the choices come
 * back on a fresh start.
 */
package com.cn.ralravex.dashcam.mobile.filter;

import static com.cn.ralravex.dashcam.mobile.AppTestSupport.copySamples;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.forgetPreferences;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.rows;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.settle;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.startApp;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.useStorage;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.ui.MainActivity;
import com.cn.ralravex.dashcam.mobile.view.DrawerTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The filter drawer's choices, applied to the home list and kept for the next start. */
@RunWith(RobolectricTestRunner.class)
public class FilterDrawerTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    @After
    public void forgetFilters() throws ReflectiveOperationException {
        forgetPreferences();
    }

    @Test
    public void drawerChoicesFilterTheHomeListAndAreKeptForTheNextStart() throws Exception {
        File video = useStorage(storage.getRoot());
        LocalDate today = LocalDate.now();
        // Today with event 04 and camera 1, two days back with 01 and camera 2, four days back
        // with 05 and camera 1.
        String todayClip = addClip(video, today, "04_1");
        String twoDaysAgoClip = addClip(video, today.minusDays(2), "01_2");
        addClip(video, today.minusDays(4), "05_1");
        MainActivity main = startApp();
        // All three clips show while no filter is set.
        waitFor("the recordings", () -> shown(main).size() == 3);

        open(main);
        tap(main, R.id.today);
        // LocalDate.toString gives yyyy-MM-dd, the drawer's input format.
        assertEquals(today.toString(), text(main, R.id.to_input));
        tap(main, R.id.ok);
        // OK closes the drawer as well as applying the choices.
        assertFalse(drawer(main).isDrawerOpen(Gravity.RIGHT));
        // Only the clip dated today is left.
        waitFor("today's recordings", () -> shown(main).equals(Arrays.asList(todayClip)));

        open(main);
        // From becomes three days back: the clip two days back falls inside the range, and the one
        // four days back falls outside.
        tap(main, R.id._3_days_before);
        assertEquals(today.minusDays(3).toString(), text(main, R.id.from_input));
        tap(main, R.id.ok);
        // The list shows the newest clip first.
        waitFor("the last days' recordings", () -> shown(main).equals(Arrays.asList(todayClip, twoDaysAgoClip)));

        // The sample day folders join the three clips, giving the eleven recordings counted at the
        // end.
        copySamples(video);
        open(main);
        // Months are passed 1-based here; pickDate subtracts one for the picker.
        pickDate(main, R.id.img_from, 2026, 12, 10);
        pickDate(main, R.id.img_to, 2026, 12, 12);
        assertEquals("2026-12-10", text(main, R.id.from_input));
        // After this tap only driver_facing is selected, as the checks after the restart show.
        tap(main, R.id.front_facing);
        // Crash, eyes-closed and distraction are the events chosen, codes 04, D1 and D3.
        tap(main, R.id.crash);
        tap(main, R.id.eye_close);
        tap(main, R.id.distraction);
        tap(main, R.id.ok);
        // Driver-camera clips of the chosen days with one of those events, newest first.
        List<String> interiorEventsOfTheChosenDays = Arrays.asList("20261212_14_12_30", "20261212_09_30_15");
        waitFor("the interior crash, eyes-closed and distraction recordings of the chosen days", () -> shown(main).equals(interiorEventsOfTheChosenDays));

        // Drops the in-memory preferences, so the next start has to bring the choices back from
        // what SPUtils saved.
        forgetPreferences();
        MainActivity next = startApp();
        waitFor("the same recordings after the next start", () -> shown(next).equals(interiorEventsOfTheChosenDays));
        assertFalse(chip(next, R.id.front_facing).isSelect());
        assertTrue(chip(next, R.id.driver_facing).isSelect());
        assertTrue(chip(next, R.id.crash).isSelect());
        assertTrue(chip(next, R.id.eye_close).isSelect());
        // over_speed was never tapped, so it stays off.
        assertFalse(chip(next, R.id.over_speed).isSelect());

        open(next);
        // All videos clears the filter and deselects its chips.
        tap(next, R.id.all_videos);
        // The three added clips plus eight from the samples.
        waitFor("all recordings", () -> shown(next).size() == 11);
        assertFalse(chip(next, R.id.crash).isSelect());
    }

    /** Adds a day folder holding a copy of a sample clip, named for that day at noon; returns its shown name. */
    private static String addClip(File video, LocalDate day, String eventAndCamera) throws Exception {
        // BASIC_ISO_DATE gives yyyyMMdd, the day folder's name.
        String date = day.format(DateTimeFormatter.BASIC_ISO_DATE);
        File folder = new File(video, date);
        folder.mkdirs();
        // The copy is named yyyyMMdd_120000_EE_C.mp4, so its day, event and camera are known.
        Files.copy(new File("stubs/sdcard/20261210/20261210_081502_01_1.mp4").toPath(), new File(folder, date + "_120000_" + eventAndCamera + ".mp4").toPath());
        // The list shows the time with underscores, so 120000 appears as 12_00_00.
        return date + "_12_00_00";
    }

    /** The recordings the home list shows, by name, without the date headers. */
    private static List<String> shown(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (String row : rows(main.findViewById(R.id.list))) {
            for (String word : row.split(" ")) {
                // Keeps words shaped like 20261212_14_12_30; date headers do not match this
                // pattern.
                if (word.matches("\\d{8}_\\d\\d_\\d\\d_\\d\\d")) {
                    names.add(word);
                }
            }
        }
        return names;
    }

    private static void open(MainActivity main) {
        main.findViewById(R.id.filter).performClick();
        // settle finishes the drawer's slide, so isDrawerOpen sees its end state.
        settle(main);
        assertTrue(drawer(main).isDrawerOpen(Gravity.RIGHT));
    }

    private static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Each tap is settled, so the drawer's views are redrawn before the next check.
        settle(main);
    }

    /** Taps a calendar icon of the drawer and sets the date its picker opens with. */
    private static void pickDate(MainActivity main, int icon, int year, int month, int day) {
        tap(main, icon);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // DatePicker months run from 0 to 11.
        picker.updateDate(year, month - 1, day);
        // The positive button hands the date to the app's listener, which fills the drawer's
        // field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static DrawerLayout drawer(MainActivity main) {
        return main.findViewById(R.id.drawer_layout);
    }

    private static DrawerTextView chip(MainActivity main, int id) {
        return main.findViewById(id);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
