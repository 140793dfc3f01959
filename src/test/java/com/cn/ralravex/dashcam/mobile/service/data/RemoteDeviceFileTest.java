/*
 * Parses the JSON array in LISTED with GsonUtils.listFromJson and checks what a RemoteDeviceFile
 * derives from its name, path and size, that it survives a Parcel round trip unchanged, and how
 * equals treats it. Each test parses LISTED afresh, so the setSize in the last test cannot reach
 * the others.
 */
package com.cn.ralravex.dashcam.mobile.service.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Parcel;

import com.cn.ralravex.module.host.common.utils.GsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** How a file of the camera's list (the fields the camera sends) is read for the list, the player and the download. */
@RunWith(RobolectricTestRunner.class)
public class RemoteDeviceFileTest {

    /**
     * Two files of one day, newest first. Each name holds date, time, event code and a final
     * digit: the tests read _2 as Interior and _1 as Front.
     */
    private static final String LISTED = "["
            + "{\"name\":\"20261214_190233_D3_2.mp4\",\"path\":\"/sdcard/20261214/20261214_190233_D3_2.mp4\","
            + "\"size\":6366,\"date\":1797260553000,\"duration_long\":1000,\"header_title\":\"2026-12-14\"},"
            + "{\"name\":\"20261214_074510_A1_1.mp4\",\"path\":\"/sdcard/20261214/20261214_074510_A1_1.mp4\","
            + "\"size\":14825,\"date\":1797234310000,\"duration_long\":1000,\"header_title\":\"2026-12-14\"}]";

    @Test
    public void listedFileShowsTimeCameraEventAndSizeFromItsNameAndPath() {
        List<RemoteDeviceFile> files = GsonUtils.listFromJson(LISTED, RemoteDeviceFile.class);
        Context context = RuntimeEnvironment.getApplication();
        RemoteDeviceFile interior = files.get(0);
        RemoteDeviceFile front = files.get(1);
        // The display name is rebuilt from the name's date and time, with the time split:
        // 20261214_190233 becomes 20261214_19_02_33.
        assertEquals("20261214_19_02_33", interior.getUiDispalyName());
        assertEquals("Interior", interior.getUiDisplayCamId(context));
        assertEquals("Front", front.getUiDisplayCamId(context));
        assertEquals("D3", interior.getEventType());
        assertEquals("A1", front.getEventType());
        // Size is shown in KB with one decimal: 6366 / 1024 = 6.22, shown as 6.2KB. The second
        // file's 14825 bytes would give 14.5KB.
        assertEquals("6.2KB", interior.getFormat_size());
    }

    @Test
    public void fileHandedToThePlayerKeepsItsDayEventAndIdentity() {
        RemoteDeviceFile listed = GsonUtils.listFromJson(LISTED, RemoteDeviceFile.class).get(0);
        Parcel parcel = Parcel.obtain();
        listed.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it must be rewound before CREATOR
        // reads it back.
        parcel.setDataPosition(0);
        RemoteDeviceFile handed = RemoteDeviceFile.CREATOR.createFromParcel(parcel);
        assertEquals("2026-12-14", handed.getHeader_title());
        assertEquals("D3", handed.getEventType());
        // Equality and hash must both hold across the parcel, so a file rebuilt from a parcel
        // matches the same entry in a list or a hash-based collection.
        assertEquals(listed, handed);
        assertEquals(listed.hashCode(), handed.hashCode());
    }

    @Test
    public void dayHeaderIsNotTakenForAnEmptyListedFile() {
        RemoteDeviceFile empty = GsonUtils.listFromJson(LISTED, RemoteDeviceFile.class).get(0);
        // With size zero the file carries little besides its name and path, which leaves equals as
        // the only thing telling it apart from the bare header.
        empty.setSize(0);
        RemoteDeviceFile header = new RemoteDeviceFile();
        header.setHeader(true);
        List<RemoteDeviceFile> shown = new ArrayList<>(Arrays.asList(header, empty));
        // removeAll matches by equals, so the header is kept only if it is not equal to the empty
        // file.
        shown.removeAll(Collections.singletonList(empty));
        assertEquals(Collections.singletonList(header), shown);
    }
}
