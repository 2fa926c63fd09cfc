// Stand-in for FastBleLib's BleManager (library not served by any registry): a small BLE central
// on android.bluetooth with the calls this app makes - LE scan with a timeout, connect with a
// timeout and service discovery, notifications, chunked writes, link state and disconnect.
// Every callback is posted to the main thread.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {
    private static final String TAG = "BleManager";
    private static final int CHUNK = 20;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static BleManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Application context;
    private BluetoothAdapter adapter;
    private boolean log;
    private long connectOverTime = 10000;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    /** Links that finished service discovery, by MAC. */
    private final Map<String, Link> links = new HashMap<>();

    public static BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void init(Application app) {
        context = app;
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Application.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public BleManager setConnectOverTime(long millis) {
        connectOverTime = millis;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return adapter;
    }

    public boolean isSupportBle() {
        return adapter != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        return adapter != null && adapter.isEnabled();
    }

    /** Scans for the rule's time, reporting each device once, then stops and lists them. */
    public void scan(final BleScanCallback callback) {
        final BluetoothLeScanner scanner = isBlueEnable() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            callback.onScanStarted(false);
            return;
        }
        final List<BleDevice> found = new ArrayList<>();
        final ScanCallback scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BleDevice device = new BleDevice(result.getDevice(), result.getRssi(), null, result.getTimestampNanos());
                        callback.onLeScan(device);
                        for (BleDevice known : found) {
                            if (known.getMac().equals(device.getMac())) {
                                return;
                            }
                        }
                        found.add(device);
                        callback.onScanning(device);
                    }
                });
            }
        };
        callback.onScanStarted(true);
        scanner.startScan(scanCallback);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scanner.stopScan(scanCallback);
                callback.onScanFinished(found);
            }
        }, scanRule.getScanTimeOut());
    }

    /** Connects and discovers services; gives up after the connect-over time. */
    public void connect(final BleDevice bleDevice, final BleGattCallback callback) {
        // Connections are neither counted nor capped here, unlike FastBle, whose BleManager limits
        // how many devices may be connected at the same time.
        final String mac = bleDevice.getMac();
        callback.onStartConnect();
        final Link link = new Link();
        link.device = bleDevice;
        link.callback = callback;
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                link.connecting = false;
                link.gatt.close();
                callback.onConnectFail(bleDevice, new BleException("connect timeout"));
            }
        };
        link.gatt = bleDevice.getDevice().connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            gatt.discoverServices();
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            if (links.get(mac) == link) {
                                links.remove(mac);
                                callback.onDisConnected(false, bleDevice, gatt, status);
                            } else if (link.connecting) {
                                link.connecting = false;
                                handler.removeCallbacks(timeout);
                                gatt.close();
                                callback.onConnectFail(bleDevice, new BleException("connect failed: " + status));
                            }
                        }
                    }
                });
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!link.connecting) {
                            return;
                        }
                        link.connecting = false;
                        handler.removeCallbacks(timeout);
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            links.put(mac, link);
                            callback.onConnectSuccess(bleDevice, gatt, status);
                        } else {
                            gatt.close();
                            callback.onConnectFail(bleDevice, new BleException("service discovery failed: " + status));
                        }
                    }
                });
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        link.onWritten(status);
                    }
                });
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
                final BleNotifyCallback notifyCallback = link.notifyCallbacks.get(characteristic.getUuid());
                final byte[] data = value.clone();
                if (notifyCallback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyCallback.onCharacteristicChanged(data);
                        }
                    });
                }
            }
        }, BluetoothDevice.TRANSPORT_LE);
        handler.postDelayed(timeout, connectOverTime);
    }

    /** Turns on notifications of one characteristic; its values then go to the callback. */
    public void notify(BleDevice bleDevice, String serviceUuid, String notifyUuid, BleNotifyCallback callback) {
        Link link = links.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = link == null ? null : link.characteristic(serviceUuid, notifyUuid);
        if (characteristic == null || !link.gatt.setCharacteristicNotification(characteristic, true)) {
            callback.onNotifyFailure(new BleException("notify not possible on " + notifyUuid));
            return;
        }
        // A characteristic without the client configuration descriptor still counts as a success
        // here, and onNotifySuccess comes at once without waiting for the descriptor write to be
        // confirmed. FastBle instead reports a failure when that descriptor is missing, and
        // reports success only after the descriptor write is confirmed.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor != null) {
            link.gatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
        link.notifyCallbacks.put(characteristic.getUuid(), callback);
        callback.onNotifySuccess();
    }

    /** Writes data, in 20-byte chunks when split is set, one chunk after the other is confirmed. */
    public void write(BleDevice bleDevice, String serviceUuid, String writeUuid, byte[] data, boolean split, BleWriteCallback callback) {
        Link link = bleDevice == null ? null : links.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = link == null ? null : link.characteristic(serviceUuid, writeUuid);
        if (characteristic == null) {
            callback.onWriteFailure(new BleException("not connected"));
            return;
        }
        List<byte[]> chunks = new ArrayList<>();
        int size = split ? CHUNK : Math.max(data.length, 1);
        for (int i = 0; i < data.length; i += size) {
            chunks.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + size)));
        }
        link.write(characteristic, chunks, callback);
    }

    public boolean isConnected(String mac) {
        return links.containsKey(mac);
    }

    /** Drops every link on this side; each link's callback then hears of it as an active disconnect. */
    public void disconnectAllDevice() {
        List<Link> all = new ArrayList<>(links.values());
        links.clear();
        for (final Link link : all) {
            link.gatt.disconnect();
            link.gatt.close();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    link.callback.onDisConnected(true, link.device, link.gatt, BluetoothGatt.GATT_SUCCESS);
                }
            });
        }
    }

    private class Link {
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        BleDevice device;
        BleGattCallback callback;
        BluetoothGatt gatt;
        boolean connecting = true;
        BluetoothGattCharacteristic writing;
        List<byte[]> chunks;
        int current;
        BleWriteCallback writeCallback;

        BluetoothGattCharacteristic characteristic(String serviceUuid, String uuid) {
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
            return service == null ? null : service.getCharacteristic(UUID.fromString(uuid));
        }

        void write(BluetoothGattCharacteristic characteristic, List<byte[]> chunks, BleWriteCallback callback) {
            this.writing = characteristic;
            this.chunks = chunks;
            this.current = 0;
            this.writeCallback = callback;
            next();
        }

        void next() {
            int result = gatt.writeCharacteristic(writing, chunks.get(current), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            if (result != 0) {
                writeCallback.onWriteFailure(new BleException("write refused: " + result));
            }
        }

        void onWritten(int status) {
            if (writeCallback == null) {
                return;
            }
            BleWriteCallback callback = writeCallback;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                writeCallback = null;
                callback.onWriteFailure(new BleException("write failed: " + status));
                return;
            }
            current++;
            if (log) {
                Log.d(TAG, "written chunk " + current + " of " + chunks.size());
            }
            callback.onWriteSuccess(current, chunks.size(), chunks.get(current - 1));
            if (current < chunks.size()) {
                next();
            } else if (writeCallback == callback) {
                writeCallback = null;
            }
        }
    }
}
