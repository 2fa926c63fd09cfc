/*
 * Drives a single BLE light connection through a status-driven state machine and sends framed
 * commands over it. connect() resets the tracked DeviceData, then each posted MSG_TO_LOOP runs one
 * stage in this order: scan for the MAC, GATT connect, enable notifications, then report success.
 * Each stage's library callback sets the next status and posts the loop again. After success a
 * password check runs and may show a dialog that sends further password commands. Every write goes
 * through writeBle, which keeps one shared BleSendDataCallback slot; replies parsed from the
 * notify characteristic go to whichever callback currently occupies that slot. An unrequested drop
 * of the tracked device switches to reconnect mode and rescans 5000 ms later.
 */
package com.dravaro.light.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dravaro.light.base.ActivityManager;
import com.dravaro.light.event.OnDeviceConnectChangeEvent;
import com.dravaro.light.protocol.Cmd;
import com.dravaro.light.protocol.Hex;
import com.dravaro.light.protocol.IReqData;
import com.dravaro.light.protocol.Package;
import com.dravaro.light.protocol.Package.PackageData;
import com.dravaro.light.protocol.Protocol;
import com.dravaro.light.storage.AppStorage;
import com.dravaro.light.util.LogUtils;
import com.dravaro.light.util.PasswordDialog;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BlueToothManager {

    protected final String TAG = getClass().getSimpleName();
    /**
     * Created lazily by getInstance on first call and reused afterwards.
     */
    private static BlueToothManager manager;
    //需要连接的设备
    protected DeviceData deviceData;

    /**
     * 需要连接的设备信息
     */
    public static class DeviceData {
        /**
         * Stays null until a scan finds the MAC; connectBle, notifyCharacteristics and writeBle
         * all address this device.
         */
        public BleDevice bleDevice;
        /**
         * A fresh DeviceData always starts at GetMac, so the first loop() after a reset scans.
         */
        public int status = GetMac;
        /**
         * Compared with exact equals against trimmed scanned MACs, so it must use the same format
         * and case as the scan results.
         */
        public String mac = "";
        public String name = "";

        public DeviceData() {
        }
    }

    /**
     * Status values naming the stage loop() runs next; Notify means connected with notifications
     * on.
     */
    public static final int GetMac = 0;
    public static final int UnConnect = 1;
    public static final int Connect = 2;
    public static final int Notify = 3;

    /**
     * BLE_Reconnect is set only when the tracked device drops without being asked to. A successful
     * GATT connect or a new connect() call sets BLE_Normal again.
     */
    public static final int BLE_Normal = 1;
    public static final int BLE_Reconnect = 2;
    protected int bleConnectStatus = BLE_Normal; //是否在尝试重连

    /**
     * Writes and notification setup both address ServiceUUID; commands go out on WriteUUID and
     * replies arrive on NotifyUUID.
     */
    public final static String ServiceUUID = "0000ffe0-0000-1000-8000-00805f9B34fb";
    public final static String NotifyUUID = "0000ffe2-0000-1000-8000-00805f9B34fb";
    public final static String WriteUUID = "0000fff5-0000-1000-8000-00805f9B34fb";

    public static BlueToothManager getInstance() {
        if (manager == null) {
            manager = new BlueToothManager();
        }
        return manager;
    }

    public DeviceData getDeviceData() {
        return deviceData;
    }

    /**
     * Cleared right after onSuccess or onFail, so each connect() reports at most once.
     */
    protected BleConnectCallback bleConnectCallback;

    /**
     * Filled during scans with named devices whose names start with "BLE". The getter returns this
     * same list, so callers see it change live.
     */
    protected List<BleDevice> bleDeviceList = new ArrayList<>();
    /**
     * Becomes true once any scan finishes, which lets getMac search the cached list first. An
     * unrequested drop sets it back to false to force a fresh scan.
     */
    protected boolean isScan = false;

    public List<BleDevice> getBleDeviceList() {
        return bleDeviceList;
    }

    /**
     * With no full connection every entry is removed. When connected, only entries whose MAC
     * contains the connected MAC are kept. Example: connected to AA:BB with list [AA:BB, CC:DD],
     * only AA:BB remains.
     */
    public void clearBleDeviceList() {
        String connectMac = getConnectMac();
        Iterator<BleDevice> it = bleDeviceList.iterator();
        while (it.hasNext()) {
            BleDevice next = it.next();
            if (connectMac.isEmpty()) {
                it.remove();
            } else {
                if (!next.getMac().contains(connectMac)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Returns "" unless isConnect() holds, so callers test isEmpty() rather than null.
     */
    public String getConnectMac() {
        if (isConnect()) {
            return getDeviceData().mac;
        }
        return "";
    }


    /**
     * Acts only for the tracked MAC, but then drops every library connection and resets to a blank
     * GetMac state. mac must be non-null.
     */
    public void disConnect(String mac) {
        if (deviceData == null) {
            return;
        }
        if (mac.equals(deviceData.mac)) {
            BleManager.getInstance().disconnectAllDevice();
            deviceData = new DeviceData();
        }
    }

    public void disConnectAll() {
        BleManager.getInstance().disconnectAllDevice();
        deviceData = new DeviceData();
    }

    /**
     * 连接设备
     *
     * @param mac
     * @param bleConnectCallback
     */
    public void connect(String mac, BleConnectCallback bleConnectCallback) {
        // Cancels any pending loop step, including a queued 5000 ms reconnect retry, before
        // starting over.
        handler.removeMessages(MSG_TO_LOOP);
        bleConnectStatus = BLE_Normal;
        this.bleConnectCallback = bleConnectCallback;
        // The current state is kept only when the MAC matches, status is Notify and the library
        // still reports a link. In that case the loop goes straight to connectSuccess and reruns
        // the password check. Every other case disconnects everything and restarts from GetMac.
        if (deviceData == null) {
            deviceData = new DeviceData();
            deviceData.mac = mac;
        } else {
            if (deviceData.mac.equals(mac)) {
                switch (deviceData.status) {
                    case Notify:
                        if (!BleManager.getInstance().isConnected(deviceData.mac)) {
                            BleManager.getInstance().disconnectAllDevice();//重新连接, 先断开所有设备
                            deviceData = new DeviceData();
                            deviceData.mac = mac;
                        }
                        break;
                    default:
                        //连接失败,或者没有通知
                        BleManager.getInstance().disconnectAllDevice();//断开重新连接
                        deviceData = new DeviceData();
                        deviceData.mac = mac;
                        break;
                }
            } else {
                BleManager.getInstance().disconnectAllDevice(); //重新连接, 先断开所有设备
                deviceData = new DeviceData();
                deviceData.mac = mac;
            }
        }

        // Posted rather than called, so the first stage runs later on the handler's thread.
        handler.sendMessage(Message.obtain(handler, MSG_TO_LOOP));
    }

    /**
     * Keeps deviceData.mac and only resets status, so a later loop pass can scan for the same
     * device again.
     */
    protected void connectFail() {
        LogUtils.d(TAG, "connectFail");
        deviceData.status = GetMac;
        if (bleConnectCallback != null) {
            bleConnectCallback.onFail();
            bleConnectCallback = null;
        }
        BleManager.getInstance().disconnectAllDevice(); //连接失败
    }

    /**
     * Reached each time loop() sees status Notify. The password check is queued after listeners
     * get the change event.
     */
    protected void connectSuccess() {
        LogUtils.d(TAG, "connectSuccess");
        if (bleConnectCallback != null) {
            bleConnectCallback.onSuccess();
            bleConnectCallback = null;
        }
        EventBus.getDefault().post(new OnDeviceConnectChangeEvent());
        handler.sendEmptyMessage(MSG_TO_CHECK_PASSWORD);
    }

    /**
     * Wraps the adapter's remote device for this MAC, filling the other BleDevice fields with zero
     * and null.
     */
    protected BleDevice getBleDevice(String mac) {
        BluetoothDevice bluetoothDevice = BleManager.getInstance().getBluetoothAdapter().getRemoteDevice(mac);
        return new BleDevice(bluetoothDevice, 0, null, 0);
    }

    /**
     * All three must hold: a tracked device, status Notify, and a live library connection.
     */
    public boolean isConnect() {
        return deviceData != null && deviceData.status == Notify && BleManager.getInstance().isConnected(deviceData.mac);
    }

    private final int MSG_TO_LOOP = 0x1001;
    private final int MSG_TO_WRITE_TIMEOUT = 0x2001;
    private final int MSG_TO_CHECK_PASSWORD = 0x3001;
    private final int MSG_TO_DIALOG_PASSWORD_SET = 0x3002;
    private final int MSG_TO_DIALOG_PASSWORD_CHECK = 0x3003;
    /**
     * Built without an explicit Looper, so it binds to the thread that first creates the manager.
     * Every stage, timeout and dialog runs on that thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TO_LOOP:
                    loop();
                    break;
                case MSG_TO_WRITE_TIMEOUT:
                    // Only reports the timeout; the callback stays set, so a late reply still
                    // reaches its receiveData.
                    if (bleSendDataCallback != null) {
                        bleSendDataCallback.onTimeout();
                    }
                    break;
                case MSG_TO_CHECK_PASSWORD:
                    checkPassword();
                    break;
                case MSG_TO_DIALOG_PASSWORD_SET:
                    showPasswordDialog(Type_Password_Set);
                    break;
                case MSG_TO_DIALOG_PASSWORD_CHECK:
                    showPasswordDialog(Type_Password_Check);
                    break;
            }
            return true;
        }
    });

    /**
     * Runs exactly one stage per message. Example: GetMac scans, a match sets UnConnect and
     * reposts, connectBle sets Connect, notify success sets Notify, and the next pass calls
     * connectSuccess.
     */
    protected void loop() {
        if (deviceData.status == GetMac) {
            getMac();
        } else if (deviceData.status == UnConnect) {
            connectBle();
        } else if (deviceData.status == Connect) {
            notifyCharacteristics();
        } else if (deviceData.status == Notify) {
            connectSuccess();
        }
    }

    /**
     * 发送数据
     *
     * @param data  数据
     * @param cmd   指令
     */
    public void writeBle(IReqData data, byte cmd, BleSendDataCallback bleSendDataCallback) {
        // Sends with no timeout, so onTimeout cannot fire for this write.
        writeBle(data, cmd, bleSendDataCallback, 0);
    }

    /**
     * 发送数据
     *
     * @param data    数据
     * @param cmd     指令
     * @param timeout 超时时间
     */
    public void writeBle(IReqData data, byte cmd, BleSendDataCallback bleSendDataCallback, int timeout) {
        // Only the most recent write is timed; any earlier pending timeout is dropped.
        handler.removeMessages(MSG_TO_WRITE_TIMEOUT);
        if (timeout > 0) {
            // timeout is in milliseconds; zero or negative schedules nothing.
            handler.sendEmptyMessageDelayed(MSG_TO_WRITE_TIMEOUT, timeout);
        }

        // Replaces the shared slot, so a reply that belongs to an earlier write is delivered to
        // this new callback.
        this.bleSendDataCallback = bleSendDataCallback;


        // A fresh builder is made per write, separate from the shared parser field pack.
        Package pack = new Package();
        byte[] sendData;
        try {
            // If building the frame throws, nothing is sent: the timeout is cancelled, onFail runs
            // once and the slot is cleared.
            sendData = pack.build(Cmd.Version, cmd, data);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
            handler.removeMessages(MSG_TO_WRITE_TIMEOUT);
            if (this.bleSendDataCallback != null) {
                this.bleSendDataCallback.onFail();
                this.bleSendDataCallback = null;
            }
            return;
        }


        //密码指令的数据不输出到日志
        if (cmd != Cmd.Password) {
            Log.d("BLE", "----------------------------------------send-" + Hex.bytesToHexString(sendData));
        }
        // The true flag lets the library split the frame into packets; onWriteSuccess then fires
        // once per packet with current and total.
        BleManager.getInstance().write(deviceData.bleDevice, ServiceUUID, WriteUUID, sendData, true, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                if (cmd != Cmd.Password) {
                    Log.d("BLE", "----------------------------------------send-" + Hex.bytesToHexString(justWrite));
                }
                // Success is reported only for the last packet. Example: with total 3, calls with
                // current 1 and 2 are skipped and current 3 triggers onSuccess. The slot is not
                // cleared here because the device's reply still needs it.
                if (current >= total) {
                    if (BlueToothManager.this.bleSendDataCallback != null) {
                        BlueToothManager.this.bleSendDataCallback.onSuccess();
                    }
                }
            }

            @Override
            public void onWriteFailure(BleException exception) {
                // A write failure cancels the timeout and clears the slot, so no later reply is
                // delivered to this caller.
                handler.removeMessages(MSG_TO_WRITE_TIMEOUT);
                if (BlueToothManager.this.bleSendDataCallback != null) {
                    BlueToothManager.this.bleSendDataCallback.onFail();
                    BlueToothManager.this.bleSendDataCallback = null;
                }
            }
        });
    }

    /**
     * The slot is cleared only on failure paths, never after a reply.
     */
    protected BleSendDataCallback bleSendDataCallback = null;//需要保存起来，收到数据后还需要回调

    /**
     * Requires deviceData.bleDevice, which getMac or scan set before status reaches UnConnect.
     */
    protected void connectBle() {
        BleManager.getInstance().connect(deviceData.bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                //开始连接
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                //连接失败
                connectFail();
                // Only in reconnect mode does a failed connect schedule another full pass 5000 ms
                // later; that pass starts with a scan because connectFail reset status to GetMac.
                if (bleConnectStatus == BLE_Reconnect) {
                    handler.sendMessageDelayed(Message.obtain(handler, MSG_TO_LOOP), 5000);
                }
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                //连接成功，BleDevice即为所连接的BLE设备
                deviceData.status = Connect;
                // The next loop pass enables notifications.
                handler.sendMessage(Message.obtain(handler, MSG_TO_LOOP));
                if (bleConnectStatus == BLE_Reconnect) {
                    bleConnectStatus = BLE_Normal;
                }
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                //连接中断，isActiveDisConnected是主动断开还是被动断开
                if (bleDevice.getMac() != null) {
                    // Only a drop of the tracked device, not a disconnect the app asked for,
                    // triggers the reset and a rescan 5000 ms later; any disconnect still posts a
                    // change event.
                    if (!isActiveDisConnected && bleDevice.getMac().trim().equals(deviceData.mac)) {
                        deviceData.status = GetMac;
                        bleConnectStatus = BLE_Reconnect;
                        // Clearing isScan makes the retry scan again instead of trusting the
                        // cached list.
                        isScan = false;
                        // Releases the GATT client of the dropped link before the retry builds a
                        // new one.
                        gatt.close();
                        handler.sendMessageDelayed(Message.obtain(handler, MSG_TO_LOOP), 5000);
                    }

                    EventBus.getDefault().post(new OnDeviceConnectChangeEvent());
                }
            }
        });

    }

    protected void notifyCharacteristics() {
        //连接成功后，必须先打开通知才能与具体设备通讯，否则，将收不到任何消息

        BleManager.getInstance().notify(deviceData.bleDevice, ServiceUUID, NotifyUUID, new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                //打开通知操作成功
                deviceData.status = Notify;
                // Status is now Notify, so this pass ends in connectSuccess.
                handler.sendMessage(Message.obtain(handler, MSG_TO_LOOP));
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                //打开通知操作失败
                connectFail();
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                //打开通知后，设备发过来的数据将在这里出现

                Log.d("BLE", "-----------------------------------receive-" + Hex.bytesToHexString(data));

                try {
                    // Uses the shared parser. A null result is ignored and does not clear the
                    // write timeout.
                    PackageData packageData = pack.parse(data);
                    if (packageData != null) {
                        // Only a parsed reply cancels the pending timeout and reaches the current
                        // send callback.
                        handler.removeMessages(MSG_TO_WRITE_TIMEOUT);
                        if (bleSendDataCallback != null) {
                            bleSendDataCallback.receiveData(packageData);
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are logged and the notification is dropped.
                    LogUtils.e(TAG, e.getMessage());
                }
            }
        });

    }

    /**
     * After one finished scan the cached list is searched; if the MAC is missing, status stays
     * GetMac and a new scan looks for it, which fails the connect if it is still not found.
     */
    protected void getMac() {
        if (isScan) {
            for (BleDevice listDevice : bleDeviceList) {
                String mac = listDevice.getMac().trim();
                if (deviceData.mac.equals(mac)) {
                    // Entries added by onScanning always have a non-empty name, so trim() has
                    // something to work on.
                    deviceData.name = listDevice.getName().trim();
                    deviceData.status = UnConnect;
                    deviceData.bleDevice = listDevice;
                    // Stops at the first match; the posted loop then connects.
                    handler.sendMessage(Message.obtain(handler, MSG_TO_LOOP));
                    break;
                }
            }
            // Still GetMac means the cached list had no match, so a targeted scan follows.
            if (deviceData.status == GetMac) {
                scan(true, null);
            }
        } else {
            //没有扫描过,则扫描寻找指定的mac
            scan(true, null);
        }
    }

    /**
     * isInScan marks a scan made for the connect flow, which may advance or fail it; event is an
     * optional UI listener.
     */
    public void scan(final boolean isInScan, final OnScanEventListener event) {

        // With Bluetooth off this returns without calling event or any connect callback.
        if (!BleManager.getInstance().isBlueEnable()) {
            return;
        }
        BleManager.getInstance().scan(new BleScanCallback() {
            // A new scan first drops cached entries, keeping only the connected device.
            @Override
            public void onScanStarted(boolean success) {
                //开始扫描
                clearBleDeviceList();
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                //扫描到一个符合扫描规则的BLE设备，bleDevice即为扫描结果
                if (bleDevice.getName() != null && !bleDevice.getName().isEmpty()) {
                    // Devices whose names do not start with "BLE" are neither listed nor matched,
                    // so such a target is never found.
                    if (bleDevice.getName().startsWith("BLE")) {
                        bleDeviceList.add(bleDevice);
                        if (event != null) {
                            event.onScanning(bleDevice);
                        }
                        if (isInScan) {
                            // A match advances the connect flow at once, before the scan ends.
                            // onScanFinished then sees a status other than GetMac and does not
                            // fail.
                            if (bleDevice.getMac().trim().equals(deviceData.mac)) {
                                deviceData.name = bleDevice.getName().trim();
                                deviceData.status = UnConnect;
                                deviceData.bleDevice = bleDevice;
                                handler.sendMessage(Message.obtain(handler, MSG_TO_LOOP));
                            }
                        }
                    }
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                //扫描结束，列出所有扫描到的符合扫描规则的BLE设备
                isScan = true;
                if (event != null) {
                    event.onScanFinished();
                }
                // deviceData is null-checked because a UI scan can run before any connect(). The
                // connect fails only if this scan ended without finding the MAC.
                if (isInScan && deviceData != null && deviceData.status == GetMac) {
                    connectFail();  //扫描完成，也没找到
                }
            }
        });
    }

    /**
     * Drops the command if less than interval (300 ms) has passed since the last write, unless
     * force is true; queued sends pass true to skip this.
     */
    public void cmdRgb(final Protocol.RGBReq rgb, boolean force) {
        if (!isConnect()) {
            return;
        }

        // Example with interval 300: after a write at t=1000, a call at t=1200 is dropped (200 <
        // 300) and a call at t=1300 is sent.
        long time = System.currentTimeMillis();
        if (!force) {
            if (time - lastBleWriteTime < interval) {
                return;
            }
        }
        // Forced sends also restart the throttle window.
        lastBleWriteTime = time;
        // The empty callback still takes over the shared slot, so replies after this point are
        // ignored.
        writeBle(rgb, Cmd.RGB, new BleSendDataCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail() {

            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void receiveData(PackageData packageData) {

            }
        });
    }

    //上次发送ble指令的时间
    protected long lastBleWriteTime = 0;
    //两次发送间隔时间
    protected long interval = 300;
    /**
     * Reused for every notification, so parsing state is shared across all replies.
     */
    protected Package pack = new Package();

    /**
     * Shares lastBleWriteTime with cmdRgb, so an RGB and a WW command within 300 ms of each other
     * drop the second unless forced.
     */
    public void cmdWw(final Protocol.WWReq ww, boolean force) {
        if (!isConnect()) {
            return;
        }
        long time = System.currentTimeMillis();
        if (!force) {
            if (time - lastBleWriteTime < interval) {
                return;
            }
        }
        lastBleWriteTime = time;
        writeBle(ww, Cmd.WW, new BleSendDataCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail() {

            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void receiveData(PackageData packageData) {

            }
        });
    }

    /**
     * Neither throttled nor recorded in lastBleWriteTime. The WW command goes out only after a
     * parsed reply to the RGB command arrives; if the RGB write fails, no WW is sent.
     */
    public void cmdRgbAndWw(final Protocol.RGBReq req, final Protocol.WWReq wwReq) {
        if (!isConnect()) {
            return;
        }

        writeBle(req, Cmd.RGB, new BleSendDataCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail() {

            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void receiveData(PackageData packageData) {
                // Sent from inside the reply handler, after the RGB reply was parsed.
                writeBle(wwReq, Cmd.WW, new BleSendDataCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFail() {

                    }

                    @Override
                    public void onTimeout() {

                    }

                    @Override
                    public void receiveData(PackageData packageData) {

                    }
                });
            }
        });
    }

    public interface BleCmdCallback {
        void onSuccess(int value);

        void onFail();
    }

    protected BleCmdCallback bleCmdCallback;

    /**
     * Results map as follows: a reply carrying Cmd.Password gives onSuccess(result); a reply with
     * any other cmd, or a write failure, gives onFail. No timeout is passed, so onTimeout is not
     * reached by this write.
     */
    public void cmdPassword(final Protocol.PasswordReq passwordReq, final BleCmdCallback bleCmdCallback) {

        this.bleCmdCallback = bleCmdCallback;
        writeBle(passwordReq, Cmd.Password, new BleSendDataCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail() {
                if (bleCmdCallback != null) {
                    bleCmdCallback.onFail();
                }
            }

            @Override
            public void onTimeout() {
                if (bleCmdCallback != null) {
                    bleCmdCallback.onFail();
                }
            }

            @Override
            public void receiveData(PackageData packageData) {
                if (packageData.cmd == Cmd.Password) {
                    if (bleCmdCallback != null) {
                        bleCmdCallback.onSuccess(packageData.result);
                    }
                } else {
                    if (bleCmdCallback != null) {
                        bleCmdCallback.onFail();
                    }
                }
            }
        });
    }

    /**
     * Runs only when fully connected, and a result of 1 is treated as accepted. With no saved
     * password the default is tried: 1 leads to the set dialog, anything else to the check dialog.
     * With a saved password that is tried first; on a non-1 result the default is tried and, if
     * accepted, stored locally, otherwise the check dialog opens.
     */
    public void checkPassword() {
        String connectMac = getConnectMac();
        if (connectMac.isEmpty()) {
            return;
        }
        String password = AppStorage.getInstance().getDevicePassword(connectMac);
        // An empty stored value is treated as no saved password for this MAC.
        if (password.isEmpty()) {
            //尝试默认密码
            Protocol.PasswordReq passwordReq = new Protocol.PasswordReq();
            passwordReq.setDefaultPassword();
            // Dialogs are posted through the handler rather than opened inside the reply callback.
            cmdPassword(passwordReq, new BleCmdCallback() {
                @Override
                public void onSuccess(int value) {
                    if (value == 1) {
                        //设置用户密码
                        handler.sendEmptyMessage(MSG_TO_DIALOG_PASSWORD_SET);
                    } else {
                        //默认密码访问失败,设备已设置了密码,输入设备密码
                        handler.sendEmptyMessage(MSG_TO_DIALOG_PASSWORD_CHECK);
                    }
                }

                @Override
                public void onFail() {
                    //默认密码访问失败
                    handler.sendEmptyMessage(MSG_TO_DIALOG_PASSWORD_CHECK);
                }
            });
        } else {
            //使用保存的设备密码访问
            final Protocol.PasswordReq passwordReq = new Protocol.PasswordReq();
            passwordReq.setOldPassword(password);
            cmdPassword(passwordReq, new BleCmdCallback() {
                @Override
                public void onSuccess(int value) {
                    if (value == 1) {
                        //密码正确性验证正确,不处理
                    } else {
                        //密码验证不正确,尝试默认密码
                        Protocol.PasswordReq passwordReq1 = new Protocol.PasswordReq();
                        passwordReq1.setDefaultPassword();
                        cmdPassword(passwordReq1, new BleCmdCallback() {
                            @Override
                            public void onSuccess(int value) {
                                if (value == 1) {
                                    //默认密码访问成功,修改本地数据
                                    AppStorage.getInstance().changeDevicePassword(connectMac, Protocol.PasswordReq.DefaultPassword);
                                } else {
                                    //没有成功
                                    handler.sendEmptyMessage(MSG_TO_DIALOG_PASSWORD_CHECK);
                                }
                            }

                            @Override
                            public void onFail() {
                                handler.sendEmptyMessage(MSG_TO_DIALOG_PASSWORD_CHECK);
                            }
                        });
                    }
                }

                @Override
                public void onFail() {

                    //设备密码访问失败,输入设备密码
                    handler.sendEmptyMessage(MSG_TO_DIALOG_PASSWORD_CHECK);
                }
            });
        }
    }

    /**
     * Dialog modes passed through the handler; showPasswordDialog returns without a dialog for any
     * other value.
     */
    private final int Type_Password_Set = 1;
    private final int Type_Password_Check = 2;

    /**
     * The connected MAC is captured when the dialog is built; later saves use it even if the link
     * has changed since.
     */
    public void showPasswordDialog(final int type) {

        final String connectMac = getConnectMac();
        PasswordDialog.OnEventListener listener = new PasswordDialog.OnEventListener() {
            @Override
            public void onCertain(final String password) {
                if (type == Type_Password_Set) {
                    Protocol.PasswordReq req = new Protocol.PasswordReq();
                    // Set mode only follows an accepted default password, so the request pairs the
                    // entered password with DefaultPassword.
                    req.modifyPassword(password, Protocol.PasswordReq.DefaultPassword);

                    cmdPassword(req, new BleCmdCallback() {
                        @Override
                        public void onSuccess(int value) {
                            if (value == 1) {
                                //修改成功
                                AppStorage.getInstance().changeDevicePassword(connectMac, password);
                            } else {
                                // Any result other than 1 stores the default, meaning the device
                                // is treated as still using it.
                                AppStorage.getInstance().changeDevicePassword(connectMac, Protocol.PasswordReq.DefaultPassword);
                            }
                        }

                        @Override
                        public void onFail() {
                            //修改失败
                        }
                    });
                } else {
                    Protocol.PasswordReq req = new Protocol.PasswordReq();
                    req.setOldPassword(password);
                    cmdPassword(req, new BleCmdCallback() {
                        @Override
                        public void onSuccess(int value) {
                            if (value == 1) {
                                AppStorage.getInstance().changeDevicePassword(connectMac, password);
                            } else {
                                //还是当前密码不匹配
                                handler.sendEmptyMessage(MSG_TO_DIALOG_PASSWORD_CHECK);
                            }
                        }

                        @Override
                        public void onFail() {
                            handler.sendEmptyMessage(MSG_TO_DIALOG_PASSWORD_CHECK);
                        }
                    });
                }
            }

            @Override
            public void onCancel() {

                // Ignoring the set prompt records the default password; cancelling the check
                // prompt drops the connection.
                if (type == Type_Password_Set) {
                    AppStorage.getInstance().changeDevicePassword(connectMac, Protocol.PasswordReq.DefaultPassword);
                } else {
                    //断开
                    disConnectAll();
                }
            }

            @Override
            public void onDismiss() {

            }
        };

        String title = "";
        String cancelStr = "";
        if (type == Type_Password_Set) {
            title = "Set Device Password";
            cancelStr = "Ignore";
        } else if (type == Type_Password_Check) {
            title = "Enter Password";
            cancelStr = "Cancel";
        } else {
            return;
        }

        // Needs a current activity to show the dialog.
        PasswordDialog dialog = new PasswordDialog(ActivityManager.getInstance().getCurrentActivity(),
                title,
                "",
                "OK",
                cancelStr,
                true);
        dialog.setOnEventListener(listener);
        dialog.show();
    }

    /**
     * onSuccess follows the last written packet, receiveData follows each parsed reply while this
     * callback occupies the slot, and onTimeout fires only for writes given a positive timeout.
     */
    public interface BleSendDataCallback {
        void onSuccess();

        void onFail();

        void onTimeout();

        void receiveData(PackageData data);
    }

    public interface BleConnectCallback {
        void onSuccess();

        void onFail();
    }

    /**
     * Optional listener for scan(): onScanning gets each listed "BLE" device and onScanFinished
     * fires when the scan ends.
     */
    public interface OnScanEventListener {

        void onScanning(BleDevice device);

        void onScanFinished();
    }


}
