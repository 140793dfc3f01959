/*
 * Tests the static getPlayerDeviceFile, which finds the given file in the list held by a
 * CamVideoItemAdapter and returns a neighbouring file: true steps forward to the next, older file
 * and false back to the previous one. Because the lookup is static, it reads whatever list the
 * adapter last received, so the adapter is cleared after each test and forgetCameras is called.
 */
package com.cn.ralravex.dashcam.mobile.ui.main.ui.camvideo;

import static com.cn.ralravex.dashcam.mobile.AppTestSupport.forgetCameras;
import static com.cn.ralravex.dashcam.mobile.ui.main.ui.camvideo.CamVideoItemAdapter.getPlayerDeviceFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cn.ralravex.dashcam.mobile.service.data.RemoteDeviceFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The player's previous / next over the camera list, which holds a header row before each day. */
@RunWith(RobolectricTestRunner.class)
public class CamVideoItemAdapterTest {

    private final CamVideoItemAdapter adapter = new CamVideoItemAdapter();

    @After
    public void forget() throws ReflectiveOperationException {
        adapter.clear();
        forgetCameras();
    }

    @Test
    public void previousAndNextStepOverDayHeadersAndStopAtTheEnds() {
        RemoteDeviceFile newest = file("20261214_190233_D3_2.mp4");
        RemoteDeviceFile lastOfDay = file("20261214_074510_A1_1.mp4");
        RemoteDeviceFile oldest = file("20261212_141230_D1_2.mp4");
        adapter.addItemAll(Arrays.asList(header(), newest, lastOfDay, header(), oldest));

        // Forward from the last file of a day skips the next day's header and lands on oldest.
        assertEquals(oldest, getPlayerDeviceFile(lastOfDay, true));
        assertEquals(lastOfDay, getPlayerDeviceFile(oldest, false));
        // Forward from the last file returns that same file, but backward from the first file
        // returns null. A file that is not in the list also gives null.
        assertEquals(oldest, getPlayerDeviceFile(oldest, true));
        assertNull(getPlayerDeviceFile(newest, false));
        assertNull(getPlayerDeviceFile(file("20261210_081502_01_1.mp4"), true));

        adapter.addItemAll(Arrays.asList(header(), newest, lastOfDay, header()));
        // A day header with no file after it gives null, unlike the end of the list above, which
        // returned the file itself.
        assertNull(getPlayerDeviceFile(lastOfDay, true));
    }

    private static RemoteDeviceFile header() {
        RemoteDeviceFile header = new RemoteDeviceFile();
        header.setHeader(true);
        return header;
    }

    private static RemoteDeviceFile file(String name) {
        RemoteDeviceFile file = new RemoteDeviceFile();
        file.setName(name);
        // The path puts the file under a folder named by the first eight characters of its name,
        // its day.
        file.setPath("/sdcard/" + name.substring(0, 8) + "/" + name);
        // The size is taken from the name's hash, so files with different names also differ in
        // size.
        file.setSize(name.hashCode());
        return file;
    }
}
