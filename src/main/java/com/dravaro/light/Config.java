package com.dravaro.light;

/**
 * Mutable static state shared app-wide; LastMode and LastFrameIndex start at zero.
 */
public class Config {
    public static boolean isDebug = true;
    public static String AppName = "com.dravaro.light";
    //app last mode
    public static byte LastMode;
    //app last frame index
    public static byte LastFrameIndex;
}
