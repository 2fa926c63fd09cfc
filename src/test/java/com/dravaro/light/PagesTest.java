/*
 * Drives the three colour pages (indices 0 to 2 for view(page, id)) with synthetic touches and
 * taps, then checks both the widgets and the frames recorded in light.frames. touch dispatches one
 * MotionEvent at the view's mid-height. at turns a 0 to 255 value into an x position inside the
 * seek bar's padding. drag chains them into a down, move and up gesture with 100 ms of idle time
 * between steps. frames filters the recorded frames by command byte. powerOn connects, powers the
 * light on and clears the recorded frames, so later counts and light.last() only reflect what the
 * test body caused.
 */
package com.dravaro.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravaro.light.standin.Host;
import com.dravaro.light.standin.Light;
import com.dravaro.light.storage.DeviceStorage;
import com.skydoves.colorpickerview.ColorPickerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Power, channel, RGB, presets, multi-colour and WW pages, read at the light. */
public class PagesTest extends AppTest {

    /**
     * Down time and event time are the same instant, and y is half the view's height, so the event
     * always lands inside the view whatever x is.
     */
    private void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    /**
     * Assumes a 0 to 255 range. For example, width 300 with 10 px padding on each side gives a 280
     * px track, so value 128 maps to 10 + 280 * 128 / 255 ≈ 150.5. Dividing by 255f keeps the
     * fraction instead of truncating small values to 0.
     */
    private float at(SeekBar bar, int value) {
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        return bar.getPaddingLeft() + width * value / 255f;
    }

    /** Drags the slider through the values, 100 ms apart, and lets go. */
    private void drag(SeekBar bar, int... values) {
        // The press starts at the current thumb position so the bar does not jump before the first
        // move.
        touch(bar, MotionEvent.ACTION_DOWN, at(bar, bar.getProgress()));
        for (int value : values) {
            touch(bar, MotionEvent.ACTION_MOVE, at(bar, value));
            // With 100 ms between moves, five values span about 500 ms of clock time, which the
            // slider throttling test depends on.
            Host.idle(100);
        }
        // Releases at the last value given. An empty values array would index -1 and throw.
        touch(bar, MotionEvent.ACTION_UP, at(bar, values[values.length - 1]));
        Host.idle(100);
    }

    /**
     * Keeps the recorded order, so get(0) is the earliest frame with that command.
     */
    private List<Light.Frame> frames(int cmd) {
        List<Light.Frame> found = new ArrayList<>();
        for (Light.Frame frame : light.frames) {
            if (frame.cmd == cmd) {
                found.add(frame);
            }
        }
        return found;
    }

    private void powerOn() {
        connect();
        tap(view(0, R.id.iv_power));
        // Drops the connect and power-on frames so that frame counts start from zero.
        light.frames.clear();
    }

    /**
     * Switches pages by posting a mode-change event on the default EventBus with the page index as
     * a byte. It then idles so the page is shown before its views are read.
     */
    private void show(int page) {
        com.dravaro.light.event.OnModeChangeEvent event = new com.dravaro.light.event.OnModeChangeEvent((byte) page);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
        Host.idle(100);
    }

    @Test
    public void powerButtonTogglesTheLightAndTheMaskAndIsKept() throws Exception {
        // Before power-on the mask covers the page.
        connect();
        assertEquals(View.VISIBLE, view(0, R.id.ll_mask).getVisibility());
        tap(view(0, R.id.iv_power));
        // Power-on is command 0x12 with 0x11 at position 0; the later power-off expects 0x10 at
        // the same position.
        assertEquals(0x12, light.last().cmd);
        assertEquals(0x11, light.last().at(0));
        // Power state is shared, so every one of the three pages hides its mask and shows the on
        // icon.
        for (int page = 0; page < 3; page++) {
            assertEquals(View.GONE, view(page, R.id.ll_mask).getVisibility());
            assertEquals(R.drawable.power_on, shows((ImageView) view(page, R.id.iv_power)));
        }
        // A new process and a new main screen act as a restart; the mask staying gone shows the
        // power state was kept.
        Host.newProcess();
        main = Host.start();
        Host.idle(6000);
        assertEquals(View.GONE, view(0, R.id.ll_mask).getVisibility());
        tapDeviceRow();
        Host.idle(1000);
        tap(view(0, R.id.iv_power));
        assertEquals(0x10, light.last().at(0));
        // Powering off from page 0 brings the mask back on page 1 as well.
        assertEquals(View.VISIBLE, view(1, R.id.ll_mask).getVisibility());
    }

