/*
 * Keeps the list of byte commands sent one at a time to the device, plus a cursor into that list.
 * nextIteration() rebuilds the list: on iterations 0, 100, 200 and so on it loads the full
 * nine-command set, and on every other iteration the two-command short set; both rebuilds reset
 * the cursor to 0. Callers read the command at the cursor, advance it with increaseCounter(), and
 * stop when isEndOfSequence() is true.
 */
package com.galvedex.btbattery.Services;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BleCommandBuffer {

    private static final String LOG_TAG = "CMD-BUF";
    /**
     * With 100, iterations 0, 100 and 200 load the full set; 1 to 99 and 101 to 199 load the short
     * set.
     */
    private static final int    DIVIDER_FOR_FULL_COMMANDS = 100;

    /**
     * Index of the command to send next; it equals iCommands.size() once the last command has been
     * consumed.
     */
    private int           iCurrentCommand;

    private List<byte []> iCommands = new ArrayList<>();
    /**
     * Number of nextIteration() calls made so far; it selects the full set or the short set.
     */
    private int           iIteration = 0;


    public BleCommandBuffer() {
        constructFullCommandBuffer();
    }

    public void constructFrequentCommandBuffer() {
        iCommands.clear();
        iCurrentCommand = 0;
        iCommands.add("+RAA0A03".getBytes());
        iCommands.add("+RAA1802".getBytes());
    }

    public void constructFullCommandBuffer() {
        iCommands.clear();
        iCommands.add("+RAA0202".getBytes());
        iCommands.add("+RAA0A03".getBytes());
        iCommands.add("+RAA0802".getBytes());
        iCommands.add("+RAA0C02".getBytes());

        iCommands.add("+RAA0603".getBytes());
        iCommands.add("+RAA0403".getBytes());
        iCommands.add("+RAA1802".getBytes());

        iCommands.add("+RAA2C02".getBytes());
        iCommands.add("+RAA3C03".getBytes());

        iCurrentCommand = 0;
    }

    public  byte [] getNextCommand() {

        increaseCounter();
        // Advances before reading, so the command at the old cursor is skipped, and the call
        // throws IndexOutOfBoundsException when the cursor was already on the last entry.
        return iCommands.get(iCurrentCommand);
    }

    public  byte [] getCurrentCommand() {

        // Throws IndexOutOfBoundsException at the end of the sequence, so callers check
        // isEndOfSequence() first.
        return iCommands.get(iCurrentCommand);
    }

    public void resetCounter() {iCurrentCommand = 0;};

    public boolean isEndOfSequence() {
        return (iCurrentCommand >= iCommands.size() || iCurrentCommand < 0);
    }

    public void increaseCounter() {
        iCurrentCommand++;
    }

    // Every DIVIDER_FOR_FULL_COMMANDS-th iteration uses the full command set
    public void nextIteration() {

        Log.d(LOG_TAG, "Iteration: " + iIteration);

        // Example: the constructor already loads the full set, and the first call (iIteration 0)
        // loads it again; calls 2 to 100 load the short set.
        if (iIteration % DIVIDER_FOR_FULL_COMMANDS == 0) {
            constructFullCommandBuffer();
            Log.d(LOG_TAG, "Iteration: FULL");
        } else {
            constructFrequentCommandBuffer();
        }

        iIteration++;
    }

}
