/*
 * Holds one calibration reply; the fields have no setters, so only reflection-based parsing such
 * as GsonUtils.fromJson fills them.
 */
package com.cn.ralravex.dashcam.mobile.service.data;

/**
 * Calibration answer: type "1" DSM / "2" ADAS; calibration 1 done, 2 not ready, other failed.
 */
public class DriverAssistantCalibration {
    private String type;
    private int calibration;

    public String getType() {
        return type;
    }

    public int getCalibration() {
        return calibration;
    }
}
