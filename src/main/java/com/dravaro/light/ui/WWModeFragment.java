/*
 * Drives a WW mode screen for a device reached through BlueToothManager. It loads a stored
 * DeviceStorage.WWModeInfo and mirrors it onto eight seek bars, a two-way WW toggle and seven f
 * buttons. Each bar, toggle or channel change is written back to that model and saved at once.
 * Every outgoing frame is built from the model, not read from the views: dragging sends RGB or WW
 * frames, while f buttons and presets send both frames in one call. The isNeedSendData flag
 * decides whether a progress change sends or only saves. switchFBar maps the chosen f value to
 * which controls are enabled, and EventBus events trigger base-class refreshes.
 */
package com.dravaro.light.ui;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravaro.light.R;
import com.dravaro.light.base.BaseFragment;
import com.dravaro.light.ble.BlueToothManager;
import com.dravaro.light.event.OnDeviceConnectChangeEvent;
import com.dravaro.light.event.OnModeChangeEvent;
import com.dravaro.light.event.OnPowerChangeEvent;
import com.dravaro.light.event.OnTimerChangeEvent;
import com.dravaro.light.protocol.Cmd;
import com.dravaro.light.protocol.DataType;
import com.dravaro.light.protocol.Protocol;
import com.dravaro.light.storage.DeviceStorage;
import com.dravaro.light.util.ColorPickerDialog;
import com.dravaro.light.util.PresetDialog;
import com.dravaro.light.widget.Toggle2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Setup runs through initValue, which loads the model, and initView, which builds and wires the
 * views. The listeners then keep the model, storage and device in step.
 */
public class WWModeFragment extends BaseFragment {

    //需要保存的界面数据
    protected DeviceStorage.WWModeInfo wwModeInfo;

    protected SeekBar sb_red;
    protected SeekBar sb_green;
    protected SeekBar sb_blue;
    protected SeekBar sb_bright;
    protected SeekBar sb_speed;
    protected TextView tv_red;
    protected TextView tv_green;
    protected TextView tv_blue;
    protected TextView tv_bright;
    protected TextView tv_speed;
    protected Button btn_preset1;
    protected Button btn_preset2;
    protected Button btn_preset3;
    protected Button btn_save;
    protected Button btn_on;
    protected Button btn_off;
    protected Button btn_color;
    protected Button btn_f1;
    protected Button btn_f2;
    protected Button btn_f3;
    protected Button btn_f4;
    protected Button btn_f5;
    protected Button btn_f6;
    protected Button btn_f7;
    protected Toggle2 toggle_ww;
    protected SeekBar sb_ww_color_temperature;
    protected SeekBar sb_ww_bright;
    protected SeekBar sb_ww_speed;
    protected TextView tv_ww_color_temperature;
    protected TextView tv_ww_bright;
    protected TextView tv_ww_speed;

