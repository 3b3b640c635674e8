/*
 * Stand-in for the Samsung Health SDK, a host that cannot be had here: it lets the app run its own
 * S Health paths as if S Health were installed and granted what it is asked.
 */
package com.samsung.android.sdk.healthdata;

import java.util.UUID;

/** Knows this phone as a health device, with one id for the life of the process. */
public class HealthDeviceManager {

    private static final HealthDevice LOCAL = new HealthDevice(UUID.randomUUID().toString());

    public HealthDeviceManager(HealthDataStore store) {
    }

    public HealthDevice getLocalDevice() {
        return LOCAL;
    }
}
