// Stand-in for the LED light controller, a device: through Robolectric's Bluetooth shadows it
// advertises a "BLE..." name and its MAC, accepts a GATT connection with service ffe0 (notify ffe2,
// write fff5), decodes each frame written to fff5 by the protocol (identifier, version, cmd, size,
// payload, password, BCC, tail) and answers on ffe2 with identifier, version, cmd, result, tail.
// It keeps a password (default AAAA) and the frames it got, and can drop the link.
package com.dravaro.light.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Light {
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb");
    static final int IDENTIFIER = 0x246C7940;
    static final short TAIL = 0x7121;

    public final String mac;
    public final String name;
    public String password = "AAAA";
    /** While false, frames are taken but never answered. */
    public boolean answering = true;
    /** While false, new links refuse to turn on notifications of ffe2. */
    public boolean notifying = true;
    /** Every well-formed frame received, in order. */
    public final List<Frame> frames = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private BluetoothGattCharacteristic notify;

    public static class Frame {
        public final int cmd;
        public final byte[] payload;

        Frame(int cmd, byte[] payload) {
            this.cmd = cmd;
            this.payload = payload;
        }

        public int at(int index) {
            return payload[index] & 0xFF;
        }
    }

    public Light(String mac, String name) {
        this.mac = mac;
        this.name = name;
    }

    /** Switches the light on: it advertises and takes connections. */
    public Light on() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -42, SystemClock.elapsedRealtimeNanos()));
        return this;
    }

    public Frame last() {
        return frames.isEmpty() ? null : frames.get(frames.size() - 1);
    }

    /** The light goes out of reach: the phone sees the link drop. */
    public void drop() {
        shadowOf(gatt).notifyDisconnection(mac);
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        phone = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        if (notifying) {
            shadow.allowCharacteristicNotification(notify);
        }
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                phone.onCharacteristicWrite(g, characteristic, status);
                take(characteristic.getValue());
            }
        });
        received.reset();
        handler.post(() -> shadow.notifyConnection(mac));
    }

    /** Joins the written chunks and answers each complete frame. */
    private void take(byte[] chunk) {
        received.write(chunk, 0, chunk.length);
        byte[] data = received.toByteArray();
        int start = 0;
        while (data.length - start >= 7) {
            if (ByteBuffer.wrap(data, start, 4).getInt() != IDENTIFIER) {
                start++;
                continue;
            }
            int cmd = data[start + 5] & 0xFF;
            // Timer frames (0x11) declare one byte less than they carry.
            int size = (data[start + 6] & 0xFF) + (cmd == 0x11 ? 1 : 0);
            int length = 7 + size + 4 + 1 + 2;
            if (data.length - start < length) {
                break;
            }
            byte bcc = 0;
            for (int i = start; i < start + length - 3; i++) {
                bcc ^= data[i];
            }
            if (bcc == data[start + length - 3] && ByteBuffer.wrap(data, start + length - 2, 2).getShort() == TAIL) {
                Frame frame = new Frame(cmd, Arrays.copyOfRange(data, start + 7, start + 7 + size));
                frames.add(frame);
                if (answering) {
                    answer(data[start + 4], frame);
                }
            }
            start += length;
        }
        received.reset();
        received.write(data, start, data.length - start);
    }

    private void answer(byte version, Frame frame) {
        int result = 1;
        if (frame.cmd == 0x13) {
            String newPassword = new String(frame.payload, 0, 4);
            String oldPassword = new String(frame.payload, 4, 4);
            if (!oldPassword.equals(password)) {
                result = 0;
            } else if (!newPassword.equals("\0\0\0\0")) {
                password = newPassword;
            }
        }
        final byte[] reply = ByteBuffer.allocate(10).putInt(IDENTIFIER).put(version).put((byte) frame.cmd)
                .putShort((short) result).putShort(TAIL).array();
        // Answers go straight to the phone's callback even when notifications of ffe2 were never
        // turned on. A BLE peripheral notifies only a client that enabled them through the client
        // configuration descriptor.
        handler.post(() -> phone.onCharacteristicChanged(gatt, notify, reply));
    }
}
