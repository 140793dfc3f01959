/*
 * parseMeet splits the drawer's event_type into event codes, and meetEvent keeps the recordings
 * whose third "_" part equals one of them exactly.
 */
package com.cn.ralravex.module.host.communication.file;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters recordings by event code (third "_" part of the name) against the drawer's event_type,
 * e.g. "04:::D1:" selects 04 and D1. Nothing selected means no filter.
 */
public class CriteriaEvent {

    public List<String> parseMeet(String event_type) {
        List<String> codes = new ArrayList<>();
        if (event_type != null) {
            // Splitting "04:::D1:" gives "04", "", "" and "D1", because split drops trailing
            // empties itself. The two empty parts are skipped here.
            for (String code : event_type.split(":")) {
                if (!TextUtils.isEmpty(code)) {
                    codes.add(code);
                }
            }
        }
        return codes;
    }

    public List<VideoFileInfo> meetEvent(List<VideoFileInfo> files, List<String> codes) {
        if (codes.isEmpty()) {
            return files;
        }
        List<VideoFileInfo> kept = new ArrayList<>();
        for (VideoFileInfo file : files) {
            String[] parts = file.getName().split("_");
            // Unlike CriteriaCamera, no extension is cut, since the third part lies between two
            // underscores.
            if (parts.length > 2 && codes.contains(parts[2])) {
                kept.add(file);
            }
        }
        return kept;
    }
}
