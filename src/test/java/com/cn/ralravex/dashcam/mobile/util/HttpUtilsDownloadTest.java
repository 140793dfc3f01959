package com.cn.ralravex.dashcam.mobile.util;

import static org.junit.Assert.assertThrows;

import com.cn.ralravex.dashcam.mobile.service.data.P2PCV100Camera;
import com.cn.ralravex.dashcam.mobile.service.data.RemoteDeviceFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rule that downloads rest on: a camera file is only ever saved inside the app's ralravex/video folder. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsDownloadTest {

    @Test
    public void cameraDownloadRefusesNamesAndDayTitlesLeadingOutOfTheVideoFolder() {
        P2PCV100Camera camera = new P2PCV100Camera();
        camera.setIp("127.0.0.1");
        camera.setPort("1");
        String[][] escapes = {
                {"2026-12-10", "../../20261210_081502_01_1.mp4"},
                {"..", "20261210_081502_01_1.mp4"},
                {"../video2", "20261210_081502_01_1.mp4"}};
        for (String[] escape : escapes) {
            RemoteDeviceFile file = file(escape[0], escape[1]);
            assertThrows(String.join(" ", escape), IllegalArgumentException.class, () -> HttpUtils.download_cam_file(camera, file, null));
        }
        HttpUtils.download_cam_file(camera, file("2026-12-10", "20261210_081502_01_1.mp4"), null).cancel();
    }

    private static RemoteDeviceFile file(String dayTitle, String name) {
        RemoteDeviceFile file = new RemoteDeviceFile();
        file.setHeader_title(dayTitle);
        file.setName(name);
        file.setPath("/sdcard/20261210/" + name);
        return file;
    }
}
