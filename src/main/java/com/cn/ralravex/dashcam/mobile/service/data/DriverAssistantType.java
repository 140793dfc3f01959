/*
 * Source-only annotation holding the string codes for the two driver-assistance kinds.
 */
package com.cn.ralravex.dashcam.mobile.service.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DriverAssistantType {
    String DSM = "1";
    String ADAS = "2";
}
