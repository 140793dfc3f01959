/*
 * Decides whether a path names a video by its file extension.
 */
package com.cn.ralravex.dashcam.mobile.util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaFile {
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList(
            "mp4", "m4v", "3gp", "3gpp", "3g2", "mkv", "avi", "mov", "ts", "webm", "wmv", "flv", "mpg", "mpeg");

    /**
     * By the path's extension, ignoring case.
     */
    public static boolean isVideoFileType(String path) {
        if (path == null) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name, so "/clips.v1/raw" has no
        // extension.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return false;
        }
        // Locale.ROOT keeps "AVI" from lowering to a dotless i in a Turkish locale.
        return VIDEO_EXTENSIONS.contains(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
