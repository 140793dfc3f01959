/*
 * Exercises the About tab's settings list against a DashCamStandIn. A new DashCamStandIn starts on
 * a fresh temporary sdcard folder before each test and stops after it, and forgetCameras then
 * drops the saved cameras so tests don't see each other's. The first test covers the add-camera
 * dialog's checks, then the camera's status dot as the polled camera goes online, then busy while
 * another phone holds it, then offline once it stops. The second checks the rows' text, expanding
 * and folding the camera header, and the policy page. waitFor is used wherever the result depends
 * on the camera's answer.
 */
package com.cn.ralravex.dashcam.mobile.ui.main.ui.aboutapp;

import static com.cn.ralravex.dashcam.mobile.AppTestSupport.addCamera;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.follow;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.forgetCameras;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.rows;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.showTab;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.startApp;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.startCamera;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.takeCameraFromAnotherPhone;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.service.P2PCameraBusiness;
import com.cn.ralravex.dashcam.mobile.ui.MainActivity;
import com.cn.ralravex.dashcam.mobile.ui.main.ui.web.WebActivity;
import com.cn.ralravex.dashcam.stub.DashCamStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Adding a camera in Settings, its polled status, and the settings rows. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

    /**
     * Each test gets its own folder, removed afterwards with its files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DashCamStandIn cam;

    @Before
    public void startStandIn() throws Exception {
        cam = startCamera(tmp.newFolder("sdcard"));
    }

    @After
    public void stopStandIn() throws Exception {
        cam.stop();
        forgetCameras();
    }

    @Test
    public void addedCameraIsCheckedThenPolledOnlineBusyAndOffline() throws Exception {
        MainActivity main = startApp();
        showTab(main, R.id.navigation_about_app);
        RecyclerView settings = main.findViewById(R.id.list);
        waitFor("the settings rows", () -> settings.getChildCount() > 0);
        // The first row's add icon opens the IP dialog, read back as the latest dialog
        // ShadowDialog has seen.
        settings.getChildAt(0).findViewById(R.id.guid_icon_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty IP is refused with a toast.
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("Camera IP can't be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_ip)).setText("127.0.0.256");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("Camera IP invalid", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        addCamera(main, "127.0.0.1");
        P2PCameraBusiness cameras = P2PCameraBusiness.getInstance();
        assertEquals("127.0.0.1", cameras.getSelectedCamera().getIp());
        assertTrue(cameras.getSelectedCamera().isSelected());
        RecyclerView rows = main.findViewById(R.id.list);
        // Tapping the folded header expands it from four rows to five, and the camera's row then
        // sits at position 1, where cameraDot reads it.
        rows.getChildAt(0).performClick();
        waitFor("the camera row", () -> rows.getChildCount() == 5);
        assertEquals(R.drawable.sp_dot_online, cameraDot(rows));

        // Another phone holding the camera leaves the dot online at first. It turns busy only
        // after the next poll, reached by moving the clock two seconds.
        takeCameraFromAnotherPhone(cam);
        assertEquals(R.drawable.sp_dot_online, cameraDot(rows));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("the busy answer", () -> cameras.getSelectedCamera().isBusy());
        assertEquals(R.drawable.sp_dot_busy, cameraDot(rows));

        // Once the camera stops, the next poll fails and the dot goes offline. The camera stays
        // selected with its IP.
        cam.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("the failed poll", () -> !cameras.getSelectedCamera().isOnline());
        assertEquals(R.drawable.sp_dot_offine, cameraDot(rows));
        assertEquals("127.0.0.1", cameras.getSelectedCamera().getIp());
    }

    @Test
    public void settingsRowsExpandShowVersionAndOpenPolicy() {
        MainActivity main = startApp();
        addCamera(main, "127.0.0.1");
        RecyclerView rows = main.findViewById(R.id.list);
        // Folded, the list has four rows: camera status, language, app version and policy.
        assertEquals(List.of("Camera status", "Language English", "App version 1.5.6", "Policy statement"), rows(rows));
        rows.getChildAt(0).performClick();
        waitFor("the camera row", () -> rows.getChildCount() == 5);
        // Expanded, the camera row at position 1 shows its IP.
        assertEquals("Dash Cam IP addr.-127.0.0.1 info", rows(rows).get(1));
        rows.getChildAt(0).performClick();
        waitFor("the folded header", () -> rows.getChildCount() == 4);

        // Folded again, position 3 is the policy row. It opens WebActivity on the bundled
        // policy.html asset.
        rows.getChildAt(3).performClick();
        WebActivity web = follow(main, WebActivity.class);
        assertEquals("file:android_asset/web/policy.html", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * Returns the drawable resource the camera row's icon was created from: sp_dot_online,
     * sp_dot_busy or sp_dot_offine. Only valid while the header is expanded, since position 1 is
     * otherwise the language row.
     */
    private static int cameraDot(RecyclerView rows) {
        ImageView dot = rows.getChildAt(1).findViewById(R.id.icon);
        return shadowOf(dot.getDrawable()).getCreatedFromResId();
    }
}
