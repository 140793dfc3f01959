package com.cn.ralravex.dashcam.mobile;

import static com.cn.ralravex.dashcam.mobile.AppTestSupport.addCamera;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.forgetCameras;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.startApp;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.startCamera;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cn.ralravex.dashcam.mobile.service.P2PCameraBusiness;
import com.cn.ralravex.dashcam.mobile.service.data.P2PCV100Camera;
import com.cn.ralravex.dashcam.mobile.service.data.RemoteDeviceInfo;
import com.cn.ralravex.dashcam.mobile.ui.MainActivity;
import com.cn.ralravex.dashcam.stub.DashCamStandIn;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The Wi-Fi change, and the rules of RalravexApp's refresh of the selected camera that the settings screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class SelectedCameraRefreshTest {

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
    public void wifiChangeOffTheCameraNetworkKeepsTheSelectedCamera() {
        MainActivity main = startApp();
        addCamera(main, "127.0.0.1");
        P2PCameraBusiness cameras = P2PCameraBusiness.getInstance();
        // Taken before the broadcast, so the wait below counts only polls that end after it.
        int polls = finishedPolls();

        main.sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE"));
        // Runs the main-looper work that falls due within 200 ms of looper time after the
        // broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor("the refresh after the Wi-Fi change", () -> finishedPolls() > polls);
        P2PCV100Camera selected = cameras.getSelectedCamera();
        assertEquals("127.0.0.1", selected.getIp());
        // The camera was typed in by IP, so it is not a LAN camera and the Wi-Fi change must leave
        // it in place.
        assertFalse(selected.isLan());
        assertTrue(selected.isSelected());
        assertTrue(selected.isOnline());
        // No second entry was added for the same camera.
        assertEquals(1, cameras.getP2PCV100Cameras().size());
    }

    @Test
    public void failedPollKeepsLastInfoAndErrorsOtherThanBusyChangeNothing() throws Exception {
        MainActivity main = startApp();
        addCamera(main, "127.0.0.1");
        P2PCameraBusiness cameras = P2PCameraBusiness.getInstance();
        // Kept so that later checks can compare by identity and prove that failed polls leave this
        // very object in place.
        RemoteDeviceInfo known = cameras.getSelectedCamera().getRemoteDeviceInfo();

        cam.stop();
        poll();
        P2PCV100Camera offline = cameras.getSelectedCamera();
        assertFalse(offline.isOnline());
        // assertSame rather than assertEquals: the old info object itself must survive, not an
        // equal one.
        assertSame(known, offline.getRemoteDeviceInfo());
        assertEquals("860000000000017", offline.getCamID());
        assertSame(known, RalravexApp.getCamDeviceInfo().getValue());

        // Port 0 asks the system for a free port, which is read back below.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            // A well-formed answer that reports failure with error code 500, not the busy code
            // 301.
            byte[] answer = "{\"success\":false,\"errorCode\":500,\"data\":\"\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        refusing.start();
        P2PCV100Camera online = new P2PCV100Camera();
        online.setIp("127.0.0.1");
        online.setPort(String.valueOf(refusing.getAddress().getPort()));
        online.setOnline(true);
        // A new camera object, marked online, becomes the selection, so the next poll goes to the
        // refusing server.
        cameras.setSelectedCamera(online);
        try {
            poll();
        } finally {
            // Stopped in finally, so the port is freed even if the poll times out.
            refusing.stop(0);
        }
        // The error leaves the selection, its online and busy flags and the app's device info as
        // they were.
        assertSame(online, cameras.getSelectedCamera());
        assertTrue(online.isOnline());
        assertFalse(online.isBusy());
        assertSame(known, RalravexApp.getCamDeviceInfo().getValue());
    }

    @Test
    public void leavingTheCameraNetworkDropsTheLanCameraAndOnlyALanSelection() {
        // No app start is needed here: removeLanCamera is called directly on the singleton's list.
        P2PCameraBusiness cameras = P2PCameraBusiness.getInstance();
        P2PCV100Camera lan = new P2PCV100Camera();
        lan.setLan(true);
        cameras.getP2PCV100Cameras().add(lan);
        // With only a LAN camera in the list, that camera is removed.
        cameras.removeLanCamera();
        assertTrue(cameras.getP2PCV100Cameras().isEmpty());

        P2PCV100Camera typed = new P2PCV100Camera();
        typed.setIp("127.0.0.1");
        // A camera typed in by IP becomes the selection, and the LAN camera is put back into the
        // list.
        cameras.setSelectedCamera(typed);
        cameras.getP2PCV100Cameras().add(lan);
        // Only the LAN camera goes; the typed selection stays both in the list and selected.
        cameras.removeLanCamera();
        assertEquals(1, cameras.getP2PCV100Cameras().size());
        assertSame(typed, cameras.getP2PCV100Cameras().get(0));
        assertSame(typed, cameras.getSelectedCamera());
    }

    /** Polls the selected camera once, as BaseActivity's heartbeat does, and waits for the answer. */
    private static void poll() {
        int polls = finishedPolls();
        // Starts the same refresh that the heartbeat triggers. The answer arrives on another
        // thread, so the count is checked in a waitFor loop.
        RalravexApp.refreshSelectedDeviceInfo();
        waitFor("the poll's end", () -> finishedPolls() > polls);
    }

    private static int finishedPolls() {
        // Counts every onFinished line logged so far, whatever the poll's outcome, so both success
        // and failure end the wait.
        return (int) ShadowLog.getLogsForTag("device_info_tag").stream().filter(log -> log.msg.startsWith("onFinished")).count();
    }
}
