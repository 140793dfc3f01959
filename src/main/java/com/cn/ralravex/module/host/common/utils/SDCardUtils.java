package com.cn.ralravex.module.host.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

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
                String path = getVolumePath(volume);
                if (path != null) {
                    infos.add(new SDCardInfo(path, volume.getState()));
                }
            }
        }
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
            if (Environment.MEDIA_MOUNTED.equals(info.getState())) {
                paths.add(info.getPath());
            }
        }
        return paths;
    }

    private static String getVolumePath(StorageVolume volume) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File dir = volume.getDirectory();
            return dir != null ? dir.getAbsolutePath() : null;
        }
        try {
            return (String) StorageVolume.class.getMethod("getPath").invoke(volume);
        } catch (Exception e) {
            return null;
        }
    }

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
