package com.cn.ralravex.dashcam.mobile.ui.main.ui.camerainfo;

import static com.cn.ralravex.dashcam.mobile.AppTestSupport.addCamera;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.followController;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.forgetCameras;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.openCameraInfo;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.rows;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.startApp;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.startCamera;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.RalravexApp;
import com.cn.ralravex.dashcam.mobile.ui.MainActivity;
import com.cn.ralravex.dashcam.stub.DashCamStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

/** An online camera's row in Settings opens the camera's info. */
@RunWith(RobolectricTestRunner.class)
public class CameraInfoTest {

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
    public void onlineCameraRowOpensItsInfo() {
        CameraInfoActivity info = openCameraInfo(startApp());

        List<String> rows = rows(info.findViewById(R.id.list));
        assertEquals(List.of(
                "IP address 127.0.0.1",
                "Firmware version 1.0.0-standin",
                "SSID DASHCAM_0017",
                "Password 12345678",
                "IMEI 860000000000017",
                "Signal -67dBm"), rows.subList(0, 6));
        // Used storage depends on the files in the folder, so only its form is fixed: KB with one
        // decimal, out of 64.0GB. The row's own text serves as the failure message.
        assertTrue(rows.get(6), rows.get(6).matches("Local storage \\d+\\.\\dKB/64\\.0GB"));
    }

    @Test
    public void returningToInfoShowsWhatTheCameraAnsweredMeanwhile() {
        MainActivity main = startApp();
        addCamera(main, "127.0.0.1");
        RecyclerView settings = main.findViewById(R.id.list);
        settings.getChildAt(0).performClick();
        waitFor("the camera row", () -> settings.getChildCount() == 5);
        settings.getChildAt(1).performClick();
        ActivityController<CameraInfoActivity> info = followController(main, CameraInfoActivity.class);
        RecyclerView list = info.get().findViewById(R.id.list);
        // The storage row as first shown, kept to compare with the camera's later answer.
        String shown = rows(list).get(6);

        // The screen is paused and stopped so the new answer arrives while it is hidden.
        info.pause().stop();
        // Removing a file on the camera changes the storage it reports.
        assertTrue(new File(cam.folder(), "20261214/20261214_190233_D3_2.mp4").delete());
        RalravexApp.refreshSelectedDeviceInfo();
        // refreshSelectedDeviceInfo asks the camera again. The wait ends once the reported storage
        // no longer matches the end of the shown row.
        waitFor("the camera's new answer", () -> !shown.endsWith(RalravexApp.getCamDeviceInfo().getValue().getLocal_storage()));
        info.restart().resume();
        // After restart and resume, the row must carry the new value, not the rows built before
        // the screen was hidden.
        assertEquals("Local storage " + RalravexApp.getCamDeviceInfo().getValue().getLocal_storage(), rows(list).get(6));
    }
}
