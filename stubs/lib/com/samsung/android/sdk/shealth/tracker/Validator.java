/*
 * Stand-in for the Samsung Health SDK, a host that cannot be had here: it lets the app run its own
 * S Health paths as if S Health were installed and granted what it is asked.
 */
package com.samsung.android.sdk.shealth.tracker;

/** Id rules: a tracker id may hold dots, a tile id (joined to it with a dot) may not. */
class Validator {

    static boolean isValidTrackerId(String id) {
        return id.matches("[A-Za-z0-9_.]{1,255}");
    }

    static boolean isValidId(String id) {
        return id.matches("[A-Za-z0-9_]{1,255}");
    }
}
