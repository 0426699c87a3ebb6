/*
 * Checks the order of commands BleCommandBuffer hands out. The first iteration yields the
 * nine-command full sequence and the next 99 yield only the two frequent commands. The hundredth
 * iteration after the first yields the full sequence again.
 */
package com.galvedex.btbattery.Services;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleCommandBufferTest {

    private static final String FULL = "+RAA0202 +RAA0A03 +RAA0802 +RAA0C02 +RAA0603 +RAA0403 +RAA1802 +RAA2C02 +RAA3C03 ";
    private static final String FREQUENT = "+RAA0A03 +RAA1802 ";

    /**
     * Starts an iteration, then walks it with getCurrentCommand and increaseCounter until
     * isEndOfSequence. Each command is followed by a space, so the result matches FULL and
     * FREQUENT.
     */
    private static String nextSequence(BleCommandBuffer buffer) {
        buffer.nextIteration();
        StringBuilder sequence = new StringBuilder();
        for (; !buffer.isEndOfSequence(); buffer.increaseCounter()) {
            sequence.append(new String(buffer.getCurrentCommand())).append(' ');
        }
        return sequence.toString();
    }

    @Test
    public void fullSequenceFirstThenFrequentWithEveryHundredthFull() {
        BleCommandBuffer buffer = new BleCommandBuffer();
        assertEquals(FULL, nextSequence(buffer));
        for (int iteration = 1; iteration < 100; iteration++) {
            assertEquals(FREQUENT, nextSequence(buffer));
        }
        assertEquals(FULL, nextSequence(buffer));
    }
}
