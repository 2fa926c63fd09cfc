/*
 * Converts between Java integer types and byte arrays through ByteBuffer, using the shared
 * byteOrder for every conversion; ReadWrite builds its numeric reads and writes on it.
 */
package com.dravaro.light.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DataType {

    /**
     * Public and mutable, so reassigning it changes every later conversion in DataType and
     * ReadWrite; with big-endian, 0x7121 becomes {0x71, 0x21}.
     */
    public static ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;

    public static short bytesToShort(byte[] arr) {
        return ByteBuffer.wrap(arr).order(byteOrder).getShort();
    }

    public static byte[] shortToBytes(short x) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(byteOrder);
        buffer.putShort(x);
        return buffer.array();
    }

    public static int bytesToInt(byte[] arr) {
        return ByteBuffer.wrap(arr).order(byteOrder).getInt();
    }

    public static byte[] intToBytes(int x) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(byteOrder);
        buffer.putInt(x);
        return buffer.array();
    }

    public static long bytesToLong(byte[] arr) {
        return ByteBuffer.wrap(arr).order(byteOrder).getLong();
    }

    public static byte[] longToBytes(long x) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(byteOrder);
        buffer.putLong(x);
        return buffer.array();
    }

    /**
     * Masks off sign extension, so (byte) 0xF0 gives 240 instead of -16.
     */
    public static int unsignedByteToInt(byte b) {
        return b & 0xFF;
    }
}
