/*
 * Stand-in for the Samsung Health SDK, a host that cannot be had here: it lets the app run its own
 * S Health paths as if S Health were installed and granted what it is asked.
 */
package com.samsung.android.sdk.shealth.tracker;

import android.net.Uri;

/** The addresses of S Health's tile store (served here by TileProvider). */
public final class TrackerContract {

    public static final String AUTHORITY = "com.samsung.android.sdk.shealth.tracker.tile";

    public static final class TileInfo {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/tile");
        public static final Uri CONTENT_URI_POST = Uri.withAppendedPath(CONTENT_URI, "post");
        public static final Uri CONTENT_URI_REMOVE = Uri.withAppendedPath(CONTENT_URI, "remove");
    }
}
