package com.cn.ralravex.dashcam.mobile.ui.player;

import static com.cn.ralravex.dashcam.mobile.AppTestSupport.forgetCameras;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.surface;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.waitForPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.service.P2PCameraBusiness;
import com.cn.ralravex.dashcam.mobile.service.data.P2PCV100Camera;
import com.cn.ralravex.dashcam.mobile.service.data.RemoteDeviceFile;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player's error rule for camera clips: only a clip the camera answers 404 for is dropped. */
@RunWith(RobolectricTestRunner.class)
public class CameraClipPlayerTest {

    @After
    public void forget() throws ReflectiveOperationException {
        forgetCameras();
    }

    @Test
    public void cameraOutOfReachKeepsThePlayerOpenAndTheClipListed() {
        P2PCV100Camera camera = new P2PCV100Camera();
        camera.setIp("127.0.0.1");
        camera.setPort("1");
        P2PCameraBusiness.getInstance().setSelectedCamera(camera);
        RemoteDeviceFile clip = new RemoteDeviceFile();
        clip.setName("20261214_190233_D3_2.mp4");
        clip.setPath("/sdcard/20261214/20261214_190233_D3_2.mp4");
        clip.setHeader_title("2026-12-14");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExoSurfacePlayerActivity.class)
                .putExtra(ExoSurfacePlayerActivity.VIDEO_REMOTE, clip);
        ExoSurfacePlayerActivity player = Robolectric.buildActivity(ExoSurfacePlayerActivity.class, intent).setup().get();

        surface(player, R.id.videoView, true);
        Player exo = ((PlayerControlView) player.findViewById(R.id.player_control_view)).getPlayer();
        waitForPlayer("the player's error", () -> exo.getPlayerError() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
        surface(player, R.id.videoView, false);
    }
}
