/*
 * Builds and posts a single tracker tile in response to tracker events. When the tracker is
 * subscribed or its tile is requested, stored preferences decide the tile's content. If both a
 * stored temperature and a stored date exist, updateTile posts a template 2 tile showing the value
 * and date, with an open intent and an update button. Otherwise postDefaultTile posts a template 0
 * tile whose body and ADD button both open the add-temperature screen. The tile manager is created
 * in the Context constructor or in onCreate; if that fails, tiles are still built but never
 * posted.
 */
package lorvetec.com.lorvetec.SHealth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;

import com.samsung.android.sdk.shealth.tracker.TrackerEventListener;
import com.samsung.android.sdk.shealth.tracker.TrackerTile;
import com.samsung.android.sdk.shealth.tracker.TrackerTileManager;

import java.util.Calendar;
import java.util.Date;

import lorvetec.com.lorvetec.R;
import lorvetec.com.lorvetec.SwaiveSplashActivity;

/**
 * This Class represents the communication with SHealth SSDK for updating tile.
 */
public class SwaiveTracker implements TrackerEventListener {

    private static final String TAG = "SwaiveTracker";

    /**
     * Used as the tile id in every post; onTileRequested ignores the tileId it receives and passes
     * this one.
     */
    private static final String SWAIVE_TILE_ID = "swaive_tile";

    /**
     * Stays null until creation succeeds in the Context constructor or in onCreate; while null,
     * each post is skipped and only the log line appears.
     */
    private TrackerTileManager trackerTileManager;
    /**
     * Chosen again before each tile is built: 2 for the value tile, 0 for the default tile.
     */
    private int mTemplate = 0;

    /**
     * Leaves the tile manager null; onCreate creates it later.
     */
    public SwaiveTracker() {
        super();
    }


