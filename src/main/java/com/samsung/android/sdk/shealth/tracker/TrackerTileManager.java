/*
 * Posts, lists and removes tracker tiles for the calling app through a content provider, keyed by
 * tracker id, tile id and the app's package name. The constructor checks the context and the
 * "is_initialized" flag in the "sdk_shealth" preferences, and keeps the application context that
 * every later call uses. post serializes the tile data into a Parcel blob and inserts it. It then
 * calls getPostedTrackerTileIds and remove to trim the tracker's other tiles, so at most
 * MAX_TRACKER_TILES stay posted.
 */
package com.samsung.android.sdk.shealth.tracker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import java.util.ArrayList;

public final class TrackerTileManager
{
    public static final String EXTRA_TRACKER_ID = "com.samsung.android.sdk.shealth.intent.extra.TRACKER_ID";
    public static final String EXTRA_TILE_ID = "com.samsung.android.sdk.shealth.intent.extra.TILE_ID";
    /**
     * post trims a tracker's tiles down to this count, keeping the tile just posted, so with 1
     * each new post replaces the tracker's older tiles.
     */
    private static final int MAX_TRACKER_TILES = 1;
    /**
     * Only ever true on a built instance, because the constructor throws when the stored flag is
     * false.
     */
    private boolean mIsInitialized = false;
    private String mPackageName = null;
    private Context mContext;

    /**
     * Each failed check throws IllegalArgumentException, so a returned instance always has a
     * non-empty package name and an application context.
     */
    public TrackerTileManager(Context context)
    {
        if (context == null)
        {
            throw new IllegalArgumentException("context is null.");
        }
        try
        {
            context = context.getApplicationContext();
        }
        catch(NullPointerException ex)
        {
            throw new IllegalArgumentException("context is invalid.");
        }

        if (context == null)
        {
            throw new IllegalArgumentException("context is invalid.");
        }

        Resources resources = null;
        try
        {
            resources = context.getResources();
        }
        catch(NullPointerException ex)
        {
            throw new IllegalArgumentException("context is invalid.");
        }

        if (resources == null)
        {
            throw new IllegalArgumentException("context is invalid.");
        }

        try
        {
            mPackageName = context.getPackageName();
        }
        catch(NullPointerException ex)
        {
            throw new IllegalArgumentException("context is invalid.");
        }

        if (mPackageName == null || mPackageName.isEmpty())
        {
            throw new IllegalArgumentException("context is invalid.");
        }

        SharedPreferences sharedPreference =
                context.getApplicationContext().getSharedPreferences("sdk_shealth", 0x0004);

        if (sharedPreference == null)
        {
            throw new IllegalArgumentException("context is invalid.");
        }

        // Reads the flag on every construction, so a manager cannot be created until the flag is
        // stored as true.
        mIsInitialized = sharedPreference.getBoolean("is_initialized", false);
        if (!mIsInitialized)
        {
            throw new IllegalArgumentException("Shealth is not initialized.");
        }
        mContext = context;
    }

