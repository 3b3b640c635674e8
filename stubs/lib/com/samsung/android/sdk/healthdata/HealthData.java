/*
 * Stand-in for the Samsung Health SDK, a host that cannot be had here: it lets the app run its own
 * S Health paths as if S Health were installed and granted what it is asked.
 */
package com.samsung.android.sdk.healthdata;

import android.content.ContentValues;

/** One record of health data: its values. */
public class HealthData {

    private final ContentValues values = new ContentValues();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return values.getAsString(key);
    }

    public long getLong(String key) {
        return values.getAsLong(key);
    }

    /**
     * The uuid is ignored in this stub; in the SDK it sets the device the data comes from.
     */
    public void setSourceDevice(String uuid) {
    }
}
