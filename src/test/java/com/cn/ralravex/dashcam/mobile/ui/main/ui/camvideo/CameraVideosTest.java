/*
 * Runs the camera videos tab end to end against a DashCamStandIn serving a temporary sdcard
 * folder. It covers the day-grouped list and its thumbnails, the filter drawer, playback in
 * ExoSurfacePlayerActivity, downloads into a phone folder set by useStorage, deletes on the
 * camera, and how each of these fails. Preferences and cameras are forgotten before and after each
 * test, so no state passes between tests. Most actions go through the toolbar's select, download
 * and delete buttons and their confirm dialogs, read from ShadowDialog. waitFor covers answers
 * from the camera, and waitForPlayer is used where the clock must also advance.
 */
package com.cn.ralravex.dashcam.mobile.ui.main.ui.camvideo;

import static com.cn.ralravex.dashcam.mobile.AppTestSupport.addCamera;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.follow;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.forgetCameras;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.forgetPreferences;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.rows;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.settle;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.showTab;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.startApp;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.startCamera;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.surface;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.takeCameraFromAnotherPhone;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.useStorage;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.waitFor;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.waitForPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.service.P2PCameraBusiness;
import com.cn.ralravex.dashcam.mobile.ui.MainActivity;
import com.cn.ralravex.dashcam.mobile.ui.player.ExoSurfacePlayerActivity;
import com.cn.ralravex.dashcam.mobile.view.RalravexProgressDialog;
import com.cn.ralravex.dashcam.stub.DashCamStandIn;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;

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
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Arrays;