    @Test
    public void channelButtonCyclesAndTheMultiColourPageFollows() {
        // The channel starts at 1, and each tap cycles 1, 2, 0, 1, as the drawables show.
        ImageView channel = view(0, R.id.iv_channel);
        assertEquals(R.drawable.channel1, shows(channel));
        tap(channel);
        assertEquals(R.drawable.channel2, shows(channel));
        // The multi-colour page's button follows page 0's, and the channel is stored in the
        // multi-colour mode info too.
        assertEquals(R.drawable.channel2, shows((ImageView) view(1, R.id.iv_channel)));
        assertEquals(2, DeviceStorage.getInstance().getRbgMCModeInfo().channel);
        tap(channel);
        assertEquals(R.drawable.channel0, shows(channel));
        // Tapping page 1's button moves page 0's back to channel 1, so the channel is shared both
        // ways and stored for the RGB mode.
        tap(view(1, R.id.iv_channel));
        assertEquals(R.drawable.channel1, shows(channel));
        assertEquals(1, DeviceStorage.getInstance().getRGBModeInfo().channel);
    }

    @Test
    public void rgbSliderSendsAtMostEvery300msAndAFinalFrameOnRelease() {
        powerOn();
        SeekBar red = view(0, R.id.sb_red);
        // Five moves from a low value up to 200, 100 ms apart, then release.
        drag(red, 40, 80, 120, 160, 200);
        List<Light.Frame> rgb = frames(1);
        // Only two RGB frames are expected: the first live one, sent while red is still below 100,
        // and the one sent on release.
        assertEquals("the first live frame, then none within 300 ms, then the final one", 2, rgb.size());
        assertTrue(rgb.get(0).at(5) < 100);
        Light.Frame last = rgb.get(1);
        assertEquals(1, last.at(2));
        // The release frame carries channel 1 at position 2 and the final red progress at position
        // 5.
        assertEquals(red.getProgress(), last.at(5));
        assertTrue(red.getProgress() > 150);
        assertEquals(String.valueOf(red.getProgress()), ((TextView) view(0, R.id.tv_red)).getText().toString());
    }

    @Test
    public void rgbFButtonsSetTheEffectAndWhichControlsWork() {
        powerOn();
        // F1 is the default effect, and the speed bar is disabled under it.
        assertFalse("F1 has no speed", view(0, R.id.sb_speed).isEnabled());
        // F3 is sent at position 1. It disables red and the colour button but enables speed.
        tap(view(0, R.id.btn_f3));
        assertEquals(3, light.last().at(1));
        assertFalse(view(0, R.id.sb_red).isEnabled());
        assertFalse(view(0, R.id.btn_color).isEnabled());
        assertTrue(view(0, R.id.sb_speed).isEnabled());
        // F5 re-enables red, disables brightness and is stored as the RGB mode's f.
        tap(view(0, R.id.btn_f5));
        assertTrue(view(0, R.id.sb_red).isEnabled());
        assertFalse(view(0, R.id.sb_bright).isEnabled());
        assertEquals(5, DeviceStorage.getInstance().getRGBModeInfo().f);
    }

    @Test
    public void rgbOnOffSendChannelActions() {
        powerOn();
        // On is sent as 0x21 at position 0 and confirmed with the success toast.
        tap(view(0, R.id.btn_on));
        assertEquals(0x21, light.last().at(0));
        assertEquals(text(R.string.success), toast());
        // The channel changes before Off, so the off frame (0x30) is sent after the channel
        // switch.
        tap(view(0, R.id.iv_channel));
        tap(view(0, R.id.btn_off));
        assertEquals(0x30, light.last().at(0));
    }

