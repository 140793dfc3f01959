/*
 * parseMeet turns the drawer's camera_type into a list of indexes, and meetEvent keeps the
 * recordings whose name carries one of them. The list from the first call is the input to the
 * second.
 */
package com.cn.ralravex.module.host.communication.file;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters recordings by camera index (fourth "_" part of the name, without its extension) against
 * the drawer's camera_type: "1", "2" or "1^2". "" means no filter.
 */
public class CriteriaCamera {

    public List<String> parseMeet(String camera_type) {
        List<String> cameras = new ArrayList<>();
        if (camera_type != null) {
            // Empty parts are dropped, so null, "" or "^" all give an empty list, which meetEvent
            // treats as no filter.
            for (String camera : camera_type.split("\\^")) {
                if (!TextUtils.isEmpty(camera)) {
                    cameras.add(camera);
                }
            }
        }
        return cameras;
    }

    public List<VideoFileInfo> meetEvent(List<VideoFileInfo> files, List<String> cameras) {
        // The caller's own list comes back, not a copy.
        if (cameras.isEmpty()) {
            return files;
        }
        List<VideoFileInfo> kept = new ArrayList<>();
        for (VideoFileInfo file : files) {
            // For "20261210_081502_01_1.mp4" the fourth part is "1.mp4", which is cut at the first
            // dot to "1". A name with fewer than four parts is never kept.
            String[] parts = file.getName().split("_");
            if (parts.length > 3) {
                String camera = parts[3];
                int dot = camera.indexOf('.');
                if (dot >= 0) {
                    camera = camera.substring(0, dot);
                }
                if (cameras.contains(camera)) {
                    kept.add(file);
                }
            }
        }
        return kept;
    }
}
