/*
 * Runs the right-hand filter drawer of a dashcam video list, where the user picks cameras, event
 * types and a date range. On construction it reads the last camera, event and time filters through
 * SPUtils, marks the matching chips as selected and wires the click handlers. The OK handler
 * rebuilds the three filter strings from the chips and date fields, passes them to the registered
 * FilterEvent, stores them and closes the drawer. The "all videos" handler clears the date and
 * event chips and reports empty filters instead. The quick-range chips and the two calendar icons
 * only fill the from/to fields, which OK reads later.
 */
package com.cn.ralravex.dashcam.mobile.filter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.view.DrawerTextView;
import com.cn.ralravex.module.host.common.utils.SPUtils;
import com.cn.ralravex.module.host.common.utils.ThreadUtils;
import com.cn.ralravex.module.host.communication.file.CameraConstants;
import com.cn.ralravex.module.host.communication.file.EventConstants;
import com.cn.ralravex.module.host.communication.file.TimeMeetEvent;

import java.util.Calendar;
import java.util.Date;

public class FilterDrawer {

    public static final String TAG = "FilterDrawer";
    private DrawerLayout drawer_layout;
    /**
     * Each event chip is bound to one EventConstants value in initChildViews. today and
     * _3_days_before are the two quick date-range chips.
     */
    private DrawerTextView front_facing, driver_facing,
            crash, over_speed, short_click, long_click, ignition_on, ignition_off,
            geo_fence, external_power_disconnected, harsh_acceleration, harsh_braking, harsh_turnning,
            parking_safeguard, dsm_distraction, dsm_yawning, dsm_eye_close, dsm_phone_use,
            dsm_smoking, dms_driver_abnormal, dms_ir_blocking, dms_seatbelt_unfastened,
            adas_fcw, adas_pcw, adas_hmw, today, _3_days_before;
    private TextView from_input, to_input, all_videos, ok;
    /**
     * The current filter strings are loaded from storage at construction and rebuilt by the OK and
     * all-videos handlers. The getters return them.
     */
    private String camera_type, event_type, time_type;
    /**
     * May stay null; both handlers check it before calling filter.
     */
    private FilterEvent filterEvent;
    private ImageView img_to, img_from;
    /**
     * Needed as the context for the DatePickerDialog.
     */
    private Activity activity;

    /**
     * initChildViews runs at once, so drawer_layout must already contain every id it looks up. A
     * missing id makes findViewById return null, and the next setEventType or setSelect call on it
     * throws.
     */
    public FilterDrawer(Activity context, DrawerLayout drawer_layout) {
        this.drawer_layout = drawer_layout;
        this.activity = context;
        initChildViews();
    }

