/*
 * Edits one RGB light setting (red, green, blue, brightness, speed, effect number 1 to 7 and
 * output channel) and sends it to the device over Bluetooth. All five seek bars, the colour
 * picker, the seven effect buttons and the three preset slots write into one shared RGBModeInfo
 * object. Each write is saved to DeviceStorage at once. Sending always reads the values back from
 * storage, so each handler must save before it sends. The isNeedSendData flag decides whether a
 * seek bar change is sent live or only saved. EventBus links this screen to the others: channel
 * changes are broadcast, and connection, timer, mode and power changes only refresh the header.
 */
package com.dravaro.light.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravaro.light.R;
import com.dravaro.light.base.BaseFragment;
import com.dravaro.light.ble.BlueToothManager;
import com.dravaro.light.ble.QueueBleSendManager;
import com.dravaro.light.event.OnDeviceConnectChangeEvent;
import com.dravaro.light.event.OnModeChangeEvent;
import com.dravaro.light.event.OnPowerChangeEvent;
import com.dravaro.light.event.OnRGBChannelChangeEvent;
import com.dravaro.light.event.OnTimerChangeEvent;
import com.dravaro.light.protocol.Cmd;
import com.dravaro.light.protocol.DataType;
import com.dravaro.light.protocol.Protocol;
import com.dravaro.light.storage.DeviceStorage;
import com.dravaro.light.util.PresetDialog;
import com.dravaro.light.widget.MyColorPickerPopup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RGBModeFragment extends BaseFragment {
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

    /**
     * Set true when the user starts dragging a seek bar, so each onProgressChanged during the drag
     * sends a live update. Handlers that move the bars with setProgress clear it first, so their
     * cascade of callbacks only saves values and the handler then sends once. Nothing in this
     * class clears it when a drag ends.
     */
    protected boolean isNeedSendData = false;

    /**
     * The one working copy shared by every handler, taken from DeviceStorage in initValue.
     * Handlers change its fields in place and write the whole object back with setRGBModeInfo.
     */
    protected DeviceStorage.RBGModeInfo rbgModeInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_r_g_b_mode;
    }

    @Override
    protected void initValue() {
        // Runs before initView, because initTitle, initUI and initFBar all read rbgModeInfo.
        rbgModeInfo = DeviceStorage.getInstance().getRGBModeInfo();
    }

    @Override
    protected void initView() {
        // initUI sets the bar positions before addListener attaches the listeners, so restoring
        // saved values sends nothing and writes nothing to storage. initFBar must follow initUI
        // because switchFBar enables and disables the seek bars and the colour button found there.
        initTitle();
        initUI();
        initFBar();
        addListener();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        updateConnectUI();
        // Shows the stored channel in the header when the screen opens.
        switchChannel(rbgModeInfo.channel);
        iv_mode.setImageResource(R.drawable.mode2);
    }

    protected void initUI() {
        sb_red = $(R.id.sb_red);
        sb_green = $(R.id.sb_green);
        sb_blue = $(R.id.sb_blue);
        sb_bright = $(R.id.sb_bright);
        sb_speed = $(R.id.sb_speed);

        tv_red = $(R.id.tv_red);
        tv_green = $(R.id.tv_green);
        tv_blue = $(R.id.tv_blue);
        tv_bright = $(R.id.tv_bright);
        tv_speed = $(R.id.tv_speed);

        btn_preset1 = $(R.id.btn_preset1);
        btn_preset2 = $(R.id.btn_preset2);
        btn_preset3 = $(R.id.btn_preset3);
        btn_save = $(R.id.btn_save);
        btn_on = $(R.id.btn_on);
        btn_off = $(R.id.btn_off);
        btn_color = $(R.id.btn_color);

        btn_f1 = $(R.id.btn_f1);
        btn_f2 = $(R.id.btn_f2);
        btn_f3 = $(R.id.btn_f3);
        btn_f4 = $(R.id.btn_f4);
        btn_f5 = $(R.id.btn_f5);
        btn_f6 = $(R.id.btn_f6);
        btn_f7 = $(R.id.btn_f7);

        // Bytes are stored signed, so they are read back as unsigned, 0 to 255. For example a
        // stored byte of -56 gives progress 200.
        sb_red.setProgress(DataType.unsignedByteToInt(rbgModeInfo.r));
        sb_green.setProgress(DataType.unsignedByteToInt(rbgModeInfo.g));
        sb_blue.setProgress(DataType.unsignedByteToInt(rbgModeInfo.b));
        sb_bright.setProgress(DataType.unsignedByteToInt(rbgModeInfo.bright));
        sb_speed.setProgress(DataType.unsignedByteToInt(rbgModeInfo.speed));

        tv_red.setText(String.valueOf(DataType.unsignedByteToInt(rbgModeInfo.r)));
        tv_green.setText(String.valueOf(DataType.unsignedByteToInt(rbgModeInfo.g)));
        tv_blue.setText(String.valueOf(DataType.unsignedByteToInt(rbgModeInfo.b)));
        tv_bright.setText(String.valueOf(DataType.unsignedByteToInt(rbgModeInfo.bright)));
        tv_speed.setText(String.valueOf(DataType.unsignedByteToInt(rbgModeInfo.speed)));
    }

    protected void addListener() {
        // The five seek bar listeners share one pattern. Each change updates the label, the
        // matching field and storage. It sends with isEnd false only while a drag is in progress,
        // and sends with isEnd true when the drag ends.
        sb_red.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_red.setText(String.valueOf(progress));
                // Narrowing keeps the low eight bits, so progress 200 is stored as -56 and
                // unsignedByteToInt turns it back into 200.
                rbgModeInfo.r = (byte) progress;
                DeviceStorage.getInstance().setRGBModeInfo(rbgModeInfo);
                // The value has just been saved, so sendBleData, which reads from storage, sends
                // this new value.
                if (isNeedSendData) sendBleData(false);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Marks that the change comes from a finger drag, so the progress callbacks that
                // follow are sent live.
                isNeedSendData = true;
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the final value once more with isEnd true, even if the last live update
                // already carried the same value.
                sendBleData(true);
            }
        });

        sb_green.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_green.setText(String.valueOf(progress));
                rbgModeInfo.g = (byte) progress;
                DeviceStorage.getInstance().setRGBModeInfo(rbgModeInfo);
                if (isNeedSendData) sendBleData(false);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isNeedSendData = true;
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendBleData(true);
            }
        });

        sb_blue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_blue.setText(String.valueOf(progress));
                rbgModeInfo.b = (byte) progress;
                DeviceStorage.getInstance().setRGBModeInfo(rbgModeInfo);
                if (isNeedSendData) sendBleData(false);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isNeedSendData = true;
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendBleData(true);
            }
        });

        // Brightness is kept in its own byte and sent as req.bright. The colour picker leaves it
        // unchanged.
        sb_bright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_bright.setText(String.valueOf(progress));
                rbgModeInfo.bright = (byte) progress;
                DeviceStorage.getInstance().setRGBModeInfo(rbgModeInfo);
                if (isNeedSendData) sendBleData(false);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isNeedSendData = true;
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendBleData(true);
            }
        });

        sb_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_speed.setText(String.valueOf(progress));
                // The same speed byte is what the preset buttons test for -1 when they check
                // whether a slot is empty.
                rbgModeInfo.speed = (byte) progress;
                DeviceStorage.getInstance().setRGBModeInfo(rbgModeInfo);
                if (isNeedSendData) sendBleData(false);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isNeedSendData = true;
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendBleData(true);
            }
        });

        iv_channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycle through channels 0 -> 1 -> 2 -> 0
                if (rbgModeInfo.channel == Protocol.Channel_All) {
                    rbgModeInfo.channel = Protocol.Channel_1;
                } else if (rbgModeInfo.channel == Protocol.Channel_1) {
                    rbgModeInfo.channel = Protocol.Channel_2;
                } else if (rbgModeInfo.channel == Protocol.Channel_2) {
                    rbgModeInfo.channel = Protocol.Channel_All;
                }
                DeviceStorage.getInstance().setRGBModeInfo(rbgModeInfo);
                switchChannel(rbgModeInfo.channel);
                // This fragment is itself registered on the default bus, so its own
                // onRGBChannelChange also runs and applies the same channel a second time. Other
                // subscribers receive it too.
                EventBus.getDefault().post(new OnRGBChannelChangeEvent(rbgModeInfo.channel));
            }
        });

        iv_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only posts the request. Changing screens is left to whoever subscribes to
                // OnModeChangeEvent; this fragment's own handler just refreshes the title.
                EventBus.getDefault().post(new OnModeChangeEvent(Cmd.Index_RGB_MultiColor_Mode));
            }
        });

        btn_preset1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presets are stored separately for each channel, so the same button can load
                // different values on Channel_1 and Channel_2.
                DeviceStorage.PresetInfo presetInfo1 = DeviceStorage.getInstance().getRgbModePreset1(rbgModeInfo.channel);
                // A speed of -1 marks an empty preset
                if (presetInfo1.speed == -1) {
                    showToast(R.string.msg_no_preset_data);
                    return;
                }
                // Clears the flag so that the five setProgress calls below only update labels,
                // fields and storage. Without this, a flag still set by an earlier drag would send
                // five partial updates.
                isNeedSendData = false;
                sb_red.setProgress(DataType.unsignedByteToInt(presetInfo1.r));
                sb_green.setProgress(DataType.unsignedByteToInt(presetInfo1.g));
                sb_blue.setProgress(DataType.unsignedByteToInt(presetInfo1.b));
                sb_bright.setProgress(DataType.unsignedByteToInt(presetInfo1.bright));
                sb_speed.setProgress(DataType.unsignedByteToInt(presetInfo1.speed));
                // The effect number is not on a seek bar, so it is copied directly. switchFBar
                // then highlights its button and enables the matching controls.
                rbgModeInfo.f = presetInfo1.f;
                switchFBar(rbgModeInfo.f);
                // Saved before sending because sendBleData builds its request from storage, not
                // from rbgModeInfo.
                DeviceStorage.getInstance().setRGBModeInfo(rbgModeInfo);
                // One complete update after all fields have been applied.
                sendBleData(true);
            }
        });

        btn_preset2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceStorage.PresetInfo presetInfo2 = DeviceStorage.getInstance().getRgbModePreset2(rbgModeInfo.channel);
                if (presetInfo2.speed == -1) {
                    showToast(R.string.msg_no_preset_data);
                    return;
                }
                isNeedSendData = false;
                sb_red.setProgress(DataType.unsignedByteToInt(presetInfo2.r));
                sb_green.setProgress(DataType.unsignedByteToInt(presetInfo2.g));
                sb_blue.setProgress(DataType.unsignedByteToInt(presetInfo2.b));
                sb_bright.setProgress(DataType.unsignedByteToInt(presetInfo2.bright));
                sb_speed.setProgress(DataType.unsignedByteToInt(presetInfo2.speed));
                rbgModeInfo.f = presetInfo2.f;
                switchFBar(rbgModeInfo.f);
                DeviceStorage.getInstance().setRGBModeInfo(rbgModeInfo);
                sendBleData(true);
            }
        });

        btn_preset3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceStorage.PresetInfo presetInfo3 = DeviceStorage.getInstance().getRgbModePreset3(rbgModeInfo.channel);
                if (presetInfo3.speed == -1) {
                    showToast(R.string.msg_no_preset_data);
                    return;
                }
                isNeedSendData = false;
                sb_red.setProgress(DataType.unsignedByteToInt(presetInfo3.r));
                sb_green.setProgress(DataType.unsignedByteToInt(presetInfo3.g));
                sb_blue.setProgress(DataType.unsignedByteToInt(presetInfo3.b));
                sb_bright.setProgress(DataType.unsignedByteToInt(presetInfo3.bright));
                sb_speed.setProgress(DataType.unsignedByteToInt(presetInfo3.speed));
                rbgModeInfo.f = presetInfo3.f;
                switchFBar(rbgModeInfo.f);
                DeviceStorage.getInstance().setRGBModeInfo(rbgModeInfo);
                sendBleData(true);
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reports which slots were ticked. Each ticked slot gets its own
                // PresetInfo holding the same values, so one confirmation can fill one, two or
                // three slots for the current channel.
                PresetDialog dialog = new PresetDialog(mContext);
                dialog.setOnEventListener(new PresetDialog.OnEventListener() {
                    @Override
                    public void onCertain(boolean preset1, boolean preset2, boolean preset3) {
                        if (preset1) {
                            DeviceStorage.PresetInfo presetInfo = new DeviceStorage.PresetInfo();
                            // Values are taken from the seek bar positions and narrowed back to
                            // bytes in the same way the progress listeners do. The effect number
                            // is taken from rbgModeInfo.
                            presetInfo.r = (byte) sb_red.getProgress();
                            presetInfo.g = (byte) sb_green.getProgress();
                            presetInfo.b = (byte) sb_blue.getProgress();
                            presetInfo.bright = (byte) sb_bright.getProgress();
                            presetInfo.speed = (byte) sb_speed.getProgress();
                            presetInfo.f = rbgModeInfo.f;
                            DeviceStorage.getInstance().setRgbModePreset1(rbgModeInfo.channel, presetInfo);
                        }
                        if (preset2) {
                            DeviceStorage.PresetInfo presetInfo = new DeviceStorage.PresetInfo();
                            presetInfo.r = (byte) sb_red.getProgress();
                            presetInfo.g = (byte) sb_green.getProgress();
                            presetInfo.b = (byte) sb_blue.getProgress();
                            presetInfo.bright = (byte) sb_bright.getProgress();
                            presetInfo.speed = (byte) sb_speed.getProgress();
                            presetInfo.f = rbgModeInfo.f;
                            DeviceStorage.getInstance().setRgbModePreset2(rbgModeInfo.channel, presetInfo);
                        }
                        if (preset3) {
                            DeviceStorage.PresetInfo presetInfo = new DeviceStorage.PresetInfo();
                            presetInfo.r = (byte) sb_red.getProgress();
                            presetInfo.g = (byte) sb_green.getProgress();
                            presetInfo.b = (byte) sb_blue.getProgress();
                            presetInfo.bright = (byte) sb_bright.getProgress();
                            presetInfo.speed = (byte) sb_speed.getProgress();
                            presetInfo.f = rbgModeInfo.f;
                            DeviceStorage.getInstance().setRgbModePreset3(rbgModeInfo.channel, presetInfo);
                        }
                    }
                });
                dialog.show();
            }
        });

        btn_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the live send flag before switching on. The off handler below does not
                // clear it.
                isNeedSendData = false;
                // The action code depends on the channel. The on codes are 0x41, 0x21 and 0x31 for
                // Channel_All, Channel_1 and Channel_2. The off codes are the same values with the
                // low bit cleared. A channel matching none of the three leaves 0x00.
                int action = 0x00;
                if (rbgModeInfo.channel == Protocol.Channel_All) {
                    action = 0x41;
                } else if (rbgModeInfo.channel == Protocol.Channel_1) {
                    action = 0x21;
                } else if (rbgModeInfo.channel == Protocol.Channel_2) {
                    action = 0x31;
                }
                // systemAction is inherited and is not shown here. It receives the one byte chosen
                // above.
                systemAction((byte) action);
            }
        });

        btn_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same channel-to-code mapping as the on button, with the low bit 0: 0x40, 0x20 or
                // 0x30.
                int action = 0x00;
                if (rbgModeInfo.channel == Protocol.Channel_All) {
                    action = 0x40;
                } else if (rbgModeInfo.channel == Protocol.Channel_1) {
                    action = 0x20;
                } else if (rbgModeInfo.channel == Protocol.Channel_2) {
                    action = 0x30;
                }

                systemAction((byte) action);
            }
        });

        btn_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts from the stored colour, fully opaque. Its ok and cancel titles
                // are empty strings.
                byte r = DeviceStorage.getInstance().getRGBModeInfo().r;
                byte g = DeviceStorage.getInstance().getRGBModeInfo().g;
                byte b = DeviceStorage.getInstance().getRGBModeInfo().b;
                // For example stored bytes r=-1, g=0, b=-128 become argb(255, 255, 0, 128).
                int defaultColor = Color.argb(255, DataType.unsignedByteToInt(r), DataType.unsignedByteToInt(g), DataType.unsignedByteToInt(b));
                MyColorPickerPopup colorPickerPopup = new MyColorPickerPopup.Builder(mContext)
                        .initialColor(defaultColor)
                        .enableBrightness(true)
                        .enableAlpha(false)
                        .okTitle("")
                        .cancelTitle("")
                        .showIndicator(true)
                        .showValue(true)
                        .build();

                colorPickerPopup.show(
                        new MyColorPickerPopup.ColorPickerObserver() {
                            @Override
                            public void onColorPicked(int color, boolean isDragEnd) {
                                // Only the RGB parts of the picked colour are used. Brightness and
                                // speed keep their current values.
                                int r = Color.red(color);
                                int g = Color.green(color);
                                int b = Color.blue(color);
                                // Clearing the flag makes the three setProgress calls only save
                                // each part. The single send after them then carries all three
                                // parts together.
                                isNeedSendData = false;
                                sb_red.setProgress(r);
                                sb_green.setProgress(g);
                                sb_blue.setProgress(b);
                                // Passes on whether the picker drag has ended, so the final pick
                                // is sent with isEnd true.
                                sendBleData(isDragEnd);
                            }
                            @Override
                            public void onColor(int color, boolean fromUser, boolean isDragEnd) {
                                // Changes made by code are ignored, so setting the initial colour
                                // sends nothing. Live changes made by the user are always sent
                                // with isEnd false.
                                if (!fromUser) return;
                                int r = Color.red(color);
                                int g = Color.green(color);
                                int b = Color.blue(color);
                                isNeedSendData = false;
                                sb_red.setProgress(r);
                                sb_green.setProgress(g);
                                sb_blue.setProgress(b);
                                sendBleData(false);
                            }
                        }
                );

            }
        });
    }

    /**
     * Builds the same request as sendBleData but hands it to QueueBleSendManager's queue instead
     * of sending it through BlueToothManager with an end flag.
     */
    protected void sendBleDataQueue() {
        Protocol.RGBReq req = new Protocol.RGBReq();
        req.channel = DeviceStorage.getInstance().getRGBModeInfo().channel;
        req.f = DeviceStorage.getInstance().getRGBModeInfo().f;
        // One colour slot is used. Slots two and three are always zero in this mode.
        req.num = 0x01;
        req.bright = DeviceStorage.getInstance().getRGBModeInfo().bright;
        req.speed = DeviceStorage.getInstance().getRGBModeInfo().speed;

        req.r1 = DeviceStorage.getInstance().getRGBModeInfo().r;
        req.g1 = DeviceStorage.getInstance().getRGBModeInfo().g;
        req.b1 = DeviceStorage.getInstance().getRGBModeInfo().b;

        req.r2 = 0x00;
        req.g2 = 0x00;
        req.b2 = 0x00;

        req.r3 = 0x00;
        req.g3 = 0x00;
        req.b3 = 0x00;

        QueueBleSendManager.getInstance().addQueue(req);
    }

    /**
     * Builds an RGBReq from the stored settings each time it is called, so any field not yet saved
     * to storage is not sent. isEnd is passed unchanged to cmdRgb, with false for intermediate
     * drag updates and true for final values.
     */
    protected void sendBleData(boolean isEnd) {
        Protocol.RGBReq req = new Protocol.RGBReq();
        req.channel = DeviceStorage.getInstance().getRGBModeInfo().channel;
        req.f = DeviceStorage.getInstance().getRGBModeInfo().f;
        req.num = 0x01;
        req.bright = DeviceStorage.getInstance().getRGBModeInfo().bright;
        req.speed = DeviceStorage.getInstance().getRGBModeInfo().speed;

        req.r1 = DeviceStorage.getInstance().getRGBModeInfo().r;
        req.g1 = DeviceStorage.getInstance().getRGBModeInfo().g;
        req.b1 = DeviceStorage.getInstance().getRGBModeInfo().b;

        req.r2 = 0x00;
        req.g2 = 0x00;
        req.b2 = 0x00;

        req.r3 = 0x00;
        req.g3 = 0x00;
        req.b3 = 0x00;

        BlueToothManager.getInstance().cmdRgb(req, isEnd);
    }

    /**
     * Each effect button sets f to its own number from 1 to 7, updates the highlight and the
     * enabled controls, saves, then sends at once with isEnd true.
     */
    protected void initFBar() {
        btn_f1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbgModeInfo.f = 0x01;
                switchFBar(rbgModeInfo.f);
                DeviceStorage.getInstance().setRGBModeInfo(rbgModeInfo);
                sendBleData(true);
            }
        });

        btn_f2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbgModeInfo.f = 0x02;
                switchFBar(rbgModeInfo.f);
                DeviceStorage.getInstance().setRGBModeInfo(rbgModeInfo);
                sendBleData(true);
            }
        });

        btn_f3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbgModeInfo.f = 0x03;
                switchFBar(rbgModeInfo.f);
                DeviceStorage.getInstance().setRGBModeInfo(rbgModeInfo);
                sendBleData(true);
            }
        });

        btn_f4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbgModeInfo.f = 0x04;
                switchFBar(rbgModeInfo.f);
                DeviceStorage.getInstance().setRGBModeInfo(rbgModeInfo);
                sendBleData(true);
            }
        });

        btn_f5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbgModeInfo.f = 0x05;
                switchFBar(rbgModeInfo.f);
                DeviceStorage.getInstance().setRGBModeInfo(rbgModeInfo);
                sendBleData(true);
            }
        });

        btn_f6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbgModeInfo.f = 0x06;
                switchFBar(rbgModeInfo.f);
                DeviceStorage.getInstance().setRGBModeInfo(rbgModeInfo);
                sendBleData(true);
            }
        });

        btn_f7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbgModeInfo.f = 0x07;
                switchFBar(rbgModeInfo.f);
                DeviceStorage.getInstance().setRGBModeInfo(rbgModeInfo);
                sendBleData(true);
            }
        });

        // Applies the stored effect on first display, so the highlight and the enabled state of
        // the seek bars match the saved settings.
        switchFBar(rbgModeInfo.f);
    }

    /**
     * Pressed means a yellow background with black text. Not pressed means a black background with
     * white text.
     */
    protected void setButtonPressed(Button btn, boolean isPressed) {
        if (isPressed) {
            btn.setBackgroundColor(getResources().getColor(R.color.primary_yellow));
            btn.setTextColor(getResources().getColor(R.color.black));
        } else {
            btn.setBackgroundColor(getResources().getColor(R.color.black));
            btn.setTextColor(getResources().getColor(R.color.white));
        }
    }

    protected void switchFBar(byte f) {
        // Every button is reset first, so at most one stays highlighted. If f is outside 1 to 7,
        // none is highlighted and the enabled state of the bars is left as it was.
        setButtonPressed(btn_f1, false);
        setButtonPressed(btn_f2, false);
        setButtonPressed(btn_f3, false);
        setButtonPressed(btn_f4, false);
        setButtonPressed(btn_f5, false);
        setButtonPressed(btn_f6, false);
        setButtonPressed(btn_f7, false);

        // Each effect enables its own set of controls. For example, f=1 enables colour and
        // brightness but not speed. f=3 and f=4 disable colour. f=5 disables brightness. f=6 and
        // f=7 leave only speed enabled.
        if (f == 0x01) {
            setButtonPressed(btn_f1, true);
            setRGBEnable(true);
            setSpeedEnable(false);
            setBrightEnable(true);
        } else if (f == 0x02) {
            setButtonPressed(btn_f2, true);
            setRGBEnable(true);
            setSpeedEnable(true);
            setBrightEnable(true);
        } else if (f == 0x03) {
            setButtonPressed(btn_f3, true);
            setRGBEnable(false);
            setSpeedEnable(true);
            setBrightEnable(true);
        } else if (f == 0x04) {
            setButtonPressed(btn_f4, true);
            setRGBEnable(false);
            setSpeedEnable(true);
            setBrightEnable(true);
        } else if (f == 0x05) {
            setButtonPressed(btn_f5, true);
            setRGBEnable(true);
            setSpeedEnable(true);
            setBrightEnable(false);
        } else if (f == 0x06) {
            setButtonPressed(btn_f6, true);
            setRGBEnable(false);
            setSpeedEnable(true);
            setBrightEnable(false);
        } else if (f == 0x07) {
            setButtonPressed(btn_f7, true);
            setRGBEnable(false);
            setSpeedEnable(true);
            setBrightEnable(false);
        }
    }

    /**
     * Also enables or disables the colour picker button, so while an effect has colour off, the
     * picker cannot change r, g or b either.
     */
    protected void setRGBEnable(boolean enable) {
        if (enable) {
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
        } else {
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
     * Disabling changes only what the control accepts and how it looks. The stored speed is kept
     * and is still sent with every request.
     */
    protected void setSpeedEnable(boolean enable) {
        if (enable) {
            sb_speed.setEnabled(true);
            sb_speed.setProgressDrawable(getResources().getDrawable(R.color.white));
            sb_speed.setThumb(getResources().getDrawable(R.drawable.seek_speed));
        } else {
            sb_speed.setEnabled(false);
            sb_speed.setProgressDrawable(getResources().getDrawable(R.color.progress_disabled));
            sb_speed.setThumb(getResources().getDrawable(R.drawable.seek_speed_disabled));
        }
    }

    protected void setBrightEnable(boolean enable) {
        if (enable) {
            sb_bright.setEnabled(true);
            sb_bright.setProgressDrawable(getResources().getDrawable(R.color.white));
            sb_bright.setThumb(getResources().getDrawable(R.drawable.seek_bright));
        } else {
            sb_bright.setEnabled(false);
            sb_bright.setProgressDrawable(getResources().getDrawable(R.color.progress_disabled));
            sb_bright.setThumb(getResources().getDrawable(R.drawable.seek_bright_disabled));
        }
    }

    @Override
    protected void lazyLoad() {
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // Registers after the base class setup, so the @Subscribe methods below start receiving
        // events from then on.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base class teardown, so the default bus keeps no reference to
        // this fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onDeviceConnectChange(OnDeviceConnectChangeEvent event) {
        updateConnectUI();
    }

    @Subscribe
    public void onTimerChange(OnTimerChangeEvent event) {
        updateTimerStatus();
    }

    @Subscribe
    public void onRGBChannelChange(OnRGBChannelChangeEvent event) {
        // Runs both for channel changes from other screens and for this screen's own iv_channel
        // clicks. It saves the channel and redraws the header, so the next request goes to that
        // channel.
        rbgModeInfo.channel = event.channel;
        DeviceStorage.getInstance().setRGBModeInfo(rbgModeInfo);
        switchChannel(rbgModeInfo.channel);
    }

    @Subscribe
    public void onModeChange(OnModeChangeEvent event) {
        updateTitle();
    }

    @Subscribe
    public void onPowerChange(OnPowerChangeEvent event) {
        this.updatePower();
    }
}
