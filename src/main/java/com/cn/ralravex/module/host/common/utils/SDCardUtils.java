/*
 * Lists the device's storage volumes as path and state pairs. getSDCardInfo asks StorageManager
 * and resolves each volume's directory through FIleUtils.getVolumeDirectory; getMountedSDCardPath
 * then filters that list by state.
 */
package com.cn.ralravex.module.host.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.cn.ralravex.dashcam.mobile.util.FIleUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SDCardUtils {
    private SDCardUtils() {
    }

    /**
     * The storage volumes, primary first. Falls back to the primary external storage when the
     * StorageManager lists none (or before API 24).
     */
    public static List<SDCardInfo> getSDCardInfo() {
        List<SDCardInfo> infos = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StorageManager sm = (StorageManager) Utils.getApp().getSystemService(Context.STORAGE_SERVICE);
            for (StorageVolume volume : sm.getStorageVolumes()) {
                // Volumes whose directory can't be resolved are skipped rather than listed with a
                // null path.
                File dir = FIleUtils.getVolumeDirectory(volume);
                if (dir != null) {
                    infos.add(new SDCardInfo(dir.getAbsolutePath(), volume.getState()));
                }
            }
        }
        // Ensures a non-empty result: the primary external storage is used when nothing was found.
        if (infos.isEmpty()) {
            infos.add(new SDCardInfo(Environment.getExternalStorageDirectory().getAbsolutePath(),
                    Environment.getExternalStorageState()));
        }
        return infos;
    }

    /**
     * Paths of the volumes that are mounted read-write.
     */
    public static List<String> getMountedSDCardPath() {
        List<String> paths = new ArrayList<>();
        for (SDCardInfo info : getSDCardInfo()) {
            // An exact match on MEDIA_MOUNTED, so read-only (MEDIA_MOUNTED_READ_ONLY), unmounted
            // and removed volumes drop out.
            if (Environment.MEDIA_MOUNTED.equals(info.getState())) {
                paths.add(info.getPath());
            }
        }
        return paths;
    }

    /**
     * A snapshot taken when getSDCardInfo ran; the state is not refreshed later.
     */
    public static class SDCardInfo {
        private final String path;
        private final String state;

        SDCardInfo(String path, String state) {
            this.path = path;
            this.state = state;
        }

        public String getPath() {
            return path;
        }

        public String getState() {
            return state;
        }
    }
}
