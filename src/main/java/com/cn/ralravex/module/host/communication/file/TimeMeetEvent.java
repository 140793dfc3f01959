/*
 * The constructor turns the drawer's yyyy-MM-dd bounds into yyyyMMdd strings once. meetName then
 * compares day folder names against them as plain strings. This orders correctly because both
 * sides are eight digits with the most significant first.
 */
package com.cn.ralravex.module.host.communication.file;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Tests yyyyMMdd day folders against the drawer's from/to dates. Both bounds are inclusive; an
 * empty (or unreadable) bound leaves that side open.
 */
public class TimeMeetEvent {
    /**
     * Format of the drawer's from/to fields. It holds no ':', which separates from and to.
     */
    public static final DateFormat INPUT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private final String from;
    private final String to;

    public TimeMeetEvent(String from, String to) {
        this.from = toDayName(from);
        this.to = toDayName(to);
    }

    /**
     * True when the folder's day lies in the range. A name that is not a day never matches a set
     * bound.
     */
    public boolean meetName(String dayFolder) {
        // With neither bound set, every name matches, even one that is not a day.
        if (from == null && to == null) {
            return true;
        }
        if (dayFolder == null || !dayFolder.matches("\\d{8}")) {
            return false;
        }
        // Example: from "2026-12-10" and to "2026-12-12" become "20261210" and "20261212". Folder
        // "20261212" passes because compareTo returns 0, and "20261213" fails.
        return (from == null || dayFolder.compareTo(from) >= 0)
                && (to == null || dayFolder.compareTo(to) <= 0);
    }

    // "2024-03-05" gives "20240305"; empty or unparsable gives null.
    private static String toDayName(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        try {
            // A copy, as SimpleDateFormat is not thread-safe and this runs on a worker.
            Date date = ((DateFormat) INPUT_DATE_FORMAT.clone()).parse(input.trim());
            return new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
