package com.galvedex.btbattery.Utils;

/**
 * The BLE frame cipher and the device type. Frames are XOR-ed with a fixed key, so the same call
 * encrypts a command and decrypts a reply.
 */
public class EncryptUtils {

    private static final byte[] KEY = {0x5A, 0x3C, 0x71, 0x0E, 0x62, 0x27, 0x49, 0x15};

    /**
     * 1 for a battery whose name ends in a six-digit serial, else 2, like BluStaValue.deviceType.
     */
    public static int iDeviceType = 2;

    public static byte[] encryCode(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }

    public static int getType(String postfix) {
        iDeviceType = postfix.matches("[0-9]{6}") ? 1 : 2;
        return iDeviceType;
    }
}
