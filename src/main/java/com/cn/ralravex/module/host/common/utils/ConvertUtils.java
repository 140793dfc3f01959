/*
 * Turns byte counts into short strings with binary units.
 */
package com.cn.ralravex.module.host.common.utils;

import java.util.Locale;

public final class ConvertUtils {
    private ConvertUtils() {
    }

    /**
     * Formats a byte count in the largest fitting unit, e.g. 1572864 with precision 1 gives "1.5MB".
     */
    public static String byte2FitMemorySize(long byteSize, int precision) {
        // precision sets the number of decimals; for example, 2 builds "%.2f".
        String format = "%." + precision + "f";
        if (byteSize < 1024L) {
            // Locale.ROOT keeps the decimal point a dot. With precision 1, 1023 gives "1023.0B",
            // and negative counts also land here.
            return String.format(Locale.ROOT, format + "B", (double) byteSize);
        } else if (byteSize < 1024L * 1024) {
            return String.format(Locale.ROOT, format + "KB", byteSize / 1024d);
        } else if (byteSize < 1024L * 1024 * 1024) {
            return String.format(Locale.ROOT, format + "MB", byteSize / (1024d * 1024));
        }
        // Anything from 1024³ upwards stays in GB.
        return String.format(Locale.ROOT, format + "GB", byteSize / (1024d * 1024 * 1024));
    }
}
