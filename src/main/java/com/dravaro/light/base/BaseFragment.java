/*
 * Base for fragments that inflate their layout once, keep it, and share a title bar for
 * controlling a Bluetooth light. onCreateView caches rootView, runs initEvent only on the first
 * inflate, and runs initValue then initView on every call. lazyLoad runs once the view exists and
 * the fragment is marked visible, triggered by whichever of onViewCreated or
 * setUserVisibleHint(true) comes second. Title helpers read power, timer and mode state from
 * DeviceStorage and Config, show the connection from BlueToothManager, and post mode and power
 * changes on EventBus. powerAction and systemAction send a System request and show a loading
 * dialog until the device replies, fails or times out.
 */
package com.dravaro.light.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dravaro.light.Config;
import com.dravaro.light.R;
import com.dravaro.light.ble.BlueToothManager;
import com.dravaro.light.event.OnModeChangeEvent;
import com.dravaro.light.event.OnPowerChangeEvent;
import com.dravaro.light.protocol.Cmd;
import com.dravaro.light.protocol.Protocol;
import com.dravaro.light.storage.AppStorage;
import com.dravaro.light.storage.DeviceStorage;
import com.dravaro.light.ui.TimerActivity;
import com.dravaro.light.util.LoadDialog;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();

    protected Context mContext;
    protected View rootView;
    protected Toast toast;

    /**
     * Set in onViewCreated and cleared in onDestroyView, so lazyLoad is only called while a view
     * exists.
     */
    private boolean isViewPrepared;

    protected ImageView iv_connect_status;
    protected TextView tv_device_name;
    protected ImageView iv_timer;
    protected ImageView iv_channel;
    protected ImageView iv_mode;
    protected ImageView iv_setting;
    protected ImageView iv_color_mode;
    protected ImageView iv_power;
    protected LinearLayout ll_mask;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context == null) {
            mContext = context;
        } else {
            mContext = getActivity();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view outlives onDestroyView: when the fragment's view is created again, the same
        // rootView and its state are returned and initEvent is not run again.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            initEvent();
        }
        //缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Runs on every onCreateView, including the cached case, and always before initView so
        // views can be built from values set here.
        initValue();
        initView();
        return rootView;
    }

    /**
     * The view type is taken from the target, unchecked; a wrong one fails only where it is used.
     */
    protected <T extends View> T $(int resId) {
        return rootView.findViewById(resId);
    }

    protected abstract int getLayoutId();

    protected void initEvent() {
    }

    protected abstract void initValue();

    protected abstract void initView();

    //lazy load
    protected abstract void lazyLoad();

    /**
     * Has no guard against repeats: each setUserVisibleHint(true) with a prepared view, and each
     * new onViewCreated while visible, calls lazyLoad again.
     */
    private void lazyLoadPre() {
        if (getUserVisibleHint() && isViewPrepared) {
            lazyLoad();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewPrepared = true;
        lazyLoadPre();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewPrepared = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Log.v(TAG, getClass().getName() + "------>isVisibleToUser = " + isVisibleToUser);
        if (isVisibleToUser) {
            lazyLoadPre();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Keeps one Toast and only swaps its text, so quick successive messages replace each other
     * instead of queuing one toast per call.
     */
    protected void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    protected void showToast(int resId) {
        if (toast == null) {
            toast = Toast.makeText(mContext, resId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }

    /**
     * Expects the layout to hold every title-bar id; a missing one yields null and the listener
     * setup below throws. Call only after rootView is inflated, as from initView.
     */
    protected void initTitle() {
        iv_connect_status = $(R.id.iv_connect_status);
        tv_device_name = $(R.id.tv_device_name);
        iv_timer = $(R.id.iv_timer);
        iv_channel = $(R.id.iv_channel);
        iv_mode = $(R.id.iv_mode);
        iv_setting = $(R.id.iv_setting);
        iv_color_mode = $(R.id.iv_color_mode);
        iv_power = $(R.id.iv_power);
        ll_mask = $(R.id.ll_mask);

        iv_color_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles colour mode: from the RGB page it requests WW, from anywhere else RGB.
                if (Config.LastMode == Cmd.Index_RGB_Mode) {
                    EventBus.getDefault().post(new OnModeChangeEvent(Cmd.Index_WW_Mode));
                } else {
                    EventBus.getDefault().post(new OnModeChangeEvent(Cmd.Index_RGB_Mode));
                }
            }
        });

        iv_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, TimerActivity.class);
                startActivity(intent);
            }
        });

        iv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new OnModeChangeEvent(Cmd.Index_Setting));
            }
        });

        iv_power.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                powerAction();
            }
        });

        // Brings the timer, colour-mode and power icons in line with stored state as soon as the
        // bar is built.
        updateTimerStatus();
        updateTitle();
        updatePower();
    }

    protected void updateTitle() {
        if (Config.LastMode == Cmd.Index_RGB_Mode) {
            iv_color_mode.setImageResource(R.drawable.mode_rgb);
        } else {
            iv_color_mode.setImageResource(R.drawable.mode_ww);
        }
    }

    protected void updatePower() {
        // Only Power_On counts as on; any other value is treated as off and shows the mask.
        if (DeviceStorage.getInstance().getPowerStatus() == Cmd.Power_On) {
            iv_power.setImageResource(R.drawable.power_on);
            ll_mask.setVisibility(View.GONE);
        } else {
            iv_power.setImageResource(R.drawable.power_off);
            ll_mask.setVisibility(View.VISIBLE);
        }
    }

    protected void updateTimerStatus() {
        // Status 0 shows the idle timer icon; any other value shows the active one.
        if (DeviceStorage.getInstance().getTimerInfo().status == 0) {
            iv_timer.setImageResource(R.drawable.timer);
        } else {
            iv_timer.setImageResource(R.drawable.timer_active);
        }
    }

    /**
     * Prefers the nickname stored for the connected device's MAC; an empty nickname falls back to
     * the device's own name.
     */
    protected String getDeviceName() {
        String nickname = AppStorage.getInstance().getNickname(BlueToothManager.getInstance().getDeviceData().mac);
        if (nickname.isEmpty()) {
            return BlueToothManager.getInstance().getDeviceData().name;
        } else {
            return nickname;
        }
    }

    /**
     * When disconnected the name field is cleared rather than keeping the last device's name.
     */
    protected void updateConnectUI() {
        if (BlueToothManager.getInstance().isConnect()) {
            iv_connect_status.setImageResource(R.drawable.connect);
            tv_device_name.setText(getDeviceName());
        } else {
            iv_connect_status.setImageResource(R.drawable.disconnect);
            tv_device_name.setText("");
        }
    }

    protected void switchChannel(byte channel) {
        // Channels other than these three leave the icon unchanged.
        if (channel == Protocol.Channel_All) {
            iv_channel.setImageResource(R.drawable.channel0);
        } else if (channel == Protocol.Channel_1) {
            iv_channel.setImageResource(R.drawable.channel1);
        } else if (channel == Protocol.Channel_2) {
            iv_channel.setImageResource(R.drawable.channel2);
        }
    }

    /**
     * Without a connection only a toast is shown and nothing is sent.
     */
    protected void powerAction() {
        if (!BlueToothManager.getInstance().isConnect()) {
            showToast(R.string.timer_connect_device);
            return;
        }
        // Captured by the callback, so the reply handler stores the same power value that was
        // requested.
        final Protocol.SystemReq req = new Protocol.SystemReq();
        // Sends the opposite of the stored state: on becomes Power_Off, anything else becomes
        // Power_On.
        if (DeviceStorage.getInstance().getPowerStatus() == Cmd.Power_On) {
            req.power = Cmd.Power_Off;
        } else {
            req.power = Cmd.Power_On;
        }
        // The dialog is closed in receiveData, onFail and onTimeout; onSuccess leaves it open, so
        // it stays up until one of those three arrives.
        LoadDialog.showLoad(mContext);
        BlueToothManager.getInstance().writeBle(req, Cmd.System, new BlueToothManager.BleSendDataCallback() {
            @Override
            public void receiveData(com.dravaro.light.protocol.Package.PackageData data) {
                LoadDialog.dismissLoad();
                // Stored power changes only when the reply is command System with result 0x01, so
                // storage follows the device rather than the request.
                if (data.cmd == Cmd.System) {
                    // For example, turning off from Power_On sends Power_Off, and only a System
                    // reply with result 0x01 stores Power_Off and posts OnPowerChangeEvent so
                    // listeners can refresh.
                    if (data.result == 0x01) {
                        DeviceStorage.getInstance().setPowerStatus(req.power);
                        EventBus.getDefault().post(new OnPowerChangeEvent());
                    } else {
                        showToast(R.string.timer_msg_operation_error);
                    }
                } else {
                    showToast(R.string.timer_msg_operation_error);
                }
            }

            @Override
            public void onFail() {
                LoadDialog.dismissLoad();
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onTimeout() {
                LoadDialog.dismissLoad();
                showToast(R.string.timer_msg_operation_error);
            }
        }, 5000);
    }

    /**
     * Sends the caller's power value as is, unlike powerAction, and on success only shows a toast:
     * stored power is not updated and no OnPowerChangeEvent is posted.
     */
    protected void systemAction(final byte power) {
        if (!BlueToothManager.getInstance().isConnect()) {
            showToast(R.string.timer_connect_device);
            return;
        }
        final Protocol.SystemReq req = new Protocol.SystemReq();
        req.power = power;
        LoadDialog.showLoad(mContext);
        BlueToothManager.getInstance().writeBle(req, Cmd.System, new BlueToothManager.BleSendDataCallback() {
            @Override
            public void receiveData(com.dravaro.light.protocol.Package.PackageData data) {
                LoadDialog.dismissLoad();
                // The same reply check as powerAction: success needs command System with result
                // 0x01; any other command or result shows the error toast.
                if (data.cmd == Cmd.System) {
                    if (data.result == 0x01) {
                        showToast(R.string.success);
                    } else {
                        showToast(R.string.timer_msg_operation_error);
                    }
                } else {
                    showToast(R.string.timer_msg_operation_error);
                }
            }

            @Override
            public void onFail() {
                LoadDialog.dismissLoad();
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onTimeout() {
                LoadDialog.dismissLoad();
                showToast(R.string.timer_msg_operation_error);
            }
        }, 5000);
    }
}
