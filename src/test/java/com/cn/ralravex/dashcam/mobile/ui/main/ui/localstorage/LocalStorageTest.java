/*
 * Opens camera info's local storage screen against DashCamStandIn, with its card as a temporary
 * "sdcard" folder, then reads the SD rows and drives the format button. Formatting must be
 * confirmed first, show a progress dialog, and empty the folder. A busy or offline camera only
 * gets a toast. The progress thread must end when the dialog is dismissed or the screen is
 * destroyed. openLocalStorage waits for camera info's seven rows and taps the last one, returning
 * the controller so a test can drive the screen's lifecycle.
 */
package com.cn.ralravex.dashcam.mobile.ui.main.ui.localstorage;

import static com.cn.ralravex.dashcam.mobile.AppTestSupport.followController;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.forgetCameras;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.openCameraInfo;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.rows;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.startApp;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.startCamera;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.takeCameraFromAnotherPhone;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.RalravexApp;
import com.cn.ralravex.dashcam.mobile.service.P2PCameraBusiness;
import com.cn.ralravex.dashcam.mobile.ui.main.ui.camerainfo.CameraInfoActivity;
import com.cn.ralravex.dashcam.mobile.view.BaseDialog;
import com.cn.ralravex.dashcam.mobile.view.RalravexProgressDialog;
import com.cn.ralravex.dashcam.stub.DashCamStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The SD card rows of camera info's local storage, and formatting the card. */
@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DashCamStandIn cam;
    private File card;

    @Before
    public void startStandIn() throws Exception {
        card = tmp.newFolder("sdcard");
        cam = startCamera(card);
    }

    @After
    public void stopStandIn() throws Exception {
        cam.stop();
        forgetCameras();
    }

    /**
     * The first three rows come straight from the camera. Used space depends on the card's
     * contents, so only its form is checked.
     */
    @Test
    public void storageRowShowsCardAndFormatEmptiesItAfterConfirming() {
        LocalStorageActivity storage = openLocalStorage(openCameraInfo(startApp())).get();
        RecyclerView list = storage.findViewById(R.id.list);
        List<String> rows = rows(list);
        assertEquals(List.of("Model no. SD64G-STANDIN", "Type microSDXC", "Format exFAT"), rows.subList(0, 3));
        // The row is passed as the message, so a mismatch shows the real text.
        assertTrue(rows.get(3), rows.get(3).matches("Used space \\d+\\.\\dKB"));
        assertEquals("Size 64.0GB", rows.get(4));

        storage.findViewById(R.id.btn_format).performClick();
        BaseDialog confirm = (BaseDialog) ShadowDialog.getLatestDialog();
        assertEquals(storage.getString(R.string.format_the_local_storage), text(confirm.findViewById(R.id.text_tips)));
        // The card still holds its three entries, so nothing is formatted before confirmation.
        assertEquals(3, card.list().length);
        confirm.findViewById(R.id.ok_button).performClick();
        assertFalse(confirm.isShowing());

        RalravexProgressDialog progress = (RalravexProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(storage.getString(R.string.sd_card_formatting), text(progress.findViewById(R.id.text_tips)));
        // The progress text is replaced by the camera's answer; only after that is the folder
        // expected to be empty.
        waitFor("the camera's answer", () -> "format sdcard success".equals(text(progress.findViewById(R.id.text_tips))));
        assertEquals(0, card.list().length);
        waitFor("the emptied card's rows", () -> rows(list).get(3).equals("Used space 0.0B"));
    }

    @Test
    public void formatOnBusyOrOfflineCameraOnlySaysWhy() throws Exception {
        CameraInfoActivity info = openCameraInfo(startApp());
        takeCameraFromAnotherPhone(cam);
        LocalStorageActivity storage = openLocalStorage(info).get();
        P2PCameraBusiness cameras = P2PCameraBusiness.getInstance();
        waitFor("the busy answer", () -> cameras.getSelectedCamera().isBusy());
        confirmFormat(storage);
        assertEquals(storage.getString(R.string.camera_occupied), ShadowToast.getTextOfLatestToast());

        cam.stop();
        // Forces the poll now, rather than waiting for the next one, so the camera is seen as
        // offline.
        RalravexApp.refreshSelectedDeviceInfo();
        waitFor("the failed poll", () -> !cameras.getSelectedCamera().isOnline());
        confirmFormat(storage);
        assertEquals(storage.getString(R.string.connect_the_mobile_device_to_the_dash_cam), ShadowToast.getTextOfLatestToast());
        assertEquals(3, card.list().length);
    }

    @Test
    public void formatProgressStopsWhenDismissedOrTheScreenIsLeft() throws Exception {
        ActivityController<LocalStorageActivity> screen = openLocalStorage(openCameraInfo(startApp()));
        screen.get().findViewById(R.id.btn_format).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        waitFor("the format's progress", LocalStorageTest::progressRuns);
        ShadowDialog.getLatestDialog().cancel();
        waitFor("the progress to stop after dismissing", () -> !progressRuns());
        waitFor("the camera's answer", () -> card.list().length == 0);

        screen.get().findViewById(R.id.btn_format).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        waitFor("the format's progress again", LocalStorageTest::progressRuns);
        // Lets the second run's progress go on for a while before the screen is torn down.
        Thread.sleep(300);
        screen.pause().stop().destroy();
        waitFor("the progress to stop after leaving", () -> !progressRuns());
    }

    /** Whether a thread still runs the format's progress, which LocalStorageActivity starts. */
    private static boolean progressRuns() {
        // Any thread running code of a nested or anonymous class of LocalStorageActivity counts as
        // the progress, since every such frame has the outer name followed by '$'.
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(LocalStorageActivity.class.getName() + "$")));
    }

    private void confirmFormat(LocalStorageActivity storage) {
        storage.findViewById(R.id.btn_format).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        // No progress dialog means that no format was started.
        assertFalse(ShadowDialog.getLatestDialog() instanceof RalravexProgressDialog);
    }

    private ActivityController<LocalStorageActivity> openLocalStorage(CameraInfoActivity info) {
        RecyclerView infoRows = info.findViewById(R.id.list);
        // Camera info fills its list asynchronously, and the seventh row, index 6, leads to local
        // storage.
        waitFor("the local storage row", () -> infoRows.getChildCount() == 7);
        infoRows.getChildAt(6).performClick();
        return followController(info, LocalStorageActivity.class);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
