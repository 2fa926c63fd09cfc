/*
 * Persists the state of one light device in its own SharedPreferences file named after the device
 * MAC. The state is an int mode, a power status byte, a timer, and three setting groups (RGB, RGB
 * MC and WW), each made of one info object plus three preset maps from an index to a PresetInfo.
 * The constructor loads every value once through init and falls back to defaults. After that,
 * getters read only the cached fields, and every setter updates the cache and writes that single
 * key back to storage at once.
 */
package com.dravaro.light.storage;

import android.content.Context;

import com.dravaro.light.App;
import com.dravaro.light.Config;
import com.dravaro.light.protocol.Cmd;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DeviceStorage extends BaseStorage {

    /**
     * Preference keys; each names one stored value, so renaming a key orphans data already saved
     * under the old name.
     */
    protected final String Key_Mode = "mode";
    protected final String Key_RGB_Mode = "rbgModeInfo";
    protected final String Key_RGB_Mode_Preset1 = "rgbModePresetMap1";
    protected final String Key_RGB_Mode_Preset2 = "rgbModePresetMap2";
    protected final String Key_RGB_Mode_Preset3 = "rgbModePresetMap3";
    protected final String Key_RGB_MC_Mode = "rbgMCModeInfo";
    protected final String Key_RGB_MC_Mode_Preset1 = "rgbMCModePresetMap1";
    protected final String Key_RGB_MC_Mode_Preset2 = "rgbMCModePresetMap2";
    protected final String Key_RGB_MC_Mode_Preset3 = "rgbMCModePresetMap3";
    protected final String Key_WW_Mode = "wwModeInfo";
    protected final String Key_WW_Mode_Preset1 = "wwModePresetMap1";
    protected final String Key_WW_Mode_Preset2 = "wwModePresetMap2";
    protected final String Key_WW_Mode_Preset3 = "wwModePresetMap3";
    protected final String Key_Timer = "timerInfo";
    protected final String Key_Power_Status = "powerStatus";

    protected byte powerStatus = Cmd.Power_Off;

    protected int mode;
    protected RBGModeInfo rbgModeInfo;
    /**
     * Preset maps are keyed by the byte index widened to int, so index 0x02 maps to key 2 and a
     * negative byte such as (byte) 0x80 maps to -128.
     */
    protected Map<Integer, PresetInfo> rgbModePresetMap1;
    protected Map<Integer, PresetInfo> rgbModePresetMap2;
    protected Map<Integer, PresetInfo> rgbModePresetMap3;
    protected RBGMCModeInfo rbgMCModeInfo;
    protected Map<Integer, PresetInfo> rgbMCModePresetMap1;
    protected Map<Integer, PresetInfo> rgbMCModePresetMap2;
    protected Map<Integer, PresetInfo> rgbMCModePresetMap3;
    protected WWModeInfo wwModeInfo;
    protected Map<Integer, PresetInfo> wwModePresetMap1;
    protected Map<Integer, PresetInfo> wwModePresetMap2;
    protected Map<Integer, PresetInfo> wwModePresetMap3;
    protected TimerInfo timerInfo;

    /**
     * Shared instance created lazily by getInstance; instances built directly with the constructor
     * for other MACs are separate and not cached here.
     */
    protected static DeviceStorage deviceStorage;

    /**
     * Each MAC gets its own preferences file, so MAC X uses Config.AppName + "_device_X"; sp and
     * editor are set before init because init reads sp.
     */
    public DeviceStorage(Context context, String deviceMac) {
        sp = context.getSharedPreferences(Config.AppName+"_device_"+deviceMac,
                Context.MODE_PRIVATE);
        editor = sp.edit();
        init();
    }

    public static DeviceStorage getInstance() {
        if (deviceStorage == null) {
            // The shared instance always uses the fixed name "dravaro", not a real device mac.
            deviceStorage = new DeviceStorage(App.getInstance(), "dravaro");
        }
        return deviceStorage;
    }

    /**
     * Each stored object is read independently: a missing key, or one whose bytes fail to
     * deserialize (for example after its class changed), leaves only that field at its default,
     * and the other fields still load.
     */
    protected void init() {
        Object objRgbMI = readObject(Key_RGB_Mode);
        if (objRgbMI != null) {
            rbgModeInfo = (RBGModeInfo) objRgbMI;
        } else {
            rbgModeInfo = new RBGModeInfo();
        }
        // Maps are created empty rather than pre-filled, so the getters answer a preset index that
        // was never saved with a fresh default PresetInfo.
        Object objRgbMP1 = readObject(Key_RGB_Mode_Preset1);
        if (objRgbMP1 != null) {
            rgbModePresetMap1 = (Map<Integer, PresetInfo>) objRgbMP1;
        } else {
            rgbModePresetMap1 = new HashMap<Integer, PresetInfo>();
        }
        Object objRgbMP2 = readObject(Key_RGB_Mode_Preset2);
        if (objRgbMP2 != null) {
            rgbModePresetMap2 = (Map<Integer, PresetInfo>) objRgbMP2;
        } else {
            rgbModePresetMap2 = new HashMap<Integer, PresetInfo>();
        }
        Object objRgbMP3 = readObject(Key_RGB_Mode_Preset3);
        if (objRgbMP3 != null) {
            rgbModePresetMap3 = (Map<Integer, PresetInfo>) objRgbMP3;
        } else {
            rgbModePresetMap3 = new HashMap<Integer, PresetInfo>();
        }

        Object objRgbMcMI = readObject(Key_RGB_MC_Mode);
        if (objRgbMcMI != null) {
            rbgMCModeInfo = (RBGMCModeInfo) objRgbMcMI;
        } else {
            rbgMCModeInfo = new RBGMCModeInfo();
        }
        Object objRgbMcMP1 = readObject(Key_RGB_MC_Mode_Preset1);
        if (objRgbMcMP1 != null) {
            rgbMCModePresetMap1 = (Map<Integer, PresetInfo>) objRgbMcMP1;
        } else {
            rgbMCModePresetMap1 = new HashMap<Integer, PresetInfo>();
        }
        Object objRgbMcMP2 = readObject(Key_RGB_MC_Mode_Preset2);
        if (objRgbMcMP2 != null) {
            rgbMCModePresetMap2 = (Map<Integer, PresetInfo>) objRgbMcMP2;
        } else {
            rgbMCModePresetMap2 = new HashMap<Integer, PresetInfo>();
        }
        Object objRgbMcMP3 = readObject(Key_RGB_MC_Mode_Preset3);
        if (objRgbMcMP3 != null) {
            rgbMCModePresetMap3 = (Map<Integer, PresetInfo>) objRgbMcMP3;
        } else {
            rgbMCModePresetMap3 = new HashMap<Integer, PresetInfo>();
        }

        Object objWwMI = readObject(Key_WW_Mode);
        if (objWwMI != null) {
            wwModeInfo = (WWModeInfo) objWwMI;
        } else {
            wwModeInfo = new WWModeInfo();
        }
        Object objWwMP1 = readObject(Key_WW_Mode_Preset1);
        if (objWwMP1 != null) {
            wwModePresetMap1 = (Map<Integer, PresetInfo>) objWwMP1;
        } else {
            wwModePresetMap1 = new HashMap<Integer, PresetInfo>();
        }
        Object objWwMP2 = readObject(Key_WW_Mode_Preset2);
        if (objWwMP2 != null) {
            wwModePresetMap2 = (Map<Integer, PresetInfo>) objWwMP2;
        } else {
            wwModePresetMap2 = new HashMap<Integer, PresetInfo>();
        }
        Object objWwMP3 = readObject(Key_WW_Mode_Preset3);
        if (objWwMP3 != null) {
            wwModePresetMap3 = (Map<Integer, PresetInfo>) objWwMP3;
        } else {
            wwModePresetMap3 = new HashMap<Integer, PresetInfo>();
        }

        // mode is a plain int entry defaulting to 0, unlike the serialized objects around it.
        mode = sp.getInt(Key_Mode, 0);
        // A freshly built TimerInfo captures the current clock time only when no timer has been
        // saved; a stored one keeps its saved values.
        Object objTimerInfo = readObject(Key_Timer);
        if (objTimerInfo != null) {
            timerInfo = (TimerInfo) objTimerInfo;
        } else {
            timerInfo = new TimerInfo();
        }
        // Power status defaults to off when nothing has been saved.
        powerStatus = (byte) sp.getInt(Key_Power_Status, Cmd.Power_Off);
    }

    public byte getPowerStatus() {
        return powerStatus;
    }

    /**
     * The byte is widened to int for storage and cast back in init; sign extension makes this
     * round trip exact for negative bytes too.
     */
    public void setPowerStatus(byte powerStatus) {
        this.powerStatus = powerStatus;
        editor.putInt(Key_Power_Status, this.powerStatus).commit();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        editor.putInt(Key_Mode, this.mode).commit();
    }

    public RBGModeInfo getRGBModeInfo() {
        return rbgModeInfo;
    }

    /**
     * The cache holds the same object that was passed in, so later edits to it show through
     * getRGBModeInfo but reach storage only when a setter writes it again.
     */
    public void setRGBModeInfo(RBGModeInfo rbgModeInfo) {
        this.rbgModeInfo = rbgModeInfo;
        writeObject(Key_RGB_Mode, rbgModeInfo);
    }

    /**
     * Returns the stored preset for presetIndex, or a new default PresetInfo when the index has
     * none; that default is not added to the map, so changing it saves nothing until
     * setRgbModePreset1 is called.
     */
    public PresetInfo getRgbModePreset1(byte presetIndex) {
        if (rgbModePresetMap1.containsKey((int) presetIndex)) {
            return rgbModePresetMap1.get((int) presetIndex);
        } else {
            return new PresetInfo();
        }
    }

    /**
     * Puts the preset into the cached map, replacing any earlier one for the index, then
     * serializes and rewrites the whole map under its key.
     */
    public void setRgbModePreset1(byte presetIndex, PresetInfo presetInfo) {
        rgbModePresetMap1.put((int) presetIndex, presetInfo);
        writeObject(Key_RGB_Mode_Preset1, rgbModePresetMap1);
    }

    public PresetInfo getRgbModePreset2(byte presetIndex) {
        if (rgbModePresetMap2.containsKey((int) presetIndex)) {
            return rgbModePresetMap2.get((int) presetIndex);
        } else {
            return new PresetInfo();
        }
    }

    public void setRgbModePreset2(byte presetIndex, PresetInfo presetInfo) {
        rgbModePresetMap2.put((int) presetIndex, presetInfo);
        writeObject(Key_RGB_Mode_Preset2, rgbModePresetMap2);
    }

    public PresetInfo getRgbModePreset3(byte presetIndex) {
        if (rgbModePresetMap3.containsKey((int) presetIndex)) {
            return rgbModePresetMap3.get((int) presetIndex);
        } else {
            return new PresetInfo();
        }
    }

    public void setRgbModePreset3(byte presetIndex, PresetInfo presetInfo) {
        rgbModePresetMap3.put((int) presetIndex, presetInfo);
        writeObject(Key_RGB_Mode_Preset3, rgbModePresetMap3);
    }

    public RBGMCModeInfo getRbgMCModeInfo() {
        return rbgMCModeInfo;
    }

    /**
     * Same cache-then-write pattern as setRGBModeInfo, under the RGB MC key.
     */
    public void setRbgMCModeInfo(RBGMCModeInfo rbgMCModeInfo) {
        this.rbgMCModeInfo = rbgMCModeInfo;
        writeObject(Key_RGB_MC_Mode, rbgMCModeInfo);
    }

    /**
     * As with the RGB preset getters, a missing index yields an unsaved default PresetInfo.
     */
    public PresetInfo getRgbMCModePreset1(byte presetIndex) {
        if (rgbMCModePresetMap1.containsKey((int) presetIndex)) {
            return rgbMCModePresetMap1.get((int) presetIndex);
        } else {
            return new PresetInfo();
        }
    }

    /**
     * Writes the full first MC map, not only the changed entry, so each call serializes every
     * preset saved in that map.
     */
    public void setRgbMCModePreset1(byte presetIndex, PresetInfo presetInfo) {
        rgbMCModePresetMap1.put((int) presetIndex, presetInfo);
        writeObject(Key_RGB_MC_Mode_Preset1, rgbMCModePresetMap1);
    }

    public PresetInfo getRgbMCModePreset2(byte presetIndex) {
        if (rgbMCModePresetMap2.containsKey((int) presetIndex)) {
            return rgbMCModePresetMap2.get((int) presetIndex);
        } else {
            return new PresetInfo();
        }
    }

    public void setRgbMCModePreset2(byte presetIndex, PresetInfo presetInfo) {
        rgbMCModePresetMap2.put((int) presetIndex, presetInfo);
        writeObject(Key_RGB_MC_Mode_Preset2, rgbMCModePresetMap2);
    }

    public PresetInfo getRgbMCModePreset3(byte presetIndex) {
        if (rgbMCModePresetMap3.containsKey((int) presetIndex)) {
            return rgbMCModePresetMap3.get((int) presetIndex);
        } else {
            return new PresetInfo();
        }
    }

    public void setRgbMCModePreset3(byte presetIndex, PresetInfo presetInfo) {
        rgbMCModePresetMap3.put((int) presetIndex, presetInfo);
        writeObject(Key_RGB_MC_Mode_Preset3, rgbMCModePresetMap3);
    }

    /**
     * Returns the cached object; edits to it persist only after setWwModeInfo.
     */
    public WWModeInfo getWwModeInfo() {
        return wwModeInfo;
    }

    public void setWwModeInfo(WWModeInfo wwModeInfo) {
        this.wwModeInfo = wwModeInfo;
        writeObject(Key_WW_Mode, wwModeInfo);
    }

    /**
     * Index lookup works as in the other getters: index 0x05 reads key 5, and an absent key
     * returns a fresh default PresetInfo.
     */
    public PresetInfo getWwModePreset1(byte presetIndex) {
        if (wwModePresetMap1.containsKey((int) presetIndex)) {
            return wwModePresetMap1.get((int) presetIndex);
        } else {
            return new PresetInfo();
        }
    }

    public void setWwModePreset1(byte presetIndex, PresetInfo presetInfo) {
        wwModePresetMap1.put((int) presetIndex, presetInfo);
        writeObject(Key_WW_Mode_Preset1, wwModePresetMap1);
    }

    public PresetInfo getWwModePreset2(byte presetIndex) {
        if (wwModePresetMap2.containsKey((int) presetIndex)) {
            return wwModePresetMap2.get((int) presetIndex);
        } else {
            return new PresetInfo();
        }
    }

    public void setWwModePreset2(byte presetIndex, PresetInfo presetInfo) {
        wwModePresetMap2.put((int) presetIndex, presetInfo);
        writeObject(Key_WW_Mode_Preset2, wwModePresetMap2);
    }

    public PresetInfo getWwModePreset3(byte presetIndex) {
        if (wwModePresetMap3.containsKey((int) presetIndex)) {
            return wwModePresetMap3.get((int) presetIndex);
        } else {
            return new PresetInfo();
        }
    }

    /**
     * Each of the nine preset maps is stored under its own key, so writing the third WW map leaves
     * the others untouched.
     */
    public void setWwModePreset3(byte presetIndex, PresetInfo presetInfo) {
        wwModePresetMap3.put((int) presetIndex, presetInfo);
        writeObject(Key_WW_Mode_Preset3, wwModePresetMap3);
    }

    public TimerInfo getTimerInfo() {
        return timerInfo;
    }

    /**
     * Replaces the cached timer and rewrites it as one serialized object.
     */
    public void setTimerInfo(TimerInfo timerInfo) {
        this.timerInfo = timerInfo;
        writeObject(Key_Timer, timerInfo);
    }

    /**
     * Serialized with a computed serialVersionUID, so changing its fields makes stored copies fail
     * to read, and init then falls back to a new default.
     */
    public static class RBGModeInfo implements Serializable {

        public byte channel = 0x01;
        public byte f = 0x01;
        public byte r = 0x00;
        public byte g = 0x00;
        public byte b = 0x00;
        public byte bright = 0x00;
        public byte speed = 0x00;
    }

    /**
     * These field initializers are the defaults used only when nothing was saved; deserialization
     * does not run them, so they never overwrite saved values.
     */
    public static class RBGMCModeInfo implements Serializable {

        public byte channel = 0x01;
        public byte f = 0x01;
        public byte num = 0x03;
        public byte r1 = (byte) 0xFF;
        public byte g1 = 0x00;
        public byte b1 = 0x00;
        public byte r2 = 0x00;
        public byte g2 = (byte) 0xFF;
        public byte b2 = 0x00;
        public byte r3 = 0x00;
        public byte g3 = 0x00;
        public byte b3 = (byte) 0xFF;
        public byte bright = 0x00;
        public byte speed = 0x00;
        public byte selColor = 0x01;
    }

    /**
     * Same storage rules as RBGModeInfo: a new instance with these initial values replaces any
     * stored copy that cannot be read.
     */
    public static class WWModeInfo implements Serializable {

        public byte channel = 0x01;
        public byte f = 0x01;
        public byte r = 0x00;
        public byte g = 0x00;
        public byte b = 0x00;
        public byte bright = 0x00;
        public byte speed = 0x00;
        public byte ww = 0x01;
        public byte wwColorTemperature = 0x00;
        public byte wwBright = 0x00;
        public byte wwSpeed = 0x00;
    }

    /**
     * When stored data lacks a field declared here, deserialization sets it to 0, not to the 0xFF
     * given by its initializer.
     */
    public static class PresetInfo implements Serializable {
        // The class's UID from before wwColorTemperature was added, so stored presets still read.
        private static final long serialVersionUID = -8179056630347652497L;

        public byte r = (byte) 0xFF;
        public byte g = (byte) 0xFF;
        public byte b = (byte) 0xFF;
        public byte bright = (byte) 0xFF;
        public byte speed = (byte) 0xFF;
        public byte f = (byte) 0xFF;
        public byte wwColorTemperature = (byte) 0xFF;
    }

    public static class TimerInfo implements Serializable {
        public byte status = 0x00;
        public byte opening_time_hour = 0x00;
        public byte opening_time_min = 0x00;
        /**
         * Default closing time is hour 12, minute 0, while the opening time starts at 0:00.
         */
        public byte closing_time_hour = 12;
        public byte closing_time_min = 0x00;
        public byte count_down_time_year = 0;
        public byte count_down_time_month = 0;
        public byte count_down_time_day = 0;
        public byte count_down_time_hour = 0;
        public byte count_down_time_min = 0;
        public byte count_down_time_sec = 0;

        public byte cut_down_time_hour2 = 0x00;
        public byte cut_down_time_min2 = 0x00;
        public byte mode = 0x01;

        /**
         * Runs only when a TimerInfo is built fresh, never when one is deserialized, so a saved
         * timer is not refreshed to the current time. The year is stored as an offset from 2000,
         * so year Y becomes Y minus 2000. The month is Calendar's zero-based value, so January is
         * 0. Each value comes from a separate Calendar.getInstance call.
         */
        public TimerInfo() {
            count_down_time_year = (byte) (Calendar.getInstance().get(Calendar.YEAR) - 2000);
            count_down_time_month = (byte) (Calendar.getInstance().get(Calendar.MONTH));
            count_down_time_day = (byte) (Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
            count_down_time_hour = (byte) (Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
            count_down_time_min = (byte) (Calendar.getInstance().get(Calendar.MINUTE));
            count_down_time_sec = 0x00;
            cut_down_time_hour2 = 0x00;
            cut_down_time_min2 = 0x00;
        }
    }
}
