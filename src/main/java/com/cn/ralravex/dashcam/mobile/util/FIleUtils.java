/*
 * Finds the root directory of a storage volume, through the public API on Android 11 and above and
 * through reflection on older releases.
 */
package com.cn.ralravex.dashcam.mobile.util;

import android.os.Build;
import android.os.storage.StorageVolume;

import java.io.File;

public class FIleUtils {

    /**
     * The volume's root directory, or null when it cannot be read.
     */
    public static File getVolumeDirectory(StorageVolume volume) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return volume.getDirectory();
        }
        try {
            // Tries the hidden getPathFile first, then the path string; any reflection failure
            // moves on to the next step.
            return (File) StorageVolume.class.getMethod("getPathFile").invoke(volume);
        } catch (Exception e) {
            try {
                return new File((String) StorageVolume.class.getMethod("getPath").invoke(volume));
            } catch (Exception e1) {
                return null;
            }
        }
    }
}
