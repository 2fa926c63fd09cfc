/*
 * Writes and reads single bytes, big-endian numbers through DataType, and raw byte runs on
 * in-memory streams; Package and the request classes build and parse every frame field with it.
 */
package com.dravaro.light.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ReadWrite {

    /**
     * Writes one byte; the multi-byte writers use DataType, so their order follows
     * DataType.byteOrder.
     */
    public static void writeByte(ByteArrayOutputStream ms, byte x) throws IOException {
        byte[] o = new byte[1];
        o[0] = x;
        ms.write(o);
    }

    public static void writeShort(ByteArrayOutputStream ms, short x) throws IOException {
        byte[] o = DataType.shortToBytes(x);
        ms.write(o);
    }

    public static void writeInt(ByteArrayOutputStream ms, int x) throws IOException {
        byte[] o = DataType.intToBytes(x);
        ms.write(o);
    }

    public static void writeLong(ByteArrayOutputStream ms, long x) throws IOException {
        byte[] o = DataType.longToBytes(x);
        ms.write(o);
    }

    /**
     * Writes the array with no length prefix, so the length must travel separately, as
     * Package.build does with its size byte.
     */
    public static void writeBytes(ByteArrayOutputStream ms, byte[] s) throws IOException {
        ms.write(s);
    }


    /**
     * Each reader asks for an exact count and throws IOException when the stream returns fewer
     * bytes or -1 at its end, so a short frame fails instead of yielding a partial value.
     */
    public static byte readByte(ByteArrayInputStream ms) throws IOException {
        byte[] o = new byte[1];
        if (ms.read(o) != o.length) {
            throw new IOException("no enough data");
        }
        return o[0];
    }

    public static short readShort(ByteArrayInputStream ms) throws IOException {
        byte[] o = new byte[2];
        if (ms.read(o) != o.length) {
            throw new IOException("no enough data");
        }
        return DataType.bytesToShort(o);
    }

    public static int readInt(ByteArrayInputStream ms) throws IOException {
        byte[] o = new byte[4];
        if (ms.read(o) != o.length) {
            throw new IOException("no enough data");
        }
        return DataType.bytesToInt(o);
    }

    public static long readLong(ByteArrayInputStream ms) throws IOException {
        byte[] o = new byte[8];
        if (ms.read(o) != o.length) {
            throw new IOException("no enough data");
        }
        return DataType.bytesToLong(o);
    }

    public static byte[] readBytes(ByteArrayInputStream ms, int length) throws IOException {
        byte[] o = new byte[length];
        if (ms.read(o) != o.length) {
            throw new IOException("no enough data");
        }
        return o;
    }
}
