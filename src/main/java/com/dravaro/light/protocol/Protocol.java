/*
 * Request payloads for the light protocol. Each nested class holds public byte fields that callers
 * set directly, and its serialize writes them one byte each, in a fixed order, for Package.build
 * to frame. RGBReq and WWReq address a channel given by the Channel constants; TimerReq, SystemReq
 * and PasswordReq carry time, power and password settings.
 */
package com.dravaro.light.protocol;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

public class Protocol {

    // 主机通道
    public static final byte Channel_All = 0; // 两路
    public static final byte Channel_1 = 1; // 第一路
    public static final byte Channel_2 = 2; // 第二路

    //RGB模式时

    public static class RGBReq implements IReqData {
        /**
         * Fourteen-byte payload: channel, f, num, then speed before bright (the reverse of the
         * field order), then the three RGB triples.
         */
        public byte channel = Channel_1;
        public byte f = 1;
        public byte num = 3;
        public byte bright = 0;
        public byte speed = 0;
        //颜色
        public byte r1 = 0, g1 = 0, b1 = 0;
        public byte r2 = 0, g2 = 0, b2 = 0;
        public byte r3 = 0, g3 = 0, b3 = 0;

        @Override
        public byte[] serialize() throws Exception {
            ByteArrayOutputStream ms = new ByteArrayOutputStream();
            ReadWrite.writeByte(ms, channel);
            ReadWrite.writeByte(ms, f);
            ReadWrite.writeByte(ms, num);
            ReadWrite.writeByte(ms, speed);
            ReadWrite.writeByte(ms, bright);
            ReadWrite.writeByte(ms, r1);
            ReadWrite.writeByte(ms, g1);
            ReadWrite.writeByte(ms, b1);
            ReadWrite.writeByte(ms, r2);
            ReadWrite.writeByte(ms, g2);
            ReadWrite.writeByte(ms, b2);
            ReadWrite.writeByte(ms, r3);
            ReadWrite.writeByte(ms, g3);
            ReadWrite.writeByte(ms, b3);
            return ms.toByteArray();
        }
    }

    //WW模式时
    public static class WWReq implements IReqData {
        /**
         * Five-byte payload written in field order: channel, ww, colour temperature, brightness,
         * speed.
         */
        public byte channel = Channel_1;
        public byte ww = 1; // ww模式
        public byte wwColorTemperature = 0;//色温亮度
        public byte wwBright = 0;//亮度
        public byte wwSpeed = 0;//渐变速度

        @Override
        public byte[] serialize() throws Exception {
            ByteArrayOutputStream ms = new ByteArrayOutputStream();
            ReadWrite.writeByte(ms, channel);
            ReadWrite.writeByte(ms, ww);
            ReadWrite.writeByte(ms, wwColorTemperature);
            ReadWrite.writeByte(ms, wwBright);
            ReadWrite.writeByte(ms, wwSpeed);
            return ms.toByteArray();
        }
    }

    /**
     * timer模式时.
     */
    public static class TimerReq implements IReqData {

        /**
         * Seventeen-byte payload: act, current date and time, countdown date and time, then the on
         * and off times as hour and minute; Package.build announces it as 16 bytes.
         */
        public byte act = 0;
        /**
         * Months are held zero-based and serialize adds one, so a caller setting cut_down_m
         * directly must also use 0 for January; 11 is sent as 12.
         */
        public byte current_y = 0, current_m = 0, current_d = 0;
        public byte current_hour = 0, current_min = 0, current_sec = 0; // 当前时间


        public byte cut_down_y = 0, cut_down_m = 0, cut_down_d = 0;
        public byte cut_down_hour = 0, cut_down_min = 0, cut_down_sec = 0;//倒计时时间


        public byte opening_time_hour = 0, opening_time_min = 0;//定时开灯时间 如为0则关闭
        public byte closing_time_hour = 0, closing_time_min = 0;//定时关灯时间 如为0则关闭


        public void initCurrentDateTime() {
            // Every field is read from one snapshot, so they all tell the same instant.
            Calendar now = Calendar.getInstance();
            // Year is sent as an offset from 2000, so 2024 is stored as 24.
            this.current_y = (byte) (now.get(Calendar.YEAR) - 2000);
            // Calendar.MONTH is zero-based (January is 0), which the +1 in serialize turns into 1
            // to 12.
            this.current_m = (byte) (now.get(Calendar.MONTH));
            this.current_d = (byte) now.get(Calendar.DAY_OF_MONTH);

            this.current_hour = (byte) now.get(Calendar.HOUR_OF_DAY);
            this.current_min = (byte) now.get(Calendar.MINUTE);
            this.current_sec = (byte) now.get(Calendar.SECOND);
        }

