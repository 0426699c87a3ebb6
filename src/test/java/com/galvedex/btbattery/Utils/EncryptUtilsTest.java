/*
 * Checks that encryCode changes a frame and that a second application restores the original bytes.
 * This is why the same call both encrypts commands and decrypts replies.
 */
package com.galvedex.btbattery.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class EncryptUtilsTest {

    @Test
    public void encryptingTwiceGivesTheFrameBack() {
        String frame = "+RD,0AF6FF01";
        byte[] encrypted = EncryptUtils.encryCode(frame.getBytes());
        assertNotEquals(frame, new String(encrypted));
        assertArrayEquals(frame.getBytes(), EncryptUtils.encryCode(encrypted));
    }
}
