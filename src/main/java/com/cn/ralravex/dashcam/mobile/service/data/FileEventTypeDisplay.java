/*
 * Maps the two-character event codes found in recording file names to English labels and to a
 * rounded-rectangle background drawable. eventTypeMap supplies the label. getEventResource picks
 * the drawable by checking the code against three severity lists in turn and falls back to gray.
 */
package com.cn.ralravex.dashcam.mobile.service.data;

import com.cn.ralravex.dashcam.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileEventTypeDisplay{
    public static final Map<String, String> eventTypeMap = new HashMap<>();

    public static final Map<String, Integer> eventTypeColor = new HashMap<>();

    static{
        // Keys are case-sensitive, so "0a" finds no label. Codes 00 to 0F are recording events, D
        // codes are driver-behaviour alerts, and A codes are collision and headway warnings.
        eventTypeMap.put("00", "Continuous");
        eventTypeMap.put("01", "Ignition ON");
        eventTypeMap.put("02", "Ignition OFF");
        eventTypeMap.put("03", "Power Disconnected");
        eventTypeMap.put("04", "Crash Detection");
        eventTypeMap.put("05", "Harsh Acceleration");
        eventTypeMap.put("06", "Harsh Braking");
        eventTypeMap.put("07", "Harsh Turning");
        eventTypeMap.put("08", "Over Speed Alarm");
        eventTypeMap.put("09", "Panic Event");
        eventTypeMap.put("0A", "Sos Alarm");
        eventTypeMap.put("0B", "Key-fob click(Short Video)");
        eventTypeMap.put("0C", "Key-fob long pressing(SOS)");
        eventTypeMap.put("0D", "Tow event");
        eventTypeMap.put("0E", "GEO-PEO-Fence");
        eventTypeMap.put("0F", "Parking Safeguard");

        eventTypeMap.put("D1", "Eyes Close");
        eventTypeMap.put("D2", "Yawning");
        eventTypeMap.put("D3", "Distraction");
        eventTypeMap.put("D4", "Smoking");
        eventTypeMap.put("D5", "Phone Use");
        eventTypeMap.put("D6", "Driver Abnormal");
        eventTypeMap.put("D7", "IR Blocking");
        eventTypeMap.put("D8", "Seatbelt Unfastened");

        eventTypeMap.put("A1", "Forward Collision Warning");
        eventTypeMap.put("A2", "Pedestrian Collision Warning");
        eventTypeMap.put("A3", "Headway Monitoring Warning");

    }

    /**
     * A code placed in several lists takes the first match in the order high, middle, alert; the
     * lists stay mutable and package-visible.
     */
    static List<String> EVENT_HIGH = new ArrayList<>();

    static List<String> EVENT_MIDDLE = new ArrayList<>();

    static List<String> EVENT_ALERT = new ArrayList<>();

    static{
        // "00" (Continuous) is in no list, so like any unknown code it gets the gray background.
        EVENT_HIGH.add("04");
        EVENT_HIGH.add("09");
        EVENT_HIGH.add("0A");
        EVENT_HIGH.add("0B");
        EVENT_HIGH.add("0C");
        EVENT_HIGH.add("0D");
        EVENT_HIGH.add("0E");
        EVENT_HIGH.add("0F");

        EVENT_MIDDLE.add("01");
        EVENT_MIDDLE.add("02");
        EVENT_MIDDLE.add("03");
        EVENT_MIDDLE.add("05");
        EVENT_MIDDLE.add("06");
        EVENT_MIDDLE.add("07");
        EVENT_MIDDLE.add("08");

        EVENT_ALERT.add("D1");
        EVENT_ALERT.add("D2");
        EVENT_ALERT.add("D3");
        EVENT_ALERT.add("D4");
        EVENT_ALERT.add("D5");
        EVENT_ALERT.add("D6");
        EVENT_ALERT.add("D7");
        EVENT_ALERT.add("D8");
        EVENT_ALERT.add("A1");
        EVENT_ALERT.add("A2");
        EVENT_ALERT.add("A3");
    }

    /**
     * Checks each list in turn; for example "06" misses EVENT_HIGH and matches EVENT_MIDDLE,
     * returning blue, while null or an unknown code falls through to gray.
     */
    public static int getEventResource(String eventType){
        if(EVENT_HIGH.contains(eventType)){
            return R.drawable.sp_rect_round_red;
        }else if(EVENT_MIDDLE.contains(eventType)){
            return R.drawable.sp_rect_round_blue;
        }else if(EVENT_ALERT.contains(eventType)){
            return R.drawable.sp_rect_round_orange;
        }else{
            return R.drawable.sp_rect_round_gray;
        }
    }
}
