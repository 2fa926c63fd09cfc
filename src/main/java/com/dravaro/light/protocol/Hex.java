/*
 * Converts between byte arrays and hexadecimal text, two characters per byte.
 */
package com.dravaro.light.protocol;

public class Hex {
    /**
     * byte数组转换成16进制字符串
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder result = new StringBuilder("");
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF avoids the eight-digit form such as ffffff80 for negative
                // bytes; single digits get a leading 0, so 0x0A becomes "0a".
                String tmp = Integer.toHexString(bytes[i] & 0xFF);
                if (tmp.length() < 2)
                    result.append(0);
                result.append(tmp);
            }
            return result.toString();
        }
        // Null and empty arrays both yield null rather than an empty string.
        return null;
    }


    /**
     * 16进制字符串转换成byte数组
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals(""))
            return null;
        // Uppercasing lets lowercase input match the uppercase digit table in charToByte.
        hexString = hexString.toUpperCase();
        // Integer division drops a trailing odd character: "1F3" yields {0x1F}.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            b[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return b;
    }

    /**
     * Char转换为Byte
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
