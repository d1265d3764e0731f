/*
 * Stand-in for the Nokia UI API's DeviceControl, which no package registry serves. setLights
 * would set the device's backlight; this plain stand-in does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    public static void setLights(int num, int level) {
    }
}