    /**
     * Returns false without writing anything when "dashboard_enabled" is false or missing, and
     * returns true once the insert and trimming have run.
     */
    public boolean post(TrackerTile trackerTile)
    {
        if (trackerTile == null)
        {
            throw new IllegalArgumentException("tracker tile is null.");
        }

        // Check for disabled dashboard.
        SharedPreferences sharedPreference = mContext.getSharedPreferences("sdk_shealth", 0x0004);
        boolean enabled = false;
        if (sharedPreference != null)
            enabled = sharedPreference.getBoolean("dashboard_enabled", false);

        if (!enabled)
        {
            return false;
        }

        // Post tracker tile data to database
        ContentResolver contentResolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();

        TrackerTileData tracker = trackerTile.mData;

        // The post URI has the form CONTENT_URI_POST/trackerId/tileId/packageName, so the provider
        // learns the owner from the path.
        Uri uri = Uri.withAppendedPath(TrackerContract.TileInfo.CONTENT_URI_POST, tracker.mTrackerId);
        uri = Uri.withAppendedPath(uri, tracker.mTileId);
        uri = Uri.withAppendedPath(uri, mPackageName);

        // For TRACKER_TILE_TYPE_1 and TRACKER_TILE_TYPE_3, a tile needs at least one action or a content intent. Actions are
        // copied into the array before parceling.
        if (tracker.mTemplate == TrackerTile.TRACKER_TILE_TYPE_1 || tracker.mTemplate == TrackerTile.TRACKER_TILE_TYPE_3)
        {
            if (tracker.mActionArray.size() > 0)
            {
                tracker.mActions = new TrackerTileData.InternalAction[tracker.mActionArray.size()];

                for (int i = 0; i < tracker.mActionArray.size(); i++)
                {
                    tracker.mActions[i] = tracker.mActionArray.get(i);
                }
            }

            else
            {
                if (tracker.mContentIntent == null)
                {
                    throw new IllegalArgumentException("At least one intent should be set between Action intent or Content intent");
                }
            }
        }

        Parcel parcel = Parcel.obtain();
        tracker.writeToParcel(parcel, 0);

        // The marshalled bytes are the whole stored payload. They must be taken before recycle
        // returns the parcel to the pool.
        byte[] trackerData = parcel.marshall();
        tracker = new TrackerTileData(parcel);
        parcel.recycle();

        values.put("tile_data", trackerData);

        contentResolver.insert(uri, values);

        // Runs after the insert, so the new tile is usually in the list. For example, with 3
        // listed tiles expireCount is 2 and the first two that are not the new tile get removed.
        // With 0 or 1 listed tiles expireCount is at most 0 and the loop stops at once.
        ArrayList<String> postedTrackers = getPostedTrackerTileIds(trackerTile.mData.mTrackerId);
        int expireCount = postedTrackers.size() - MAX_TRACKER_TILES;
        int deletedCount = 0;
        for (int i = 0; i < postedTrackers.size(); i++)
        {
            if (deletedCount >= expireCount)
            {
                break;
            }

            // The tile just posted is never removed. Listed ids lack the "trackerId." prefix that
            // mTileId carries.
            if (!(trackerTile.mData.mTrackerId + "." + postedTrackers.get(i)).equals(trackerTile.mData.mTileId))
            {
                remove(trackerTile.mData.mTrackerId, postedTrackers.get(i));
                deletedCount++;
            }
        }
        return true;
    }


    /**
     * Both ids must pass Validator. The tile id is then prefixed, so tracker "steps" and tile "t1"
     * address the stored tile "steps.t1". Returns true only when the provider reports at least one
     * deleted row.
     */
    public boolean remove(String trackerId, String trackerTileId)
    {
        if (trackerId == null || !Validator.isValidTrackerId(trackerId))
        {
            throw new IllegalArgumentException("invalid tracker id.");
        }

        if (trackerTileId == null || !Validator.isValidId(trackerTileId))
        {
            throw new IllegalArgumentException("invalid tile id.");
        }

        trackerTileId = trackerId + "." + trackerTileId;

        ContentResolver contentResolver = mContext.getContentResolver();
        Uri uri = Uri.withAppendedPath(TrackerContract.TileInfo.CONTENT_URI_REMOVE, trackerId);
        uri = Uri.withAppendedPath(uri, trackerTileId);

        String where = "tile_id = ? AND tracker_id = ?";
        String[] args = {trackerTileId, trackerId, mPackageName};

        int count = contentResolver.delete(uri, where, args);
        if (count <= 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns the tile ids without the tracker prefix. For tracker "steps", a stored "steps.t1"
     * comes back as "t1", which is the form remove expects. Returns an empty list when the query
     * yields no cursor or no rows.
     */
    public ArrayList<String> getPostedTrackerTileIds(String trackerId)
    {
        if (trackerId == null || !Validator.isValidTrackerId(trackerId))
        {
            throw new IllegalArgumentException("invalid tracker id.");
        }
        ArrayList<String> trackerTileIds = new ArrayList<String>();

        ContentResolver contentResolver = mContext.getContentResolver();

        String where = "tile_controller_id = ? AND package_name = ?";
        String[] args = {trackerId, mPackageName};

        Cursor cursor = contentResolver.query(TrackerContract.TileInfo.CONTENT_URI, null, where, args, null);

        if (cursor != null)
        {
            while (cursor.moveToNext())
            {

                String trackerTileId =
                        cursor.getString(cursor.getColumnIndex("tile_id"));
                // Drops the tracker id plus the dot by length, which assumes each matched tile_id
                // starts with "trackerId.".
                trackerTileId = trackerTileId.substring(trackerId.length() + 1);
                trackerTileIds.add(trackerTileId);
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }

        return trackerTileIds;
    }
}