    public SwaiveTracker(Context context) {
        Log.d(TAG, "SwaiveTracker Context Constructor " + context.getClass().getSimpleName());

        if (trackerTileManager == null) {
            try {
                // If creation throws IllegalArgumentException, only a log line is written and the
                // manager stays null.
                trackerTileManager = new TrackerTileManager(context);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "Illegal Argument Exception : Constructor " + e.getMessage());
            }
        }
    }

    @Override
    public void onCreate(Context context, String trackerId) {

        Log.d(TAG, "OnCreate TrackerId - " + trackerId);

        // Only builds a manager when the constructor did not create one.
        if (trackerTileManager == null) {
            try {
                trackerTileManager = new TrackerTileManager(context);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "Illegal Argument Exception : OnCreate ");
            }
        }
    }

    @Override
    public void onSubscribed(Context context, String trackerId) {

        Log.d(TAG, "Subscribed - TrackerID : " + trackerId);

        SharedPreferences sharedpreferences = context.getSharedPreferences("SwaiveLoginPref", Context.MODE_PRIVATE);

        // Both keys must be present; a stored temperature without a date, or a date without a
        // temperature, gives the default tile.
        if (sharedpreferences.contains("SWAIVE_TILE_TEMPERATURE") && sharedpreferences.contains("SWAIVE_TILE_DATE")) {
            updateTile(context, trackerId, SWAIVE_TILE_ID);
        } else {
            postDefaultTile(context, trackerId, SWAIVE_TILE_ID);
        }
    }

    @Override
    public void onUnsubscribed(Context context, String trackerId) {

        Log.d(TAG, "UnSubscribed - TrackerID : " + trackerId);
    }

    @Override
    public void onTileRequested(Context context, String trackerId, String tileId) {
        Log.d(TAG, "Tile Requested - TrackerID : " + trackerId);

        SharedPreferences sharedpreferences = context.getSharedPreferences("SwaiveLoginPref", Context.MODE_PRIVATE);

        // Same check as onSubscribed, so a tile request redraws the tile from the current
        // preferences.
        if (sharedpreferences.contains("SWAIVE_TILE_TEMPERATURE") && sharedpreferences.contains("SWAIVE_TILE_DATE")) {
            updateTile(context, trackerId, SWAIVE_TILE_ID);
        } else {
            postDefaultTile(context, trackerId, SWAIVE_TILE_ID);
        }
    }

    @Override
    public void onTileRemoved(Context context, String trackerId, String tileId) {

        Log.d(TAG, "Tile Removed - TrackerID : " + trackerId);

    }

    @Override
    public void onPaused(Context context, String trackerId) {

        Log.d(TAG, "Paused - TrackerID : " + trackerId);
    }

    /**
     * Public so code outside the tracker callbacks can refresh the tile. That path skips the key
     * check above, so the fallbacks below can be what the tile shows.
     */
    public void updateTile(Context context, String trackerId, String tileId) {

        Log.d(TAG, "UpdateTile " + trackerId + " " + tileId + " " + context.getClass().getSimpleName());
        if (tileId == null) {
            tileId = SWAIVE_TILE_ID;
        }

        SharedPreferences sharedpreferences = context.getSharedPreferences("SwaiveLoginPref", Context.MODE_PRIVATE);

        // Falls back to "33.0" when no temperature is stored; the string is shown as it is.
        String temp = sharedpreferences.getString("SWAIVE_TILE_TEMPERATURE", "33.0");

        // With no stored date, the current time is used, so the tile then shows today's date.
        long dateTimeInMillis = sharedpreferences.getLong("SWAIVE_TILE_DATE", Calendar.getInstance().getTimeInMillis());

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTimeInMillis);

        Date date = calendar.getTime();
        Log.d(TAG , "Date : "+date.toString()+" Temp : "+temp);

        try {
            // Tapping the tile body opens the splash screen with "activity_home"; the UPDATE
            // button opens it with "activity_add_temperature".
            Intent startIntent = new Intent(context,SwaiveSplashActivity.class);
            startIntent.putExtra("launch_from_shealth","activity_home");
            // Android ignores REORDER_TO_FRONT beside CLEAR_TOP, so CLEAR_TOP decides on these
            // intents.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            Intent updateIntent = new Intent(context,SwaiveSplashActivity.class);
            updateIntent.putExtra("launch_from_shealth","activity_add_temperature");
            updateIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            updateIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mTemplate = 2;
            TrackerTile trackerTile = new TrackerTile(context, trackerId, tileId, mTemplate);
            // The order of calls in the chain does not matter; each sets one field of the tile
            // before it is posted.
            trackerTile.setTitle(R.string.tracker_swaive_display_name).setIcon(R.drawable.notify_icon_30).setContentValue(temp).setContentUnit("\u00B0C").setDate(date).setContentColor(Color.parseColor("#2b60de")).setContentIntent(0, startIntent).setButtonIntent("UPDATE", 0, updateIntent);

            if (trackerTileManager != null) {

                trackerTileManager.post(trackerTile);
            }

        } catch (IllegalArgumentException e) {
            // A failure while building the tile ends the update with only this log line, and
            // nothing is posted.
            Log.d(TAG, "UpdateTile " + trackerId + " " + tileId + " - IllegalArgumentException");
        } catch (Resources.NotFoundException e) {
            Log.d(TAG, "UpdateTile " + trackerId + " " + tileId + " - NotFoundException");
        }
    }

    /**
     * Posts a placeholder tile with no value or date, for when no temperature has been saved yet.
     */
    private void postDefaultTile(Context context, String trackerId, String tileId) {

        Log.d(TAG, "UpdateDefaultTile " + trackerId + " " + tileId + " " + context.getClass().getSimpleName());
        if (tileId == null) {
            tileId = SWAIVE_TILE_ID;
        }

        try {
            // The same intent serves both the tile body and the ADD button, so both open the
            // add-temperature screen.
            Intent addIntent = new Intent(context,SwaiveSplashActivity.class);
            addIntent.putExtra("launch_from_shealth","activity_add_temperature");
            addIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            addIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mTemplate = 0;
            TrackerTile trackerTile = new TrackerTile(context, trackerId, tileId, mTemplate);
            trackerTile.setTitle(R.string.tracker_swaive_display_name).setIcon(R.drawable.notify_icon_72).setContentColor(Color.parseColor("#2b60de")).setContentIntent(0, addIntent).setButtonIntent("ADD", 0, addIntent);

            // Skipped without a log line when the manager could not be created.
            if (trackerTileManager != null)
                trackerTileManager.post(trackerTile);

        } catch (IllegalArgumentException e) {
            // Logs the exception message too, unlike the matching catch in updateTile.
            Log.d(TAG, "PostDefaultTile " + trackerId + " " + tileId + " - IllegalArgumentException " + e.getMessage());
        } catch (Resources.NotFoundException e) {
            Log.d(TAG, "PostDefaultTile " + trackerId + " " + tileId + " - NotFoundException");
        }
    }
}
