/*
 * Edits a multi-color RGB light mode that has two or three color slots, each with its own red,
 * green and blue bytes, plus brightness, speed and an f byte shared by all slots. One working
 * copy, rbgMCModeInfo, is loaded from DeviceStorage, changed by the slot buttons, sliders, count
 * switch, toggle and presets, and written back to storage after almost every change. The red,
 * green and blue sliders always show the slot in currentSelBtnColor, so switching slots reloads
 * them and moving them writes into that slot and repaints its swatch. Activate and cancel build a
 * Protocol.RGBReq from storage and hand it to BlueToothManager.cmdRgb. EventBus events keep the
 * title, channel, timer and power display in step with other screens, from registration in
 * initEvent until onDestroy.
 */
package com.dravaro.light.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.dravaro.light.Config;
import com.dravaro.light.R;
import com.dravaro.light.base.BaseFragment;
import com.dravaro.light.ble.BlueToothManager;
import com.dravaro.light.event.OnDeviceConnectChangeEvent;
import com.dravaro.light.event.OnModeChangeEvent;
import com.dravaro.light.event.OnPowerChangeEvent;
import com.dravaro.light.event.OnRGBChannelChangeEvent;
import com.dravaro.light.event.OnTimerChangeEvent;
import com.dravaro.light.protocol.DataType;
import com.dravaro.light.protocol.Protocol;
import com.dravaro.light.storage.DeviceStorage;
import com.dravaro.light.util.PresetDialog;
import com.dravaro.light.widget.Toggle2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Screen logic for the multi-color mode; the views are bound in initUI, and listeners in
 * addListener read and write the shared working copy and the two flags below.
 */
public class RGBMultiColorModeFragment extends BaseFragment
{
    /**
     * Numeric labels beside the sliders; each slider's listener rewrites its label on every
     * progress change.
     */
    protected TextView tv_red;
    protected TextView tv_green;
    protected TextView tv_blue;
    protected TextView tv_bright;
    protected TextView tv_speed;

    /**
     * The red, green and blue sliders are shared by the slots and hold the values of the selected
     * slot; bright and speed hold values common to every slot.
     */
    protected SeekBar sb_red;
    protected SeekBar sb_green;
    protected SeekBar sb_blue;
    protected SeekBar sb_bright;
    protected SeekBar sb_speed;

    protected Button btn_preset1;
    protected Button btn_preset2;
    protected Button btn_preset3;
    protected Button btn_save;

    /**
     * Its label shows the slot count (2 or 3), and a click flips that count.
     */
    protected Button btn_color_switch;

    /**
     * Swatch buttons whose background is painted with each slot's stored color.
     */
    protected Button btn_color_value1;
    protected Button btn_color_value2;
    protected Button btn_color_value3;
    /**
     * Slot selector buttons; the one for the selected slot gets the pressed background.
     */
    protected Button btn_color1;
    protected Button btn_color2;
    protected Button btn_color3;
    /**
     * Holds the third swatch; it is hidden together with btn_color3 whenever num is 2.
     */
    protected CardView card_color_value3;
    /**
     * Carries the f byte; this class sets it only to 0x08, 0x09 or a value copied from a preset.
     */
    protected Toggle2 toggle_f;
    protected Button btn_activate;
    protected Button btn_cancel;

    /**
     * One-based index of the slot the RGB sliders edit; it starts at 1 and is changed only in
     * switchBtnColor.
     */
    protected int currentSelBtnColor = 1;
    /**
     * Set by the activate button and cleared by cancel; the slider listeners check it.
     */
    protected boolean isActivate = false;

    /**
     * Working copy of the stored settings: fields are changed in place and the whole object is
     * passed to setRbgMCModeInfo to save it.
     */
    protected DeviceStorage.RBGMCModeInfo rbgMCModeInfo;

