/*
 * Builds log tags with one shared prefix so the app's logs can be filtered together.
 */
package com.cn.ralravex.dashcam.preview;

public class TAGUtils {

    /**
     * A log tag with the app's prefix, e.g. "Ralravex_LocalStorageActivity".
     */
    public static String getTag(String tag) {
        return "Ralravex_" + tag;
    }
}