    private void initChildViews() {
        // The defaults are the combined front-and-driver camera value and empty event and time
        // strings, so a first run selects both camera chips and no event chip. time_type is loaded
        // only for the getters and the log; no chip or date field is restored from it.
        camera_type = SPUtils.getInstance().getString("camera_type", CameraConstants.FRONT_DRIVER_FACING.value);
        event_type = SPUtils.getInstance().getString("event_type", "");
        time_type = SPUtils.getInstance().getString("time_type", "");

        // The close button waits 400 ms, via ThreadUtils, before closing the right drawer.
        drawer_layout.findViewById(R.id.drawer_close).setOnClickListener(drawer_close -> ThreadUtils.runOnUiThreadDelayed(() -> drawer_layout.closeDrawer(Gravity.RIGHT), 400L));
        front_facing = drawer_layout.findViewById(R.id.front_facing);
        driver_facing = drawer_layout.findViewById(R.id.driver_facing);
        // This must follow the two findViewById calls above, because setCameraType calls setSelect
        // on both camera views.
        setCameraType();
        crash = drawer_layout.findViewById(R.id.crash);
        // The value set on each chip is what ok_click later collects through getEventType.
        crash.setEventType(EventConstants.CRASH);
        over_speed = drawer_layout.findViewById(R.id.over_speed);
        over_speed.setEventType(EventConstants.OVER_SPEED);
        short_click = drawer_layout.findViewById(R.id.short_click);
        short_click.setEventType(EventConstants.ECALL_BUTTON_CLICK);
        long_click = drawer_layout.findViewById(R.id.long_click);
        long_click.setEventType(EventConstants.ECALL_BUTTON_LONG_PRESSING);
        ignition_on = drawer_layout.findViewById(R.id.ignition_on);
        ignition_on.setEventType(EventConstants.IGNITION_ON);
        ignition_off = drawer_layout.findViewById(R.id.ignition_off);
        ignition_off.setEventType(EventConstants.IGNITION_OFF);
        geo_fence = drawer_layout.findViewById(R.id.geo_fence);
        geo_fence.setEventType(EventConstants.GEO_PEO_FENCE);
        external_power_disconnected = drawer_layout.findViewById(R.id.external_power_disconnected);
        external_power_disconnected.setEventType(EventConstants.EXTERNAL_POWER_DISCONNECTED);
        harsh_acceleration = drawer_layout.findViewById(R.id.harsh_acceleration);
        harsh_acceleration.setEventType(EventConstants.HARSH_ACCELERATION);
        harsh_braking = drawer_layout.findViewById(R.id.harsh_braking);
        harsh_braking.setEventType(EventConstants.HARSH_BRAKING);
        harsh_turnning = drawer_layout.findViewById(R.id.harsh_turnning);
        harsh_turnning.setEventType(EventConstants.HARSH_TURNING);
        parking_safeguard = drawer_layout.findViewById(R.id.parking_safegurad);
        parking_safeguard.setEventType(EventConstants.PARKING_SAFEGUARD);
        dsm_distraction = drawer_layout.findViewById(R.id.distraction);
        dsm_distraction.setEventType(EventConstants.DISTRACTION);
        dsm_yawning = drawer_layout.findViewById(R.id.yawning);
        dsm_yawning.setEventType(EventConstants.YAWNING);
        dsm_eye_close = drawer_layout.findViewById(R.id.eye_close);
        dsm_eye_close.setEventType(EventConstants.EYE_CLOSE);
        dsm_phone_use = drawer_layout.findViewById(R.id.phone_use);
        dsm_phone_use.setEventType(EventConstants.PHONE_USE);
        dsm_smoking = drawer_layout.findViewById(R.id.smoking);
        dsm_smoking.setEventType(EventConstants.SMOKING);
        dms_driver_abnormal = drawer_layout.findViewById(R.id.driver_abnormal);
        dms_driver_abnormal.setEventType(EventConstants.DRIVER_ABNORMAL);
        dms_ir_blocking = drawer_layout.findViewById(R.id.ir_blocking);
        dms_ir_blocking.setEventType(EventConstants.IR_BLOCKING);
        dms_seatbelt_unfastened = drawer_layout.findViewById(R.id.seatbelt_unfastened);
        dms_seatbelt_unfastened.setEventType(EventConstants.SEATBELT_UNFASTENED);
        adas_fcw = drawer_layout.findViewById(R.id.adas_fcw);
        adas_fcw.setEventType(EventConstants.FCW);
        adas_pcw = drawer_layout.findViewById(R.id.adas_pcw);
        adas_pcw.setEventType(EventConstants.PCW);
        adas_hmw = drawer_layout.findViewById(R.id.adas_hmw);
        adas_hmw.setEventType(EventConstants.HMW);
        // This runs only after every event chip has been looked up, because it may call setSelect
        // on any of them.
        setEventType();

        today = drawer_layout.findViewById(R.id.today);
        _3_days_before = drawer_layout.findViewById(R.id._3_days_before);
        // The link is set in both directions, so each chip knows the other. Both chips then share
        // onClickType, which fills the date fields.
        today.setMutuallyExclusive(_3_days_before);
        _3_days_before.setMutuallyExclusive(today);
        _3_days_before.setClickType(onClickType);
        today.setClickType(onClickType);

        from_input = drawer_layout.findViewById(R.id.from_input);
        to_input = drawer_layout.findViewById(R.id.to_input);

        all_videos = drawer_layout.findViewById(R.id.all_videos);
        all_videos.setOnClickListener(all_click);
        ok = drawer_layout.findViewById(R.id.ok);
        ok.setOnClickListener(ok_click);

        img_to = drawer_layout.findViewById(R.id.img_to);
        img_from = drawer_layout.findViewById(R.id.img_from);

        // Both calendar icons open a picker that starts at today's date and writes the chosen date
        // into their own field. The callers pass 0 as the theme id.
        img_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(activity, 0, to_input, Calendar.getInstance());
            }
        });
        img_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(activity, 0, from_input, Calendar.getInstance());
            }
        });

        // Routine state is logged at error level here and in both handlers.
        Log.e(TAG, "initChildViews camera_type=" + camera_type
                + " event_type=" + event_type
                + " time_type=" + time_type);
    }

    /**
     * Restores event chips from the stored string by substring tests, so the order inside the
     * string does not matter. It only ever selects a chip and never deselects one, so an unmatched
     * chip keeps whatever state it already had.
     */
    private void setEventType() {
        if (event_type.contains(EventConstants.IGNITION_ON.value)) {
            ignition_on.setSelect(true);
        }
        if (event_type.contains(EventConstants.IGNITION_OFF.value)) {
            ignition_off.setSelect(true);
        }
        if (event_type.contains(EventConstants.EXTERNAL_POWER_DISCONNECTED.value)) {
            external_power_disconnected.setSelect(true);
        }
        if (event_type.contains(EventConstants.CRASH.value)) {
            crash.setSelect(true);
        }
        if (event_type.contains(EventConstants.HARSH_ACCELERATION.value)) {
            harsh_acceleration.setSelect(true);
        }
        if (event_type.contains(EventConstants.HARSH_BRAKING.value)) {
            harsh_braking.setSelect(true);
        }
        if (event_type.contains(EventConstants.HARSH_TURNING.value)) {
            harsh_turnning.setSelect(true);
        }
        if (event_type.contains(EventConstants.PARKING_SAFEGUARD.value)) {
            parking_safeguard.setSelect(true);
        }
        if (event_type.contains(EventConstants.OVER_SPEED.value)) {
            over_speed.setSelect(true);
        }
        if (event_type.contains(EventConstants.ECALL_BUTTON_CLICK.value)) {
            short_click.setSelect(true);
        }
        if (event_type.contains(EventConstants.ECALL_BUTTON_LONG_PRESSING.value)) {
            long_click.setSelect(true);
        }
        if (event_type.contains(EventConstants.DISTRACTION.value)) {
            dsm_distraction.setSelect(true);
        }
        if (event_type.contains(EventConstants.YAWNING.value)) {
            dsm_yawning.setSelect(true);
        }
        if (event_type.contains(EventConstants.EYE_CLOSE.value)) {
            dsm_eye_close.setSelect(true);
        }
        if (event_type.contains(EventConstants.PHONE_USE.value)) {
            dsm_phone_use.setSelect(true);
        }
        if (event_type.contains(EventConstants.SMOKING.value)) {
            dsm_smoking.setSelect(true);
        }
        if (event_type.contains(EventConstants.DRIVER_ABNORMAL.value)) {
            dms_driver_abnormal.setSelect(true);
        }
        if (event_type.contains(EventConstants.IR_BLOCKING.value)) {
            dms_ir_blocking.setSelect(true);
        }
        if (event_type.contains(EventConstants.SEATBELT_UNFASTENED.value)) {
            dms_seatbelt_unfastened.setSelect(true);
        }
        if (event_type.contains(EventConstants.FCW.value)) {
            adas_fcw.setSelect(true);
        }
        if (event_type.contains(EventConstants.PCW.value)) {
            adas_pcw.setSelect(true);
        }
        if (event_type.contains(EventConstants.HMW.value)) {
            adas_hmw.setSelect(true);
        }
        if (event_type.contains(EventConstants.GEO_PEO_FENCE.value)) {
            geo_fence.setSelect(true);
        }
    }

    /**
     * The combined value selects both camera chips, and each single value selects its own chip.
     * Any other string selects none, including the empty string that OK stores when neither chip
     * is selected.
     */
    private void setCameraType() {
        if (TextUtils.equals(camera_type, CameraConstants.FRONT_DRIVER_FACING.value)) {
            front_facing.setSelect(true);
            driver_facing.setSelect(true);
        } else if (TextUtils.equals(camera_type, CameraConstants.DRIVER_FACING.value)) {
            driver_facing.setSelect(true);
        } else if (TextUtils.equals(camera_type, CameraConstants.FRONT_FACING.value)) {
            front_facing.setSelect(true);
        }
    }

    /**
     * Clears the two date chips and all 23 event chips, but leaves the camera chips and the
     * from/to text as they are. Stores the combined camera value with empty event and time
     * strings, which match the startup defaults.
     */
    private final View.OnClickListener all_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            today.setSelect(false);
            _3_days_before.setSelect(false);

            crash.setSelect(false);
            over_speed.setSelect(false);
            short_click.setSelect(false);
            long_click.setSelect(false);
            ignition_on.setSelect(false);
            ignition_off.setSelect(false);
            geo_fence.setSelect(false);
            external_power_disconnected.setSelect(false);
            harsh_acceleration.setSelect(false);
            harsh_braking.setSelect(false);
            harsh_turnning.setSelect(false);
            parking_safeguard.setSelect(false);
            dsm_distraction.setSelect(false);
            dsm_yawning.setSelect(false);
            dsm_eye_close.setSelect(false);
            dsm_phone_use.setSelect(false);
            dsm_smoking.setSelect(false);
            dms_driver_abnormal.setSelect(false);
            dms_ir_blocking.setSelect(false);
            dms_seatbelt_unfastened.setSelect(false);
            adas_fcw.setSelect(false);
            adas_pcw.setSelect(false);
            adas_hmw.setSelect(false);

            // filter is called before the fields are reset. During this callback the getters still
            // return the previous filter strings.
            if (filterEvent != null) filterEvent.filter("", "", "");

            event_type = "";
            camera_type = CameraConstants.FRONT_DRIVER_FACING.value;
            time_type = "";
            SPUtils.getInstance().put("camera_type", camera_type);
            SPUtils.getInstance().put("event_type", event_type);
            SPUtils.getInstance().put("time_type", time_type);
            drawer_layout.closeDrawer(Gravity.RIGHT);
            Log.e(TAG, "all_click camera_type=" + camera_type
                    + " event_type=" + event_type
                    + " time_type=" + time_type);
        }
    };

    /**
     * Shared by both quick-range chips. The range ends at the current moment. "today" starts one
     * day back, and "3 days before" starts three days back. For example, on the 10th the ranges
     * are 9th–10th and 7th–10th.
     */
    private final DrawerTextView.OnClickType onClickType = new DrawerTextView.OnClickType() {
        @Override
        public void onTypeClick(View view) {
            String startTime, endTime;
            // The end of both quick ranges is the current moment, formatted with the same
            // INPUT_DATE_FORMAT that the date picker uses.
            endTime = TimeMeetEvent.INPUT_DATE_FORMAT.format(new Date());

            Calendar calendar_before = Calendar.getInstance();
            calendar_before.setTime(new Date());
            calendar_before.add(Calendar.DATE, -1);
            startTime = TimeMeetEvent.INPUT_DATE_FORMAT.format(calendar_before.getTime());

            // Steps back from the already shifted calendar, so the total offset is -3 days.
            calendar_before.add(Calendar.DATE, -2);
            String startTime_3 = TimeMeetEvent.INPUT_DATE_FORMAT.format(calendar_before.getTime());
            // Both start dates are computed on every click, and the identity of the clicked view
            // decides which one is written. A click from any other view leaves both fields
            // unchanged.
            if (view == today) {
                from_input.setText(startTime);
                to_input.setText(endTime);
            }
            if (view == _3_days_before) {
                from_input.setText(startTime_3);
                to_input.setText(endTime);
            }
        }
    };

    /**
     * Rebuilds all three filter strings from the current widget state. They are assigned before
     * filter is called, so the getters see the new values during the callback.
     */
    private final View.OnClickListener ok_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Resetting first keeps the += concatenations below from appending to the previous
            // filter.
            camera_type = "";
            event_type = "";
            time_type = "";

            front_facing = drawer_layout.findViewById(R.id.front_facing);
            driver_facing = drawer_layout.findViewById(R.id.driver_facing);
            // Both chips selected gives the single combined constant. Only one selected gives that
            // camera's value. Neither selected leaves camera_type as "".
            if (front_facing.isSelect() && driver_facing.isSelect()){
                camera_type = CameraConstants.FRONT_DRIVER_FACING.value;
            } else {
                camera_type += driver_facing.isSelect() ? CameraConstants.DRIVER_FACING.value : "";
                camera_type += front_facing.isSelect() ? CameraConstants.FRONT_FACING.value : "";
            }
            // event_type is the concatenation, with no separator and in this fixed order, of
            // whatever each chip returns. setEventType later reads it back with contains checks.
            event_type += crash.getEventType();
            event_type += over_speed.getEventType();
            event_type += short_click.getEventType();
            event_type += long_click.getEventType();
            event_type += ignition_on.getEventType();
            event_type += ignition_off.getEventType();
            event_type += geo_fence.getEventType();
            event_type += external_power_disconnected.getEventType();
            event_type += harsh_acceleration.getEventType();
            event_type += harsh_braking.getEventType();
            event_type += harsh_turnning.getEventType();
            event_type += parking_safeguard.getEventType();
            event_type += dsm_distraction.getEventType();
            event_type += dsm_yawning.getEventType();
            event_type += dsm_eye_close.getEventType();
            event_type += dsm_phone_use.getEventType();
            event_type += dsm_smoking.getEventType();
            event_type += dms_driver_abnormal.getEventType();
            event_type += dms_ir_blocking.getEventType();
            event_type += dms_seatbelt_unfastened.getEventType();
            event_type += adas_fcw.getEventType();
            event_type += adas_pcw.getEventType();
            event_type += adas_hmw.getEventType();

            // time_type is always "from:to". For example, fields "A" and "B" give "A:B", and two
            // empty fields give just ":".
            time_type += from_input.getText().toString();
            time_type += ":";
            time_type += to_input.getText().toString();

            // The arguments follow the FilterEvent order: time, then event, then camera.
            if (filterEvent != null) filterEvent.filter(time_type, event_type, camera_type);
            // The stored values are what initChildViews reads the next time a FilterDrawer is
            // constructed.
            SPUtils.getInstance().put("camera_type", camera_type);
            SPUtils.getInstance().put("event_type", event_type);
            SPUtils.getInstance().put("time_type", time_type);
            drawer_layout.closeDrawer(Gravity.RIGHT);

            Log.e(TAG, "ok_click camera_type=" + camera_type
                    + " event_type=" + event_type
                    + " time_type=" + time_type);
        }
    };

    /**
     * In this mode the user cannot swipe the drawer open, but open() can still open it from code.
     */
    public void locked_closed() {
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlocked() {
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Opens the right-hand drawer, the same side that the close button and both handlers close.
     */
    public void open() {
        drawer_layout.openDrawer(Gravity.RIGHT);
    }

    /**
     * Passing null turns off the callback; the handlers then only store the strings and close the
     * drawer.
     */
    public void setFilterEvent(FilterEvent filterEvent) {
        this.filterEvent = filterEvent;
    }

    public String getCamera_type() {
        return camera_type;
    }

    /**
     * This and the other two setters change only the field. They do not touch the chips or
     * storage, and the next OK or all-videos click overwrites them.
     */
    public void setCamera_type(String camera_type) {
        this.camera_type = camera_type;
    }

    public String getEvent_type() {
        return event_type;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public String getTime_type() {
        return time_type;
    }

    public void setTime_type(String time_type) {
        this.time_type = time_type;
    }

    /**
     * calendar supplies only the initial year, month and day shown. The picked date is written
     * into tvTime as formatted text and is not returned.
     */
    public void showDatePickerDialog(Activity activity, int themeResId, final TextView tvTime, Calendar calendar) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, themeResId, new DatePickerDialog.OnDateSetListener() {

            private String times;

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The calendar starts at the current moment and only year, month and day are
                // replaced, so the time of day is kept. The format used is INPUT_DATE_FORMAT, so
                // the text matches the quick-range chips.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DATE, dayOfMonth);

                times = TimeMeetEvent.INPUT_DATE_FORMAT.format(calendar.getTime());
                tvTime.setText(times);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    /**
     * Receives the filter chosen in the drawer. OK sends the built strings and "all videos" sends
     * three empty strings.
     */
    public interface FilterEvent{
        public void filter(String time_type, String event_type, String camera_type);
    }
}
