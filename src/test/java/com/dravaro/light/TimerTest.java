/*
 * Opens TimerActivity from page 0's timer icon and drives both of its modes: timing (open and
 * close times) and countdown. Saving or starting sends a 0x11 frame with the mode at position 0,
 * and 0 there for stop. The timer field is set by openTimer, or by the manual lifecycle setup, and
 * is read by shown and pickTime, so one of those must run first.
 */
package com.dravaro.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dravaro.light.standin.Host;
import com.dravaro.light.standin.Light;
import com.dravaro.light.storage.DeviceStorage;
import com.dravaro.light.ui.TimerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

/** The timer screen, opened from the title bar, sets timing and countdown on the light. */
public class TimerTest extends AppTest {
    private TimerActivity timer;

    private void openTimer() {
        tap(view(0, R.id.iv_timer));
        timer = Host.follow(main, TimerActivity.class);
    }

    private String shown(int id) {
        return ((TextView) timer.findViewById(id)).getText().toString();
    }

    /**
     * Opens the time dialog from the given field, sets hour and minute, and confirms.
     */
    private void pickTime(int field, int hour, int min) {
        tap(timer.findViewById(field));
        TimePicker picker = dialog().findViewById(R.id.timePicker);
        picker.setHour(hour);
        picker.setMinute(min);
        tap(dialog().findViewById(R.id.tv_confirm));
    }

    @Test
    public void timingIsSavedToTheLightAndStopped() {
        openTimer();
        tap(timer.findViewById(R.id.btn_save));
        // Without a connection, save only toasts.
        assertEquals(text(R.string.timer_connect_device), toast());
        connect();
        // 12:00 equals the default closing time shown later (12:00 PM), so save is refused and
        // nothing is sent.
        pickTime(R.id.tv_opening_time, 12, 0);
        tap(timer.findViewById(R.id.btn_save));
        assertEquals(text(R.string.timer_msg_timing_can_not_equal), toast());
        assertTrue(light.frames.isEmpty());

        pickTime(R.id.tv_opening_time, 19, 45);
        // Times are shown in 12-hour form, so 19:45 reads 07:45 PM.
        assertEquals("07:45 PM", shown(R.id.tv_opening_time));
        assertEquals("12:00 PM", shown(R.id.tv_closing_time));
        tap(timer.findViewById(R.id.btn_save));
        Light.Frame frame = light.last();
        assertEquals(0x11, frame.cmd);
        // Mode 1 is at position 0. The year minus 2000 and the 1-based month are at positions 1
        // and 2, the opening hour and minute at 13 and 14, and the closing hour at 15.
        assertEquals(1, frame.at(0));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2000, frame.at(1));
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, frame.at(2));
        assertEquals(19, frame.at(13));
        assertEquals(45, frame.at(14));
        assertEquals(12, frame.at(15));
        assertEquals("Stop", shown(R.id.btn_save));
        // The active timer icon is shared across pages, so page 2 shows it too.
        assertEquals(R.drawable.timer_active, shows((ImageView) view(2, R.id.iv_timer)));

        // A second tap stops the timer: position 0 becomes 0 and the button reads Save again.
        tap(timer.findViewById(R.id.btn_save));
        assertEquals(0, light.last().at(0));
        assertEquals("Save", shown(R.id.btn_save));
        assertEquals(R.drawable.timer, shows((ImageView) view(0, R.id.iv_timer)));
    }

    @Test
    public void countdownStartsWithItsEndTimeTicksAndStops() {
        connect();
        openTimer();
        // The toggle's second option switches to countdown (mode 2) and swaps the layouts.
        tap(((View) timer.findViewById(R.id.toggle_timer)).findViewById(R.id.btn2));
        assertEquals(View.VISIBLE, timer.findViewById(R.id.ll_count_down).getVisibility());
        assertEquals(View.GONE, timer.findViewById(R.id.ll_timing).getVisibility());
        assertEquals(2, DeviceStorage.getInstance().getTimerInfo().mode);
        // A zero duration is refused with a toast.
        tap(timer.findViewById(R.id.btn_start));
        assertEquals(text(R.string.timer_msg_count_down_no_zero), toast());

        pickTime(R.id.tv_count_down_time, 1, 30);
        assertEquals("01:30", shown(R.id.tv_count_down_time));
        // The expected end is taken just before the tap, so a 2 s tolerance covers the gap.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MINUTE, 90);
        tap(timer.findViewById(R.id.btn_start));
        Light.Frame frame = light.last();
        assertEquals(2, frame.at(0));
        Calendar sent = Calendar.getInstance();
        // Positions 7 to 12 carry the end time, with the year offset by 2000 and a 1-based month.
        // Calendar needs month - 1.
        sent.set(2000 + frame.at(7), frame.at(8) - 1, frame.at(9), frame.at(10), frame.at(11), frame.at(12));
        assertEquals("end time is now + 1:30", end.getTimeInMillis(), sent.getTimeInMillis(), 2000);
        assertEquals("Stop", shown(R.id.btn_start));
        // Right after start, the remaining time reads 01:30:00 or a second or so less.
        assertTrue(shown(R.id.tv_remain), shown(R.id.tv_remain).matches("01:(29:5\\d|30:00)"));
        // After 61 s the display has ticked down into 01:28.
        Host.idle(61000);
        assertTrue(shown(R.id.tv_remain), shown(R.id.tv_remain).startsWith("01:28:"));

        tap(timer.findViewById(R.id.btn_start));
        assertEquals(0, light.last().at(0));
        assertEquals("Start", shown(R.id.btn_start));
    }

    @Test
    public void leavingTheScreenStopsTheCountdownTicking() {
        connect();
        tap(view(0, R.id.iv_timer));
        // Built through a controller so the test can run the screen's lifecycle to destroy.
        ActivityController<TimerActivity> screen = Robolectric.buildActivity(TimerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        timer = screen.get();
        tap(((View) timer.findViewById(R.id.toggle_timer)).findViewById(R.id.btn2));
        pickTime(R.id.tv_count_down_time, 0, 1);
        tap(timer.findViewById(R.id.btn_start));
        // After destroy, 3 s of clock time leave the remaining-time text unchanged.
        screen.pause().stop().destroy();
        String left = shown(R.id.tv_remain);
        Host.idle(3000);
        assertEquals(left, shown(R.id.tv_remain));
    }

    @Test
    public void remainingTimeCountsAcrossMidnight() {
        // Sets a countdown ending at 00:05 tomorrow and stores it before the screen opens, so the
        // screen starts from stored state.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 1);
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.MINUTE, 5);
        end.set(Calendar.SECOND, 0);
        DeviceStorage.TimerInfo info = DeviceStorage.getInstance().getTimerInfo();
        info.mode = 2;
        info.status = 2;
        info.count_down_time_year = (byte) (end.get(Calendar.YEAR) - 2000);
        info.count_down_time_month = (byte) end.get(Calendar.MONTH);
        info.count_down_time_day = (byte) end.get(Calendar.DAY_OF_MONTH);
        info.count_down_time_hour = 0;
        info.count_down_time_min = 5;
        info.count_down_time_sec = 0;
        DeviceStorage.getInstance().setTimerInfo(info);
        // Whole seconds left until the end. For example, at 23:00 it is 3900 s, which shows as
        // "01:05", so the display must count across the day change.
        long left = (end.getTimeInMillis() - System.currentTimeMillis()) / 1000;
        openTimer();
        String expected = String.format("%02d:%02d", left / 3600, left / 60 % 60);
        assertTrue(shown(R.id.tv_remain), shown(R.id.tv_remain).startsWith(expected));
    }
}
