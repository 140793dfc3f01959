/*
 * Gives the filters only the file's name, which they split on "_".
 */
package com.cn.ralravex.module.host.communication.file;

/**
 * A recording listed by the app, local or on the camera. Names look like yyyyMMdd_HHmmss_EE_C.mp4.
 */
public interface VideoFileInfo {
    String getName();
}
