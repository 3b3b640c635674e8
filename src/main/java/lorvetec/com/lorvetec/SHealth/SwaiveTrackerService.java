package lorvetec.com.lorvetec.SHealth;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

/**
 * This class inherits from IntentService class and updates the SHealth tile
 * for the tracker and tile ids passed in the intent.
 */
public class SwaiveTrackerService extends IntentService {


    private static final String TAG = "SwaiveTrackerService";

    public SwaiveTrackerService() {

        super("SwaiveTrackerService");

    }

    /**
     * The intent carries the S Health tracker and tile ids; if either is missing, the work is
     * dropped without updating anything.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return;
        }
        String trackerId = intent.getStringExtra("com.samsung.android.sdk.shealth.intent.extra.TRACKER_ID");
        if (trackerId == null)
            return;

        Log.d(TAG, "tracker id : " + trackerId);

        String tileId = intent.getStringExtra("com.samsung.android.sdk.shealth.intent.extra.TILE_ID");

        if (tileId == null)
            return;

        Log.d(TAG, "tile id : " + tileId);

        // A new tracker is made for each intent, since the service keeps no tile manager between
        // calls.
        SwaiveTracker swaiveTracker = new SwaiveTracker(this);

        swaiveTracker.updateTile(this, trackerId, tileId);

    }
}
