/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves: the phone's vibration
 * motor is a device, so startVibra only says on standard output that it runs.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    /**
     * No range checks here; Nokia's startVibra throws for a frequency outside 0 to 100.
     */
    public static void startVibra(int frequency, long duration) {
        System.out.println("Vibra " + frequency + " for " + duration + " ms");
    }
}
