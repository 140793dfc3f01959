/*
 * Checks HomeViewModel's listing directly, without starting an activity. sampleRecordings points
 * storage at a temporary root, copies the sample day folders into its video folder, and builds a
 * fresh model. listed feeds the drawer's time, event and camera strings to loadData and flattens
 * the LiveData result into header titles and file names, while days keeps only the headers. The
 * last test hands a listing to ItemAdapter and checks where getPlayerDeviceFile stops.
 */
package com.cn.ralravex.dashcam.mobile.ui.main.ui.home;

import static com.cn.ralravex.dashcam.mobile.AppTestSupport.copySamples;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.useStorage;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cn.ralravex.module.host.communication.file.VideoFileInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules of the home list: its filters, through HomeViewModel's listing of a folder of day
 * folders with the drawer's strings, and the ends of the player's steps through it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeListRulesTest {
    /** The drawer's event string with no chip chosen: one ':' for each of its 23 event chips. */
    private static final String NO_EVENT = ":".repeat(23);
    /** The drawer's event string with "Crash" (its first chip) and "Eyes close" (its 15th) chosen. */
    private static final String CRASH_AND_EYES_CLOSED = "04:" + ":".repeat(13) + "D1:" + ":".repeat(8);

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private File video;
    private HomeViewModel model;

    @Before
    public void sampleRecordings() throws Exception {
        video = useStorage(storage.getRoot());
        copySamples(video);
        model = new HomeViewModel(RuntimeEnvironment.getApplication());
    }

    /**
     * Camera "2" keeps second-camera recordings, "1^2" keeps both cameras, and "1" keeps only the
     * first. A day with no matching recording loses its header. An empty camera string applies no
     * camera filter: three headers plus eight recordings make 11.
     */
    @Test
    public void cameraAndEventChoicesKeepMatchingRecordingsUnderTheirDaysOnly() {
        assertEquals(Arrays.asList("2026-12-14", "20261214_190233_D3_2", "2026-12-12", "20261212_141230_D1_2", "20261212_093015_04_2",
                "2026-12-10", "20261210_081502_01_2"), listed(":", NO_EVENT, "2"));
        assertEquals(Arrays.asList("2026-12-12", "20261212_141230_D1_2", "20261212_093015_04_2", "20261212_093015_04_1"),
                listed(":", CRASH_AND_EYES_CLOSED, "1^2"));
        // A day hidden by the filter keeps its folder on disk, so filtering never deletes.
        assertTrue(new File(video, "20261214").isDirectory());
        assertEquals(Arrays.asList("2026-12-12", "20261212_093015_04_1"), listed(":", CRASH_AND_EYES_CLOSED, "1"));
        assertEquals(11, listed(":", NO_EVENT, "").size());
    }

    @Test
    public void dateRangeBoundsAreInclusiveAndEitherMayBeLeftOpen() {
        assertEquals(Arrays.asList("2026-12-14", "2026-12-12"), days("2026-12-12:2026-12-14"));
        assertEquals(Arrays.asList("2026-12-14", "2026-12-12"), days("2026-12-12:"));
        assertEquals(Arrays.asList("2026-12-12", "2026-12-10"), days(":2026-12-12"));
        assertEquals(Arrays.asList("2026-12-14", "2026-12-12", "2026-12-10"), days(":"));
        assertEquals(Arrays.asList("2026-12-14", "2026-12-12", "2026-12-10"), days(""));
        assertEquals(Arrays.asList("2026-12-14", "2026-12-12", "2026-12-10"), days("2026-12-12"));
    }

    @Test
    public void playerStepsStopAtTheEndsOfTheList() {
        // Empty strings apply no filter, so the listing holds every header and recording. Index 0
        // is the first day's header, which makes index 1 the newest recording.
        listed("", "", "");
        List<VideoFileInfo> listing = model.getRefresh_data().getValue();
        new ItemAdapter().addItemAll(listing);
        FileItem newest = (FileItem) listing.get(1);
        FileItem oldest = (FileItem) listing.get(listing.size() - 1);

        // Stepping with false from the newest gives null, while stepping with true from the oldest
        // returns the oldest itself.
        assertNull(ItemAdapter.getPlayerDeviceFile(newest, false));
        assertSame(oldest, ItemAdapter.getPlayerDeviceFile(oldest, true));
        // The new adapter loads only the first four items, and here index 3 is the next day's
        // header. Stepping with true from index 2 must then find no recording.
        new ItemAdapter().addItemAll(listing.subList(0, 4));
        assertNull(ItemAdapter.getPlayerDeviceFile(listing.get(2), true));
    }

    /** What the home list would hold for the drawer's three strings: day headers and recording names. */
    private List<String> listed(String time, String event, String camera) {
        // Reset to null first, so that waitFor sees this call's result and not the previous one.
        model.getRefresh_data().setValue(null);
        model.loadData(time, event, camera);
        waitFor("the listing", () -> model.getRefresh_data().getValue() != null);
        List<String> listed = new ArrayList<>();
        for (VideoFileInfo info : model.getRefresh_data().getValue()) {
            FileItem item = (FileItem) info;
            // Header titles are kept as they are, and recording names lose their ".mp4".
            listed.add(item.isHeader() ? item.getHeader_title().toString() : item.getName().replace(".mp4", ""));
        }
        return listed;
    }

    private List<String> days(String time) {
        List<String> days = new ArrayList<>();
        for (String entry : listed(time, NO_EVENT, "1^2")) {
            // Header titles contain '-', while recording names use '_', so the '-' picks out
            // exactly the headers.
            if (entry.contains("-")) {
                days.add(entry);
            }
        }
        return days;
    }
}