    /**
     * Set to true when any bar starts a touch drag, and never cleared when the drag ends. It is
     * cleared only by the preset and color-picker paths, which then send a single frame
     * themselves.
     */
    protected boolean isNeedSendData = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_w_w_mode;
    }

    @Override
    protected void initValue() {
        // Must run before initView, because initTitle, initUI and initFBar all dereference
        // wwModeInfo.
        wwModeInfo = DeviceStorage.getInstance().getWwModeInfo();
    }

    @Override
    protected void initView() {
        // addListener runs last, so the setProgress calls in initUI and the switchFBar call in
        // initFBar happen before any bar or toggle listener is attached. At that point nothing is
        // sent and the labels are not touched by listeners.
        initTitle();
        initUI();
        initFBar();
        addListener();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        updateConnectUI();
        // Hands the saved channel to switchChannel, the same call iv_channel makes after cycling,
        // so the channel control starts from storage.
        switchChannel(wwModeInfo.channel);
        iv_mode.setImageResource(R.drawable.mode2);
    }

    protected void initUI(){
        sb_red = $(R.id.sb_red);
        sb_green = $(R.id.sb_green);
        sb_blue= $(R.id.sb_blue);
        sb_bright= $(R.id.sb_bright);
        sb_speed = $(R.id.sb_speed);
        tv_red = $(R.id.tv_red);
        tv_green = $(R.id.tv_green);
        tv_blue= $(R.id.tv_blue);
        tv_bright= $(R.id.tv_bright);
        tv_speed = $(R.id.tv_speed);
        btn_preset1 = $(R.id.btn_preset1);
        btn_preset2 = $(R.id.btn_preset2);
        btn_preset3 = $(R.id.btn_preset3);
        btn_save = $(R.id.btn_save);
        btn_on = $(R.id.btn_on);
        btn_off= $(R.id.btn_off);
        btn_color = $(R.id.btn_color);
        btn_f1= $(R.id.btn_f1);
        btn_f2= $(R.id.btn_f2);
        btn_f3= $(R.id.btn_f3);
        btn_f4= $(R.id.btn_f4);
        btn_f5= $(R.id.btn_f5);
        btn_f6= $(R.id.btn_f6);
        btn_f7= $(R.id.btn_f7);
        toggle_ww = $(R.id.toggle_ww);
        sb_ww_color_temperature = $(R.id.sb_ww_color_temperature);
        sb_ww_bright = $(R.id.sb_ww_bright);
        sb_ww_speed = $(R.id.sb_ww_speed);
        tv_ww_color_temperature = $(R.id.tv_ww_color_temperature);
        tv_ww_bright = $(R.id.tv_ww_bright);
        tv_ww_speed = $(R.id.tv_ww_speed);

        // Stored bytes are signed, so a saved progress of 200 sits in the model as -56 and is
        // converted back here before it reaches the bar.
        sb_red.setProgress(DataType.unsignedByteToInt(wwModeInfo.r));
        sb_green.setProgress(DataType.unsignedByteToInt(wwModeInfo.g));
        sb_blue.setProgress(DataType.unsignedByteToInt(wwModeInfo.b));
        sb_bright.setProgress(DataType.unsignedByteToInt(wwModeInfo.bright));
        sb_speed.setProgress(DataType.unsignedByteToInt(wwModeInfo.speed));
        sb_ww_color_temperature.setProgress(DataType.unsignedByteToInt(wwModeInfo.wwColorTemperature));
        sb_ww_bright.setProgress(DataType.unsignedByteToInt(wwModeInfo.wwBright));
        sb_ww_speed.setProgress(DataType.unsignedByteToInt(wwModeInfo.wwSpeed));

        // The labels need their own update here, because no listener is attached yet to mirror
        // setProgress into them.
        tv_red.setText(String.valueOf(DataType.unsignedByteToInt(wwModeInfo.r)));
        tv_green.setText(String.valueOf(DataType.unsignedByteToInt(wwModeInfo.g)));
        tv_blue.setText(String.valueOf(DataType.unsignedByteToInt(wwModeInfo.b)));
        tv_bright.setText(String.valueOf(DataType.unsignedByteToInt(wwModeInfo.bright)));
        tv_speed.setText(String.valueOf(DataType.unsignedByteToInt(wwModeInfo.speed)));
        tv_ww_color_temperature.setText(String.valueOf(DataType.unsignedByteToInt(wwModeInfo.wwColorTemperature)));
        tv_ww_bright.setText(String.valueOf(DataType.unsignedByteToInt(wwModeInfo.wwBright)));
        tv_ww_speed.setText(String.valueOf(DataType.unsignedByteToInt(wwModeInfo.wwSpeed)));
    }

    protected void addListener(){
        // All eight bars share one pattern. onProgressChanged updates the label, the model field
        // and storage, and sends only while isNeedSendData is true. The touch-start handler sets
        // the flag, and the touch-stop handler always sends one last frame with the wait flag set.
        sb_red.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                tv_red.setText(String.valueOf(progress));
                // The cast keeps the low 8 bits, so progress 200 becomes -56 in the model and in
                // the frame.
                wwModeInfo.r = (byte)progress;
                DeviceStorage.getInstance().setWwModeInfo(wwModeInfo);
                // Because the flag stays true after a drag, a later programmatic setProgress also
                // sends, unless a preset or the color picker has cleared it first.
                if(isNeedSendData){
                    sendBleRgbData(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Marks the start of a user drag, so the progress updates that follow stream
                // frames to the device.
                isNeedSendData=true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Sends the final value on release with isNeedWait true, whatever the flag holds.
                sendBleRgbData(true);
            }
        });

        // Same pattern as red, writing the model's g field.
        sb_green.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                tv_green.setText(String.valueOf(progress));
                wwModeInfo.g = (byte)progress;
                DeviceStorage.getInstance().setWwModeInfo(wwModeInfo);
                if(isNeedSendData){
                    sendBleRgbData(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                isNeedSendData=true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                sendBleRgbData(true);
            }
        });

        // Same pattern as red, writing the model's b field.
        sb_blue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                tv_blue.setText(String.valueOf(progress));
                wwModeInfo.b = (byte)progress;
                DeviceStorage.getInstance().setWwModeInfo(wwModeInfo);
                if(isNeedSendData){
                    sendBleRgbData(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                isNeedSendData=true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                sendBleRgbData(true);
            }
        });

        // Brightness is carried in the RGB frame, so this bar also calls sendBleRgbData.
        sb_bright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                tv_bright.setText(String.valueOf(progress));
                wwModeInfo.bright = (byte)progress;
                DeviceStorage.getInstance().setWwModeInfo(wwModeInfo);
                if(isNeedSendData){
                    sendBleRgbData(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                isNeedSendData=true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                sendBleRgbData(true);
            }
        });

        // Speed is also part of the RGB frame. It is stored in the model's speed field, not in
        // wwSpeed.
        sb_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                tv_speed.setText(String.valueOf(progress));
                wwModeInfo.speed = (byte)progress;
                DeviceStorage.getInstance().setWwModeInfo(wwModeInfo);
                if(isNeedSendData){
                    sendBleRgbData(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                isNeedSendData=true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                sendBleRgbData(true);
            }
        });

        // The three WW bars follow the same pattern but send through sendBleWwData. That frame
        // carries ww, channel, temperature, WW brightness and WW speed.
        sb_ww_color_temperature.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                tv_ww_color_temperature.setText(String.valueOf(progress));
                wwModeInfo.wwColorTemperature = (byte)progress;
                DeviceStorage.getInstance().setWwModeInfo(wwModeInfo);
                if(isNeedSendData){
                    sendBleWwData(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                isNeedSendData=true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                sendBleWwData(true);
            }
        });

        // Writes wwBright. Preset loading also drives this bar, using the preset's bright value.
        sb_ww_bright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                tv_ww_bright.setText(String.valueOf(progress));
                wwModeInfo.wwBright = (byte)progress;
                DeviceStorage.getInstance().setWwModeInfo(wwModeInfo);
                if(isNeedSendData){
                    sendBleWwData(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                isNeedSendData=true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                sendBleWwData(true);
            }
        });

        // Writes wwSpeed. Preset loading also drives this bar, using the preset's speed value.
        sb_ww_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar,int progress,boolean fromUser) {
                tv_ww_speed.setText(String.valueOf(progress));
                wwModeInfo.wwSpeed = (byte)progress;
                DeviceStorage.getInstance().setWwModeInfo(wwModeInfo);
                if(isNeedSendData){
                    sendBleWwData(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                isNeedSendData=true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                sendBleWwData(true);
            }
        });

        iv_channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles All to 1, 1 to 2, and 2 back to All. A channel value matching none of
                // these is left unchanged but is still saved and passed to switchChannel.
                if(wwModeInfo.channel == Protocol.Channel_All){
                    wwModeInfo.channel = Protocol.Channel_1;
                }else if(wwModeInfo.channel == Protocol.Channel_1){
                    wwModeInfo.channel = Protocol.Channel_2;
                }else if(wwModeInfo.channel == Protocol.Channel_2){
                    wwModeInfo.channel = Protocol.Channel_All;
                }
                DeviceStorage.getInstance().setWwModeInfo(wwModeInfo);
                switchChannel(wwModeInfo.channel);
            }
        });

        iv_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for the RGB multicolor mode through the event bus. This fragment's own
                // onModeChange also receives the event while it is registered.
                EventBus.getDefault().post(new OnModeChangeEvent(Cmd.Index_RGB_MultiColor_Mode));
            }
        });

        btn_preset1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Presets are kept per channel, so the same button loads different data after the
                // channel is cycled.
                DeviceStorage.PresetInfo info = DeviceStorage.getInstance().getWwModePreset1(wwModeInfo.channel);
                // A speed byte of -1 is read as "no preset saved". The handler shows a toast and
                // returns before any bar or model field changes.
                if(info.speed == -1){
                    showToast(R.string.msg_no_preset_data);
                    return;
                }
                // With the flag cleared, the setProgress calls below only update labels, model
                // fields and storage, and the single send comes at the end.
                isNeedSendData = false;
                // setProgress triggers onProgressChanged only when the value changes, but the
                // model already holds any unchanged value, so either way it ends up matching the
                // preset. The preset's bright and speed go to the WW bars, which is where btn_save
                // reads them from. sb_bright and sb_speed keep their current values.
                sb_red.setProgress(DataType.unsignedByteToInt(info.r));
                sb_green.setProgress(DataType.unsignedByteToInt(info.g));
                sb_blue.setProgress(DataType.unsignedByteToInt(info.b));
                sb_ww_bright.setProgress(DataType.unsignedByteToInt(info.bright));
                sb_ww_speed.setProgress(DataType.unsignedByteToInt(info.speed));
                sb_ww_color_temperature.setProgress(DataType.unsignedByteToInt(info.wwColorTemperature));
                // f has no bar, so it is copied straight into the model. switchFBar then redraws
                // the buttons and may also rewrite ww through setWwEnable.
                wwModeInfo.f = info.f;
                switchFBar(wwModeInfo.f);
                // Saving after switchFBar also keeps any ww change that setWwEnable made.
                DeviceStorage.getInstance().setWwModeInfo(wwModeInfo);
                // The RGB frame, with f, and then the WW frame are sent after all bars are set.
                sendBleRgbAndWwData();
            }
        });

        btn_preset2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as preset 1, reading slot 2 for the current channel.
                DeviceStorage.PresetInfo info = DeviceStorage.getInstance().getWwModePreset2(wwModeInfo.channel);
                if(info.speed == -1){
                    showToast(R.string.msg_no_preset_data);
                    return;
                }
                isNeedSendData = false;
                sb_red.setProgress(DataType.unsignedByteToInt(info.r));
                sb_green.setProgress(DataType.unsignedByteToInt(info.g));
                sb_blue.setProgress(DataType.unsignedByteToInt(info.b));
                sb_ww_bright.setProgress(DataType.unsignedByteToInt(info.bright));
                sb_ww_speed.setProgress(DataType.unsignedByteToInt(info.speed));
                sb_ww_color_temperature.setProgress(DataType.unsignedByteToInt(info.wwColorTemperature));
                wwModeInfo.f = info.f;
                switchFBar(wwModeInfo.f);
                DeviceStorage.getInstance().setWwModeInfo(wwModeInfo);
                sendBleRgbAndWwData();
            }
        });

        btn_preset3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as preset 1, reading slot 3 for the current channel.
                DeviceStorage.PresetInfo info = DeviceStorage.getInstance().getWwModePreset3(wwModeInfo.channel);
                if(info.speed == -1){
                    showToast(R.string.msg_no_preset_data);
                    return;
                }
                isNeedSendData = false;
                sb_red.setProgress(DataType.unsignedByteToInt(info.r));
                sb_green.setProgress(DataType.unsignedByteToInt(info.g));
                sb_blue.setProgress(DataType.unsignedByteToInt(info.b));
                sb_ww_bright.setProgress(DataType.unsignedByteToInt(info.bright));
                sb_ww_speed.setProgress(DataType.unsignedByteToInt(info.speed));
                sb_ww_color_temperature.setProgress(DataType.unsignedByteToInt(info.wwColorTemperature));
                wwModeInfo.f = info.f;
                switchFBar(wwModeInfo.f);
                DeviceStorage.getInstance().setWwModeInfo(wwModeInfo);
                sendBleRgbAndWwData();
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog reports which of the three slots were chosen. Every chosen slot gets
                // the same snapshot, and choosing none writes nothing.
                PresetDialog dialog = new PresetDialog(mContext);
                dialog.setOnEventListener(new PresetDialog.OnEventListener(){
                    @Override
                    public void onCertain(boolean isPreset1,boolean isPreset2,boolean isPreset3) {
                        // The snapshot is read from the bars, not from the model. bright and speed
                        // come from the WW bars, which mirrors how the preset buttons load them,
                        // and f is taken from the model. It is stored under the current channel.
                        if(isPreset1){
                            DeviceStorage.PresetInfo info = new DeviceStorage.PresetInfo();
                            // Progress above 127 wraps negative here, for example 200 becomes -56.
                            // Loading restores it through unsignedByteToInt.
                            info.r = (byte) sb_red.getProgress();
                            info.g = (byte) sb_green.getProgress();
                            info.b = (byte) sb_blue.getProgress();
                            info.bright = (byte) sb_ww_bright.getProgress();
                            info.speed = (byte) sb_ww_speed.getProgress();
                            info.wwColorTemperature = (byte) sb_ww_color_temperature.getProgress();
                            info.f = wwModeInfo.f;
                            DeviceStorage.getInstance().setWwModePreset1(wwModeInfo.channel,info);
                        }
                        if(isPreset2){
                            DeviceStorage.PresetInfo info = new DeviceStorage.PresetInfo();
                            info.r = (byte) sb_red.getProgress();
                            info.g = (byte) sb_green.getProgress();
                            info.b = (byte) sb_blue.getProgress();
                            info.bright = (byte) sb_ww_bright.getProgress();
                            info.speed = (byte) sb_ww_speed.getProgress();
                            info.wwColorTemperature = (byte) sb_ww_color_temperature.getProgress();
                            info.f = wwModeInfo.f;
                            DeviceStorage.getInstance().setWwModePreset2(wwModeInfo.channel,info);
                        }
                        if(isPreset3){
                            DeviceStorage.PresetInfo info = new DeviceStorage.PresetInfo();
                            info.r = (byte) sb_red.getProgress();
                            info.g = (byte) sb_green.getProgress();
                            info.b = (byte) sb_blue.getProgress();
                            info.bright = (byte) sb_ww_bright.getProgress();
                            info.speed = (byte) sb_ww_speed.getProgress();
                            info.wwColorTemperature = (byte) sb_ww_color_temperature.getProgress();
                            info.f = wwModeInfo.f;
                            DeviceStorage.getInstance().setWwModePreset3(wwModeInfo.channel,info);
                        }
                    }
                });
                dialog.show();
            }
        });

        btn_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks one action byte per channel and passes it to systemAction. If the channel
                // matches none of the three, the byte stays 0.
                byte action = 0;
                if(wwModeInfo.channel == Protocol.Channel_All){
                    action = 0x71;
                }else if(wwModeInfo.channel == Protocol.Channel_1){
                    action = 0x51;
                }else if(wwModeInfo.channel == Protocol.Channel_2){
                    action = 0x61;
                }
                systemAction(action);
            }
        });

        btn_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each off byte differs from the matching on byte only in its lowest bit; a
                // channel outside the three still gives 0.
                byte action = 0;
                if(wwModeInfo.channel == Protocol.Channel_All){
                    action = 0x70;
                }else if(wwModeInfo.channel == Protocol.Channel_1){
                    action = 0x50;
                }else if(wwModeInfo.channel == Protocol.Channel_2){
                    action = 0x60;
                }
                systemAction(action);
            }
        });

        btn_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorPickerDialog dialog = new ColorPickerDialog(mContext);
                dialog.setOnColorChangeEventListener(new ColorPickerDialog.OnColorChangeEventListener() {
                    @Override
                    public void onColorChange(int red, int green, int blue) {
                        // The flag is cleared so the three setProgress calls below only save into
                        // the model. The single sendBleRgbData call then sends the color once,
                        // with isNeedWait false.
                        isNeedSendData = false;
                        sb_red.setProgress(red);
                        sb_green.setProgress(green);
                        sb_blue.setProgress(blue);
                        // Reads r, g and b from the model, which the bar listeners have just
                        // updated.
                        sendBleRgbData(false);
                    }
                });
                dialog.show();
            }
        });

        toggle_ww.setOnValueChangeListener(new Toggle2.OnValueChangeListener() {
            @Override
            public void onValueChange(int value) {
                // The value is 1 or 2 when the toggle shows the first or second option, matching
                // what setWwEnable forces.
                wwModeInfo.ww = (byte) value;
                // For f 5 and 6 the WW brightness bar is usable only while ww is 1, the same rule
                // switchFBar applies. For other f values it is left alone.
                if(wwModeInfo.f == 5 || wwModeInfo.f == 6){
                    if(wwModeInfo.ww == 1){
                        setWwBrightEnable(true);
                    }else{
                        setWwBrightEnable(false);
                    }
                }
                DeviceStorage.getInstance().setWwModeInfo(wwModeInfo);
                // Sends the WW frame right away with isNeedWait true, whatever isNeedSendData
                // holds.
                sendBleWwData(true);
            }
        });
    }

    /**
     * Each f button stores its number 1..7, redraws the bar and enabled states, saves, and sends
     * the RGB frame, which carries f, followed by the WW frame.
     */
    protected void initFBar(){
        btn_f1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wwModeInfo.f = 1;
                switchFBar(wwModeInfo.f);
                DeviceStorage.getInstance().setWwModeInfo(wwModeInfo);
                sendBleRgbAndWwData();
            }
        });

        btn_f2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wwModeInfo.f = 2;
                switchFBar(wwModeInfo.f);
                DeviceStorage.getInstance().setWwModeInfo(wwModeInfo);
                sendBleRgbAndWwData();
            }
        });

        btn_f3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wwModeInfo.f = 3;
                switchFBar(wwModeInfo.f);
                DeviceStorage.getInstance().setWwModeInfo(wwModeInfo);
                sendBleRgbAndWwData();
            }
        });

        btn_f4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wwModeInfo.f = 4;
                switchFBar(wwModeInfo.f);
                DeviceStorage.getInstance().setWwModeInfo(wwModeInfo);
                sendBleRgbAndWwData();
            }
        });

        btn_f5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wwModeInfo.f = 5;
                switchFBar(wwModeInfo.f);
                DeviceStorage.getInstance().setWwModeInfo(wwModeInfo);
                sendBleRgbAndWwData();
            }
        });

        btn_f6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wwModeInfo.f = 6;
                switchFBar(wwModeInfo.f);
                DeviceStorage.getInstance().setWwModeInfo(wwModeInfo);
                sendBleRgbAndWwData();
            }
        });

        btn_f7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wwModeInfo.f = 7;
                switchFBar(wwModeInfo.f);
                DeviceStorage.getInstance().setWwModeInfo(wwModeInfo);
                sendBleRgbAndWwData();
            }
        });
        // Draws the stored f before addListener runs, so if setWwEnable corrects ww here, the
        // change is saved but not sent.
        switchFBar(wwModeInfo.f);
    }

    /**
     * Builds the frame only from the model, so callers must update wwModeInfo before calling.
     */
    protected void sendBleRgbData(boolean isNeedWait){
        Protocol.RGBReq req = new Protocol.RGBReq();
        req.channel = wwModeInfo.channel;
        req.f = wwModeInfo.f;
        // Only the first color slot is used. Slots 2 and 3 are zeroed because num is 1.
        req.num = 1;
        req.bright = wwModeInfo.bright;
        req.speed = wwModeInfo.speed;
        req.r1 = wwModeInfo.r;
        req.g1 = wwModeInfo.g;
        req.b1 = wwModeInfo.b;
        req.r2 = 0;
        req.g2 = 0;
        req.b2 = 0;
        req.r3 = 0;
        req.g3 = 0;
        req.b3 = 0;
        // isNeedWait is false for frames sent during a drag or a color pick, and true for release
        // and toggle sends.
        BlueToothManager.getInstance().cmdRgb(req,isNeedWait);
    }

    /**
     * Like sendBleRgbData, this reads only the model, and the toggle's ww choice travels with the
     * bar values.
     */
    protected void sendBleWwData(boolean isNeedWait){
        Protocol.WWReq req = new Protocol.WWReq();
        req.ww = wwModeInfo.ww;
        req.channel = wwModeInfo.channel;
        req.wwColorTemperature = wwModeInfo.wwColorTemperature;
        req.wwBright = wwModeInfo.wwBright;
        req.wwSpeed = wwModeInfo.wwSpeed;
        BlueToothManager.getInstance().cmdWw(req,isNeedWait);
    }

    /**
     * Builds both frames from the stored model in one call.
     */
    protected void sendBleRgbAndWwData(){
        Protocol.RGBReq rgbReq = new Protocol.RGBReq();
        rgbReq.channel = wwModeInfo.channel;
        rgbReq.f = wwModeInfo.f;
        rgbReq.num = 1;
        rgbReq.bright = wwModeInfo.bright;
        rgbReq.speed = wwModeInfo.speed;
        rgbReq.r1 = wwModeInfo.r;
        rgbReq.g1 = wwModeInfo.g;
        rgbReq.b1 = wwModeInfo.b;
        rgbReq.r2 = 0;
        rgbReq.g2 = 0;
        rgbReq.b2 = 0;
        rgbReq.r3 = 0;
        rgbReq.g3 = 0;
        rgbReq.b3 = 0;
        Protocol.WWReq wwReq = new Protocol.WWReq();
        wwReq.ww = wwModeInfo.ww;
        wwReq.channel = wwModeInfo.channel;
        wwReq.wwColorTemperature = wwModeInfo.wwColorTemperature;
        wwReq.wwBright = wwModeInfo.wwBright;
        wwReq.wwSpeed = wwModeInfo.wwSpeed;
        // One call hands both frames over together, instead of separate cmdRgb and cmdWw calls. No
        // wait flag is passed.
        BlueToothManager.getInstance().cmdRgbAndWw(rgbReq,wwReq);
    }

    /**
     * The enabled check comes first, so a disabled button always gets the disabled colors, even
     * when asked to show as pressed.
     */
    protected void setButtonPressed(Button btn, boolean isPressed){
        if(btn.isEnabled()){
            if(isPressed){
                btn.setBackgroundColor(getResources().getColor(R.color.primary_yellow));
                btn.setTextColor(getResources().getColor(R.color.black));
            }else{
                btn.setBackgroundColor(getResources().getColor(R.color.black));
                btn.setTextColor(getResources().getColor(R.color.white));
            }
        }else{
            btn.setBackgroundColor(getResources().getColor(R.color.tab_disabled));
            btn.setTextColor(getResources().getColor(R.color.tab_text_disabled));
        }
    }

    /**
     * Clears all seven buttons, then highlights the one for f and sets the enabled state of every
     * control group. An f outside 1..7, such as 0, leaves no button pressed and every enabled
     * state unchanged.
     */
    protected void switchFBar(byte f){
        setButtonPressed(btn_f1,false);
        setButtonPressed(btn_f2,false);
        setButtonPressed(btn_f3,false);
        setButtonPressed(btn_f4,false);
        setButtonPressed(btn_f5,false);
        setButtonPressed(btn_f6,false);
        setButtonPressed(btn_f7,false);
        // Across the seven cases, the temperature bar is enabled in every one. RGB is on only for
        // 1, 2 and 5, speed is off only for 1, and main brightness is off for 5, 6 and 7. The
        // second WW option is off for 1, 4 and 7.
        if(f == 1){
            setButtonPressed(btn_f1,true);
            setRGBEnable(true);
            setSpeedEnable(false);
            setBrightEnable(true);
            setWwEnable(true,false);
            setWwColorTemperatureEnable(true);
            setWwBrightEnable(true);
        }else if(f == 2){
            setButtonPressed(btn_f2,true);
            setRGBEnable(true);
            setSpeedEnable(true);
            setBrightEnable(true);
            setWwEnable(true,true);
            setWwColorTemperatureEnable(true);
            setWwBrightEnable(true);
        }else if(f == 3){
            setButtonPressed(btn_f3,true);
            setRGBEnable(false);
            setSpeedEnable(true);
            setBrightEnable(true);
            setWwEnable(true,true);
            setWwColorTemperatureEnable(true);
            setWwBrightEnable(true);
        }else if(f == 4){
            setButtonPressed(btn_f4,true);
            setRGBEnable(false);
            setSpeedEnable(true);
            setBrightEnable(true);
            setWwEnable(true,false);
            setWwColorTemperatureEnable(true);
            setWwBrightEnable(true);
        }else if(f == 5){
            setButtonPressed(btn_f5,true);
            setRGBEnable(true);
            setSpeedEnable(true);
            setBrightEnable(false);
            // setWwEnable runs before the ww check because it can rewrite ww. For example, after f
            // 7 forces ww to 1, choosing 5 keeps 1 and enables WW brightness.
            setWwEnable(true,true);
            setWwColorTemperatureEnable(true);
            if(wwModeInfo.ww == 1){
                setWwBrightEnable(true);
            }else{
                setWwBrightEnable(false);
            }
        }else if(f == 6){
            setButtonPressed(btn_f6,true);
            setRGBEnable(false);
            setSpeedEnable(true);
            setBrightEnable(false);
            setWwEnable(true,true);
            setWwColorTemperatureEnable(true);
            if(wwModeInfo.ww == 1){
                setWwBrightEnable(true);
            }else{
                setWwBrightEnable(false);
            }
        }else if(f == 7){
            setButtonPressed(btn_f7,true);
            setRGBEnable(false);
            setSpeedEnable(true);
            setBrightEnable(false);
            setWwEnable(true,false);
            setWwColorTemperatureEnable(true);
            setWwBrightEnable(true);
        }
    }

    /**
     * Switches the three color bars and the color-picker button together. The progress track
     * becomes a flat color from a color resource, and each thumb swaps to its enabled or disabled
     * drawable.
     */
    protected void setRGBEnable(boolean isEnable){
        if(isEnable){
            sb_red.setEnabled(true);
            sb_green.setEnabled(true);
            sb_blue.setEnabled(true);
            sb_red.setProgressDrawable(getResources().getDrawable(R.color.white));
            sb_green.setProgressDrawable(getResources().getDrawable(R.color.white));
            sb_blue.setProgressDrawable(getResources().getDrawable(R.color.white));
            sb_red.setThumb(getResources().getDrawable(R.drawable.seek_red));
            sb_green.setThumb(getResources().getDrawable(R.drawable.seek_green));
            sb_blue.setThumb(getResources().getDrawable(R.drawable.seek_blue));
            btn_color.setEnabled(true);
            btn_color.setBackgroundResource(R.drawable.btn_color_plate);
        }else{
            // A disabled bar still accepts setProgress, so presets and the color picker can move
            // it, and its listener still writes the model.
            sb_red.setEnabled(false);
            sb_green.setEnabled(false);
            sb_blue.setEnabled(false);
            sb_red.setProgressDrawable(getResources().getDrawable(R.color.progress_disabled));
            sb_green.setProgressDrawable(getResources().getDrawable(R.color.progress_disabled));
            sb_blue.setProgressDrawable(getResources().getDrawable(R.color.progress_disabled));
            sb_red.setThumb(getResources().getDrawable(R.drawable.seek_red_disabled));
            sb_green.setThumb(getResources().getDrawable(R.drawable.seek_green_disabled));
            sb_blue.setThumb(getResources().getDrawable(R.drawable.seek_blue_disabled));
            btn_color.setEnabled(false);
            btn_color.setBackgroundResource(R.drawable.btn_color_plate_disbaled);
        }
    }

    /**
     * Same enabled or disabled swap as the color bars, for the speed bar alone.
     */
    protected void setSpeedEnable(boolean isEnable){
        if(isEnable){
            sb_speed.setEnabled(true);
            sb_speed.setProgressDrawable(getResources().getDrawable(R.color.white));
            sb_speed.setThumb(getResources().getDrawable(R.drawable.seek_speed));
        }else{
            sb_speed.setEnabled(false);
            sb_speed.setProgressDrawable(getResources().getDrawable(R.color.progress_disabled));
            sb_speed.setThumb(getResources().getDrawable(R.drawable.seek_speed_disabled));
        }
    }

    /**
     * Same swap for the main brightness bar, which is disabled for f 5, 6 and 7.
     */
    protected void setBrightEnable(boolean isEnable){
        if(isEnable){
            sb_bright.setEnabled(true);
            sb_bright.setProgressDrawable(getResources().getDrawable(R.color.white));
            sb_bright.setThumb(getResources().getDrawable(R.drawable.seek_bright));
        }else{
            sb_bright.setEnabled(false);
            sb_bright.setProgressDrawable(getResources().getDrawable(R.color.progress_disabled));
            sb_bright.setThumb(getResources().getDrawable(R.drawable.seek_bright_disabled));
        }
    }

    /**
     * If the selected option becomes disabled, the toggle is moved to the other option, and the
     * model is updated and saved, but no frame is sent here. switchFBar always enables the first
     * option, so from there only the second check can act. For example, f 1 with ww 2 becomes ww
     * 1.
     */
    protected void setWwEnable(boolean isOneEnable,boolean isTwoEnable){
        toggle_ww.setBtnEnable1(isOneEnable);
        toggle_ww.setBtnEnable2(isTwoEnable);
        if(!isOneEnable && toggle_ww.getValue() == 1){
            toggle_ww.setValue(2);
            wwModeInfo.ww = 2;
            DeviceStorage.getInstance().setWwModeInfo(wwModeInfo);
        }
        if(!isTwoEnable && toggle_ww.getValue() == 2){
            toggle_ww.setValue(1);
            wwModeInfo.ww = 1;
            DeviceStorage.getInstance().setWwModeInfo(wwModeInfo);
        }
    }

    /**
     * Same swap for the temperature bar. switchFBar enables it for every f from 1 to 7.
     */
    protected void setWwColorTemperatureEnable(boolean isEnable){
        if(isEnable){
            sb_ww_color_temperature.setEnabled(true);
            sb_ww_color_temperature.setProgressDrawable(getResources().getDrawable(R.color.white));
            sb_ww_color_temperature.setThumb(getResources().getDrawable(R.drawable.seek_ww_color_temperature));
        }else{
            sb_ww_color_temperature.setEnabled(false);
            sb_ww_color_temperature.setProgressDrawable(getResources().getDrawable(R.color.progress_disabled));
            sb_ww_color_temperature.setThumb(getResources().getDrawable(R.drawable.seek_ww_color_temperature_disabled));
        }
    }

    /**
     * Called from switchFBar and from the toggle listener, so for f 5 and 6 it follows the
     * toggle's current value.
     */
    protected void setWwBrightEnable(boolean isEnable){
        if(isEnable){
            sb_ww_bright.setEnabled(true);
            sb_ww_bright.setProgressDrawable(getResources().getDrawable(R.color.white));
            sb_ww_bright.setThumb(getResources().getDrawable(R.drawable.seek_ww_bright));
        }else{
            sb_ww_bright.setEnabled(false);
            sb_ww_bright.setProgressDrawable(getResources().getDrawable(R.color.progress_disabled));
            sb_ww_bright.setThumb(getResources().getDrawable(R.drawable.seek_ww_bright_disabled));
        }
    }

    /**
     * Nothing is deferred here; every view and listener is set up in initView.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // Registers after the base setup. It is paired with the unregister in onDestroy, so events
        // stop once the fragment is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown, so no subscriber method runs while the fragment is
        // being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onDeviceConnectChange(OnDeviceConnectChangeEvent event){
        // Connection changes only refresh the connection display and send no frames.
        updateConnectUI();
    }

    @Subscribe
    public void onTimerChange(OnTimerChangeEvent event){
        // Timer events only refresh the timer status shown by the base class.
        updateTimerStatus();
    }

    @Subscribe
    public void onModeChange(OnModeChangeEvent event){
        // Also receives the event this fragment posts from iv_mode.
        updateTitle();
    }

    @Subscribe
    public void onPowerChange(OnPowerChangeEvent event){
        // Power events only refresh the power display and leave the model unchanged.
        updatePower();
    }
}