        @Override
        public byte[] serialize() throws Exception {
            ByteArrayOutputStream ms = new ByteArrayOutputStream();
            ReadWrite.writeByte(ms, act);
            ReadWrite.writeByte(ms, current_y);
            ReadWrite.writeByte(ms, (byte) (current_m + 1));
            ReadWrite.writeByte(ms, current_d);
            ReadWrite.writeByte(ms, current_hour);
            ReadWrite.writeByte(ms, current_min);
            ReadWrite.writeByte(ms, current_sec);
            ReadWrite.writeByte(ms, cut_down_y);
            ReadWrite.writeByte(ms, (byte) (cut_down_m + 1));
            ReadWrite.writeByte(ms, cut_down_d);
            ReadWrite.writeByte(ms, cut_down_hour);
            ReadWrite.writeByte(ms, cut_down_min);
            ReadWrite.writeByte(ms, cut_down_sec);
            ReadWrite.writeByte(ms, opening_time_hour);
            ReadWrite.writeByte(ms, opening_time_min);
            ReadWrite.writeByte(ms, closing_time_hour);
            ReadWrite.writeByte(ms, closing_time_min);
            return ms.toByteArray();
        }
    }

    /**
     * 系统设置. 包括 电源 亮度
     */
    public static class SystemReq implements IReqData {
        /**
         * Five-byte payload: power followed by the four reserved bytes.
         */
        public byte power = 0;// 开机:1 关机：0x10
        public byte reserved1 = 0;
        public byte reserved2 = 0;
        public byte reserved3 = 0;
        public byte reserved4 = 0;

        @Override
        public byte[] serialize() throws Exception {
            ByteArrayOutputStream ms = new ByteArrayOutputStream();
            ReadWrite.writeByte(ms, power);
            ReadWrite.writeByte(ms, reserved1);
            ReadWrite.writeByte(ms, reserved2);
            ReadWrite.writeByte(ms, reserved3);
            ReadWrite.writeByte(ms, reserved4);
            return ms.toByteArray();
        }
    }

    /**
     * 需要输入旧的密码 才能修改新密码
     */
    public static class PasswordReq implements IReqData {

        /**
         * 默认密码
         */
        public static String DefaultPassword = "AAAA";

        /**
         * Sent new password first, then old password, one character byte each.
         */
        public byte newPwd1 = 0;
        public byte newPwd2 = 0;
        public byte newPwd3 = 0;
        public byte newPwd4 = 0;
        public byte oldPwd1 = 0;
        public byte oldPwd2 = 0;
        public byte oldPwd3 = 0;
        public byte oldPwd4 = 0;

        /**
         * 默认密码下操作
         */
        public void setDefaultPassword() {
            // Reads the public, non-final DefaultPassword at call time, so reassigning it changes
            // what later calls send; the new-password bytes end up zero.
            this.setOldPassword(DefaultPassword);
        }

        public void setOldPassword(String pwd) {
            // The new-password bytes are cleared even when pwd is rejected for not having four
            // characters; the old-password bytes then keep their previous values.
            newPwd1 = 0;
            newPwd2 = 0;
            newPwd3 = 0;
            newPwd4 = 0;
            if (pwd.length() != 4) {
                return;
            }
            oldPwd1 = char2Byte(pwd.charAt(0));
            oldPwd2 = char2Byte(pwd.charAt(1));
            oldPwd3 = char2Byte(pwd.charAt(2));
            oldPwd4 = char2Byte(pwd.charAt(3));
        }


        public void modifyPassword(String newPwd, String oldPwd) {
            // Either argument not exactly four characters leaves all eight fields unchanged.
            if (newPwd.length() != 4) {
                return;
            }
            if (oldPwd.length() != 4) {
                return;
            }
            newPwd1 = char2Byte(newPwd.charAt(0));
            newPwd2 = char2Byte(newPwd.charAt(1));
            newPwd3 = char2Byte(newPwd.charAt(2));
            newPwd4 = char2Byte(newPwd.charAt(3));

            oldPwd1 = char2Byte(oldPwd.charAt(0));
            oldPwd2 = char2Byte(oldPwd.charAt(1));
            oldPwd3 = char2Byte(oldPwd.charAt(2));
            oldPwd4 = char2Byte(oldPwd.charAt(3));

        }

        /**
         * Keeps the low 8 bits of the UTF-16 char, so 'A' gives 0x41 while characters above U+00FF
         * lose their high byte.
         */
        protected byte char2Byte(char ch) {
            return (byte) ch;
        }


        @Override
        public byte[] serialize() throws Exception {
            ByteArrayOutputStream ms = new ByteArrayOutputStream();
            ReadWrite.writeByte(ms, newPwd1);
            ReadWrite.writeByte(ms, newPwd2);
            ReadWrite.writeByte(ms, newPwd3);
            ReadWrite.writeByte(ms, newPwd4);
            ReadWrite.writeByte(ms, oldPwd1);
            ReadWrite.writeByte(ms, oldPwd2);
            ReadWrite.writeByte(ms, oldPwd3);
            ReadWrite.writeByte(ms, oldPwd4);
            return ms.toByteArray();
        }
    }
}
