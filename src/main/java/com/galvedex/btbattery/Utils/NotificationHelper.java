/*
 * Declares a static nested Builder class that has no members.
 */
package com.galvedex.btbattery.Utils;

public class NotificationHelper {

    public static class Builder {

    }
}
