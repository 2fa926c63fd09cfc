/*
 * Settings page that scans for BLE devices into a list, connects to the one tapped, and offers
 * disconnect, an auto-connect toggle, nickname, password and colour-mode actions. initView finds
 * the views and builds the adapter in initUI, wires handlers in addListener, then starts a scan at
 * once. bleDeviceList is shared by reference with DeviceListAdapter, so each change to it is
 * followed by notifyDataSetChanged. Connection changes are broadcast as
 * OnDeviceConnectChangeEvent, which this fragment also receives in order to redraw the list. Page
 * switches go out as OnModeChangeEvent for MainActivity to act on.
 */
package com.dravaro.light.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravaro.light.Config;
import com.dravaro.light.R;
import com.dravaro.light.adapter.DeviceListAdapter;
import com.dravaro.light.base.ActivityManager;
import com.dravaro.light.base.BaseFragment;
import com.dravaro.light.ble.BlueToothManager;
import com.dravaro.light.event.OnDeviceConnectChangeEvent;
import com.dravaro.light.event.OnModeChangeEvent;
import com.dravaro.light.protocol.Cmd;
import com.dravaro.light.protocol.Protocol;
import com.dravaro.light.storage.AppStorage;
import com.dravaro.light.storage.DeviceStorage;
import com.dravaro.light.util.BaseUtils;
import com.dravaro.light.util.EditDialog;
import com.dravaro.light.util.LoadDialog;
import com.dravaro.light.util.PasswordDialog;
import com.dravaro.light.widget.MyDecoration;
import com.dravaro.light.widget.Toggle2;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.ligl.android.widget.iosdialog.IOSSheetDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingFragment extends BaseFragment {

    protected TextView tv_done;
    protected ImageView iv_about;

    protected RecyclerView rv_device_list;
    /**
     * Handed to the adapter in initUI and then changed only in place by scan, never replaced, so
     * the adapter keeps reading the current contents.
     */
    protected List<BleDevice> bleDeviceList = new ArrayList<>();
    protected DeviceListAdapter deviceListAdapter;
    protected Button btn_scan;
    protected TextView tv_scan_stop;
    protected Button btn_disconnect;
    protected Toggle2 toggle_auto_connect;

    protected Button btn_change_nickname;
    protected Button btn_change_color_mode;

    protected ImageView iv_logo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void initView() {
        // initUI must run first: addListener dereferences the views and deviceListAdapter, and
        // scan notifies the adapter and changes tv_scan_stop.
        initUI();
        addListener();
        scan();
    }

    protected void initUI() {
        tv_done = $(R.id.tv_done);
        iv_about = $(R.id.iv_about);
        rv_device_list = $(R.id.rv_device_list);
        btn_scan = $(R.id.btn_scan);
        tv_scan_stop = $(R.id.tv_scan_stop);
        btn_disconnect = $(R.id.btn_disconnect);
        toggle_auto_connect = $(R.id.toggle_auto_connect);
        btn_change_nickname = $(R.id.btn_change_nickname);
        btn_change_color_mode = $(R.id.btn_change_color_mode);
        iv_logo = $(R.id.iv_logo);

        deviceListAdapter = new DeviceListAdapter(mContext, bleDeviceList);

        rv_device_list.addItemDecoration(new MyDecoration(mContext, 1, 1, ContextCompat.getColor(mContext, R.color.line), BaseUtils.dp2px(60)));

        rv_device_list.setLayoutManager(new LinearLayoutManager(mContext));
        rv_device_list.setAdapter(deviceListAdapter);
        // The toggle starts from the stored connect mode; autoConnect acts only when that value is
        // 2.
        toggle_auto_connect.setValue(AppStorage.getInstance().getConnectMode());
    }

    protected void addListener() {
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done returns to the page MainActivity recorded as shown before settings; if
                // settings was the first page shown, LastFrameIndex is 0.
                EventBus.getDefault().post(new OnModeChangeEvent(Config.LastFrameIndex));
            }
        });
        iv_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AboutActivity.class);
                startActivity(intent);
            }
        });

        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan();
            }
        });
        btn_disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when connected are all links dropped and a connect-change event posted,
                // which makes this list redraw.
                if (BlueToothManager.getInstance().isConnect()) {
                    BlueToothManager.getInstance().disConnectAll();
                    EventBus.getDefault().post(new OnDeviceConnectChangeEvent());
                }
            }
        });
        btn_change_nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IOSSheetDialog.SheetItem[] items = {
                        new IOSSheetDialog.SheetItem("Reset Nickname",
                                IOSSheetDialog.SheetItem.BLUE),
                        new IOSSheetDialog.SheetItem("Add Nickname",
                                IOSSheetDialog.SheetItem.BLUE),
                        new IOSSheetDialog.SheetItem("Change Password",
                                IOSSheetDialog.SheetItem.BLUE)
                };
                new IOSSheetDialog.Builder(mContext)
                        .setTitle("Setting")
                        .setData(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped item's position: 0 reset, 1 add nickname, 2
                                // change password.
                                if (which == 0) {
                                    // After clearing, the connect-change event triggers
                                    // onDeviceConnectChange so the list redraws with the changed
                                    // names.
                                    AppStorage.getInstance().clearNickname();
                                    EventBus.getDefault().post(new OnDeviceConnectChangeEvent());
                                } else if (which == 1) {
                                    EditDialog dialog1 = new EditDialog(mContext, "Nickname Input and Save reconnect device", "Please enter your Nickname", "", "Save", "Cancel", true);
                                    dialog1.setOnEventListener(new EditDialog.OnEventListener() {
                                        @Override
                                        public void onCertain(String text) {
                                            // The nickname is saved against the connected device's
                                            // mac; with no connection the entered text is dropped
                                            // without any message.
                                            if (BlueToothManager.getInstance().isConnect()) {
                                                String macId = BlueToothManager.getInstance().getDeviceData().mac;
                                                AppStorage.getInstance().changeNickname(macId, text);
                                                EventBus.getDefault().post(new OnDeviceConnectChangeEvent());
                                            }
                                        }

                                        @Override
                                        public void onCancel() {

                                        }

                                        @Override
                                        public void onDismiss() {

                                        }
                                    });
                                    dialog1.show();
                                } else if (which == 2) {
                                    if (!BlueToothManager.getInstance().isConnect()) {
                                        showToast(R.string.timer_connect_device);
                                        return;
                                    }
                                    PasswordDialog dialog1 = new PasswordDialog(ActivityManager.getInstance().getCurrentActivity(), "Change Password", "", "OK", "Cancel", true);
                                    dialog1.setOnEventListener(new PasswordDialog.OnEventListener() {
                                        @Override
                                        public void onCertain(String text) {
                                            // The mac is read when OK is pressed, and its stored
                                            // password is sent with the new one in a single
                                            // request.
                                            String connectMac = BlueToothManager.getInstance().getConnectMac();
                                            String oldPassword = AppStorage.getInstance().getDevicePassword(connectMac);

                                            LoadDialog.showLoad(mContext);
                                            Protocol.PasswordReq passwordReq = new Protocol.PasswordReq();
                                            passwordReq.modifyPassword(text, oldPassword);
                                            BlueToothManager.getInstance().cmdPassword(passwordReq, new BlueToothManager.BleCmdCallback() {
                                                @Override
                                                public void onSuccess(int status) {
                                                    LoadDialog.dismissLoad();
                                                    // Status 1 counts as success, and only then is the
                                                    // stored password replaced so storage keeps matching
                                                    // the device. Any other status, or onFail, leaves it
                                                    // unchanged, and both paths close the loading
                                                    // dialog.
                                                    if (status == 1) {
                                                        AppStorage.getInstance().changeDevicePassword(connectMac, text);
                                                        showToast(R.string.msg_change_password_success);
                                                    } else {
                                                        showToast(R.string.msg_change_password_fail);
                                                    }
                                                }

                                                @Override
                                                public void onFail() {
                                                    LoadDialog.dismissLoad();
                                                    showToast(R.string.msg_change_password_fail);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onCancel() {

                                        }

                                        @Override
                                        public void onDismiss() {

                                        }
                                    });
                                    dialog1.show();
                                }
                            }
                        })
                        .show();
            }
        });

        btn_change_color_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IOSSheetDialog.SheetItem[] items = {
                        new IOSSheetDialog.SheetItem("RGB Mode",
                                IOSSheetDialog.SheetItem.BLUE),
                        new IOSSheetDialog.SheetItem("XX Mode",
                                IOSSheetDialog.SheetItem.BLUE)
                };
                new IOSSheetDialog.Builder(mContext)
                        .setTitle("SELECT COLOR MODE")
                        .setSubtitle("PRESS TO RESTART IN SELECTED MODE")
                        .setData(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sheet positions map to the RGB and WW pages, skipping
                                // multi-colour; MainActivity switches fragments on the event.
                                if (which == 0) {
                                    EventBus.getDefault().post(new OnModeChangeEvent(Cmd.Index_RGB_Mode));
                                } else if (which == 1) {
                                    EventBus.getDefault().post(new OnModeChangeEvent(Cmd.Index_WW_Mode));
                                }
                            }
                        })
                        .show();
            }
        });

        deviceListAdapter.setOnItemClickListener(new DeviceListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BleDevice bleDevice) {
                if (!BleManager.getInstance().isBlueEnable()) {//没开启蓝牙
                    showToast(R.string.error_open_bluetooth);
                    return;
                }
                // scan hides tv_scan_stop when a scan starts and onScanFinished shows it again, so
                // GONE means a scan is still running and the tap is refused.
                if (tv_scan_stop.getVisibility() == View.GONE) {
                    showToast("Scanning...,please retry later.");
                    return;
                }
                // Tapping the device already connected does nothing; tapping another drops the
                // current link before connecting to the new one.
                if (BlueToothManager.getInstance().isConnect()) {
                    if (BlueToothManager.getInstance().getDeviceData().mac.equals(bleDevice.getMac())) {
                        return;
                    }
                }
                if (BlueToothManager.getInstance().isConnect()) {
                    BlueToothManager.getInstance().disConnect(BlueToothManager.getInstance().getDeviceData().mac);
                }
                LoadDialog.showLoad(mContext);
                BlueToothManager.getInstance().connect(bleDevice.getMac(), new BlueToothManager.BleConnectCallback() {
                    @Override
                    public void onSuccess() {
                        LoadDialog.dismissLoad();
                        EventBus.getDefault().post(new OnDeviceConnectChangeEvent());
                        // The mac is stored only after a successful connect; autoConnect
                        // reconnects to it after later scans.
                        AppStorage.getInstance().setLastConnectDeviceMac(bleDevice.getMac());
                    }

                    @Override
                    public void onFail() {
                        LoadDialog.dismissLoad();
                    }
                });
            }
        });

        iv_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("https://www.vendor.example/");
                intent.setData(content_url);
                startActivity(intent);
            }
        });

        toggle_auto_connect.setOnValueChangeListener(new Toggle2.OnValueChangeListener() {
            @Override
            public void onValueChange(int value) {
                // Stored directly, so the next finished scan's autoConnect sees the new mode.
                AppStorage.getInstance().setConnectMode(value);
            }
        });
    }

    protected void scan() {
        if (!BleManager.getInstance().isBlueEnable()) {//没开启蓝牙
            showToast(R.string.error_open_bluetooth);
            return;
        }
        // On the settings page a loading dialog covers the whole scan and is dismissed in
        // onScanFinished.
        if (DeviceStorage.getInstance().getMode() == Cmd.Index_Setting) {
            LoadDialog.showLoad(mContext);
        }
        // The list is pruned before scanning. With no connection it is emptied. Otherwise only
        // entries whose mac contains the connected mac stay. Example: connected to ...:01 with the
        // list holding ...:01 and ...:02 leaves just ...:01, and ...:02 is added back only if the
        // scan finds it again.
        final String connectMac = BlueToothManager.getInstance().getConnectMac();
        Iterator<BleDevice> it = bleDeviceList.iterator();
        while (it.hasNext()) {
            BleDevice device = it.next();
            if (connectMac.isEmpty()) {
                it.remove();
                continue;
            }
            if (!device.getMac().contains(connectMac)) {
                it.remove();
            }
        }
        deviceListAdapter.notifyDataSetChanged();
        // Marks the scan as running for the item-tap check.
        tv_scan_stop.setVisibility(View.GONE);
        BlueToothManager.getInstance().scan(false, new BlueToothManager.OnScanEventListener() {
            @Override
            public void onScanning(BleDevice bleDevice) {
                // The connected device is kept from the pruning step, so it is skipped here to
                // avoid listing it twice.
                if (!bleDevice.getMac().equals(connectMac)) {
                    bleDeviceList.add(bleDevice);
                }
                deviceListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onScanFinished() {
                if (DeviceStorage.getInstance().getMode() == Cmd.Index_Setting) {
                    LoadDialog.dismissLoad();
                }
                tv_scan_stop.setVisibility(View.VISIBLE);
                // Runs after every finished scan, including the one started from initView.
                autoConnect();
            }
        });
    }

    protected void autoConnect() {
        // Auto-connect applies only in connect mode 2, only while nothing is connected, and only
        // when a last mac has been stored.
        if (AppStorage.getInstance().getConnectMode() != 2) {
            return;
        }
        if (!BlueToothManager.getInstance().isConnect()) {
            String lastMac = AppStorage.getInstance().getLastConnectDeviceMac();
            if (lastMac.isEmpty()) {
                return;
            }
            // No loading dialog is shown here; success broadcasts the connection and failure is
            // ignored.
            BlueToothManager.getInstance().connect(lastMac, new BlueToothManager.BleConnectCallback() {
                @Override
                public void onSuccess() {
                    EventBus.getDefault().post(new OnDeviceConnectChangeEvent());
                }

                @Override
                public void onFail() {

                }
            });
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // Registered here and unregistered in onDestroy, so events stop reaching the fragment once
        // it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void initValue() {

    }

    /**
     * Any connect change redraws the list, including the changes this fragment posts itself.
     */
    @Subscribe
    public void onDeviceConnectChange(OnDeviceConnectChangeEvent event) {
        deviceListAdapter.notifyDataSetChanged();
    }
}
