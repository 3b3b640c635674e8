/*
 * Stand-in for the Samsung Health SDK, a host that cannot be had here: it lets the app run its own
 * S Health paths as if S Health were installed and granted what it is asked.
 */
package com.samsung.android.sdk.healthdata;

import android.app.Activity;

/** Why the data store could not connect, and whether the user can fix it. */
public class HealthConnectionErrorResult {

    private final int errorCode;
    private final boolean resolution;

    public HealthConnectionErrorResult(int errorCode, boolean resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return resolution;
    }

    /**
     * Does nothing in this stub; in the Samsung Health SDK it leads the user to install, update or
     * enable S Health.
     */
    public void resolve(Activity activity) {
    }
}
