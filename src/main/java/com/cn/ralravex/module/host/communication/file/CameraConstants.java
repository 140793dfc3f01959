/*
 * Pairs each camera choice with its index string. The combined value splits on "^" into both
 * single indexes, as CriteriaCamera.parseMeet does.
 */
package com.cn.ralravex.module.host.communication.file;

/**
 * Camera indexes, the fourth "_" part of a recording's name; "^" joins several.
 */
public enum CameraConstants {
    FRONT_FACING("1"),
    DRIVER_FACING("2"),
    FRONT_DRIVER_FACING("1^2");

    public final String value;

    CameraConstants(String value) {
        this.value = value;
    }
}
