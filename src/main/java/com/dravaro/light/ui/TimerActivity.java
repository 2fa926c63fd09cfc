/*
 * Shows and edits a light's timer, which runs either as a daily on/off schedule or as a countdown,
 * and sends the chosen state to the connected device over Bluetooth. The stored
 * DeviceStorage.TimerInfo is loaded once into timerInfo, each edit is written back to storage at
 * once, and the toggle picks which of the two panels is visible. The Save and Start buttons build
 * a Protocol.TimerReq carrying both the schedule and the countdown end time. Only when the device
 * answers Cmd.Timer with result 1 does timerInfo.status take the sent act; an OnTimerChangeEvent
 * is then posted and updateUI is run through the handler, which draws the buttons and highlights
 * from status and, for a running countdown, drives a CountDownTimer showing the time left.
 */
package com.dravaro.light.ui;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravaro.light.R;
import com.dravaro.light.base.BaseActivity;
import com.dravaro.light.ble.BlueToothManager;
import com.dravaro.light.event.OnTimerChangeEvent;
import com.dravaro.light.protocol.Cmd;
import com.dravaro.light.protocol.Protocol;
import com.dravaro.light.storage.DeviceStorage;
import com.dravaro.light.util.LoadDialog;
import com.dravaro.light.util.TimeDialog;
import com.dravaro.light.widget.Toggle2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class TimerActivity extends BaseActivity {

    protected Toggle2 toggle_timer;
    protected LinearLayout ll_timing;
    protected TextView tv_opening_time;
    protected TextView tv_closing_time;
    protected Button btn_save;
    protected LinearLayout ll_count_down;
    protected TextView tv_count_down_time;
    protected LinearLayout ll_count_down2;
    protected LinearLayout ll_remain;
    protected TextView tv_remain;
    protected Button btn_start;

    protected TextView tv_back;

    /**
     * Single in-memory copy of the stored timer settings; the listeners change it and then call
     * setTimerInfo so storage follows what the screen shows.
     */
    protected DeviceStorage.TimerInfo timerInfo;
    /**
     * Ticks the remaining-time label while a countdown runs; null when none is active, and
     * cancelled or replaced on each updateUI call.
     */
    protected CountDownTimer countDownTimer = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_timer;
    }

    @Override
    protected void initValue() {
        // Must run before initUI, which reads timerInfo straight away.
        timerInfo = DeviceStorage.getInstance().getTimerInfo();
    }

    @Override
    protected void initView() {
        initUI();
        addListener();
    }

    protected void initUI() {
        toggle_timer = $(R.id.toggle_timer);
        ll_timing = $(R.id.ll_timing);
        tv_opening_time = $(R.id.tv_opening_time);
        tv_closing_time = $(R.id.tv_closing_time);
        btn_save = $(R.id.btn_save);
        ll_count_down = $(R.id.ll_count_down);
        tv_count_down_time = $(R.id.tv_count_down_time);
        ll_count_down2 = $(R.id.ll_count_down2);
        ll_remain = $(R.id.ll_remain);
        tv_remain = $(R.id.tv_remain);
        btn_start = $(R.id.btn_start);
        tv_back = $(R.id.tv_back);

        // Mode 1 shows the daily schedule panel and any other value shows the countdown panel; the
        // toggle listener applies the same rule on change.
        toggle_timer.setValue(timerInfo.mode);
        if (timerInfo.mode == 1) {
            ll_timing.setVisibility(View.VISIBLE);
            ll_count_down.setVisibility(View.GONE);
        } else {
            ll_timing.setVisibility(View.GONE);
            ll_count_down.setVisibility(View.VISIBLE);
        }
        tv_opening_time.setText(getTimeStr(timerInfo.opening_time_hour, timerInfo.opening_time_min));
        tv_closing_time.setText(getTimeStr(timerInfo.closing_time_hour, timerInfo.closing_time_min));
        // The countdown length is a duration, so it is shown in 24-hour form: 1 hour 30 minutes
        // reads 01:30.
        tv_count_down_time.setText(getTime24Str(timerInfo.cut_down_time_hour2, timerInfo.cut_down_time_min2));
        // Draws the status-dependent parts and starts the remaining-time display if a countdown is
        // running.
        updateUI();
    }

    /**
     * 获取时间 hh:mm aa
     */
    protected String getTimeStr(byte hour, byte min) {
        // Only hour and minute reach the output; the fixed day passed to set just gives them a
        // full date. For example hour 13, min 5 gives 01:05 PM, with Locale.US keeping the AM/PM
        // markers in English.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2022, 6, 6, hour, min);
        Date date = calendar.getTime();
        return new SimpleDateFormat("hh:mm aa", Locale.US).format(date);
    }

    /**
     * 获取时间 HH:mm
     */
    protected String getTime24Str(byte hour, byte min) {
        // Same approach as getTimeStr but in 24-hour form: hour 13, min 5 gives 13:05.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2022, 6, 6, hour, min);
        Date date = calendar.getTime();
        return new SimpleDateFormat("HH:mm", Locale.US).format(date);
    }

    /**
     * 获取时间 HH:mm:ss
     */
    protected String getTimeWithSecondsStr(byte hour, byte min, byte sec) {
        // Formats the remaining-time label; updateUI passes the h/m/s split of a second count, so
        // 1, 20, 0 gives 01:20:00.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2022, 6, 6, hour, min, sec);
        Date date = calendar.getTime();
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(date);
    }

    /**
     * 获取时间
     */
    protected String getDateStr(byte year, byte month, byte day, byte hour, byte min) {
        Calendar calendar = Calendar.getInstance();
        // A year of 0 leaves the calendar at the current moment, so the present time is formatted;
        // otherwise year is an offset from 2000 and month is 0-based like Calendar.MONTH.
        if (year != 0) {
            calendar.set(2000 + year, month, day, hour, min);
        }
        Date date = calendar.getTime();
        return new SimpleDateFormat("hh:mm MM/dd/yyyy aa", Locale.US).format(date);
    }

    protected void addListener() {
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimerActivity.this.finish();
            }
        });
        toggle_timer.setOnValueChangeListener(new Toggle2.OnValueChangeListener() {
            @Override
            public void onValueChange(int value) {
                // Changing the mode is only stored locally; nothing is sent to the device until
                // Save or Start is pressed.
                timerInfo.mode = (byte) value;
                DeviceStorage.getInstance().setTimerInfo(timerInfo);

                if (value == 1) {
                    ll_timing.setVisibility(View.VISIBLE);
                    ll_count_down.setVisibility(View.GONE);
                } else {
                    ll_timing.setVisibility(View.GONE);
                    ll_count_down.setVisibility(View.VISIBLE);
                }
            }
        });
        tv_opening_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on the stored opening time; the fixed day only carries hour and
                // minute.
                Calendar calendar = Calendar.getInstance();
                calendar.set(2022, 6, 6, timerInfo.opening_time_hour, timerInfo.opening_time_min);
                TimeDialog timeDialog = new TimeDialog(mContext, "Select Time", calendar.getTime(), "Confirm", "Cancel", true);
                timeDialog.setOnEventListener(new TimeDialog.OnEventListener() {
                    @Override
                    public void onCertain(int hour, int min) {
                        // The pick is persisted and the label refreshed at once; cancelling or
                        // dismissing leaves the stored time unchanged.
                        timerInfo.opening_time_hour = (byte) hour;
                        timerInfo.opening_time_min = (byte) min;
                        DeviceStorage.getInstance().setTimerInfo(timerInfo);
                        tv_opening_time.setText(getTimeStr(timerInfo.opening_time_hour, timerInfo.opening_time_min));
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onDismiss() {

                    }
                });
                timeDialog.show();
            }
        });
        tv_closing_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                // Same flow as the opening time, but for the closing hour and minute.
                calendar.set(2022, 6, 6, timerInfo.closing_time_hour, timerInfo.closing_time_min);
                TimeDialog timeDialog = new TimeDialog(mContext, "Select Time", calendar.getTime(), "Confirm", "Cancel", true);
                timeDialog.setOnEventListener(new TimeDialog.OnEventListener() {
                    @Override
                    public void onCertain(int hour, int min) {
                        timerInfo.closing_time_hour = (byte) hour;
                        timerInfo.closing_time_min = (byte) min;
                        DeviceStorage.getInstance().setTimerInfo(timerInfo);
                        tv_closing_time.setText(getTimeStr(timerInfo.closing_time_hour, timerInfo.closing_time_min));
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onDismiss() {

                    }
                });
                timeDialog.show();
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent or changed without a connection.
                if (!BlueToothManager.getInstance().isConnect()) {
                    showToast(R.string.timer_connect_device);
                    return;
                }
                // Equal opening and closing times, such as 07:00 to 07:00, are refused, so a
                // schedule with no span is never sent.
                if (timerInfo.opening_time_hour == timerInfo.closing_time_hour
                        && timerInfo.opening_time_min == timerInfo.closing_time_min) {
                    showToast(R.string.timer_msg_timing_can_not_equal);
                    return;
                }
                Protocol.TimerReq req = new Protocol.TimerReq();
                req.initCurrentDateTime();
                // The button toggles: a running schedule (status 1) is stopped with act 0, and any
                // other status, including a running countdown (2), starts the schedule with act 1.
                if (timerInfo.status == 1) {
                    req.act = 0x00;// 停止
                } else {
                    req.act = 0x01;// 开始
                }
                req.opening_time_hour = timerInfo.opening_time_hour;
                req.opening_time_min = timerInfo.opening_time_min;
                req.closing_time_hour = timerInfo.closing_time_hour;
                req.closing_time_min = timerInfo.closing_time_min;
                // The stored countdown end time is sent too, so one request carries the whole
                // timer state whichever mode is acted on.
                req.cut_down_y = timerInfo.count_down_time_year;
                req.cut_down_m = timerInfo.count_down_time_month;
                req.cut_down_d = timerInfo.count_down_time_day;
                req.cut_down_hour = timerInfo.count_down_time_hour;
                req.cut_down_min = timerInfo.count_down_time_min;
                req.cut_down_sec = timerInfo.count_down_time_sec;
                // The loading dialog is closed in onFail, onTimeout and receiveData; onSuccess
                // leaves it open, so it stays up until one of those runs.
                LoadDialog.showLoad(mContext);
                BlueToothManager.getInstance().writeBle(req, Cmd.Timer, new BlueToothManager.BleSendDataCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFail() {
                        LoadDialog.dismissLoad();
                    }

                    @Override
                    public void onTimeout() {
                        // A timeout also shows an error, while onFail only closes the dialog.
                        LoadDialog.dismissLoad();
                        showToast(R.string.timer_msg_operation_error);
                    }

                    @Override
                    public void receiveData(com.dravaro.light.protocol.Package.PackageData data) {
                        LoadDialog.dismissLoad();
                        // A reply for any other command, or a result other than 1, is treated as
                        // failure and timerInfo is left unchanged.
                        if (data.cmd == Cmd.Timer) {
                            if (data.result == 1) {
                                // Status becomes the act the device accepted, so 0 means stopped,
                                // 1 schedule running and 2 countdown running.
                                timerInfo.status = req.act;
                                DeviceStorage.getInstance().setTimerInfo(timerInfo);
                                EventBus.getDefault().post(new OnTimerChangeEvent());
                                // updateUI is reached through the handler so the view changes run
                                // on the thread that created it, whatever thread delivers this
                                // callback.
                                handler.sendEmptyMessage(MSG_UPDATE_UI);
                            } else {
                                showToast(R.string.timer_msg_operation_error);
                            }
                        } else {
                            showToast(R.string.timer_msg_operation_error);
                        }
                    }
                }, 5000);
            }
        });

        tv_count_down_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(2022, 6, 6, timerInfo.cut_down_time_hour2, timerInfo.cut_down_time_min2);
                TimeDialog timeDialog = new TimeDialog(mContext, "Select Time", calendar.getTime(), "Confirm", "Cancel", true);
                // The countdown picker uses 24-hour input, matching the HH:mm label.
                timeDialog.set24Hour(true);
                timeDialog.setOnEventListener(new TimeDialog.OnEventListener() {
                    @Override
                    public void onCertain(int hour, int min) {
                        // A zero-length countdown is rejected and the previous duration kept.
                        if(hour == 0 && min == 0){
                            showToast(R.string.timer_msg_count_down_no_zero);
                            return;
                        }
                        timerInfo.cut_down_time_hour2 = (byte) hour;
                        timerInfo.cut_down_time_min2 = (byte) min;
                        DeviceStorage.getInstance().setTimerInfo(timerInfo);
                        tv_count_down_time.setText(getTime24Str(timerInfo.cut_down_time_hour2, timerInfo.cut_down_time_min2));
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onDismiss() {

                    }
                });
                timeDialog.show();
            }
        });
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!BlueToothManager.getInstance().isConnect()) {
                    showToast(R.string.timer_connect_device);
                    return;
                }
                // A 0:00 duration is refused here as well as in the dialog.
                if(timerInfo.cut_down_time_hour2 == 0 && timerInfo.cut_down_time_min2 == 0){
                    showToast(R.string.timer_msg_count_down_no_zero);
                    return;
                }
                // Only a fresh start computes the end time: now plus the duration, with
                // Calendar.add carrying over into the next day, month or year. For example at
                // 22:50 a duration of 1:30 ends at 00:20 the next day. When status is 2 the stored
                // end time is kept and sent with act 0 to stop.
                if(timerInfo.status != 2){
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.HOUR_OF_DAY, timerInfo.cut_down_time_hour2);
                    calendar.add(Calendar.MINUTE, timerInfo.cut_down_time_min2);
                    // Year is stored as an offset from 2000 and month stays 0-based, matching how
                    // updateUI rebuilds the date with calendar.set.
                    timerInfo.count_down_time_year = (byte) (calendar.get(Calendar.YEAR) - 2000);
                    timerInfo.count_down_time_month = (byte) calendar.get(Calendar.MONTH);
                    timerInfo.count_down_time_day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
                    timerInfo.count_down_time_hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
                    timerInfo.count_down_time_min = (byte) calendar.get(Calendar.MINUTE);
                    timerInfo.count_down_time_sec = (byte) calendar.get(Calendar.SECOND);
                    DeviceStorage.getInstance().setTimerInfo(timerInfo);
                }
                Protocol.TimerReq req = new Protocol.TimerReq();
                req.initCurrentDateTime();
                // Pressing Start while a countdown runs stops it; any other status starts the
                // countdown with act 2.
                if(timerInfo.status == 2){
                    req.act = 0x00;// 停止
                }else{
                    req.act = 0x02;// 开始
                }
                req.cut_down_y = timerInfo.count_down_time_year;
                req.cut_down_m = timerInfo.count_down_time_month;
                req.cut_down_d = timerInfo.count_down_time_day;
                req.cut_down_hour = timerInfo.count_down_time_hour;
                req.cut_down_min = timerInfo.count_down_time_min;
                req.cut_down_sec = timerInfo.count_down_time_sec;
                // The schedule times ride along unchanged.
                req.opening_time_hour = timerInfo.opening_time_hour;
                req.opening_time_min = timerInfo.opening_time_min;
                req.closing_time_hour = timerInfo.closing_time_hour;
                req.closing_time_min = timerInfo.closing_time_min;
                LoadDialog.showLoad(mContext);
                BlueToothManager.getInstance().writeBle(req, Cmd.Timer, new BlueToothManager.BleSendDataCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFail() {
                        LoadDialog.dismissLoad();
                    }

                    @Override
                    public void onTimeout() {
                        LoadDialog.dismissLoad();
                        showToast(R.string.timer_msg_operation_error);
                    }

                    @Override
                    public void receiveData(com.dravaro.light.protocol.Package.PackageData data) {
                        LoadDialog.dismissLoad();
                        if (data.cmd == Cmd.Timer) {
                            if (data.result == 1) {
                                // As with Save, status only changes after result 1, so a failed or
                                // unanswered request leaves the screen as it was.
                                timerInfo.status = req.act;
                                DeviceStorage.getInstance().setTimerInfo(timerInfo);
                                EventBus.getDefault().post(new OnTimerChangeEvent());
                                handler.sendEmptyMessage(MSG_UPDATE_UI);
                            } else {
                                showToast(R.string.timer_msg_operation_error);
                            }
                        } else {
                            showToast(R.string.timer_msg_operation_error);
                        }
                    }
                }, 5000);
            }
        });
    }

    /**
     * The only message code the handler reacts to.
     */
    private final int MSG_UPDATE_UI = 0x1001;

    /**
     * Built with the looper-less constructor while the activity is being constructed, so it is
     * bound to the activity's own thread and updateUI runs there.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == MSG_UPDATE_UI) {
                updateUI();
            }
            // Returns true for every message, so no further handling follows.
            return true;
        }
    });

    protected void updateUI() {
        // Any earlier timer is cancelled first, so a stopped countdown no longer ticks and only
        // one timer ever writes to tv_remain when updateUI runs again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Status 0: nothing running, both buttons offer to begin and nothing is highlighted.
        if (timerInfo.status == 0) {
            btn_save.setText("Save");
            btn_start.setText("Start");
            tv_opening_time.setBackgroundResource(R.drawable.seekbar_num_background);
            tv_closing_time.setBackgroundResource(R.drawable.seekbar_num_background);
            ll_count_down2.setBackgroundResource(R.drawable.seekbar_num_background);
            ll_remain.setVisibility(View.GONE);
        } else if (timerInfo.status == 1) {
            btn_save.setText("Stop");
            btn_start.setText("Start");
            tv_opening_time.setBackgroundResource(R.drawable.time_background);
            tv_closing_time.setBackgroundResource(R.drawable.time_background);
            ll_count_down2.setBackgroundResource(R.drawable.seekbar_num_background);
            ll_remain.setVisibility(View.GONE);
        } else if (timerInfo.status == 2) {
            btn_save.setText("Save");
            btn_start.setText("Stop");
            tv_opening_time.setBackgroundResource(R.drawable.seekbar_num_background);
            tv_closing_time.setBackgroundResource(R.drawable.seekbar_num_background);
            ll_count_down2.setBackgroundResource(R.drawable.time_background);
            // The remaining time is rebuilt from the stored end time, so reopening the screen
            // resumes the display. For example, an end of 00:20:00 with now at 23:00:00 the day
            // before gives sec 4800, shown as 01:20:00.
            Calendar calendar = Calendar.getInstance();
            calendar.set(2000 + timerInfo.count_down_time_year, timerInfo.count_down_time_month,
                    timerInfo.count_down_time_day, timerInfo.count_down_time_hour, timerInfo.count_down_time_min,
                    timerInfo.count_down_time_sec);
            Date now = Calendar.getInstance().getTime();
            long sec = (calendar.getTime().getTime() - now.getTime()) / 1000;
            if (sec > 0) {
                // Splits the seconds into h/m/s for getTimeWithSecondsStr. For example, 5400 gives
                // hour 1, min 30, se 0. The byte casts hold the exact value only while the hour
                // count stays under 128.
                byte hour = (byte) (sec / 3600);
                byte min = (byte) ((sec - hour * 3600) / 60);
                byte se = (byte) (sec - hour * 3600 - min * 60);
                tv_remain.setText(getTimeWithSecondsStr(hour, min, se));
                ll_remain.setVisibility(View.VISIBLE);
                // Ticks once per second for the whole remaining span, each tick redrawing the
                // label from millisUntilFinished with the same h/m/s split.
                countDownTimer = new CountDownTimer(sec * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        long times = millisUntilFinished / 1000;
                        byte hour = (byte) (times / 3600);
                        byte min = (byte) ((times - hour * 3600) / 60);
                        byte se = (byte) (times - hour * 3600 - min * 60);
                        tv_remain.setText(getTimeWithSecondsStr(hour, min, se));
                    }

                    @Override
                    public void onFinish() {
                        // At the end the label rests at 00:00:00; status stays 2 until Stop is
                        // pressed.
                        tv_remain.setText(getTimeWithSecondsStr((byte) 0, (byte) 0, (byte) 0));
                        ll_remain.setVisibility(View.VISIBLE);
                    }
                };
                countDownTimer.start();
            } else {
                // An end time already passed shows 00:00:00 instead of starting a timer.
                tv_remain.setText(getTimeWithSecondsStr((byte) 0, (byte) 0, (byte) 0));
                ll_remain.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so they don't write to tv_remain after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
