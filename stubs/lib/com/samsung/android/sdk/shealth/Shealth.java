/*
 * Stand-in for the Samsung Health SDK, a host that cannot be had here: it lets the app run its own
 * S Health paths as if S Health were installed and granted what it is asked.
 */
package com.samsung.android.sdk.shealth;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

/** Initialises the tracker SDK: records that it is ready and that S Health shows its dashboard. */
public class Shealth {

    public void initialize(Context context) throws SsdkUnsupportedException {
        if (context == null) {
            throw new IllegalArgumentException("context is null.");
        }
        context.getApplicationContext().getSharedPreferences("sdk_shealth", Context.MODE_PRIVATE).edit()
                .putBoolean("is_initialized", true)
                .putBoolean("dashboard_enabled", true)
                .apply();
    }
}