    /**
     * Set when the user starts dragging any slider and cleared before a preset moves the sliders.
     */
    protected boolean isNeedSendData = false;

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_r_g_b_multi_color_mode;
    }

    @Override
    protected void initValue()
    {
        // initTitle and initUI dereference this field, so it has to be loaded before initView
        // runs.
        rbgMCModeInfo = DeviceStorage.getInstance().getRbgMCModeInfo();
    }

    @Override
    protected void initView()
    {
        // addListener runs last because it attaches to fields that initUI binds; run earlier,
        // those fields would still be null.
        initTitle();
        initUI();

        addListener();
    }

    @Override
    protected void initEvent()
    {
        super.initEvent();
        // Enables the @Subscribe handlers at the end; paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void lazyLoad()
    {

    }

    @Override
    protected void initTitle()
    {
        super.initTitle();
        // The title shows the connection state and the stored channel, and the mode icon is fixed
        // to this mode's image.
        updateConnectUI();
        switchChannel(rbgMCModeInfo.channel);

        iv_mode.setImageResource(R.drawable.mode1);
    }

    /**
     * Binds the views, then copies the stored values into them; this runs before addListener, so
     * these setProgress calls trigger no listener and write nothing back to storage.
     */
    protected void initUI()
    {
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

        btn_color_switch = $(R.id.btn_color_switch);

        btn_color_value1 = $(R.id.btn_color_value1);
        btn_color_value2 = $(R.id.btn_color_value2);
        btn_color_value3 = $(R.id.btn_color_value3);

        btn_color1 = $(R.id.btn_color1);
        btn_color2 = $(R.id.btn_color2);
        btn_color3 = $(R.id.btn_color3);
        card_color_value3 = $(R.id.card_color_value3);

        toggle_f = $(R.id.toggle_f);

        btn_activate = $(R.id.btn_activate);
        btn_cancel = $(R.id.btn_cancel);

        // This local shadows the field and is clamped to the slot count, e.g. a stored selColor of
        // 3 with num 2 becomes 2; the field itself stays 1 until switchBtnColor runs below.
        byte currentSelBtnColor = rbgMCModeInfo.selColor;
        if (currentSelBtnColor >= rbgMCModeInfo.num)
            currentSelBtnColor = rbgMCModeInfo.num;

        // Labels are set by hand here because no seek bar listener exists yet to update them; a
        // value outside 1..3 matches no branch and leaves the sliders at their layout defaults.
        if (currentSelBtnColor == 1)
        {
            sb_red.setProgress(DataType.unsignedByteToInt(rbgMCModeInfo.r1));
            sb_green.setProgress(DataType.unsignedByteToInt(rbgMCModeInfo.g1));
            sb_blue.setProgress(DataType.unsignedByteToInt(rbgMCModeInfo.b1));

            tv_red.setText(String.valueOf(DataType.unsignedByteToInt(rbgMCModeInfo.r1)));
            tv_green.setText(String.valueOf(DataType.unsignedByteToInt(rbgMCModeInfo.g1)));
            tv_blue.setText(String.valueOf(DataType.unsignedByteToInt(rbgMCModeInfo.b1)));
        }
        else if (currentSelBtnColor == 2)
        {
            sb_red.setProgress(DataType.unsignedByteToInt(rbgMCModeInfo.r2));
            sb_green.setProgress(DataType.unsignedByteToInt(rbgMCModeInfo.g2));
            sb_blue.setProgress(DataType.unsignedByteToInt(rbgMCModeInfo.b2));

            tv_red.setText(String.valueOf(DataType.unsignedByteToInt(rbgMCModeInfo.r2)));
            tv_green.setText(String.valueOf(DataType.unsignedByteToInt(rbgMCModeInfo.g2)));
            tv_blue.setText(String.valueOf(DataType.unsignedByteToInt(rbgMCModeInfo.b2)));
        }
        else if (currentSelBtnColor == 3)
        {
            sb_red.setProgress(DataType.unsignedByteToInt(rbgMCModeInfo.r3));
            sb_green.setProgress(DataType.unsignedByteToInt(rbgMCModeInfo.g3));
            sb_blue.setProgress(DataType.unsignedByteToInt(rbgMCModeInfo.b3));

            tv_red.setText(String.valueOf(DataType.unsignedByteToInt(rbgMCModeInfo.r3)));
            tv_green.setText(String.valueOf(DataType.unsignedByteToInt(rbgMCModeInfo.g3)));
            tv_blue.setText(String.valueOf(DataType.unsignedByteToInt(rbgMCModeInfo.b3)));
        }

        // Brightness and speed are not per slot, so they load whatever slot is selected.
        sb_bright.setProgress(DataType.unsignedByteToInt(rbgMCModeInfo.bright));
        sb_speed.setProgress(DataType.unsignedByteToInt(rbgMCModeInfo.speed));

        tv_bright.setText(String.valueOf(DataType.unsignedByteToInt(rbgMCModeInfo.bright)));
        tv_speed.setText(String.valueOf(DataType.unsignedByteToInt(rbgMCModeInfo.speed)));

        btn_color_switch.setText(String.valueOf(rbgMCModeInfo.num));
        // Only a count of exactly 2 hides the third slot; any other value shows it.
        if (rbgMCModeInfo.num == 2)
        {
            card_color_value3.setVisibility(View.GONE);
            btn_color3.setVisibility(View.GONE);
        }
        else
        {
            card_color_value3.setVisibility(View.VISIBLE);
            btn_color3.setVisibility(View.VISIBLE);
        }
        // Stores the clamped slot as selColor and highlights its button; when the slot is not 1 it
        // also reloads the sliders with values already set above.
        switchBtnColor(currentSelBtnColor);

        // Every swatch is painted, including the third one while it is hidden, so it is correct
        // when the count switches to 3.
        btn_color_value1.setBackgroundColor(Color.rgb(DataType.unsignedByteToInt(rbgMCModeInfo.r1), DataType.unsignedByteToInt(rbgMCModeInfo.g1), DataType.unsignedByteToInt(rbgMCModeInfo.b1)));
        btn_color_value2.setBackgroundColor(Color.rgb(DataType.unsignedByteToInt(rbgMCModeInfo.r2), DataType.unsignedByteToInt(rbgMCModeInfo.g2), DataType.unsignedByteToInt(rbgMCModeInfo.b2)));
        btn_color_value3.setBackgroundColor(Color.rgb(DataType.unsignedByteToInt(rbgMCModeInfo.r3), DataType.unsignedByteToInt(rbgMCModeInfo.g3), DataType.unsignedByteToInt(rbgMCModeInfo.b3)));

        // Normalizes f: 0x08 and 0x09 are kept, and any other value, for example 0x00, becomes
        // 0x09 and is saved at once.
        if (rbgMCModeInfo.f == 0x08)
            toggle_f.setValue(0x08);
        else if (rbgMCModeInfo.f == 0x09)
            toggle_f.setValue(0x09);
        else
        {
            toggle_f.setValue(0x09);
            rbgMCModeInfo.f = 0x09;
            DeviceStorage.getInstance().setRbgMCModeInfo(rbgMCModeInfo);
        }

        // Applies the enabled state that matches the normalized f.
        switchEnable(rbgMCModeInfo.f);
    }

    /**
     * Shows selection purely by swapping between two background drawables.
     */
    protected void setButtonPressed(Button button, boolean isPressed)
    {
        if (isPressed)
        {
            button.setBackgroundResource(R.drawable.color_switch_background2);
        }
        else
        {
            button.setBackgroundResource(R.drawable.color_switch_background1);
        }
    }

    /**
     * Moves editing to another slot, saves the choice and updates the highlight; any caller passes
     * 1, 2 or 3.
     */
    protected void switchBtnColor(final int color)
    {
        int oldColor = currentSelBtnColor;

        currentSelBtnColor = color;
        // Stored, so the screen reopens on the selected slot.
        rbgMCModeInfo.selColor = (byte) color;
        DeviceStorage.getInstance().setRbgMCModeInfo(rbgMCModeInfo);

        // The field is updated before the reload on purpose: once listeners exist, setProgress
        // fires them and they write into the slot in currentSelBtnColor, so the loaded values
        // return to the slot they came from instead of overwriting the previous one.
        if (oldColor != currentSelBtnColor)
        {
            updateSeekBarFromColor(color);
        }

        // All three are cleared first, so exactly one is highlighted for 1..3 and none for any
        // other value.
        setButtonPressed(btn_color1, false);
        setButtonPressed(btn_color2, false);
        setButtonPressed(btn_color3, false);
        if (color == 1)
            setButtonPressed(btn_color1, true);
        else if (color == 2)
            setButtonPressed(btn_color2, true);
        else if (color == 3)
            setButtonPressed(btn_color3, true);
    }

    /**
     * Sets only the slider positions; the labels follow through the seek bar listeners once
     * addListener has attached them.
     */
    protected void updateSeekBarFromColor(int color)
    {
        if (color == 1)
        {
            sb_red.setProgress(DataType.unsignedByteToInt(rbgMCModeInfo.r1));
            sb_green.setProgress(DataType.unsignedByteToInt(rbgMCModeInfo.g1));
            sb_blue.setProgress(DataType.unsignedByteToInt(rbgMCModeInfo.b1));
        }
        else if (color == 2)
        {
            sb_red.setProgress(DataType.unsignedByteToInt(rbgMCModeInfo.r2));
            sb_green.setProgress(DataType.unsignedByteToInt(rbgMCModeInfo.g2));
            sb_blue.setProgress(DataType.unsignedByteToInt(rbgMCModeInfo.b2));
        }
        else if (color == 3)
        {
            sb_red.setProgress(DataType.unsignedByteToInt(rbgMCModeInfo.r3));
            sb_green.setProgress(DataType.unsignedByteToInt(rbgMCModeInfo.g3));
            sb_blue.setProgress(DataType.unsignedByteToInt(rbgMCModeInfo.b3));
        }
    }

    /**
     * Writes the red byte into the selected slot and repaints only that slot's swatch; it does not
     * save, so callers save afterwards. The cast keeps the low 8 bits, so progress 200 is stored
     * as the byte -56 and read back through unsignedByteToInt for painting.
     */
    protected void updateR(byte red)
    {
        if (currentSelBtnColor == 1)
        {
            rbgMCModeInfo.r1 = red;
            btn_color_value1.setBackgroundColor(Color.rgb(DataType.unsignedByteToInt(rbgMCModeInfo.r1), DataType.unsignedByteToInt(rbgMCModeInfo.g1), DataType.unsignedByteToInt(rbgMCModeInfo.b1)));
        }
        else if (currentSelBtnColor == 2)
        {
            rbgMCModeInfo.r2 = red;
            btn_color_value2.setBackgroundColor(Color.rgb(DataType.unsignedByteToInt(rbgMCModeInfo.r2), DataType.unsignedByteToInt(rbgMCModeInfo.g2), DataType.unsignedByteToInt(rbgMCModeInfo.b2)));
        }
        else if (currentSelBtnColor == 3)
        {
            rbgMCModeInfo.r3 = red;
            btn_color_value3.setBackgroundColor(Color.rgb(DataType.unsignedByteToInt(rbgMCModeInfo.r3), DataType.unsignedByteToInt(rbgMCModeInfo.g3), DataType.unsignedByteToInt(rbgMCModeInfo.b3)));
        }
    }

    /**
     * Same as updateR for the green byte of the selected slot.
     */
    protected void updateG(byte green)
    {
        if (currentSelBtnColor == 1)
        {
            rbgMCModeInfo.g1 = green;
            btn_color_value1.setBackgroundColor(Color.rgb(DataType.unsignedByteToInt(rbgMCModeInfo.r1), DataType.unsignedByteToInt(rbgMCModeInfo.g1), DataType.unsignedByteToInt(rbgMCModeInfo.b1)));
        }
        else if (currentSelBtnColor == 2)
        {
            rbgMCModeInfo.g2 = green;
            btn_color_value2.setBackgroundColor(Color.rgb(DataType.unsignedByteToInt(rbgMCModeInfo.r2), DataType.unsignedByteToInt(rbgMCModeInfo.g2), DataType.unsignedByteToInt(rbgMCModeInfo.b2)));
        }
        else if (currentSelBtnColor == 3)
        {
            rbgMCModeInfo.g3 = green;
            btn_color_value3.setBackgroundColor(Color.rgb(DataType.unsignedByteToInt(rbgMCModeInfo.r3), DataType.unsignedByteToInt(rbgMCModeInfo.g3), DataType.unsignedByteToInt(rbgMCModeInfo.b3)));
        }
    }

    /**
     * Same as updateR for the blue byte of the selected slot.
     */
    protected void updateB(byte blue)
    {
        if (currentSelBtnColor == 1)
        {
            rbgMCModeInfo.b1 = blue;
            btn_color_value1.setBackgroundColor(Color.rgb(DataType.unsignedByteToInt(rbgMCModeInfo.r1), DataType.unsignedByteToInt(rbgMCModeInfo.g1), DataType.unsignedByteToInt(rbgMCModeInfo.b1)));
        }
        else if (currentSelBtnColor == 2)
        {
            rbgMCModeInfo.b2 = blue;
            btn_color_value2.setBackgroundColor(Color.rgb(DataType.unsignedByteToInt(rbgMCModeInfo.r2), DataType.unsignedByteToInt(rbgMCModeInfo.g2), DataType.unsignedByteToInt(rbgMCModeInfo.b2)));
        }
        else if (currentSelBtnColor == 3)
        {
            rbgMCModeInfo.b3 = blue;
            btn_color_value3.setBackgroundColor(Color.rgb(DataType.unsignedByteToInt(rbgMCModeInfo.r3), DataType.unsignedByteToInt(rbgMCModeInfo.g3), DataType.unsignedByteToInt(rbgMCModeInfo.b3)));
        }
    }

    /**
     * Wires every control; each handler changes rbgMCModeInfo and most save it straight away.
     */
    protected void addListener()
    {
        btn_color_switch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Flips the count between 2 and 3; any stored value other than 2 becomes 2.
                if (rbgMCModeInfo.num == 2)
                {
                    rbgMCModeInfo.num = 3;
                    btn_color_switch.setText(String.valueOf(rbgMCModeInfo.num));
                    card_color_value3.setVisibility(View.VISIBLE);
                    btn_color3.setVisibility(View.VISIBLE);
                }
                else
                {
                    rbgMCModeInfo.num = 2;
                    btn_color_switch.setText(String.valueOf(rbgMCModeInfo.num));
                    card_color_value3.setVisibility(View.GONE);
                    btn_color3.setVisibility(View.GONE);
                    // If the hidden third slot was selected, selection moves to slot 1, which also
                    // reloads the sliders with slot 1's color.
                    if (currentSelBtnColor == 3)
                    {
                        switchBtnColor(1);
                    }
                }
                // Saves after either branch, so the new count persists even when no slot switch
                // happens.
                DeviceStorage.getInstance().setRbgMCModeInfo(rbgMCModeInfo);
            }
        });

        btn_color1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                switchBtnColor(1);
            }
        });

        btn_color2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                switchBtnColor(2);
            }
        });

        btn_color3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                switchBtnColor(3);
            }
        });

        // Runs for user drags and for programmatic setProgress alike, so slot switches and preset
        // loads also reach this handler and save the value into the selected slot.
        sb_red.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                tv_red.setText(String.valueOf(progress));
                updateR((byte) progress);
                DeviceStorage.getInstance().setRbgMCModeInfo(rbgMCModeInfo);

                if (isActivate)
                {
                    if (isNeedSendData) ;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                // Marks the change as user-driven for the isActivate check in onProgressChanged.
                isNeedSendData = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        // Same pattern as red: updates the label, the selected slot's green byte and storage.
        sb_green.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                tv_green.setText(String.valueOf(progress));
                updateG((byte) progress);
                DeviceStorage.getInstance().setRbgMCModeInfo(rbgMCModeInfo);

                if (isActivate)
                {
                    if (isNeedSendData) ;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                isNeedSendData = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        // Same pattern as red for the blue byte of the selected slot.
        sb_blue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                tv_blue.setText(String.valueOf(progress));
                updateB((byte) progress);
                DeviceStorage.getInstance().setRbgMCModeInfo(rbgMCModeInfo);

                if (isActivate)
                {
                    if (isNeedSendData) ;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                isNeedSendData = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        // Brightness is shared by all slots, so it is stored directly on the working copy instead
        // of through a per-slot helper.
        sb_bright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                tv_bright.setText(String.valueOf(progress));
                rbgMCModeInfo.bright = (byte) progress;
                DeviceStorage.getInstance().setRbgMCModeInfo(rbgMCModeInfo);

                if (isActivate)
                {
                    if (isNeedSendData) ;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                isNeedSendData = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        // Speed is also shared; progress is cast to a byte and saved on every change.
        sb_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                tv_speed.setText(String.valueOf(progress));
                rbgMCModeInfo.speed = (byte) progress;
                DeviceStorage.getInstance().setRbgMCModeInfo(rbgMCModeInfo);

                if (isActivate)
                {
                    if (isNeedSendData) ;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                isNeedSendData = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        iv_channel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cycles the channel All, 1, 2, All; any other stored channel is left as it is but
                // is still saved and broadcast.
                if (rbgMCModeInfo.channel == Protocol.Channel_All)
                {
                    rbgMCModeInfo.channel = Protocol.Channel_1;
                }
                else if (rbgMCModeInfo.channel == Protocol.Channel_1)
                {
                    rbgMCModeInfo.channel = Protocol.Channel_2;
                }
                else if (rbgMCModeInfo.channel == Protocol.Channel_2)
                {
                    rbgMCModeInfo.channel = Protocol.Channel_All;
                }

                DeviceStorage.getInstance().setRbgMCModeInfo(rbgMCModeInfo);
                switchChannel(rbgMCModeInfo.channel);
                // This fragment is itself a subscriber, so onRGBChannelChange also receives this
                // event and sets and saves the same channel again.
                EventBus.getDefault().post(new OnRGBChannelChangeEvent(rbgMCModeInfo.channel));
            }
        });

        iv_mode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Asks for the mode stored in Config.LastMode; whoever handles OnModeChangeEvent
                // does the switch.
                EventBus.getDefault().post(new OnModeChangeEvent(Config.LastMode));
            }
        });

        btn_preset1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Presets are kept per channel, so the current channel picks which preset is read;
                // a speed of -1 is the marker for an empty preset.
                DeviceStorage.PresetInfo presetInfo = DeviceStorage.getInstance().getRgbMCModePreset1(rbgMCModeInfo.channel);
                if (presetInfo.speed == -1)
                {
                    showToast(R.string.msg_no_preset_data);
                    return;
                }

                // Cleared before the sliders move, so the changes below are not taken as a user
                // drag.
                isNeedSendData = false;

                // Each setProgress fires its listener, which saves r, g and b into the selected
                // slot and bright and speed into the shared fields, so a preset only recolors the
                // slot being edited.
                sb_red.setProgress(DataType.unsignedByteToInt(presetInfo.r));
                sb_green.setProgress(DataType.unsignedByteToInt(presetInfo.g));
                sb_blue.setProgress(DataType.unsignedByteToInt(presetInfo.b));
                sb_bright.setProgress(DataType.unsignedByteToInt(presetInfo.bright));
                sb_speed.setProgress(DataType.unsignedByteToInt(presetInfo.speed));

                // f is not driven by a slider, so it is copied and saved here and the toggle and
                // enabled states are refreshed by hand.
                rbgMCModeInfo.f = presetInfo.f;
                DeviceStorage.getInstance().setRbgMCModeInfo(rbgMCModeInfo);

                toggle_f.setValue(rbgMCModeInfo.f);
                switchEnable(rbgMCModeInfo.f);
            }
        });

        btn_preset2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Same as preset 1, but reads the second preset slot for the current channel.
                DeviceStorage.PresetInfo presetInfo = DeviceStorage.getInstance().getRgbMCModePreset2(rbgMCModeInfo.channel);
                if (presetInfo.speed == -1)
                {
                    showToast(R.string.msg_no_preset_data);
                    return;
                }

                isNeedSendData = false;

                sb_red.setProgress(DataType.unsignedByteToInt(presetInfo.r));
                sb_green.setProgress(DataType.unsignedByteToInt(presetInfo.g));
                sb_blue.setProgress(DataType.unsignedByteToInt(presetInfo.b));
                sb_bright.setProgress(DataType.unsignedByteToInt(presetInfo.bright));
                sb_speed.setProgress(DataType.unsignedByteToInt(presetInfo.speed));

                rbgMCModeInfo.f = presetInfo.f;
                DeviceStorage.getInstance().setRbgMCModeInfo(rbgMCModeInfo);

                toggle_f.setValue(rbgMCModeInfo.f);
                switchEnable(rbgMCModeInfo.f);
            }
        });

        btn_preset3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Same as preset 1, but reads the third preset slot for the current channel.
                DeviceStorage.PresetInfo presetInfo = DeviceStorage.getInstance().getRgbMCModePreset3(rbgMCModeInfo.channel);
                if (presetInfo.speed == -1)
                {
                    showToast(R.string.msg_no_preset_data);
                    return;
                }

                isNeedSendData = false;

                sb_red.setProgress(DataType.unsignedByteToInt(presetInfo.r));
                sb_green.setProgress(DataType.unsignedByteToInt(presetInfo.g));
                sb_blue.setProgress(DataType.unsignedByteToInt(presetInfo.b));
                sb_bright.setProgress(DataType.unsignedByteToInt(presetInfo.bright));
                sb_speed.setProgress(DataType.unsignedByteToInt(presetInfo.speed));

                rbgMCModeInfo.f = presetInfo.f;
                DeviceStorage.getInstance().setRbgMCModeInfo(rbgMCModeInfo);

                toggle_f.setValue(rbgMCModeInfo.f);
                switchEnable(rbgMCModeInfo.f);
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens a dialog in which the user ticks which of the three presets to overwrite.
                PresetDialog dialog = new PresetDialog(mContext);
                dialog.setOnEventListener(new PresetDialog.OnEventListener()
                {
                    @Override
                    public void onCertain(boolean preset1, boolean preset2, boolean preset3)
                    {
                        // Each ticked preset gets a fresh PresetInfo built from the slider
                        // positions, so it holds the selected slot's color only, plus brightness,
                        // speed and f, keyed by the current channel.
                        if (preset1)
                        {
                            DeviceStorage.PresetInfo presetInfo = new DeviceStorage.PresetInfo();
                            // Progress is cast back to a byte; presets reload through
                            // unsignedByteToInt when applied.
                            presetInfo.r = (byte) sb_red.getProgress();
                            presetInfo.g = (byte) sb_green.getProgress();
                            presetInfo.b = (byte) sb_blue.getProgress();
                            presetInfo.bright = (byte) sb_bright.getProgress();
                            presetInfo.speed = (byte) sb_speed.getProgress();
                            presetInfo.f = rbgMCModeInfo.f;

                            DeviceStorage.getInstance().setRgbMCModePreset1(rbgMCModeInfo.channel, presetInfo);
                        }
                        if (preset2)
                        {
                            DeviceStorage.PresetInfo presetInfo = new DeviceStorage.PresetInfo();
                            presetInfo.r = (byte) sb_red.getProgress();
                            presetInfo.g = (byte) sb_green.getProgress();
                            presetInfo.b = (byte) sb_blue.getProgress();
                            presetInfo.bright = (byte) sb_bright.getProgress();
                            presetInfo.speed = (byte) sb_speed.getProgress();
                            presetInfo.f = rbgMCModeInfo.f;

                            DeviceStorage.getInstance().setRgbMCModePreset2(rbgMCModeInfo.channel, presetInfo);
                        }
                        if (preset3)
                        {
                            DeviceStorage.PresetInfo presetInfo = new DeviceStorage.PresetInfo();
                            presetInfo.r = (byte) sb_red.getProgress();
                            presetInfo.g = (byte) sb_green.getProgress();
                            presetInfo.b = (byte) sb_blue.getProgress();
                            presetInfo.bright = (byte) sb_bright.getProgress();
                            presetInfo.speed = (byte) sb_speed.getProgress();
                            presetInfo.f = rbgMCModeInfo.f;

                            DeviceStorage.getInstance().setRgbMCModePreset3(rbgMCModeInfo.channel, presetInfo);
                        }
                    }
                });
                dialog.show();
            }
        });

        btn_activate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The request is built from storage, which the listeners keep up to date, and is
                // sent with force true.
                isActivate = true;

                sendBleData(true);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Sends the stored settings unchanged except that f is 0x00; the working copy and
                // the toggle keep their f.
                isActivate = false;

                Protocol.RGBReq req = new Protocol.RGBReq();

                // Each field calls getRbgMCModeInfo again instead of using the working copy, so
                // the request reflects what was last saved.
                req.channel = DeviceStorage.getInstance().getRbgMCModeInfo().channel;
                req.f = 0x00;
                req.num = DeviceStorage.getInstance().getRbgMCModeInfo().num;
                req.bright = DeviceStorage.getInstance().getRbgMCModeInfo().bright;
                req.speed = DeviceStorage.getInstance().getRbgMCModeInfo().speed;
                req.r1 = DeviceStorage.getInstance().getRbgMCModeInfo().r1;
                req.g1 = DeviceStorage.getInstance().getRbgMCModeInfo().g1;
                req.b1 = DeviceStorage.getInstance().getRbgMCModeInfo().b1;
                req.r2 = DeviceStorage.getInstance().getRbgMCModeInfo().r2;
                req.g2 = DeviceStorage.getInstance().getRbgMCModeInfo().g2;
                req.b2 = DeviceStorage.getInstance().getRbgMCModeInfo().b2;
                req.r3 = DeviceStorage.getInstance().getRbgMCModeInfo().r3;
                req.g3 = DeviceStorage.getInstance().getRbgMCModeInfo().g3;
                req.b3 = DeviceStorage.getInstance().getRbgMCModeInfo().b3;

                // Always sent with force true, unlike sendBleData, whose caller picks it.
                BlueToothManager.getInstance().cmdRgb(req, true);
            }
        });

        toggle_f.setOnValueChangeListener(new Toggle2.OnValueChangeListener()
        {
            @Override
            public void onValueChange(int value)
            {
                // The toggle value becomes the new f; it is saved and the slider enabled states
                // are refreshed to match.
                rbgMCModeInfo.f = (byte) value;

                DeviceStorage.getInstance().setRbgMCModeInfo(rbgMCModeInfo);

                switchEnable(rbgMCModeInfo.f);
            }
        });
    }

    /**
     * 0x08 enables RGB, speed and brightness; 0x09 enables RGB and speed but disables brightness;
     * any other value leaves the current enabled states untouched.
     */
    protected void switchEnable(byte f)
    {
        if (f == 0x08)
        {
            setRGBEnable(true);
            setSpeedEnable(true);
            setBrightEnable(true);
        }
        else if (f == 0x09)
        {
            setRGBEnable(true);
            setSpeedEnable(true);
            setBrightEnable(false);
        }
    }

    /**
     * Besides setEnabled, swaps the track and thumb drawables so the disabled state is visible.
     */
    protected void setRGBEnable(boolean enable)
    {
        if (enable)
        {
            sb_red.setEnabled(true);
            sb_green.setEnabled(true);
            sb_blue.setEnabled(true);

            sb_red.setProgressDrawable(getResources().getDrawable(R.color.white));
            sb_green.setProgressDrawable(getResources().getDrawable(R.color.white));
            sb_blue.setProgressDrawable(getResources().getDrawable(R.color.white));
            sb_red.setThumb(getResources().getDrawable(R.drawable.seek_red));
            sb_green.setThumb(getResources().getDrawable(R.drawable.seek_green));
            sb_blue.setThumb(getResources().getDrawable(R.drawable.seek_blue));
        }
        else
        {
            sb_red.setEnabled(false);
            sb_green.setEnabled(false);
            sb_blue.setEnabled(false);

            sb_red.setProgressDrawable(getResources().getDrawable(R.color.progress_disabled));
            sb_green.setProgressDrawable(getResources().getDrawable(R.color.progress_disabled));
            sb_blue.setProgressDrawable(getResources().getDrawable(R.color.progress_disabled));
            sb_red.setThumb(getResources().getDrawable(R.drawable.seek_red_disabled));
            sb_green.setThumb(getResources().getDrawable(R.drawable.seek_green_disabled));
            sb_blue.setThumb(getResources().getDrawable(R.drawable.seek_blue_disabled));
        }
    }

    /**
     * Same enable and drawable swap as setRGBEnable, for the speed slider.
     */
    protected void setSpeedEnable(boolean enable)
    {
        if (enable)
        {
            sb_speed.setEnabled(true);

            sb_speed.setProgressDrawable(getResources().getDrawable(R.color.white));
            sb_speed.setThumb(getResources().getDrawable(R.drawable.seek_speed));
        }
        else
        {
            sb_speed.setEnabled(false);

            sb_speed.setProgressDrawable(getResources().getDrawable(R.color.progress_disabled));
            sb_speed.setThumb(getResources().getDrawable(R.drawable.seek_speed_disabled));
        }
    }

    /**
     * Same enable and drawable swap as setRGBEnable, for the brightness slider; only f 0x09
     * disables it.
     */
    protected void setBrightEnable(boolean enable)
    {
        if (enable)
        {
            sb_bright.setEnabled(true);

            sb_bright.setProgressDrawable(getResources().getDrawable(R.color.white));
            sb_bright.setThumb(getResources().getDrawable(R.drawable.seek_bright));
        }
        else
        {
            sb_bright.setEnabled(false);

            sb_bright.setProgressDrawable(getResources().getDrawable(R.color.progress_disabled));
            sb_bright.setThumb(getResources().getDrawable(R.drawable.seek_bright_disabled));
        }
    }

    /**
     * Builds the request from storage, not from the on-screen sliders, so it relies on the
     * listeners having already saved every change. force is passed through to cmdRgb.
     */
    protected void sendBleData(boolean force)
    {
        Protocol.RGBReq req = new Protocol.RGBReq();

        // Every field, including channel and f, is fetched through a separate getRbgMCModeInfo
        // call.
        req.channel = DeviceStorage.getInstance().getRbgMCModeInfo().channel;
        req.f = DeviceStorage.getInstance().getRbgMCModeInfo().f;
        req.num = DeviceStorage.getInstance().getRbgMCModeInfo().num;
        req.bright = DeviceStorage.getInstance().getRbgMCModeInfo().bright;
        req.speed = DeviceStorage.getInstance().getRbgMCModeInfo().speed;
        req.r1 = DeviceStorage.getInstance().getRbgMCModeInfo().r1;
        req.g1 = DeviceStorage.getInstance().getRbgMCModeInfo().g1;
        req.b1 = DeviceStorage.getInstance().getRbgMCModeInfo().b1;
        req.r2 = DeviceStorage.getInstance().getRbgMCModeInfo().r2;
        req.g2 = DeviceStorage.getInstance().getRbgMCModeInfo().g2;
        req.b2 = DeviceStorage.getInstance().getRbgMCModeInfo().b2;
        req.r3 = DeviceStorage.getInstance().getRbgMCModeInfo().r3;
        req.g3 = DeviceStorage.getInstance().getRbgMCModeInfo().g3;
        req.b3 = DeviceStorage.getInstance().getRbgMCModeInfo().b3;

        BlueToothManager.getInstance().cmdRgb(req, force);
    }

    @Override
    public void onDestroy()
    {
        // Unregisters before super.onDestroy so EventBus stops holding this fragment and no event
        // reaches it after destruction.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * With no threadMode given, EventBus runs these handlers on the thread that posted the event.
     */
    @Subscribe
    public void onDeviceConnectChange(OnDeviceConnectChangeEvent event)
    {
        updateConnectUI();
    }

    @Subscribe
    public void onTimerChange(OnTimerChangeEvent event)
    {
        updateTimerStatus();
    }

    @Subscribe
    public void onRGBChannelChange(OnRGBChannelChangeEvent event)
    {
        // Takes the channel chosen on another screen or by this fragment's own post, saves it and
        // redraws the channel icon.
        rbgMCModeInfo.channel = event.channel;
        DeviceStorage.getInstance().setRbgMCModeInfo(rbgMCModeInfo);
        switchChannel(rbgMCModeInfo.channel);
    }

    @Subscribe
    public void onModeChange(OnModeChangeEvent event)
    {
        // The title shows the mode, so it is refreshed whenever any screen posts a mode change.
        updateTitle();
    }

    @Subscribe
    public void onPowerChange(OnPowerChangeEvent event)
    {
        // Keeps the power display in step with power change events posted anywhere in the app.
        updatePower();
    }
}
