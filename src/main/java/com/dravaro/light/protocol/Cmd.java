/*
 * Byte constants for the protocol: a command version, command codes and mode indices.
 * Package.build writes Version and a command code into each frame header, and subtracts one from
 * the size byte when the command equals Timer.
 */
package com.dravaro.light.protocol;

public class Cmd {

    // Command Version
    public static final byte Version = 0x01;

    //command
    public static final byte Power_Off = 0x10;//关机
    public static final byte Power_On = 0x11;//开机
    public static final byte RGB = 0x01;//RGB模式
    public static final byte WW = 0x02;//WW模式
    public static final byte Timer = 0x11;//定时器
    public static final byte System = 0x12;//系统信息修改 包括 电源 亮度
    public static final byte Password = 0x13;

    //index
    public static final byte Index_RGB_Mode = 0x00;
    public static final byte Index_RGB_MultiColor_Mode = 0x01;
    public static final byte Index_WW_Mode = 0x02;
    public static final byte Index_Setting = 0x03;

}
