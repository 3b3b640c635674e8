/*
 * Stand-in for the Samsung Health SDK, a host that cannot be had here: it lets the app run its own
 * S Health paths as if S Health were installed and granted what it is asked.
 */
package com.samsung.android.sdk.healthdata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The connection to S Health's data: it connects at once (the listener hears it on the main
 * thread), keeps what is granted to the app while connected, and keeps what the app inserts.
 */
public class HealthDataStore {

    public interface ConnectionListener {
        void onConnected();

        void onConnectionFailed(HealthConnectionErrorResult error);

        void onDisconnected();
    }

    /** Everything inserted through any store, oldest first. */
    public static final List<HealthData> INSERTED = new ArrayList<>();
    final Set<HealthPermissionManager.PermissionKey> granted = new HashSet<>();

    private final ConnectionListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public HealthDataStore(Context context, ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Always reports success in this stub; the SDK calls onConnectionFailed when S Health is
     * missing or cannot be used.
     */
    public void connectService() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnected();
            }
        });
    }

    public void disconnectService() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDisconnected();
            }
        });
    }
}