    @Test
    public void colourPopupMovesSlidersAndSends() {
        powerOn();
        ((SeekBar) view(0, R.id.sb_red)).setProgress(255);
        tap(view(0, R.id.btn_color));
        // The wheel lives in a dialog opened by the colour button.
        ColorPickerView picker = dialog().findViewById(R.id.colorPickerView);
        // What the wheel does when touched at a colour.
        picker.setPureColor(Color.rgb(10, 200, 30));
        // Passing true fires the listener as a user touch, so the page updates its sliders and
        // sends.
        picker.fireColorListener(Color.rgb(10, 200, 30), true);
        Host.idle(100);
        int green = ((SeekBar) view(0, R.id.sb_green)).getProgress();
        // Green is only required to be high, and the frame's position 6 must equal whatever the
        // slider settled on.
        assertTrue(green > 150);
        assertEquals(green, light.last().at(6));
        // The brightness bar, then a drag on the wheel, let go.
        View brightness = ((android.view.ViewGroup) picker.getParent()).getChildAt(1);
        touch(brightness, MotionEvent.ACTION_DOWN, brightness.getWidth() * 0.8f);
        touch(brightness, MotionEvent.ACTION_UP, brightness.getWidth() * 0.6f);
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() * 0.3f);
        touch(picker, MotionEvent.ACTION_MOVE, picker.getWidth() * 0.4f);
        touch(picker, MotionEvent.ACTION_UP, picker.getWidth() * 0.5f);
        Host.idle(100);
        // The hex label in the dialog is the colour actually chosen after the gestures. The blue
        // slider and the RGB bytes at positions 5 to 7 of the last frame must match it. Both sides
        // are masked to 24 bits so alpha is ignored.
        int shown = Color.parseColor(((TextView) dialog().findViewById(R.id.colorHex)).getText().toString());
        assertEquals(Color.blue(shown), ((SeekBar) view(0, R.id.sb_blue)).getProgress());
        assertEquals("the frame on release is the colour shown", Integer.toHexString(shown & 0xFFFFFF),
                Integer.toHexString(Color.rgb(light.last().at(5), light.last().at(6), light.last().at(7)) & 0xFFFFFF));
    }

    /**
     * Saves 77 into slot 2 through the save dialog, then checks three things: empty slot 1 toasts,
     * loading slot 2 restores 77 after the bar was moved to 5, and after a channel change slot 2
     * toasts once more because that channel has no data.
     */
    private void presetsRoundTrip(int page, int slider) {
        show(page);
        SeekBar bar = view(page, slider);
        bar.setProgress(77);
        tap(view(page, R.id.btn_save));
        tap(dialog().findViewById(R.id.ll_preset2));
        tap(dialog().findViewById(R.id.tv_save));
        tap(view(page, R.id.btn_preset1));
        assertEquals(text(R.string.msg_no_preset_data), toast());
        bar.setProgress(5);
        tap(view(page, R.id.btn_preset2));
        assertEquals(77, bar.getProgress());
        tap(view(page, R.id.iv_channel));
        // Toasts are counted rather than compared by text, so this only checks that a toast
        // appeared.
        int toasts = ShadowToast.shownToastCount();
        tap(view(page, R.id.btn_preset2));
        assertEquals("presets are kept per channel", toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void presetsAreSavedAndLoadedPerChannelOnAllThreePages() {
        powerOn();
        // F2 enables the speed bar, and dragging to the top reaches its max whatever that max is.
        tap(view(0, R.id.btn_f2));
        SeekBar speed = view(0, R.id.sb_speed);
        drag(speed, 255);
        assertEquals(speed.getMax(), speed.getProgress());
        presetsRoundTrip(0, R.id.sb_bright);
        // After page 0's round trip, the last frame carries the restored 77 at position 4.
        assertEquals(77, light.last().at(4));
        presetsRoundTrip(1, R.id.sb_bright);
        presetsRoundTrip(2, R.id.sb_ww_bright);
        // The WW page keeps blue and colour temperature apart and sends both frames on load.
        SeekBar blue = view(2, R.id.sb_blue);
        SeekBar temperature = view(2, R.id.sb_ww_color_temperature);
        blue.setProgress(33);
        temperature.setProgress(99);
        tap(view(2, R.id.btn_save));
        tap(dialog().findViewById(R.id.ll_preset1));
        tap(dialog().findViewById(R.id.tv_save));
        blue.setProgress(200);
        temperature.setProgress(10);
        // Clearing here makes get(0) of each command the frame sent by loading the preset.
        light.frames.clear();
        tap(view(2, R.id.btn_preset1));
        assertEquals(33, blue.getProgress());
        assertEquals(99, temperature.getProgress());
        // Blue travels in an RGB frame (command 1, position 7), and colour temperature in a
        // command 2 frame at position 2.
        assertEquals(33, frames(1).get(0).at(7));
        assertEquals(99, frames(2).get(0).at(2));
    }

    @Test
    public void multiColourPageSendsItsColoursOnActivateAndStopsOnCancel() {
        powerOn();
        show(1);
        // The button's text is the number of colours in use. Going from 3 to 2 hides the third
        // colour's card.
        Button count = view(1, R.id.btn_color_switch);
        assertEquals("3", count.getText().toString());
        tap(count);
        assertEquals("2", count.getText().toString());
        assertEquals(View.GONE, view(1, R.id.card_color_value3).getVisibility());
        tap(view(1, R.id.btn_color2));
        assertEquals("slot 2 starts green", 255, ((SeekBar) view(1, R.id.sb_green)).getProgress());
        // Dragging red edits slot 2 only, so its swatch becomes red, 255 green and 0 blue.
        drag(view(1, R.id.sb_red), 100);
        int red = ((SeekBar) view(1, R.id.sb_red)).getProgress();
        assertEquals(Color.rgb(red, 255, 0), ((ColorDrawable) view(1, R.id.btn_color_value2).getBackground()).getColor());
        // The second button of the f toggle selects f 9, which disables brightness.
        tap(view(1, R.id.toggle_f).findViewById(R.id.btn2));
        assertFalse("f 9 has no brightness", view(1, R.id.sb_bright).isEnabled());
        // powerOn cleared the frames, and editing on this page sends nothing until Activate.
        assertTrue("nothing is sent before Activate", light.frames.isEmpty());

        // The frame holds f at position 1 and the colour count at position 2. Colours follow from
        // position 5, three bytes each, so slot 2's red and green sit at positions 8 and 9.
        tap(view(1, R.id.btn_activate));
        Light.Frame frame = light.last();
        assertEquals(1, frame.cmd);
        assertEquals(9, frame.at(1));
        assertEquals(2, frame.at(2));
        assertEquals(255, frame.at(5));
        assertEquals(red, frame.at(8));
        assertEquals(255, frame.at(9));
        // Cancel sends f 0 to the light, but the stored multi-colour f stays 9.
        tap(view(1, R.id.btn_cancel));
        assertEquals(0, light.last().at(1));
        assertEquals(9, DeviceStorage.getInstance().getRbgMCModeInfo().f);
    }

    @Test
    public void wwPageSendsWwAndRgbFramesAndFollowsItsRules() throws Exception {
        powerOn();
        show(2);
        SeekBar temperature = view(2, R.id.sb_ww_color_temperature);
        // Temperature is sent in a command 2 frame at position 2, and red in a command 1 frame at
        // position 5.
        drag(temperature, 100);
        assertEquals(2, light.last().cmd);
        assertEquals(temperature.getProgress(), light.last().at(2));
        drag(view(2, R.id.sb_red), 60);
        assertEquals(1, light.last().cmd);
        assertEquals(((SeekBar) view(2, R.id.sb_red)).getProgress(), light.last().at(5));

        // The ww toggle's second option is disabled under F1.
        View ww2 = view(2, R.id.toggle_ww).findViewById(R.id.btn2);
        assertFalse("F1 allows only ww 1", ww2.isEnabled());
        // On this page f is still sent in an RGB frame, at position 1.
        tap(view(2, R.id.btn_f5));
        List<Light.Frame> rgb = frames(1);
        assertEquals("f goes to the light in an RGB frame", 5, rgb.get(rgb.size() - 1).at(1));
        // ww 2 is sent in a command 2 frame at position 1. Combined with F5, it disables WW
        // brightness.
        tap(ww2);
        assertEquals(2, light.last().cmd);
        assertEquals(2, light.last().at(1));
        assertFalse("F5 with ww 2 has no WW brightness", view(2, R.id.sb_ww_bright).isEnabled());
        // Going back to F1 forces ww back to 1 in storage and re-enables WW brightness.
        tap(view(2, R.id.btn_f1));
        assertEquals(1, DeviceStorage.getInstance().getWwModeInfo().ww);
        assertTrue(view(2, R.id.sb_ww_bright).isEnabled());

        // This page's on and off use 0x51 and 0x50 at position 0, unlike the RGB page's 0x21 and
        // 0x30.
        tap(view(2, R.id.btn_on));
        assertEquals(0x51, light.last().at(0));
        tap(view(2, R.id.btn_off));
        assertEquals(0x50, light.last().at(0));

        tap(view(2, R.id.btn_color));
        ColorPickerView picker = dialog().findViewById(R.id.color_picker);
        // The 300 ms between live frames is read from the real clock.
        Thread.sleep(300);
        picker.setPureColor(Color.rgb(12, 34, 56));
        picker.fireColorListener(Color.rgb(12, 34, 56), true);
        Host.idle(100);
        // The colour goes out as an RGB frame with red at position 5 and blue at position 7, and
        // the green slider follows it.
        assertEquals(1, light.last().cmd);
        assertEquals(12, light.last().at(5));
        assertEquals(56, light.last().at(7));
        assertEquals(34, ((SeekBar) view(2, R.id.sb_green)).getProgress());
    }
}