/** The camera's recordings tab (list, play, download, delete) against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraVideosTest {

    /**
     * Each test gets a fresh folder, so deletes and resized files on the camera side never outlast
     * the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DashCamStandIn camera;

    @Before
    public void startStandIn() throws Exception {
        // Preferences are cleared before the camera starts as well as after the test, so a test
        // that failed midway leaves nothing behind.
        forgetPreferences();
        camera = startCamera(tmp.newFolder("sdcard"));
    }

    @After
    public void stopStandIn() throws Exception {
        camera.stop();
        forgetCameras();
        forgetPreferences();
    }

    @Test
    public void listsCameraFilesUnderDayHeadersWithThumbnailsAndDrawerFiltersReachTheCamera() {
        MainActivity main = startApp();
        RecyclerView list = openCameraList(main);

        // Eleven rows: three day headers, written with underscores, and eight files. Days come
        // newest first, and files newest first within a day. Each file row reads event, time,
        // camera and size. The two 20261212_09_30_15 files share a time and differ only in camera.
        assertEquals(Arrays.asList(
                "2026_12_14",
                "Distraction 20261214_19_02_33 Interior 6.2KB",
                "Forward Collision Warning 20261214_07_45_10 Front 14.5KB",
                "2026_12_12",
                "Eyes Close 20261212_14_12_30 Interior 6.2KB",
                "Crash Detection 20261212_09_30_15 Interior 10.2KB",
                "Crash Detection 20261212_09_30_15 Front 18.3KB",
                "2026_12_10",
                "Harsh Acceleration 20261210_17_30_44 Front 14.7KB",
                "Ignition ON 20261210_08_15_02 Interior 10.1KB",
                "Ignition ON 20261210_08_15_02 Front 18.2KB"), rows(list));
        // Row 3 is a header, and it spans the list's full width inside its padding.
        assertEquals(list.getWidth() - list.getPaddingLeft() - list.getPaddingRight(), row(list, 3).getWidth());
        // Thumbnails arrive from the camera later. The wait ends only when rows 1, 2 and 4 no
        // longer show image_default.
        waitFor("the thumbnails from the camera", () -> {
            for (int position : new int[]{1, 2, 4}) {
                ImageView icon = row(list, position).findViewById(R.id.video_icon);
                if (shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.image_default) {
                    return false;
                }
            }
            return true;
        });

        main.findViewById(R.id.filter).performClick();
        settle(main);
        // After these three taps, only Interior recordings of the events Eyes Close and Crash
        // Detection remain: one header and two files.
        main.findViewById(R.id.front_facing).performClick();
        main.findViewById(R.id.eye_close).performClick();
        main.findViewById(R.id.crash).performClick();
        main.findViewById(R.id.ok).performClick();
        // The filtered list arrives later, so the wait is on the adapter's count.
        waitFor("the filtered list", () -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList(
                "2026_12_12",
                "Eyes Close 20261212_14_12_30 Interior 6.2KB",
                "Crash Detection 20261212_09_30_15 Interior 10.2KB"), rows(list));
    }

    @Test
    public void tappedRecordingStreamsFromCameraAndOneGoneFromCameraLeavesPlayerAndList() {
        MainActivity main = startApp();
        RecyclerView list = openCameraList(main);

        row(list, 1).performClick();
        ExoSurfacePlayerActivity player = follow(main, ExoSurfacePlayerActivity.class);
        // The player is given an HTTP URL on port 2345 built from the file's path on the camera.
        String url = "http://127.0.0.1:2345/sdcard/20261214/20261214_190233_D3_2.mp4";
        assertEquals(url, player.getIntent().getStringExtra(ExoSurfacePlayerActivity.VIDEO_URL));
        // The info line is the display name, two spaces, then the size.
        assertEquals("20261214_19_02_33  6.2KB", text(player, R.id.tv_video_info));
        assertEquals("Distraction", text(player, R.id.tv_event));
        // The video view's surface is turned on before playback and off after, around each player.
        surface(player, R.id.videoView, true);
        Player exo = ((PlayerControlView) player.findViewById(R.id.player_control_view)).getPlayer();
        assertEquals(url, exo.getCurrentMediaItem().playbackProperties.uri.toString());
        waitForPlayer("the clip loaded from the camera", () -> exo.getPlaybackState() == Player.STATE_READY);
        assertFalse(player.isFinishing());
        surface(player, R.id.videoView, false);

        // The second file is removed on the camera before it is opened. The player then fails to
        // load it, finishes, and toasts file_not_exists.
        assertTrue(new File(camera.folder(), "20261214/20261214_074510_A1_1.mp4").delete());
        row(list, 2).performClick();
        ExoSurfacePlayerActivity gone = follow(main, ExoSurfacePlayerActivity.class);
        surface(gone, R.id.videoView, true);
        waitForPlayer("the player to give up on the missing clip", gone::isFinishing);
        assertEquals(main.getString(R.string.file_not_exists), ShadowToast.getTextOfLatestToast());
        surface(gone, R.id.videoView, false);
        // Robolectric does not pass a finished activity's result back by itself, so the player's
        // result is handed to MainActivity here. The list then drops the missing file, which
        // leaves 10 rows.
        shadowOf(main).receiveResult(gone.getIntent(), shadowOf(gone).getResultCode(), shadowOf(gone).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, list.getAdapter().getItemCount());
        // The rows are joined with a separator so one search covers them all.
        assertFalse(String.join("|", rows(list)).contains("20261214_07_45_10"));
    }

    @Test
    public void selectedRecordingsDownloadIntoDayFoldersShownOnHomeAndCancelStopsOne() throws Exception {
        File video = useStorage(tmp.newFolder("phone"));
        try (RandomAccessFile big = new RandomAccessFile(new File(camera.folder(), "20261214/20261214_190233_D3_2.mp4"), "rw")) {
            // 512L << 20 is 536,870,912 bytes, large enough that this download is still running
            // when cancel is tapped.
            big.setLength(512L << 20);
        }
        MainActivity main = startApp();
        RecyclerView list = openCameraList(main);

        tap(main, R.id.select_item);
        row(list, 1).performClick();
        tap(main, R.id.download_item);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        // The download's progress dialog is awaited before cancel is tapped.
        waitFor("the download's progress", () -> ShadowDialog.getLatestDialog() instanceof RalravexProgressDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        tap(progress.findViewById(R.id.btn_cancel));
        // Cancelling closes the progress dialog.
        assertFalse(progress.isShowing());

        tap(main, R.id.select_item);
        // Positions 2 and 4 are the Front file of 20261214 and the Eyes Close file of 20261212.
        row(list, 2).performClick();
        row(list, 4).performClick();
        tap(main, R.id.download_item);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok_button));
        // Downloads land in a folder named by the file's day, under the same name. 14825 and 6358
        // are the two files' sizes on the camera.
        File front = new File(video, "20261214/20261214_074510_A1_1.mp4");
        File interior = new File(video, "20261212/20261212_141230_D1_2.mp4");
        waitFor("both downloads", () -> front.length() == 14825 && interior.length() == 6358);
        waitFor("the end of selection", () -> main.getString(R.string.video_thumbnail).equals(text(main, R.id.title)));
        // The progress dialog captured at the first download is read again, so the same dialog is
        // reused, and it now shows download_finish.
        assertEquals(main.getString(R.string.download_finish), ((TextView) progress.findViewById(R.id.text_tips)).getText().toString());
        // Downloads run one at a time in order: the cancelled one would have landed before these.
        assertFalse(new File(video, "20261214/20261214_190233_D3_2.mp4").exists());

        // Home lists the downloaded files, with day headers written with hyphens: two days, one
        // file each.
        showTab(main, R.id.navigation_home);
        RecyclerView home = main.findViewById(R.id.list);
        SwipeRefreshLayout homeRefresh = (SwipeRefreshLayout) home.getParent();
        waitFor("the home list", () -> !homeRefresh.isRefreshing() && home.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList(
                "2026-12-14",
                "Forward Collision Warning 20261214_07_45_10 Front 14.5KB",
                "2026-12-12",
                "Eyes Close 20261212_14_12_30 Interior 6.2KB"), rows(home));

        // Coming back reloads the camera list. Position 5 is the Interior Crash Detection file,
        // and the player's select_item button downloads its 10453 bytes.
        list = cameraList(main);
        row(list, 5).performClick();
        ExoSurfacePlayerActivity player = follow(main, ExoSurfacePlayerActivity.class);
        player.findViewById(R.id.select_item).performClick();
        File clip = new File(video, "20261212/20261212_093015_04_2.mp4");
        waitFor("the player's download", () -> clip.length() == 10453);
    }

    @Test
    public void selectedRecordingsAreDeletedOnTheCameraAndTheListReloads() {
        MainActivity main = startApp();
        RecyclerView list = openCameraList(main);

        tap(main, R.id.select_item);
        row(list, 1).performClick();
        row(list, 2).performClick();
        // In select mode the title counts the marked rows.
        assertEquals("Selected 2", text(main, R.id.title));
        tap(main, R.id.delete_item);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.cam_video_delete_tips), ((TextView) confirm.findViewById(R.id.text_tips)).getText().toString());
        tap(confirm.findViewById(R.id.ok_button));
        // Both 20261214 files are deleted on the camera. The reload then has 8 rows, and the
        // 2026_12_14 header is gone with them.
        waitFor("the reloaded list", () -> list.getAdapter().getItemCount() == 8);
        assertEquals(main.getString(R.string.deleted_the_selected_files),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_tips)).getText().toString());
        assertEquals("2026_12_12", rows(list).get(0));
        assertFalse(new File(camera.folder(), "20261214/20261214_190233_D3_2.mp4").exists());
        assertFalse(new File(camera.folder(), "20261214/20261214_074510_A1_1.mp4").exists());
        // The other day's files are left alone.
        assertTrue(new File(camera.folder(), "20261212/20261212_141230_D1_2.mp4").exists());
    }

    @Test
    public void downloadOfARecordingGoneFromTheCameraSaysSo() throws Exception {
        File video = useStorage(tmp.newFolder("phone"));
        MainActivity main = startApp();
        RecyclerView list = openCameraList(main);

        tap(main, R.id.select_item);
        row(list, 1).performClick();
        // The selected file is removed on the camera before the download is confirmed.
        assertTrue(new File(camera.folder(), "20261214/20261214_190233_D3_2.mp4").delete());
        tap(main, R.id.download_item);
        // The toast count is taken before confirming, so the wait sees the new toast.
        int toasts = ShadowToast.shownToastCount();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok_button));
        waitFor("the failed download's message", () -> ShadowToast.shownToastCount() > toasts);
        // The failed request's message is toasted as is, and nothing is written on the phone.
        assertEquals("Not Found", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(video, "20261214/20261214_190233_D3_2.mp4").exists());
    }

    @Test
    public void deleteRefusedCutOffOrOfflineClosesItsDialogAndKeepsTheFile() throws Exception {
        MainActivity main = startApp();
        RecyclerView list = openCameraList(main);
        File newest = new File(camera.folder(), "20261214/20261214_190233_D3_2.mp4");

        // waitForPlayer lets the clock run: a failed delete closes its dialog 500 ms later.
        askToDeleteFirstRow(main, list);
        // Another phone holds the camera, so the delete is refused and the progress dialog closes.
        takeCameraFromAnotherPhone(camera);
        Dialog progress = confirmDelete();
        waitForPlayer("the refused delete's end", () -> !progress.isShowing());
        // holdMillis is set to 0 on the camera. The test then waits until the selected camera is
        // no longer seen as busy before its next attempt.
        camera.holdMillis = 0;
        waitForPlayer("the camera back", () -> !P2PCameraBusiness.getInstance().getSelectedCamera().isBusy());

        askToDeleteFirstRow(main, list);
        int toasts = ShadowToast.shownToastCount();
        // Stopping the camera just before confirming cuts the delete off. A toast follows, the
        // dialog closes, and later polls mark the camera offline.
        camera.stop();
        confirmDelete();
        // This wait and the next read the progress dialog captured on the first attempt, which
        // holds only while the screen reuses that dialog.
        waitForPlayer("the cut-off delete's end", () -> !progress.isShowing());
        assertTrue(ShadowToast.shownToastCount() > toasts);
        waitForPlayer("the camera offline", () -> !P2PCameraBusiness.getInstance().getSelectedCamera().isOnline());

        askToDeleteFirstRow(main, list);
        confirmDelete();
        waitForPlayer("the offline delete's end", () -> !progress.isShowing());
        // With the camera offline, the delete closes its dialog, and the file is still on the
        // camera.
        assertTrue(newest.exists());
    }

    /**
     * Enters select mode, marks the newest file and taps delete, which leaves the confirm dialog
     * as the latest dialog.
     */
    private static void askToDeleteFirstRow(MainActivity main, RecyclerView list) {
        tap(main, R.id.select_item);
        row(list, 1).performClick();
        tap(main, R.id.delete_item);
    }

    /** Taps the confirm dialog's delete and returns the progress dialog it shows. */
    private static Dialog confirmDelete() {
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Settings → add the stand-in, then the camera videos tab, once its list has come. */
    private static RecyclerView openCameraList(MainActivity main) {
        addCamera(main, "127.0.0.1");
        return cameraList(main);
    }

    /**
     * Waits for the refresh to end with all 11 rows, the full list of a fresh camera folder, so
     * this suits only an unfiltered, undeleted folder. settle then lets layout finish so rows can
     * be found by position.
     */
    private static RecyclerView cameraList(MainActivity main) {
        showTab(main, R.id.navigation_cam_video);
        RecyclerView list = main.findViewById(R.id.list);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        waitFor("the camera's list", () -> !refresh.isRefreshing() && list.getAdapter().getItemCount() == 11);
        settle(main);
        return list;
    }

    private static android.view.View row(RecyclerView list, int position) {
        // Only laid-out rows have a view holder. A position off screen gives null here and fails
        // with a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a toolbar button of MainActivity, or a dialog's button, and lets the toolbar change as it does 400 ms later. */
    private static void tap(MainActivity main, int button) {
        tap(main.findViewById(button));
    }

    private static void tap(android.view.View button) {
        button.performClick();
        // 500 ms covers the 400 ms the toolbar takes to change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
