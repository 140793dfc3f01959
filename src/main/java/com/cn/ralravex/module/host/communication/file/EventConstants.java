/*
 * Pairs each event choice with its two-character code. CriteriaEvent compares codes as exact
 * strings, so "0B" would not match "0b". Chosen codes appear in event_type separated by ':'.
 */
package com.cn.ralravex.module.host.communication.file;

/**
 * Event codes, the third "_" part of a recording's name.
 */
public enum EventConstants {
    IGNITION_ON("01"),
    IGNITION_OFF("02"),
    EXTERNAL_POWER_DISCONNECTED("03"),
    CRASH("04"),
    HARSH_ACCELERATION("05"),
    HARSH_BRAKING("06"),
    HARSH_TURNING("07"),
    OVER_SPEED("08"),
    ECALL_BUTTON_CLICK("0B"),
    ECALL_BUTTON_LONG_PRESSING("0C"),
    GEO_PEO_FENCE("0E"),
    PARKING_SAFEGUARD("0F"),
    EYE_CLOSE("D1"),
    YAWNING("D2"),
    DISTRACTION("D3"),
    SMOKING("D4"),
    PHONE_USE("D5"),
    DRIVER_ABNORMAL("D6"),
    IR_BLOCKING("D7"),
    SEATBELT_UNFASTENED("D8"),
    FCW("A1"),
    PCW("A2"),
    HMW("A3");

    public final String value;

    EventConstants(String value) {
        this.value = value;
    }
}
