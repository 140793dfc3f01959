package com.cn.ralravex.module.host.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The sizes the recording lists and players show beside each name. */
public class ConvertUtilsTest {

    @Test
    public void sizesTakeTheLargestUnitBelow1024WithOneDecimal() {
        assertEquals("1023.0B", ConvertUtils.byte2FitMemorySize(1023, 1));
        assertEquals("1.0KB", ConvertUtils.byte2FitMemorySize(1024, 1));
        assertEquals("1.5MB", ConvertUtils.byte2FitMemorySize(1572864, 1));
        assertEquals("2.0GB", ConvertUtils.byte2FitMemorySize(2L * 1024 * 1024 * 1024, 1));
    }
}
