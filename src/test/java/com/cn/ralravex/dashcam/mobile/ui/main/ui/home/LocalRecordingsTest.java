/*
 * Launches MainActivity over sample recordings in a temporary storage root, and checks the home
 * list as its visible row texts. It covers headers newest first, removal of stray files and empty
 * day folders, pull to refresh, and deleting a selection through the toolbar, confirm dialog and
 * progress dialog. Filter preferences are cleared around every test, so drawer choices saved by
 * one test never filter another. Toolbar taps and dialog buttons advance the main looper by 500 ms
 * afterwards, because the toolbar rebuild is delayed.
 */
package com.cn.ralravex.dashcam.mobile.ui.main.ui.home;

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
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.ui.MainActivity;
import com.cn.ralravex.dashcam.mobile.view.BaseDialog;
import com.cn.ralravex.dashcam.mobile.view.RalravexProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** The home tab's local recordings, pull to refresh, and deleting selected ones. */
@RunWith(RobolectricTestRunner.class)
public class LocalRecordingsTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    @After
    public void forgetFilters() throws ReflectiveOperationException {
        forgetPreferences();
    }

    @Test
    public void homeListsDayFoldersNewestFirstAndPullRescans() throws Exception {
        File video = useStorage(storage.getRoot());
        copySamples(video);
        File stray = new File(video, "notes.txt");
        // One byte of data, in a file that is not a recording and so must not be listed.
        Files.write(stray.toPath(), new byte[]{1});
        File empty = new File(video, "20261201");
        empty.mkdir();

        MainActivity main = startApp();
        RecyclerView list = main.findViewById(R.id.list);
        waitFor("the recordings", () -> list.getAdapter().getItemCount() > 0);

        assertEquals(Arrays.asList(
                "2026-12-14",
                "Distraction 20261214_19_02_33 Interior 6.2KB",
                "Forward Collision Warning 20261214_07_45_10 Front 14.5KB",
                "2026-12-12",
                "Eyes Close 20261212_14_12_30 Interior 6.2KB",
                "Crash Detection 20261212_09_30_15 Interior 10.2KB",
                "Crash Detection 20261212_09_30_15 Front 18.3KB",
                "2026-12-10",
                "Harsh Acceleration 20261210_17_30_44 Front 14.7KB",
                "Ignition ON 20261210_08_15_02 Interior 10.1KB",
                "Ignition ON 20261210_08_15_02 Front 18.2KB"), rows(list));
        assertFalse(stray.exists());
        assertFalse(empty.exists());

        File newDay = new File(video, "20261215");
        newDay.mkdir();
        // Copies the bytes of the Ignition ON front recording under a new name. The new row's
        // event and time therefore come from the file name, while its size stays 18.2KB.
        Files.copy(new File(video, "20261210/20261210_081502_01_1.mp4").toPath(), new File(newDay, "20261215_120000_04_1.mp4").toPath());
        // Calling the listener stands in for the pull gesture. The layout must report refreshing
        // until the rescan finishes.
        refreshListener(main).onRefresh();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        assertTrue(swipe.isRefreshing());
        waitFor("the rescan", () -> !swipe.isRefreshing());
        assertEquals(Arrays.asList("2026-12-15", "Crash Detection 20261215_12_00_00 Front 18.2KB", "2026-12-14"), rows(list).subList(0, 3));
    }

    @Test
    public void selectedRecordingsAreDeletedAfterConfirmAndTheListRescans() throws Exception {
        File video = useStorage(storage.getRoot());
        copySamples(video);
        MainActivity main = startApp();
        RecyclerView list = main.findViewById(R.id.list);
        waitFor("the recordings", () -> list.getAdapter().getItemCount() > 0);
        settle(main);

        tapToolbar(main, R.id.select_item);
        tapToolbar(main, R.id.delete_item);
        confirm(main, R.string.mobile_video_delete_tips);
        assertEquals(main.getString(R.string.delete_empty), ShadowToast.getTextOfLatestToast());

        tapToolbar(main, R.id.select_item);
        list.getChildAt(1).performClick();
        list.getChildAt(2).performClick();
        assertEquals("Selected 2", ((TextView) main.findViewById(R.id.title)).getText().toString());
        tapToolbar(main, R.id.delete_item);
        confirm(main, R.string.mobile_video_delete_tips);
        // The confirm tap must open a RalravexProgressDialog. After the deletion, its tips text
        // must read deleted_the_selected_files.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof RalravexProgressDialog && progress.isShowing());

        waitFor("the rescan after deleting", () -> !rows(list).get(0).equals("2026-12-14"));
        assertFalse(new File(video, "20261214/20261214_190233_D3_2.mp4").exists());
        assertFalse(new File(video, "20261214/20261214_074510_A1_1.mp4").exists());
        // 11 rows, minus the two deleted recordings, minus the header of the day they emptied,
        // leaves 8.
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.deleted_the_selected_files), ((TextView) progress.findViewById(R.id.text_tips)).getText().toString());
        // After the delete, the title returns from "Selected 2" to video_thumbnail.
        assertEquals(main.getString(R.string.video_thumbnail), ((TextView) main.findViewById(R.id.title)).getText().toString());
    }

    /** Taps a button the toolbar shows now and lets its 400 ms toolbar rebuild run. */
    private static void tapToolbar(MainActivity main, int id) {
        main.getToolbar().findViewById(id).performClick();
        // 500 ms is past the 400 ms delay, so the rebuilt toolbar is in place for the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Checks the confirm dialog's question and taps its right-hand button. */
    private static void confirm(MainActivity main, int question) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BaseDialog && dialog.isShowing());
        assertEquals(main.getString(question), ((TextView) dialog.findViewById(R.id.text_tips)).getText().toString());
        // ok_button is the right-hand button, and idling lets the work it starts reach the UI.
        dialog.findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The listener that the pull gesture of the home tab's SwipeRefreshLayout calls. */
    private static SwipeRefreshLayout.OnRefreshListener refreshListener(MainActivity main) throws ReflectiveOperationException {
        // mListener is SwipeRefreshLayout's private field, and the list's parent is that layout.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.list).getParent());
    }
}
