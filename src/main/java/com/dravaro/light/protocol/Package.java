/*
 * Frames outgoing commands and decodes incoming replies. build writes identifier, version,
 * command, a size byte, the payload, a four-byte password, an XOR check byte and the tail. parse
 * joins the stored buffer with the new chunk, slides one byte at a time until the identifier
 * matches, then reads version, command, a two-byte result and the tail. Leftover or incomplete
 * bytes stay in buffer for the next call, so one instance should receive one stream's chunks in
 * order.
 */
package com.dravaro.light.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Package {

    public static final short Tail = 0x7121;
    public static final int Identifier = 0x246C7940;

    /**
     * Written by build as the four-byte password field after the payload, so every frame sends
     * zero.
     */
    public static final int Password = 0;

    public static final int MaxBufferSize = 8192;

    public static final int IdentifierSize = 4;
    public static final int HeaderSize = 6;
    public static final int TailSize = 2;

    /**
     * Bytes carried between parse calls; parse writes them ahead of the new chunk.
     */
    protected byte[] buffer = null;


    /**
     * 生成协议字节流.
     *
     * @param version 版本
     * @param cmd     命令
     * @param reqData 参数
     * @return 协议字节流.
     * @throws Exception 序列化参数时可能抛出的异常.
     */
    public byte[] build(byte version, byte cmd, IReqData reqData) throws Exception {
        ByteArrayOutputStream ms = new ByteArrayOutputStream();
        ReadWrite.writeInt(ms, Identifier);
        ReadWrite.writeByte(ms, version);
        ReadWrite.writeByte(ms, cmd);
        byte[] reqDataBuffer;
        reqDataBuffer = reqData.serialize();
        // The payload length is cast to byte, so only its low 8 bits are sent; RGBReq's 14 bytes
        // give 14.
        byte size = 0;
        if (reqDataBuffer != null) {
            size = (byte) reqDataBuffer.length;
        }
        // For the timer command the declared size is one less than the payload: TimerReq's 17
        // bytes are announced as 16.
        if (cmd == Cmd.Timer) {
            size -= 1;
        }
        ReadWrite.writeByte(ms, size);
        ReadWrite.writeBytes(ms, reqDataBuffer);
        ReadWrite.writeInt(ms, Password);
        // The check byte XORs every byte written so far, identifier through password, and comes
        // just before the tail.
        ReadWrite.writeByte(ms, calBCC(ms.toByteArray()));
        ReadWrite.writeShort(ms, Tail);
        return ms.toByteArray();
    }

    /**
     * 异或校验
     */
    protected byte calBCC(byte[] buffer) {
        // Example: {0x01, 0x03} gives 0x02; an empty array gives 0.
        byte bcc = 0;
        for (byte b : buffer) {
            bcc ^= b;
        }
        return bcc;
    }


    /**
     * 解析完成，重置缓存.
     *
     * @param inputStream 字节流.
     * @throws IOException 读异常信息.
     */
    protected void resetBuffer(ByteArrayInputStream inputStream) throws IOException {
        if (inputStream.available() > 0) {
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            this.buffer = buffer;
        } else {
            this.buffer = null;
        }
    }

    /**
     * 解析字节流.
     *
     * @param msg 待解析字节流.
     * @return 解析结果.
     */
    public PackageData parse(byte[] msg) {

        try {

            int step = 0;
            ByteArrayOutputStream ms = new ByteArrayOutputStream();

            if (buffer != null) {
                // Carried bytes beyond MaxBufferSize are dropped, bounding growth while no
                // identifier arrives.
                if (buffer.length > MaxBufferSize) {
                    buffer = null;
                } else {
                    ms.write(buffer);
                }
            }

            ms.write(msg);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(ms.toByteArray());
            PackageData ret = new PackageData();

            while (true) {

                // Cases fall through: a matched identifier runs on into case 1, the header in case
                // 2 and the body and tail in case 3, all in one pass.
                switch (step) {
                    case 0:
                        if (inputStream.available() >= IdentifierSize) {
                            int identifier = ReadWrite.readInt(inputStream);
                            // On a mismatch, reset returns to the start of this stream (a fresh
                            // ByteArrayInputStream marks position 0) and skip(1) moves the search
                            // on by one byte; the remainder becomes a new stream scanned again
                            // from step 0.
                            if (identifier != Identifier) {
                                inputStream.reset();
                                inputStream.skip(1);
                                resetBuffer(inputStream);
                                if (buffer != null) {
                                    inputStream = new ByteArrayInputStream(buffer);
                                    buffer = null;
                                } else {
                                    return null;
                                }
                                break;
                            }
                        } else {
                            resetBuffer(inputStream);
                            return null;
                        }
                    case 1:
                        step++;
                    case 2:
                        // 版本 + 命令
                        if (inputStream.available() >= 2) {
                            ret.readHeader(inputStream);
                            step++;
                        } else {
                            // Too few bytes: rewinding to before the identifier stores the whole
                            // partial reply, so the next call re-reads it from the start.
                            inputStream.reset();
                            resetBuffer(inputStream);
                            return null;
                        }
                    case 3:
                        // 结果 + 结束符
                        if (inputStream.available() >= 4) {
                            ret.readBody(inputStream);
                            ret.readTail(inputStream);
                            resetBuffer(inputStream);
                            return ret;
                        } else {
                            inputStream.reset();
                            resetBuffer(inputStream);
                            return null;
                        }
                }
            }

        } catch (Exception ex) {
            // Any read or tail error discards the carried bytes and the call returns null.
            buffer = null;
        }

        return null;
    }


    /**
     * Decoded reply fields; readHeader, readBody and readTail must run in this order on one
     * stream.
     */
    public static class PackageData {
        public byte version;
        public byte cmd;
        public short result;

        public void readHeader(ByteArrayInputStream inputStream) throws IOException {
            version = ReadWrite.readByte(inputStream);
            cmd = ReadWrite.readByte(inputStream);
        }

        public void readBody(ByteArrayInputStream inputStream) throws IOException {
            result = ReadWrite.readShort(inputStream);
        }

        public void readTail(ByteArrayInputStream inputStream) throws IOException {
            short tail = ReadWrite.readShort(inputStream);
            if (tail != Tail) {
                throw new IOException("tail error");
            }
        }
    }
}
